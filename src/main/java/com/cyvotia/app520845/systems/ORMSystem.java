/*
 * Sets up the ORMLite database helper. On create it reads the database version and name from the
 * system config, installs a factory on the shared open helper manager and obtains the helper.
 * Outside test mode it also starts a background feed purge task. Destroy cancels the purge,
 * releases the helper and clears ORMLite's DAO cache.
 */
package com.cyvotia.app520845.systems;

import android.content.Context;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.feed.FeedEntityPurgerTask;
import com.cyvotia.app520845.orm.CyvoTiaOrmLiteSqliteOpenHelper;
import com.cyvotia.app520845.orm.SingletonOpenHelperManager;
import com.cyvotia.app520845.util.Base64;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;

public class ORMSystem extends BaseSystem {
	private String dbName;
	private int dbVersion;
	private boolean testMode = false;
	private OrmLiteSqliteOpenHelper helper;
	private FeedEntityPurgerTask purger = null;
	
	@Override
	public boolean isAutoInit() {
		return false;
	}

	
	@Override
	protected boolean doOnCreate(Context context) throws Exception {
		// A missing db.version property yields version 1.
		dbVersion = SystemManager.getInstance().getConfigSystem().getSysConfig().getIntProperty("db.version", 1);
    	
    	if ( testMode ) {
    		// Test mode names the database after a random number encoded as Base64, so each create
    		// gets a different name. setTestMode must be called before create for this to take
    		// effect.
    		dbName = Base64.encodeBytes(String.valueOf( Math.random() ).getBytes());
    	} else {
    		dbName = SystemManager.getInstance().getConfigSystem().getSysConfig().getStringProperty("db.name", "cyvotia.db");
    	}
    	
    	// The factory reads the dbName and dbVersion fields when it is asked for a helper, so it
    	// uses the values just set above.
    	OpenHelperManager.SqliteOpenHelperFactory factory = new OpenHelperManager.SqliteOpenHelperFactory() {
			
			@Override
			public OrmLiteSqliteOpenHelper getHelper(Context context) {
				return new CyvoTiaOrmLiteSqliteOpenHelper(context, dbName, null, dbVersion);
			}
		};
		
		SingletonOpenHelperManager.getInstance().setFactory(factory);
    	helper = SingletonOpenHelperManager.getInstance().getHelper(context);
    	
    	// if the helper isn't null we schedule the purge.
    	if ( helper != null && ! testMode ) {
    		// A purge task left from an earlier create is cancelled before a new one is started
    		// with this context.
    		if ( purger != null ) {
    			purger.cancel(true);
    		}
    		purger = new FeedEntityPurgerTask();
			purger.execute(context);
    	}
    	
		return helper == null ? false : true;
	}
	
	@Override
    protected void doOnDestroy(Context context) throws Exception {
		try {
			if ( purger != null ) {
				purger.cancel(true);
				purger = null;
			}
			SingletonOpenHelperManager.getInstance().release();
		} catch ( Exception e ) {
			ErrorHandler.handleException(e);
		} finally {
			// Runs in finally so the DAO cache is cleared even when cancelling or releasing
			// throws.
			DaoManager.clearCache();
		}

    	super.doOnDestroy(context);
    }
	

	public final String getDbName() {
		return dbName;
	}


	public final int getDbVersion() {
		return dbVersion;
	}


	public final OrmLiteSqliteOpenHelper getHelper() {
		return helper;
	}


	public final boolean isTestMode() {
		return testMode;
	}

	public final void setTestMode(boolean mode) {
		this.testMode = mode;
	}
}
