/*
 * Adapts an Android Cursor to SqlResult. The cursor sits on the first row from construction, and
 * each value getter consumes one row.
 */
package com.cyvotia.app520845.sql;

import android.database.Cursor;

/**
 * Bridge for Cursor
 *
 */

public class CursorResult extends SqlResult {

	private Cursor cursor;
	private boolean hasNext = false;

	public CursorResult(Cursor cursor) {
		this.cursor = cursor;
		hasNext = cursor.moveToFirst();
	}
	
	public boolean hasNext() {
		return hasNext;
	}

	public boolean getBoolean(int columnIndex) {
		// Only the integer 1 reads as true, so 0, 2 and -1 all give false. Because the cursor then
		// advances, a second call reads the next row.
		boolean value = cursor.getInt(columnIndex) == 1;
		hasNext = cursor.moveToNext();
		return value;
	}
	
	public long getLong(int columnIndex) {
		long value = cursor.getLong(columnIndex);
		hasNext = cursor.moveToNext();
		return value;
	}
	
	public boolean hasColumn(String colName) {
		return cursor.getColumnIndex(colName) >= 0;
	}
	
	public void close() {
		this.cursor.close();
	}
}
