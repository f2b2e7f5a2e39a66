/*
 * Sends the message, the optional picture and the app's device id, app id and app name as a
 * multipart POST to the given URL on a background thread. doInBackground reduces the outcome to a
 * boolean plus an errorCode field, and onPostExecute then reads both on the UI thread to call the
 * callback. The HTTP client's connection manager is shut down after the request on every path, so
 * the client serves this one request only.
 */
package com.cyvotia.app520845.messagepostage;

import android.os.AsyncTask;

import com.cyvotia.app520845.IOperationCallback;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.config.AppConfig;
import com.cyvotia.app520845.systems.LogSystem;
import com.cyvotia.app520845.util.ConnectionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Submits a message along with some information necessary to identify the application to the server
 * entry specified in the form of a URL.
 */
public class MessagePostageAsyncTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Passed to onOperationFailed. Every path that returns false first sets one of these four
     * codes.
     */
    public static final int SERVER_ERROR_CODE = 1;
    public static final int SECURE_CONNECTION_ERROR_CODE = 2;
    public static final int NETWORK_ERROR_CODE = 3;
    public static final int ATTACHMENT_PICTURE_ERROR_CODE = 4;
    private final String url;
    private final String message;
    private final File attachmentPictureFile;
    private final IOperationCallback callback;
    // Replaceable through setClient, e.g. with a client that accepts any SSL certificate:
    private HttpClient client = new DefaultHttpClient();
    private int errorCode;

    /**
     * The attachment and the callback may be null; a blank URL or blank message throws.
     */
    public MessagePostageAsyncTask(String url, String message, File attachmentPictureFile,
                                   IOperationCallback callback) {
        if (url == null || url.trim().length() == 0 || message == null || message.trim().length() == 0) {
            // message should not be empty in the current implementation of the submission button
            throw new InvalidParameterException();
        }
        this.url = url;
        this.message = message;
        this.attachmentPictureFile = attachmentPictureFile;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean didMessagePostageSucceed;
        try {
            AppConfig config = SystemManager.getInstance().getConfigSystem().getAppConfig();
            String deviceID = config.getDeviceID();
            String appName = config.getAppName();
            String appID = Integer.toString(config.getAppID());

            HttpPost post = new HttpPost(url);
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("device_id", new StringBody(deviceID));
            entity.addPart("application_id", new StringBody(appID));
            entity.addPart("application_name", new StringBody(appName));
            entity.addPart("message", new StringBody(message));
            if (attachmentPictureFile != null) {
                // FileBody reads the file only while the request is sent, so a missing picture
                // surfaces as a FileNotFoundException from execute.
                entity.addPart("photo", new FileBody(attachmentPictureFile));
            }
            post.setEntity(entity);

            LogSystem.getLogger().debug(String.format("started submitting a message through HTTP POST (URL=%s)", url));
            HttpResponse response = client.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            // ConnectionUtils decides which status codes count as success; any other status is
            // reported as SERVER_ERROR_CODE.
            if (ConnectionUtils.verifyRawResponseSuccess(statusCode)) {
                didMessagePostageSucceed = true;
                LogSystem.getLogger().debug(
                        String.format("a message was successfully delivered (StatusCode=%s)", statusCode));
            } else {
                didMessagePostageSucceed = false;
                errorCode = SERVER_ERROR_CODE;
                LogSystem.getLogger()
                        .debug(
                                String
                                        .format("message delivery failed because of a non-success HTTP status code received from the server (StatusCode=%s)",
                                                statusCode));
            }
        } catch (UnsupportedEncodingException e) {
            // Rethrown unchecked, so onPostExecute does not run and the callback is never told.
            // The finally block still shuts the client down.
            throw new RuntimeException(e);
        } catch (ClientProtocolException e) {
            // ClientProtocolException extends IOException, so this catch must stay above the
            // IOException one to take effect.
            didMessagePostageSucceed = false;
            errorCode = NETWORK_ERROR_CODE;
            LogSystem.getLogger().debug(
                    String.format("a ClientProtocolException occurred while sending a message: %s", e.getMessage()));
        } catch (IOException e) {
            didMessagePostageSucceed = false;
            // SSLException and FileNotFoundException are both IOException subtypes, so instanceof
            // tells them apart; any other IOException counts as a network error.
            if (e instanceof SSLException) {
                errorCode = SECURE_CONNECTION_ERROR_CODE;
                LogSystem.getLogger().debug(
                        String.format("an SSLException occurred while sending a message: %s", e.getMessage()));
            } else if (e instanceof FileNotFoundException) {
                errorCode = ATTACHMENT_PICTURE_ERROR_CODE;
                LogSystem
                        .getLogger()
                        .debug(
                                String
                                        .format("a FileNotFoundException occurred while reading an attachment picture from the device during message submission: %s",
                                                e.getMessage()));
            } else {
                errorCode = NETWORK_ERROR_CODE;
                LogSystem.getLogger().debug(
                        String.format("an IOException occurred while sending a message: %s", e.getMessage()));
            }
        } finally {
            // the client serves this task only: shutting it down frees its connection
            client.getConnectionManager().shutdown();
        }
        return didMessagePostageSucceed;
    }

    @Override
    protected void onPostExecute(Boolean didMessagePostageSucceed) {
        // notify the calling activity
        if (callback != null) {
            // The boolean from doInBackground arrives boxed and is unboxed here.
            if (didMessagePostageSucceed) {
                callback.onOperationSucceeded();
            } else {
                callback.onOperationFailed(errorCode);
            }
        }
    }

    /**
     * Must be called before execute() to take effect. The client given here is shut down once the
     * request ends.
     */
    public void setClient(HttpClient client) {
        this.client = client;
    }
}
