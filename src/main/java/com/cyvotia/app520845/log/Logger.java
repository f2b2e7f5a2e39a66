/*
 * Abstract logging contract with level checks and debug, info, warn and error methods, the last
 * two also taking a Throwable; subclasses supply all output.
 */
package com.cyvotia.app520845.log;

/**
 * An abstract base class used to log messages.
 */
public abstract class Logger
{
	public abstract boolean
	isDebugEnabled();
	
	public abstract boolean
	isInfoEnabled();
	
	public abstract void
	debug
	(String message);
	
	public abstract void
	warn
	(String message);
	
	public abstract void
	warn
	(String message, Throwable exception);
	
	public abstract void
	info
	(String message);
	
	public abstract void
	error
	(String message);
	
	public abstract void
	error
	(String message, Throwable exception);

	public Logger
	()
	{		
	}
}
