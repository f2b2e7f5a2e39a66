/*
 * Keeps one process-wide ORMLite open helper, built lazily from a settable factory and closed by
 * release. getHelper uses double-checked locking on the volatile field so concurrent callers share
 * one helper; when no factory was set, ClassNameProvidedOpenHelperFactory is installed. A new
 * factory only matters before the first getHelper or after a release.
 */
package com.cyvotia.app520845.orm;

import android.content.Context;

import com.j256.ormlite.android.apptools.ClassNameProvidedOpenHelperFactory;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

public class SingletonOpenHelperManager {

	private static final SingletonOpenHelperManager instance = new SingletonOpenHelperManager();
	private volatile OrmLiteSqliteOpenHelper helper = null;
	private OpenHelperManager.SqliteOpenHelperFactory factory;
	
	private SingletonOpenHelperManager()
	{
		
	}
	
	public static final SingletonOpenHelperManager getInstance()
	{
		return SingletonOpenHelperManager.instance;
	}
	
	public final OpenHelperManager.SqliteOpenHelperFactory getFactory() {
		return factory;
	}

	public final void setFactory(OpenHelperManager.SqliteOpenHelperFactory factory) {
		this.factory = factory;
	}

	public OrmLiteSqliteOpenHelper getHelper(Context ctx) {
		if (this.helper == null) {
			synchronized (this) {
				if (this.helper == null) {
					if (factory == null)
						setFactory(new ClassNameProvidedOpenHelperFactory());
					
					this.helper =							
						this.factory.getHelper(ctx);
				}
			}
		}
		
		return this.helper;
	}
	
	/**
	 * Call when done with all helpers and database connections
	 */
	public void release()
	{
		synchronized (this) {
			if(this.helper != null)
			{
				try {
					// A NullPointerException from close is ignored, and the field is cleared
					// either way so the next getHelper builds a fresh helper.
					helper.close();
				}
				catch (NullPointerException e) {
				}
				helper = null;
			}
		}
	}
}
