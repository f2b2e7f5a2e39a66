package com.cyvotia.app520845.io;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Callback notified as bytes are read from or written to a stream.
 */
public interface IIOCallback
{
	/**
	 * Invoked after read from a source stream.
	 * @param source	The source stream.
	 * @param numBytes	The number of bytes read.
	 * @param total		The number of total bytes read.
	 */
	void
	onBytesRead
	(InputStream source, int numBytes, long total);
	
	/**
	 * Invoked after write to a destination stream.
	 * @param destination	The destination stream.
	 * @param numBytes		The number of bytes written.
	 * @param total			The number of total bytes written.
	 */
	void
	onBytesWritten
	(OutputStream destination, int numBytes, long total);
}
