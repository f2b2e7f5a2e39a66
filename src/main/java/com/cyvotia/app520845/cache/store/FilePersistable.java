/*
 * Saves an object's serialize map as lines of Base64 key, ":" and Base64 value, and restore reads
 * those lines back into a map for deserialize. Subclasses supply the streams through getIn and
 * getOut, and both methods close the stream they opened.
 */
package com.cyvotia.app520845.cache.store;

import android.content.Context;

import com.cyvotia.app520845.util.Base64;
import com.cyvotia.app520845.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class FilePersistable extends AbstractPersistable {

	protected static final String DELIMITER = ":";
	protected static final String SPLITTER = "\\s*\\" + DELIMITER + "\\s*";
	public FilePersistable()
	{
		super();
	}
	public boolean restore(Context context) throws Exception {
		boolean result = true;
		InputStream in = null;
		try {
			in = getIn(context);
			if( in == null )
			{
				// A null stream means there is nothing to read, so restore returns false without
				// calling deserialize.
				result = false;
			}
			else
			{
				Map<String, String> data = new HashMap<String, String>();
				
				String[] fileData = IOUtils.readLines( in );
				for( String line : fileData )
				{
					
					// This splits on the bare delimiter; SPLITTER, which also trims whitespace, is
					// not used here. The limit keeps an empty value after the delimiter.
					String[] lineData = line.split(DELIMITER, -1);
					// A line without ":" has no second part, so lineData[1] throws and the
					// exception leaves restore.
					data.put(Base64.decodeAsString( lineData[0] ), Base64.decodeAsString( lineData[1] ));
				}
				// deserialize is called even when the stream has no lines, with an empty map.
				deserialize(context, data);
			}
		}
		finally
		{
			if( in != null )
			{
				in.close();
			}
		}
		return result;
	}

	public boolean save(Context context) throws Exception {
		OutputStream out = null;
		try {
			out = getOut(context);
			Map<String, String> data = this.serialize(context);
			Set<String> keys = data.keySet();
			for( String key : keys )
			{
				String value = data.get(key);
				// Pairs with null values are skipped, so after restore those keys are absent
				// rather than empty.
				if( value != null )
				{
					out.write(Base64.encodeBytesToBytes(key.getBytes()));
					out.write(DELIMITER.getBytes());
					out.write(Base64.encodeBytesToBytes(value.getBytes()));
					out.write("\n".getBytes());
				}
			}
			out.flush();
		}
		finally
		{
			if( out != null )
			{
				out.close();
			}
		}
		// A failed write throws, so reaching here means the data was saved.
		return true;
	}

	protected abstract InputStream getIn(Context context) throws IOException;
	protected abstract OutputStream getOut(Context context) throws IOException;
	public abstract boolean destroy(Context context)  throws Exception;
	public abstract boolean exists(Context context);

}
