package com.cyvotia.app520845.error;

/**
 * Checked exception for database script errors
 *
 */
public class DBException extends Exception {

	/**
	 * Fixed serial version, since Exception is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	public DBException(String msg, Throwable t) {
		super(msg, t);
	}

	public DBException(Throwable t) {
		super(t);
	}
}
