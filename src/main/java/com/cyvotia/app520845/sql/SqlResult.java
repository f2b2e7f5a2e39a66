/*
 * Minimal row-reading contract used by SqlRunner's dependency checks. Callers must call close to
 * release the underlying result.
 */
package com.cyvotia.app520845.sql;

public abstract class SqlResult {

	public abstract boolean hasNext();

	public abstract boolean getBoolean(int columnIndex);

	public abstract long getLong(int columnIndex);

	public abstract boolean hasColumn(String colName);

	public abstract void close();
}
