/*
 * Creates and upgrades the app's SQLite database by running named SQL script resources through
 * SqlLiteRunner, hooked into ORMLite's open-helper lifecycle. On first creation it runs the create
 * script and then delegates to onUpgrade, whose version check decides whether the update script
 * also runs. Script failures are caught and handed to ErrorHandler rather than thrown out of the
 * callbacks.
 */
package com.cyvotia.app520845.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyvotia.app520845.error.DBException;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.sql.SqlLiteRunner;
import com.cyvotia.app520845.systems.LogSystem;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

public class CyvoTiaOrmLiteSqliteOpenHelper extends OrmLiteSqliteOpenHelper {

	private static final String SCRIPT_CREATE_NAME = "db_create.xml";
	private static final String SCRIPT_UPDATE_NAME = "db_update.xml";
	
	/**
	 * Kept so each SqlLiteRunner can load its script through the context; the database name is
	 * used only for logging.
	 */
	private Context context;
	private String databaseName;
	
	public CyvoTiaOrmLiteSqliteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
		this.context = context;
		this.databaseName = databaseName;		
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		LogSystem.getLogger().info("CyvoTiaOrmLiteSqliteOpenHelper creating DB " + this.databaseName);
		
		SqlLiteRunner runner = new SqlLiteRunner(db, SCRIPT_CREATE_NAME);
		try {
			runner.execute(this.context);
		} catch (DBException e) {
			ErrorHandler.handleException(e);
		}
		
		// Old version 1 and new version 0 make the check in onUpgrade false, so a freshly created
		// database gets only the create script here.
		onUpgrade(db, connectionSource, 1, 0);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		LogSystem.getLogger().info("CyvoTiaOrmLiteSqliteOpenHelper onUpgrade");
		if(newVersion > oldVersion){//only run update if newer
			SqlLiteRunner runner = new SqlLiteRunner(db, SCRIPT_UPDATE_NAME);
			try {
				runner.execute(this.context);
			} catch (DBException e) {
				ErrorHandler.handleException(e);
			}
		}
	}

}
