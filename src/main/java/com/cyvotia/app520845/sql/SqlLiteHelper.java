/*
 * Creates and upgrades a SQLite database by running the db.xml asset script through SqlLiteRunner,
 * on the database handle SQLiteOpenHelper passes in.
 */
package com.cyvotia.app520845.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvotia.app520845.error.DBException;
import com.cyvotia.app520845.error.ErrorHandler;

/**
 * Android specific DB helper
 *
 */
public class SqlLiteHelper extends SQLiteOpenHelper {

	private Context context;
	private final String scriptName = "db.xml";

	public SqlLiteHelper(Context context, String dbName, int dbVersion) {
		super(context, dbName, null, dbVersion);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		SqlLiteRunner runner = new SqlLiteRunner(db, scriptName);
		try {
			// Script errors go to ErrorHandler instead of propagating, so opening the database
			// continues even if the script fails.
			runner.execute(this.context);
		} catch (DBException e) {
			ErrorHandler.handleException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion and newVersion are not consulted: the whole script runs again, and each
		// statement's dependency checks decide what actually executes.
		SqlLiteRunner runner = new SqlLiteRunner(db, scriptName);
		try {
			runner.execute(this.context);
		} catch (DBException e) {
			ErrorHandler.handleException(e);
		}
	}
}
