/*
 * Posts a username and password as a form to a URL on a background thread, then reads a JSON body
 * and treats its "authenticated" boolean as the login outcome. doInBackground sorts every handled
 * failure into one of four error codes stored in a field. onPostExecute runs on the UI thread and
 * reports either success or that code to the callback. The HTTP client defaults to a
 * DefaultHttpClient and can be swapped through setClient before execute.
 */
package com.cyvotia.app520845.login;

import android.os.AsyncTask;

import com.cyvotia.app520845.IOperationCallback;
import com.cyvotia.app520845.systems.LogSystem;
import com.cyvotia.app520845.util.ConnectionUtils;
import com.cyvotia.app520845.util.JSONUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * An asynchronous task that submits login credentials through HTTP POST.
 */
public class LoginAsyncTask extends AsyncTask<Void, Void, Boolean>
{
	/**
	 * Error codes passed to onOperationFailed; LoginActivity maps each one to a message.
	 */
	public static final int
	INVALID_CREDENTIALS_ERROR_CODE = 1;
	
	public static final int
	SERVER_ERROR_CODE = 2;
	
	public static final int
	SECURE_CONNECTION_ERROR_CODE = 3;
	
	public static final int
	NETWORK_ERROR_CODE = 4;
	
	
	private final String
	url;
	
	private final String
	username;
	
	private final String
	password;
	
	private final IOperationCallback
	callback;
	
	private HttpClient
	client;
	
	/**
	 * Written on the background thread and read in onPostExecute; it stays 0 on success, where it
	 * is never reported.
	 */
	private int
	errorCode;
	
	
	public LoginAsyncTask
	(final String url, final String username, final String password, final IOperationCallback callback)
	{
		// Blank values are rejected as well as null. The callback may be null, in which case the
		// outcome is dropped.
		if(url == null || url.trim().length() == 0 ||
			username == null || username.trim().length() == 0 ||
			password == null || password.trim().length() == 0)
		{
			throw new InvalidParameterException();
		}
		
		this.client = new DefaultHttpClient();
		
		this.url = url;
		this.username = username;
		this.password = password;
		this.callback = callback;
	}
	
	/**
	 * Executed in the background when the asynchronous task is started.
	 * @param params  A Void array; the array is empty
	 */
	@Override
	protected Boolean
	doInBackground
	(Void... params)
	{
		boolean didLoginSucceed;
		
		try
		{
			// Sent form-encoded, for example username=a&password=b, to the given URL.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			
			HttpPost post = new HttpPost(url);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
			post.setEntity(entity);
			
			LogSystem.getLogger().debug(String.format("started submitting login credentials through HTTP POST (URL=%s)", url));
			
			HttpResponse response = client.execute(post);
			
			int statusCode = response.getStatusLine().getStatusCode();
			
			// A non-success status skips body parsing and counts as a server error.
			if(ConnectionUtils.verifyRawResponseSuccess(statusCode))
			{
				LogSystem.getLogger().debug(String.format("login credentials were successfully delivered (StatusCode=%s)", statusCode));
				
				try
				{
					InputStream inStream = response.getEntity().getContent();
					
					// If reading the body or the getBoolean lookup throws, the catches below
					// report a server error rather than a network error, since the request itself
					// reached the server.
					boolean didAuthenticationSucceed = JSONUtils.read(inStream).getBoolean("authenticated");
					
					if(didAuthenticationSucceed)
					{
						didLoginSucceed = true;
						
						LogSystem.getLogger().debug(String.format("login succeeded"));
					}
					else
					{
						didLoginSucceed = false;
						errorCode = INVALID_CREDENTIALS_ERROR_CODE;
						
						LogSystem.getLogger().debug(String.format("login failed due to invalid credentials"));
					}
				}
				catch(IOException e)
				{
					didLoginSucceed = false;
					errorCode = SERVER_ERROR_CODE;
					
					LogSystem.getLogger().debug(String.format("login failed because the server response content could not be represented as a stream of data"));
				}
				catch(Exception e)
				{
					didLoginSucceed = false;
					errorCode = SERVER_ERROR_CODE;
					
					LogSystem.getLogger().debug(String.format("login failed because the server response is not in the correct JSON format"));
				}
			}
			else
			{
				didLoginSucceed = false;
				errorCode = SERVER_ERROR_CODE;
				
				LogSystem.getLogger().debug(String.format("login failed because of a non-success HTTP status code received from the server (StatusCode=%s)", statusCode));
			}
		}
		catch(ClientProtocolException e)
		{
			// ClientProtocolException extends IOException, so it has to be caught before the
			// IOException clause; it is reported as a network error.
			didLoginSucceed = false;
			errorCode = NETWORK_ERROR_CODE;
			
			LogSystem.getLogger().debug(String.format("a ClientProtocolException occurred while sending login credentials: %s", e.getMessage()));
		}
		catch(IOException e)
		{
			didLoginSucceed = false;
			
			// SSLException is also an IOException, so it is picked out here to get its own code.
			// For example, a rejected certificate yields 3 and a dropped connection yields 4.
			if(e instanceof SSLException)
			{
				errorCode = SECURE_CONNECTION_ERROR_CODE;
				
				LogSystem.getLogger().debug(String.format("an SSLException occurred while sending login credentials: %s", e.getMessage()));
			}
			else
			{
				errorCode = NETWORK_ERROR_CODE;
				
				LogSystem.getLogger().debug(String.format("an IOException occurred while sending login credentials: %s", e.getMessage()));
			}
		}
		
		return didLoginSucceed;
	}
	
	/**
	 * Executed when the asynchronous task has completed.
	 * This method is executed on the UI thread.
	 */
	@Override
	protected void
	onPostExecute
	(Boolean didOperationSucceed)
	{
		if(callback != null)
		{
			// The Boolean is never null, because doInBackground always returns a primitive value.
			if(didOperationSucceed)
			{
				callback.onOperationSucceeded();
			}
			else
			{
				callback.onOperationFailed(errorCode);
			}
		}
	}
	
	public void
	setClient(HttpClient client)
	{
		// Replaces the default client; it only takes effect if called before execute.
		this.client = client;
	}
}
