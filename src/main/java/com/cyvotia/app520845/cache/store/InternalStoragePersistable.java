/*
 * File persistable kept in the app's private internal files directory as prefix plus filename,
 * read and written through Context.openFileInput and openFileOutput.
 */
package com.cyvotia.app520845.cache.store;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class InternalStoragePersistable extends FilePersistable {

	private File path;
	private String filename;
	private String prefix = "";
	
	public InternalStoragePersistable(String filename)
	{
		this.filename = filename;
	}
	public InternalStoragePersistable(String filename, String prefix)
	{
		this.prefix = prefix;
		this.filename = filename;
	}
	@Override
	protected OutputStream getOut(Context context) throws IOException
	{
		// MODE_PRIVATE without the append flag replaces any existing file, so each save rewrites
		// the whole contents.
		return context.openFileOutput(prefix + filename, Context.MODE_PRIVATE ); 
	}
	@Override
	protected InputStream getIn(Context context) throws IOException
	{
		// openFileInput throws FileNotFoundException when the file is missing, so restore then
		// throws instead of returning false.
		return context.openFileInput(prefix + filename);
	}
	@Override
	public boolean destroy(Context context)  throws Exception
	{
		final File f = getFilePath(context);
		return f.exists() ? f.delete() : false;
	}
	public final File getFilePath(Context context)
	{
		if(path == null)
		{
			// The path is cached on the first call and names the same file that openFileInput and
			// openFileOutput use, since those work inside getFilesDir.
			path = new File( context.getFilesDir().getAbsolutePath()
				+ System.getProperty("file.separator") + prefix + filename);
		}
		return path;
	}
	public final String getName()
	{
		return filename;
	}
	@Override
	public boolean exists(Context context)
	{
		return getFilePath(context).exists();
	}
}
