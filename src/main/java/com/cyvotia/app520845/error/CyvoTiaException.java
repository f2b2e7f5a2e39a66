/*
 * Checked exception for application failures, with the four standard constructor forms that pass a
 * message, a cause, both or neither to Exception.
 */
package com.cyvotia.app520845.error;

/**
 * Checked exception for application errors
 *
 */
public class CyvoTiaException extends Exception {

	private static final long serialVersionUID = 8306828300831427693L;

	public CyvoTiaException () {
	}

	public CyvoTiaException(String msg, Throwable t) {
		super(msg,t);
	}

	public CyvoTiaException(String msg) {
		super(msg);
	}


	public CyvoTiaException(Throwable t) {
		super(t);
	}
	
	
}
