/*
 * Opens a resource through java.net.URL.openStream on a worker thread and returns the stream for
 * the copy in AbstractDownloader. It checks neither status nor length: any stream that opens
 * counts as success and totalBytes stays -1, so progress is reported in KB. The caller waits up to
 * 20 seconds on a latch. An AtomicBoolean settles whether the caller or the worker owns the
 * outcome, in the same way as in the HttpClientDownloader get.
 */
package com.cyvotia.app520845.net;

import android.content.Context;

import com.cyvotia.app520845.cache.Result;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.event.IMessageCallback;
import com.cyvotia.app520845.systems.LogSystem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.conn.ConnectTimeoutException;

public class URLDownloader extends AbstractDownloader {

    private int connectionTimeout = 20000;
    private int readTimeout = 20000;

    public URLDownloader(Context context) {
        super(context);
    }

    /**
     * No pooled state is kept here, so init and destroy have nothing to set up or release.
     */
    public void init(Context context) {

    }

    public void destroy(Context context) {

    }

    public GetResult get(final String urlString, IMessageCallback callback) {
        final GetResult result = new GetResult();
        final CountDownLatch latch = new CountDownLatch(1);
        // Set by whichever is first: the worker when it is done, or the caller when it gives up.
        final AtomicBoolean settled = new AtomicBoolean(false);
        new Thread() {
            public void run() {
                try {
                    LogSystem.getLogger().info("Opening URL [" + urlString + "]");
                    URL url = new URL(urlString);
                    result.stream = url.openStream();
                    // The code is set only after the stream opens, so a failed open leaves the
                    // stream null.
                    result.result = Result.RESULT_SUCCESS;
                } catch (MalformedURLException e) {
                    ErrorHandler.handleSimpleWarning("Invalid URL " + urlString, e);
                    result.result = Result.RESULT_FAIL_INVALID_URL;
                } catch (ConnectTimeoutException e){
                     ErrorHandler.handleSimpleWarning("Connection timeout " + urlString, e);
                     result.result = Result.RESULT_FAIL_TIMEOUT;
                 } catch (FileNotFoundException e){
                     ErrorHandler.handleSimpleWarning("Resource not found " + urlString, e);
                     result.result = Result.RESULT_FAIL_NOT_FOUND;
                 }catch (IOException e) {
                    ErrorHandler.handleSimpleWarning("Connection failure " + urlString, e);
                    result.result = Result.RESULT_FAIL_IO_ERROR;
                 } finally {
                    // The finally block also runs when an unchecked exception escapes run, so the
                    // latch is still released; the result code then keeps its default int value.
                    latch.countDown();
                    // A caller that gave up first never reads this result, so its stream is closed here.
                    if (!settled.compareAndSet(false, true) && result.stream != null) {
                        try {
                            result.stream.close();
                        } catch (IOException e) {
                            ErrorHandler.handleException(e);
                        }
                    }
                 }
            }
        }.start();
        // Given back when the caller gives up, so the worker's later writes reach no caller.
        GetResult timeout = new GetResult();
        timeout.result = Result.RESULT_FAIL_TIMEOUT;
        try {
            // The 20-second wait is fixed and does not come from the timeout fields of this class.
            if (!latch.await(20, TimeUnit.SECONDS) && settled.compareAndSet(false, true)) {
                ErrorHandler.handleSimpleWarning("Timeout waiting for data from " + urlString, null);
                return timeout;
            }
        } catch (InterruptedException e) {
            // If the worker had already set the flag, its result is complete and is returned
            // below.
            if (settled.compareAndSet(false, true)) {
                ErrorHandler.handleSimpleWarning("Timeout waiting for data from " + urlString, e);
                return timeout;
            }
        }

        // Returned only when the worker settled first, so its stream, if any, now belongs to the
        // caller.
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
