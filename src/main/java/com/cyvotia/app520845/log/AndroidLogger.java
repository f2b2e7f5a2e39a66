/*
 * Sends messages to the Android log under one fixed tag, filtered by a numeric threshold that
 * starts at DEBUG, so every level is written by default.
 */
package com.cyvotia.app520845.log;

import android.util.Log;

/**
 * An implementation of the {@link Logger} class that uses the Android log API.
 */
public class AndroidLogger extends Logger
{
	private static final String
	defaultTag = "Fernwood";
	
	/**
	 * Levels rise from DEBUG 1 to ERROR 4, and a message is written when logLevel is at most its
	 * level. With WARN set, debug and info are dropped while warn and error pass.
	 */
	public static final int
	DEBUG = 0x01;
	
	public static final int
	INFO = 0x02;
	
	public static final int
	WARN = 0x03;
	
	public static final int
	ERROR = 0x04;

	
	private int
	logLevel;
	
	public AndroidLogger()
	{
		logLevel = DEBUG;
	}
		
	@Override
	public boolean
	isDebugEnabled()
	{
		return logLevel <= DEBUG;
	}

	@Override
	public boolean
	isInfoEnabled()
	{
		return logLevel <= INFO;
	}
	
	public final int
	getLogLevel()
	{
		return logLevel;
	}
	
	/**
	 * Any int is accepted: a value above ERROR silences every method, and a value at or below
	 * DEBUG lets all through.
	 */
	public final void
	setLogLevel(int level)
	{
		this.logLevel = level;
	}

	@Override
	public void
	debug
	(String message)
	{
		if(logLevel <= DEBUG)
		{
			Log.d(defaultTag, message);
		}
	}

	@Override
	public void
	error
	(String message)
	{
		if(logLevel <= ERROR)
		{
			Log.e(defaultTag, message);
		}
	}

	@Override
	public void
	error
	(String message, Throwable exception)
	{
		if(logLevel <= ERROR)
		{
			Log.e(defaultTag, message, exception);
		}
	}

	@Override
	public void
	info
	(String message)
	{
		if(logLevel <= INFO)
		{
			Log.i(defaultTag, message);
		}
	}

	@Override
	public void
	warn
	(String message)
	{
		if(logLevel <= WARN)
		{
			Log.w(defaultTag, message);
		}
	}

	@Override
	public void
	warn
	(String message, Throwable exception)
	{
		if(logLevel <= WARN)
		{
			Log.w(defaultTag, message, exception);
		}
	}
}
