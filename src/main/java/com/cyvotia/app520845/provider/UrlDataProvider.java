package com.cyvotia.app520845.provider;

import android.content.Context;

import com.cyvotia.app520845.cache.Result;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.event.ICallback;
import com.cyvotia.app520845.net.IDownloader;
import com.cyvotia.app520845.systems.LogSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;

/**
 * A DataProvider that loads a resource from a url.  This uses a downloader to get the bytes into a memory buffer,
 * then transforms that data into the specific return type via loadFromStream.
 */
public abstract class UrlDataProvider<T, P extends IProvidable, R extends IProviderResult<T>> implements IDataProvider<T, P, R> {
    private IDownloader downloader;

    public UrlDataProvider(IDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void init(Context context) {
        downloader.init(context);
    }

    @Override
    public R getData(Context context, P providable, ICallback<?> callback) {
        // A new result is made for each call, so calls share no status.
        R result = createResult(); //store result and status code
        String url = providable.getUrl();
        byte[] downloadedBytes = null;

        //Write File via memory buffer
        OutputStream memoryOS = null;
        try {
            memoryOS = new ByteArrayOutputStream();
            LogSystem.getLogger().info("Writing data to memory buffer");

            // The downloader's return value becomes the status code that the masks below test.
            result.setResult(downloader.get(url, memoryOS, callback));

            // The whole body is held in memory, so very large downloads cost heap.
            downloadedBytes = ((ByteArrayOutputStream) memoryOS).toByteArray();
            LogSystem.getLogger().info("Data written to memory buffer");

        } finally {
            if (memoryOS != null) {
                try {
                    memoryOS.close();
                } catch (IOException e) {
                    ErrorHandler.handleException(e);
                }
            }
        }

        // only load the data when the download result carries the SUCCESS flag
        if ((result.getResult() & Result.MASK) == Result.SUCCESS) {
            //Open InputStream to memory buffer
            InputStream fin = new ByteArrayInputStream(downloadedBytes);

            try {
                loadFromStream(context, result, providable, fin);
            } catch (SAXException e) {
                // Status codes that start with 0x1 mark failures. Each kind of parse failure gets
                // its own low bits, so RESULT_FAIL_BAD_FEED covers malformed XML and DOM errors.
                result.setResult(Result.RESULT_FAIL_BAD_FEED);
                ErrorHandler.handleException(e);
            } catch (DOMException e) {
                result.setResult(Result.RESULT_FAIL_BAD_FEED);
                ErrorHandler.handleException(e);
            } catch (ParserConfigurationException e) {
                result.setResult(0x10001111);
                ErrorHandler.handleException(e);
            } catch (Exception e) {
                //Failed to connect to servers
                ErrorHandler.handleWarning("Connection failure " + providable.getUrl(), e);
                // Any other exception from loadFromStream is logged as a warning, not an error,
                // and marked RESULT_FAIL_IO_ERROR.
                result.setResult(Result.RESULT_FAIL_IO_ERROR);
            } finally {
                //Close InputStream from memory buffer
                if (fin != null) {
                    try {
                        // loadFromStream must not close the stream, because it is closed here.
                        fin.close();
                    } catch (IOException e) {
                        ErrorHandler.handleException(e);
                    }
                }
            }
        }

        return result;
    }

    @Override
    public void destroy(Context context) {
        // This guard means destroy can be called even when no downloader was supplied.
        if (downloader != null) {
            downloader.destroy(context);
        }
    }

    /**
     * Return the local file, if any, for the downloads
     * @param context the context
     * @param providable the providable
     * @return the local file
     */
    public abstract File getLocalTempFileForDownload(Context context, P providable);


    /**
     * @return true if the temp file should be removed after obtaining data.
     */
    public abstract boolean isRemoveTempFileAfterDownload();

    /**
     * Load the resource from the stream (i.e. parse the xml into a config object).  Do not close the stream here.
     * @param context the application context
     * @param result the result to store
     * @param providable the resource requested
     * @param fin stream to the resource
     * @throws Exception any exception reading from the stream
     */
    public abstract void loadFromStream(Context context, R result, P providable, InputStream fin) throws Exception;

    /**
     * Return the result type
     * @return a result
     */
    public abstract R createResult();
}
