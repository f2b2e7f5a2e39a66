package com.cyvotia.app520845.net;

import android.content.Context;

import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.event.IMessageCallback;
import com.cyvotia.app520845.systems.LogSystem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Fetches with java.net.URL.openStream, with no proxy setup, no custom headers and no size
 * information, so totalBytes stays -1.
 */
public class URLDownloader extends AbstractDownloader {

    /**
     * These are in milliseconds. Only the accessors below use them; get does not apply them.
     */
    private int connectionTimeout = 20000;
    private int readTimeout = 20000;

    public URLDownloader(Context context) {
        super(context);
    }

    public void init(Context context) {

    }

    public void destroy(Context context) {

    }

    public GetResult get(final String urlString, IMessageCallback callback) {
        final GetResult result = new GetResult();
        final CountDownLatch latch = new CountDownLatch(1);
        new Thread() {
            public void run() {
                try {
                    LogSystem.getLogger().info("Opening URL [" + urlString + "]");
                    URL url = new URL(urlString);
                    // This is not a status-checked request; on success the caller owns the stream
                    // and must close it.
                    result.stream = url.openStream();
                    result.result = 16777217;
                } catch (MalformedURLException e) {
                    ErrorHandler.handleSimpleWarning("Invalid URL " + urlString, e);
                    result.result = 268439553;
                } catch (ConnectTimeoutException e){
                     ErrorHandler.handleSimpleWarning("Connection timeout " + urlString, e);
                     result.result = 268439552;
                 } catch (FileNotFoundException e){
                     ErrorHandler.handleSimpleWarning("Resource not found " + urlString, e);
                     result.result = 268435457;
                 }catch (IOException e) {
                    ErrorHandler.handleSimpleWarning("Connection failure " + urlString, e);
                    result.result = 268435473;
                 } finally {
                    // Released in finally so the waiting caller returns as soon as the open
                    // succeeds or fails.
                    latch.countDown();
                 }
            }
        }.start();
        try {
            // The caller's total wait is fixed at 20 seconds here, whatever the timeout fields
            // hold.
            if (!latch.await(20, TimeUnit.SECONDS)) {
                ErrorHandler.handleSimpleWarning("Timeout waiting for data from " + urlString, null);
                result.result = 268439552;
            }
        } catch (InterruptedException e) {
            ErrorHandler.handleSimpleWarning("Timeout waiting for data from " + urlString, e);
            result.result = 268439552;
        }

        return result;
    }

    public final int getConnectionTimeout() {
        return connectionTimeout;
    }

    public final void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public final int getReadTimeout() {
        return readTimeout;
    }

    public final void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

}
