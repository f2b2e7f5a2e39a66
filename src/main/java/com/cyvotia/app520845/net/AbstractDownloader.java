/*
 * Turns a subclass's open-stream call into a size-bounded copy to an output stream, with progress
 * messages along the way. The public get with an OutputStream first calls the abstract get to open
 * the resource. On a success-class code it passes the stream to processStream, which copies it in
 * chunks and counts the bytes against maxDataSizeBytes. On any other code it returns the
 * subclass's code unchanged. On success the source stream is closed in the finally block. The size
 * limit and buffer size are plain fields read on each copy, so changing them between calls affects
 * the next download.
 */
package com.cyvotia.app520845.net;

import android.content.Context;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.cache.Result;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.event.IMessageCallback;
import com.cyvotia.app520845.systems.LogSystem;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public abstract class AbstractDownloader implements IDownloader {
    /**
     * Used both for the 5 MB default limit (5,242,880 bytes) and for the 4,096-byte default
     * buffer.
     */
    private static final int KB = 1024;

    protected Context context = null;

    /**
     * Maximum allowed download size, 5MB by default. A value of zero or less disables the limit.
     */
    private long maxDataSizeBytes = KB * KB * 5;

    /**
     * Used as both the BufferedInputStream size and the chunk array length; a 10,000-byte body is
     * read in chunks of at most 4,096 bytes.
     */
    private int bufferSize = KB * 4;

    public AbstractDownloader(Context context){
        this.context = context;
    }

    /**
     * Implementations return a result code and, on success, an open stream plus totalBytes;
     * processStream shows percent messages only when totalBytes is above zero.
     */
    public abstract GetResult get(String urlString, IMessageCallback callback);
    
    public final int get(String urlString, OutputStream stream, IMessageCallback callback){
        
        int retVal = Result.RESULT_FAIL_IO_ERROR;
        InputStream dataInputStream = null;

        try {
            GetResult result = this.get(urlString, callback);
            // 0x01000000 in the class bits marks a success
            if((result.result & Result.MASK) == Result.SUCCESS){
                dataInputStream = result.stream;
                if(callback != null){
                    callback.onMessage(context.getString(R.string.net_downloading));
                }
                // An IOException thrown during the copy lands in the catch below and gives
                // RESULT_FAIL_IO_ERROR; bytes already written stay in the output stream.
                retVal = processStream(dataInputStream, stream, result, callback);
            }else{
                if(callback != null){
                    callback.onMessage(context.getString(R.string.net_error));
                }
                // The subclass's failure code is passed through unchanged, for example
                // RESULT_FAIL_NOT_FOUND for an HTTP 404.
                retVal = result.result;
            }
            
        } catch (IOException e){
            ErrorHandler.handleException(e);
            retVal = Result.RESULT_FAIL_IO_ERROR;
        } finally {
            // On a failure no stream was taken from the result, so this stays null and nothing is
            // closed.
            if(dataInputStream != null){
                try {
                    dataInputStream.close();
                } catch(IOException e){
                    ErrorHandler.handleException(e);
                }
            }
        }
        
        return retVal;
    }

    /**
     * Copies in chunks of bufferSize bytes and reports progress after each chunk. It returns
     * RESULT_SUCCESS when the copy is complete. It returns RESULT_FAIL_DATA_TOO_LARGE once the
     * running total passes the size limit; that last chunk is not written, so the output holds a
     * truncated prefix.
     */
    private int processStream(InputStream dataInputStream, OutputStream out, GetResult result, IMessageCallback callback)
            throws IOException {
        int retVal = Result.RESULT_SUCCESS;

        // The wrapper itself is never closed; closing the original stream in get releases the
        // source.
        dataInputStream = new BufferedInputStream(dataInputStream, bufferSize);

        byte[] buffer = new byte[bufferSize];
        int read = -1;
        long len = 0;
        // It is -1 when the subclass did not know the length, which selects the KB message below.
        long totalLen = result.totalBytes;
        do {
            // The call blocks until at least one byte arrives or the stream ends; -1 ends the
            // loop.
            read = dataInputStream.read(buffer, 0, buffer.length);
            if(read > 0){
                LogSystem.getLogger().debug("Read [" + read + "] bytes");
                len += read;
                if(callback != null){
                    // Example: with totalLen 8,192, the first 4,096-byte chunk gives len 4,096 and
                    // the message ends in "50%".
                    if(totalLen > 0){
                        callback.onMessage(this.getProgressMessage(totalLen, len));
                    }else{
                        callback.onMessage(this.getBytesMessage(len));
                    }
                }

                // Example: with the 5,242,880 limit and 4,096-byte chunks, len reaches 5,246,976
                // on the 1,281st chunk and the loop stops there.
                if(maxDataSizeBytes > 0 && len > maxDataSizeBytes){
                    retVal = Result.RESULT_FAIL_DATA_TOO_LARGE;
                    break;
                }                    

                LogSystem.getLogger().debug("Writing [" + read + "] bytes");
                out.write(buffer, 0, read);
            }    
        } while(read >= 0);

        // Runs both after a full copy and after the too-large break, so the bytes already written
        // reach the destination.
        out.flush();
        return retVal;
    }


    /**
     * Prints whole numbers only; a progress of 33.3 becomes "33".
     */
    private final NumberFormat numberFormat = new DecimalFormat("##0");
    private final NumberFormat bytesFormat = new DecimalFormat("##,##0KB");

    private final String getProgressMessage(long totalbytes, long down){
        String msg = context.getString(R.string.net_downloading);
        // The float cast keeps the division from being an integer division, which would give 0
        // until the download completes.
        float progress = (down / (float) totalbytes) * 100.0f;
        msg += numberFormat.format(progress) + "%";
        return msg;
    }
    
    private final String getBytesMessage(long bytes){
        String msg = context.getString(R.string.net_downloading);
        // Example: 3,072 bytes gives 3.0 and prints "3KB"; 2,097,152 bytes prints "2,048KB" with
        // grouping.
        msg += bytesFormat.format(bytes / 1024.0f);
        
        return msg;
    }

    public final long getMaxDataSizeBytes() {
        return maxDataSizeBytes;
    }

    /**
     * A value of zero or less also turns off the Content-Length check in HttpClientDownloader,
     * because that check reads this getter.
     */
    public final void setMaxDataSizeBytes(long maxDataSizeBytes) {
        this.maxDataSizeBytes = maxDataSizeBytes;
    }

    public final int getBufferSize() {
        return bufferSize;
    }

    /**
     * Takes effect on the next copy, for both the read buffer and the chunk array.
     */
    public final void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }


}
