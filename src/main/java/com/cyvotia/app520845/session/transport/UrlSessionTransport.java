/*
 * Sends sessions as HTTP GET calls. init builds a download URL and an open URL from app and system
 * config, and send picks one by session type. init must run before send, since send uses the URLs
 * it sets. A non-200 reply counts as failure.
 */
package com.cyvotia.app520845.session.transport;

import android.content.Context;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.config.AppConfig;
import com.cyvotia.app520845.session.ISessionTransport;
import com.cyvotia.app520845.session.Session;
import com.cyvotia.app520845.systems.LogSystem;
import com.cyvotia.app520845.util.HashUtils;
import com.cyvotia.app520845.util.StringUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UrlSessionTransport implements ISessionTransport {

	private boolean sendOk = true;
	
    private String downloadUrl;
    
	private String openUrl;
	
	public void init(Context context) {
		AppConfig appConfig = SystemManager.getInstance().getConfigSystem().getAppConfig();
		// Sessions are off when "session.enabled" is false or the host is empty; send then returns
		// true without any request.
		if(!SystemManager.getInstance().getConfigSystem().getSysConfig().getBooleanProperty("session.enabled", true) || StringUtils.isNull(appConfig.getCyvotiaHost())) {
			sendOk = false;
			return;
		}
		
		String SECRET="MD5_SECRET_PLACEHOLDER";
		String deviceId = appConfig.getDeviceID();
		int appId = appConfig.getAppID();
		String buildId = appConfig.getBuildID();
		String KEY=SECRET + deviceId + appId;
		// k is the uppercased MD5 of a constant followed by the device id and app id; for device
		// "abc" and app 7, the hashed text ends in "abc7".
		String k = HashUtils.getMd5Hash(KEY).toUpperCase();	
		
		// Host, then a path root from sys config with a default, then the udid, app, build and k
		// query values.
		downloadUrl = appConfig.getCyvotiaHost() 
		+ SystemManager.getInstance().getConfigSystem().getSysConfig().getStringProperty("download.url.root","/analytics/log_application_new_user") 
		+ "?udid=" + deviceId 
		+ "&app=" + appId 
		+ "&build=" + buildId  
		+ "&k=" + k;
		
		openUrl = appConfig.getCyvotiaHost()
		+ SystemManager.getInstance().getConfigSystem().getSysConfig().getStringProperty("session.url.root", "/analytics/log_application_session")
		+ "?udid=" + deviceId 
		+ "&app=" + appId 
		+ "&build=" + buildId  
		+ "&k=" + k;
		
	}
	
	@Override
	public boolean send(Context context, Session session) throws Exception {
	    boolean ok = true;
		if(sendOk) {
			DefaultHttpClient httpclient = null;
			try {
				httpclient = new DefaultHttpClient();

				
				String url = openUrl;
				// DOWNLOAD uses downloadUrl; every other type uses openUrl.
				switch(session.getSessionType()) {
				    case DOWNLOAD : url = downloadUrl; break;
				    default : url = openUrl; break;
				}
				LogSystem.getLogger().info("Calling session api [" + url + "]");
				HttpGet httpget = new HttpGet(url);
				// Exceptions from execute reach the caller, after the finally block shuts the
				// client down.
				HttpResponse resp = httpclient.execute(httpget);
				Integer responseCode = resp.getStatusLine().getStatusCode();
				if(responseCode != 200) {
				    ok = false;
				    LogSystem.getLogger().warn("Session api responded with [" + responseCode + "].  Session will be queued");
				}
			}
			finally {
				// A new client is created on each call, so its connections are closed here.
				httpclient.getConnectionManager().shutdown();
			}
		}
		
		return ok;
	}
}
