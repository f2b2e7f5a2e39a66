/*
 * Saves a whole TTLCache to one file and rebuilds it from that file. Each entry becomes one line:
 * the Base64 class name, a "|", then comma-joined Base64 key:value pairs from serialize. restore
 * recreates each object by class name, calls init and then deserialize, and puts it back under its
 * key. The file is GZIP-compressed by default, and subclasses choose the directory through
 * getStorePath.
 */
package com.cyvotia.app520845.cache.store;

import android.content.Context;

import com.cyvotia.app520845.cache.ICacheable;
import com.cyvotia.app520845.cache.TTLCache;
import com.cyvotia.app520845.systems.LogSystem;
import com.cyvotia.app520845.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class DiskCacheStore<K extends Comparable<K>, T extends IPersistable & ICacheable<K>, C extends TTLCache<K, T>> implements ICacheStore<K,T,C> {

	/**
	 * Encoded values are split on these three characters, so they must never appear in the Base64
	 * output.
	 */
	private final String classDelimiter = "|";
	private final String valueDelimiter = ":";
	private final String valuePairDelimiter = ",";
	private String filename;
	/**
	 * Reads and writes must agree on this flag: turning it on over a plain file makes
	 * GZIPInputStream fail, and restore then deletes the file as corrupt.
	 */
	private boolean compressed = true;

	public DiskCacheStore(String filename) {
		this.filename = filename;
	}

	public void restore(Context context, C cache) throws Exception {
		// The cache is emptied first, so a missing or empty file leaves it empty, while on a
		// corrupt file the entries read before the failure stay in it.
		cache.clear();

		File f = getCacheFile( context );
		InputStream in = null;
		boolean corrupt = false;

		try {
			if (f != null && f.exists() && f.length() > 0) {
				try {
					in = new FileInputStream(f);
					if( compressed ) in = new GZIPInputStream( in );
					InputStreamReader sin = new InputStreamReader(in);

					BufferedReader reader = new BufferedReader(sin);
					String line;
					line = reader.readLine();
					Map<String, String> data = new HashMap<String, String>();
					while( line != null && line.trim().length() > 0 )
					{
						data.clear();
						String lSplit[] = line.split( "\\" + classDelimiter );
						// Each stored class needs a public no-argument constructor and must still
						// load by that name, or the line fails and the whole file is purged.
						T object = (T) Class.forName(new String(Base64.decode(lSplit[0]))).newInstance();
						object.init(context);
						// An entry stored with no pairs has nothing after "|", so it gets no pairs and
						// is kept without a deserialize call.
						String dSplit[] = lSplit.length > 1 ? lSplit[1].split( "\\" + valuePairDelimiter ) : new String[0];
						if( dSplit.length > 0 )
						{
							for( int i = 0; i < dSplit.length; ++i )
							{
								// A pair stored with a null value has nothing after ":"; the limit
								// keeps that empty part, so it is read back as an empty string.
								String vSplit[] = dSplit[i].split( "\\" + valueDelimiter, -1 );
								data.put(new String(Base64.decode(vSplit[0])), new String( Base64.decode( vSplit[1] ) ) );
							}
							object.deserialize(context, data);
						}
						// The entry is keyed by getKey after deserialize, not by any stored key,
						// so getKey must depend only on restored data.
						cache.put(object.getKey(), object);
						line = reader.readLine(); // read next line
					}
				} catch (Exception e) {
					// Any failure while reading marks the file corrupt and is rethrown, and the
					// finally block deletes the file after closing the stream.
					corrupt = true;
					throw e;
				}
			}
		}
		finally 
		{
			if ( in != null ) {
				in.close();
			}
			if( corrupt )
			{
				LogSystem.getLogger().warn("Possible cache file corruption, purging cache");
				f.delete();
			}
		}
	}

	public synchronized void save(Context context, C cache) throws Exception {
		final Set<K> keys = cache.keySet();
		final String storePath = getStorePath( context).getAbsolutePath();
		// This builds the same path as getCacheFile, so save and restore always work on one file.
		final String file = storePath + System.getProperty("file.separator") + filename;
		final String tmpFile = file + "_tmp";
		OutputStream out = null;
		File tmp = null;
		File current = null;
		try {
			current = new File(file);
			// The current file is moved aside to "_tmp", after any stale temp file is deleted, so
			// that it can be put back if writing fails.
			if( current.exists() )
			{
				tmp = new File(tmpFile);
				if( tmp.exists() )
				{
					if( !tmp.delete() )
					{
						throw new IOException("Could not delete temp file [" + tmpFile + "]");
					}
				}
				if( !current.renameTo(tmp) )
				{
					throw new IOException("Could not rename store file [" + file + "] to temp file [" + tmpFile + "]");
				}
			}
			out = new FileOutputStream(current);
			if( compressed )
				out = new GZIPOutputStream( out );

			StringBuilder builder = new StringBuilder();
			// The keys are taken before writing, each value is fetched with cache.get, and null
			// values are left out of the file.
			for (K key : keys) {
				T obj = cache.get(key);
				if (obj != null && (obj instanceof IPersistable)) {
					IPersistable object = obj;
					Map<String, String> data = object.serialize(context);
					Set<String> set = data.keySet();
					int i = 0;
					// A line is the encoded class name, "|", then pairs joined by ","; an entry
					// with an empty map writes just the name and "|".
					builder.append(Base64.encodeBytes(obj.getClass().getName().getBytes()));
					builder.append( classDelimiter );
					for (String k2 : set) {
						if( i > 0 )
							builder.append( valuePairDelimiter );
						String val = data.get(k2);
						builder.append(Base64.encodeBytes(k2.getBytes()));
						builder.append( valueDelimiter );
						if( val != null )
							builder.append(Base64.encodeBytes(val.getBytes()));
						i++;
					}
					out.write(builder.toString().getBytes());
					out.write(System.getProperty("line.separator").getBytes());
				}
				// The builder is reused and reset for every key, including the ones skipped as
				// null.
				builder.delete(0, builder.length());
			}
			out.flush();
		} catch (IOException e) {
			// The backup is put back in place of the partly written file.
			if( tmp != null && current != null && tmp.exists() )
			{
				current.delete();
				tmp.renameTo(current);
			}
			throw e;

		} finally {
			if (out != null) {
				out.close();
			}
			// This runs on every exit and removes the backup left after a successful write.
			if( tmp != null && tmp.exists() )
				tmp.delete();
		}
	}
	
	public abstract File getStorePath( Context context );
	public synchronized void destroy( Context context )
	{
		File f = getCacheFile(context);
		if ( f.exists() ) {
			f.delete();
		}
		
	}
	/**
	 * The path is the store directory, the platform file separator, then filename.
	 */
	public final File getCacheFile(Context context) {
		final String storePath = getStorePath( context).getAbsolutePath();
		final String file = storePath + System.getProperty("file.separator") + filename;
		return new File(file);
	}
	public final String getFilename() {
		return filename;
	}
	public final boolean isCompressed()
	{
		return compressed;
	}
	public final void setCompressed( boolean compressed )
	{
		this.compressed = compressed;
	}
}
