package com.cyvotia.app520845.net;

import android.content.Context;

import com.cyvotia.app520845.event.IMessageCallback;

import java.io.OutputStream;

/**
 * A source of downloads addressed by URL string. Result codes are ints whose 0x11000000 bits give
 * the class: 0x01000000 means success and 0x10000000 means failure.
 */
public interface IDownloader {

    /**
     * Opens the resource at the given url.
     * 
     * @param urlString
     * @param callback
     * @return The result code and, on success, the opened stream
     */
    public GetResult get(String urlString, IMessageCallback callback);
    
    /**
     * Gets the stream from the given url and writes it to the
     * output stream given. The source stream will be closed. If an event callback is
     * registered, the download progress will be reported.
     * 
     * @param urlString
     *            The source url to get from
     * @param dest
     *            The destination that the stream will be written to
     * @param callback
     *            An event callback, may be null
     * @return The result code
     */    
    public int get(String urlString, OutputStream dest, IMessageCallback callback);

    /**
     * Must be called before get; HttpClientDownloader builds its connection pool here.
     */
    public void init(Context context);
    public void destroy(Context context);
}
