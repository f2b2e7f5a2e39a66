/*
 * Opens an HTTP or HTTPS resource with the Apache HttpClient and turns the response into a result
 * code for the copy logic in AbstractDownloader. init builds the connection parameters and a
 * pooled, thread-safe connection manager, and it must run before get, which builds a client from
 * both. get runs the request on a new thread and waits on a latch. An AtomicBoolean decides
 * whether the caller or the worker settles the outcome, so an open body stream is either returned
 * to the caller or closed by the worker. On success the entity's content stream and declared
 * length go back in a GetResult, and AbstractDownloader.get closes that stream after the copy.
 */
package com.cyvotia.app520845.net;

import android.content.Context;
import android.net.Proxy;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.cache.Result;
import com.cyvotia.app520845.config.SystemConfig;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.event.IMessageCallback;
import com.cyvotia.app520845.systems.LogSystem;
import com.cyvotia.app520845.util.StringUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientDownloader extends AbstractDownloader {
    /**
     * Built in init and passed to both the connection manager and every per-request client, so the
     * timeouts set on it reach each request.
     */
    private HttpParams httpParameters = null;
    /**
     * Static, so every instance shares it; each init replaces it, and destroy on any instance
     * shuts down the current one for all of them.
     */
    private static ThreadSafeClientConnManager manager = null;

    public HttpClientDownloader(Context context){
        super(context);
    }

    private final static String HTTP_FEED_SCHEME = "feed";


    public void init(Context context) {
        httpParameters = new BasicHttpParams();
        httpParameters.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);

        // Both values are in milliseconds and default to 10,000 (10 seconds); they limit the
        // connect step and each socket read, separately from the 20-second wait in get.
        int connectionTimeout = SystemManager.getInstance().getConfigSystem().getSysConfig().getIntProperty("net.connection.timeout", 10000);
        int readTimeout = SystemManager.getInstance().getConfigSystem().getSysConfig().getIntProperty("net.data.timeout", 10000);

        SchemeRegistry supportedSchemes = new SchemeRegistry();
        supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        supportedSchemes.register(new Scheme(HTTP_FEED_SCHEME, PlainSocketFactory.getSocketFactory(), 80));
        supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        manager = new ThreadSafeClientConnManager(httpParameters, supportedSchemes);
        // These are set after the manager is built; this still works because the client in get
        // reads this same params object.
        HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);
    }

    public void destroy(Context context){
        if(manager != null){
            // This closes pooled connections that other instances may still be using, because the
            // manager is shared.
            manager.shutdown();
        }
    }

    /**
     * Runs the request on a worker thread and waits at most 20 seconds for it. A wait that runs
     * out or is interrupted gives RESULT_FAIL_TIMEOUT, the same as a connect timeout.
     */
    public GetResult get(final String urlString, IMessageCallback callback){
        // The worker fills this in and the caller reads it only after the latch is released;
        // countDown and await give the ordering that makes these writes visible.
        final GetResult result = new GetResult();
        final CountDownLatch latch = new CountDownLatch(1);
        // Set by whichever is first: the worker when it is done, or the caller when it gives up.
        final AtomicBoolean settled = new AtomicBoolean(false);

        Thread downloaderThread = new Thread(){
            public void run(){
                try{
                    try {
                        // A new client is created on each call, but it draws its connections from
                        // the shared pool.
                        HttpClient httpClient = new DefaultHttpClient(manager, httpParameters);

                        // The system's default proxy; when it is null or empty the request goes
                        // direct.
                        String proxyHost = Proxy.getDefaultHost();

                        if(!StringUtils.isEmpty(proxyHost)){
                            HttpHost proxy = new HttpHost(proxyHost, Proxy.getDefaultPort());
                            LogSystem.getLogger().info("Using http proxy [" + proxy.getHostName() + ":" + proxy.getPort() + "]");
                            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                        }


                        HttpGet getRequest = new HttpGet(urlString);
                        
                        // The header is sent only when the property is set and non-empty;
                        // otherwise the client's default is used.
                        String httpUserAgent = SystemConfig.getInstance().getProperty("http.user.agent");

                        if(!StringUtils.isEmpty(httpUserAgent) ){
                            getRequest.setHeader("User-Agent", httpUserAgent);
                        }

                        if(callback != null){
                            callback.onMessage(context.getString(R.string.net_connecting));
                        }

                        if(LogSystem.getLogger().isDebugEnabled()){
                            LogSystem.getLogger().debug(this.getClass().getSimpleName() + " Executing http get [" + urlString + "]");
                        }

                        getRequest.addHeader("Accept", "application/rss+xml,application/rdf+xml,application/atom+xml");
                        HttpResponse res = httpClient.execute(getRequest);

                        
                        
                        //Only an ok or a not found is handled,
                        //anything else is fail  
                        
                        int sc = res.getStatusLine().getStatusCode();
                        LogSystem.getLogger().debug("Got http response [" + sc + "]");
                        // Only 200 can succeed, and 404 has its own code; every other status,
                        // including redirects the client does not follow, maps to
                        // RESULT_FAIL_UNKNOWN.
                        if(sc == HttpStatus.SC_OK){
                            HttpEntity entity = res.getEntity();
                            // Example: with the 5 MB limit, a Content-Length of 6,000,000 fails at
                            // once, 0 is treated as an empty feed, and -1 (unknown) passes both
                            // checks and goes to the success branch with totalBytes -1.
                            long length = entity.getContentLength();

                            // This checks the declared Content-Length before any body is read. The
                            // byte count in processStream still applies during the copy.
                            // A length of -1 means the server did not say (a chunked answer).
                            if(getMaxDataSizeBytes() > 0 && length > getMaxDataSizeBytes()){
                                result.result = Result.RESULT_FAIL_DATA_TOO_LARGE;
                                // Aborting drops the connection rather than reading the whole body.
                                getRequest.abort();
                            }
                            else if(length == 0){
                                result.result = Result.RESULT_FAIL_BAD_FEED;
                                // Reading the empty entity to its end releases the connection back
                                // to the pool.
                                entity.consumeContent();
                            }else{
                                result.result = Result.RESULT_SUCCESS;
                                result.totalBytes = length;
                                // From here the caller owns the open stream and must close it, or
                                // the pooled connection stays taken.
                                result.stream = res.getEntity().getContent();
                            }
                        }
                        else if(sc == HttpStatus.SC_NOT_FOUND){
                            result.result = Result.RESULT_FAIL_NOT_FOUND;
                            if(res.getEntity() != null){
                                // Read to its end, the body gives its connection back to the pool.
                                res.getEntity().consumeContent();
                            }
                        }
                        else{
                            result.result = Result.RESULT_FAIL_UNKNOWN;
                            if(res.getEntity() != null){
                                // Read to its end, the body gives its connection back to the pool.
                                res.getEntity().consumeContent();
                            }
                        }
                    } catch(OutOfMemoryError e){
                        // OutOfMemoryError is an Error and not an Exception, so it needs its own
                        // catch to get a result code.
                        result.result = Result.RESULT_FAIL_OUT_OF_MEMORY;
                        ErrorHandler.handleSimpleWarning("Out of memory loading image from " + urlString, e);
                    } catch (MalformedURLException e) {
                        ErrorHandler.handleSimpleWarning("Invalid URL " + urlString, e);
                        result.result = Result.RESULT_FAIL_INVALID_URL;
                    } catch(ConnectTimeoutException e){
                        ErrorHandler.handleSimpleWarning("Connection timeout " + urlString, e);
                        result.result = Result.RESULT_FAIL_TIMEOUT;
                    } catch (FileNotFoundException e) {
                        ErrorHandler.handleSimpleWarning("Resource not found " + urlString, e);
                        result.result = Result.RESULT_FAIL_NOT_FOUND;
                    } catch (IOException e) {
                        ErrorHandler.handleSimpleWarning("Connection failure " + urlString, e);
                        result.result = Result.RESULT_FAIL_IO_ERROR;
                    } catch(Exception e){
                        ErrorHandler.handleSimpleWarning("Unknown failure " + urlString, e);
                        result.result = Result.RESULT_FAIL_UNKNOWN;
                    }

                }finally{
                    // This runs in a finally block so that the latch is released on any outcome
                    // and the caller does not sit out the full 20 seconds after a fast failure;
                    // the count-down comes before the settling check below.
                    latch.countDown();
                    // A caller that gave up first never reads this result, so its stream is closed here.
                    if(!settled.compareAndSet(false, true) && result.stream != null){
                        try {
                            result.stream.close();
                        } catch(IOException e){
                            ErrorHandler.handleException(e);
                        }
                    }
                }
            }
        };
        downloaderThread.start();
        // Given back when the caller gives up, so the worker's later writes reach no caller.
        GetResult timeout = new GetResult();
        timeout.result = Result.RESULT_FAIL_TIMEOUT;
        try {
            // Example: if the worker finishes at 5 s, await returns true and the real result is
            // returned. If it finishes at 25 s, the caller wins the flag and returns timeout, and
            // the worker later closes its stream. If it finishes just as the wait expires and sets
            // the flag first, the caller's set fails and the code falls through to the complete
            // result.
            if(!latch.await(20, TimeUnit.SECONDS) && settled.compareAndSet(false, true)){
                ErrorHandler.handleSimpleWarning("Timeout waiting for data from " + urlString, null);
                return timeout;
            }
        } catch (InterruptedException e) {
            // If the worker had already set the flag, its result is complete and is returned below
            // instead of the timeout.
            if(settled.compareAndSet(false, true)){
                ErrorHandler.handleSimpleWarning("Timeout waiting for data from " + urlString, e);
                return timeout;
            }
        }

        // Reached only when the worker settled first, so every field it writes has been set.
        return result;
    }

}
