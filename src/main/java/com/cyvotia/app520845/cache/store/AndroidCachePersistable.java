/*
 * File-backed cache entry stored under the app storage path, in a file named by the subclass's
 * getFileName. The cache hooks map to file work: onPut saves, onGet restores, and a removal for
 * expiry deletes the file. Exceptions from save or restore go to ErrorHandler and turn into a
 * false return.
 */
package com.cyvotia.app520845.cache.store;

import android.content.Context;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.cache.ICacheable;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.systems.LogSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AndroidCachePersistable<K extends Comparable<K>> extends FilePersistable implements ICacheable<K> {

	/**
	 * The file is resolved once and then reused, so a later change to getFileName or to the
	 * storage path does not move an existing entry's file.
	 */
	private File file;
	
	public AndroidCachePersistable()
	{
		super();
	}
	@Override
	public boolean destroy(Context context)
	{
		final File f = getFile(context);
		// This returns false when the file is already missing, not only when deletion fails.
		return f.exists() ? f.delete() : false;
	}
	public final File getFile(Context context)
	{
		if(file == null)
		{
			File path = getFilePath(context);
			file = new File( path.getAbsolutePath()
				+ System.getProperty("file.separator") + getFileName());
		}
		return file;
	}
	@Override
	public boolean exists(Context context)
	{
		return getFile(context).exists();
	}
	protected final File getFilePath(Context context)
	{
		return new File(SystemManager.getInstance().getStorageSystem().getManager().
				getAppStoragePath(context).getAbsolutePath());
	}
	public abstract String getFileName();
	@Override
	public long getSizeInBytes(Context context) {
		final File file = getFile(context);
		// A missing file counts as zero bytes.
		return file != null && file.exists() ?
			file.length() : 0;
	}
	@Override
	public boolean onRemove(Context context, boolean expired) {
		// A removal that is not for expiry leaves the file on disk and still reports true.
		if(expired)
		{
			File file = getFile(context);
			if(file != null && file.exists())
			{
				LogSystem.getLogger().debug("Deleting file " + file.getAbsolutePath() + " in onRemove()");
				return file.delete();
			}
		}
		return true;
	}
	@Override
	public boolean onPut(Context context, K key) {
		boolean save;
		try {
			save = save(context);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
			save = false;
		}
		return save;
	}
	@Override
	public boolean onGet(Context context) {
		boolean restore;
		try {
			restore = restore(context);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
			restore = false;
		}
		return restore;
	}
	@Override
	protected OutputStream getOut(Context context) throws IOException
	{
		return new FileOutputStream(getFile(context));
	}
	@Override
	protected InputStream getIn(Context context) throws IOException
	{
		return new FileInputStream(getFile(context));
	}
}
