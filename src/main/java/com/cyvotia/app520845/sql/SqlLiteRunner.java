package com.cyvotia.app520845.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * UDI for standard SQL based DB without a real ODL layer.  Implement this to abstract the 
 * return values from a DB into an ORM framework.
 *
 */
public class SqlLiteRunner extends AndroidSqlRunner {
	
	private SQLiteDatabase db;
	
	public SqlLiteRunner(SQLiteDatabase db, String scriptName) {
		super(scriptName);
		this.db = db;
	}

	@Override
	public SqlResult executeSelect(String sql) {
		Cursor cursor = this.db.rawQuery(sql, null);
		return new CursorResult(cursor);
	}

	/**
	 * Update and insert run alike: compile, execute and close, with no return value or row count.
	 */
	@Override
	public void executeUpdate(String sql) {
		SQLiteStatement stmt = this.db.compileStatement(sql);
		try {
			stmt.execute();
		} finally {
			stmt.close();
		}
	}

	@Override
	public void executeInsert(String sql) {
		SQLiteStatement stmt = this.db.compileStatement(sql);
		try {
			stmt.execute();
		} finally {
			stmt.close();
		}
	}
}
