package com.cyvotia.app520845.net;

import android.content.Context;

import com.cyvotia.app520845.cache.Result;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.event.IMessageCallback;
import com.cyvotia.app520845.systems.LogSystem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Tries the primary downloader first and uses the secondary only for failure-class results. Two
 * codes are never retried: RESULT_FAIL_DATA_TOO_LARGE and RESULT_FAIL_OUT_OF_MEMORY.
 */
public class FallbackDownloader implements IDownloader {

    private IDownloader primary = null;
    private IDownloader secondary = null;

    public FallbackDownloader(IDownloader primary, IDownloader secondary){
        this.primary = primary;
        this.secondary = secondary;
    }


    public int get(String urlString, OutputStream stream, IMessageCallback callback) {
        // This code stands when the primary throws, so a thrown exception also leads to the
        // fallback.
        int retVal = Result.RESULT_FAIL_UNKNOWN;
        // The primary writes here first, so a fallback after a part-written body starts clean.
        ByteArrayOutputStream primaryOutput = new ByteArrayOutputStream();

        try {
            retVal = primary.get(urlString, primaryOutput, callback);
        }catch(Exception e){
            ErrorHandler.handleException(e);
        }
        
        //If we had an error and it wasn't one of the following errors, try fallback
        if((retVal & Result.MASK) == Result.RESULT_FAIL &&
                retVal != Result.RESULT_FAIL_DATA_TOO_LARGE && retVal != Result.RESULT_FAIL_OUT_OF_MEMORY){
            LogSystem.getLogger().warn("Primary downloader [" + primary.getClass().getSimpleName() + "] failed, falling back to [" +
                    secondary.getClass().getSimpleName() + "]");
            // Only the secondary's bytes reach the output stream; the primary's are dropped.
            retVal = secondary.get(urlString, stream, callback);
        }else{
            try {
                primaryOutput.writeTo(stream);
                stream.flush();
            } catch(IOException e){
                ErrorHandler.handleException(e);
                retVal = Result.RESULT_FAIL_IO_ERROR;
            }
        }

        return retVal;
    }


    public GetResult get(String urlString, IMessageCallback callback) {
        GetResult result = new GetResult();

        // Kept only if the primary throws; if the primary returns, its object replaces this one.
        result.result = Result.RESULT_FAIL_UNKNOWN;

        try{
            result = primary.get(urlString, callback);
        }catch(Exception e){
            ErrorHandler.handleException(e);
        }

        if((result.result & Result.MASK) == Result.RESULT_FAIL &&
                result.result != Result.RESULT_FAIL_DATA_TOO_LARGE && result.result != Result.RESULT_FAIL_OUT_OF_MEMORY){
            LogSystem.getLogger().warn("Primary downloader [" + primary.getClass().getSimpleName() + "] failed, falling back to [" +
                    secondary.getClass().getSimpleName() + "]");
            // Whatever the secondary returns is final, even a failure; there is no further
            // fallback.
            result = secondary.get(urlString, callback);
        }

        return result;
    }


    /**
     * Both delegates are initialised and destroyed together, in order, primary first.
     */
    public void init(Context context) {
        primary.init(context);
        secondary.init(context);
    }

    public void destroy(Context context) {
        primary.destroy(context);
        secondary.destroy(context);
    }
}
