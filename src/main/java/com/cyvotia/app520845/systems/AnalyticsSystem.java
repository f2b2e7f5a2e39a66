/*
 * Connects the app to Crittercism crash reporting and Flurry analytics, using ids read from the
 * system config. Creation reads the Flurry id and starts Crittercism with app metadata. onStart
 * opens a Flurry session and logs a SESSION event, and onStop closes it. The validSession flag
 * ties these together, so errors are sent and sessions ended only while a session is open.
 */
package com.cyvotia.app520845.systems;

import android.content.Context;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.config.AppConfig;
import com.cyvotia.app520845.config.SystemConfig;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.util.ErrorUtils;
import com.crittercism.app.Crittercism;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsSystem extends BaseSystem {

	private String flurryId = null;
	/**
	 * True only between an onStart and an onStop made while Flurry is enabled.
	 */
	private boolean validSession = false;
	private static final AnalyticsSystem instance = new AnalyticsSystem();

	public static final AnalyticsSystem getInstance() {
		return instance;
	}
	
	@Override
	protected synchronized boolean doOnCreate(final Context context) throws Exception {
		getFlurryId();
		initCrittercism(context);
		return true;
	}
	
	protected void initCrittercism(Context context) {
		String id = SystemManager.getInstance().getConfigSystem().getSysConfig().getProperty("crittercism.id");
		String key = SystemManager.getInstance().getConfigSystem().getSysConfig().getProperty("crittercism.key");
		String secret = SystemManager.getInstance().getConfigSystem().getSysConfig().getProperty("crittercism.secret");
		Crittercism.init(context.getApplicationContext(), id, key, secret);
		
		try {
			AppConfig config = SystemManager.getInstance().getConfigSystem().getAppConfig();
			int appId = config.getAppID();
			// Metadata is attached only when the config has a positive app id. Any failure while
			// building it goes to the error handler, so creation still completes.
			if(appId > 0) {
				JSONObject params = new JSONObject();
				params.put("APP_ID", String.valueOf(appId));
				params.put("BUILD_ID", config.getBuildID());
				params.put("USER_ID", config.getUser());
				params.put("Display name", config.getAppName());
				params.put("Revision", config.getVersion());
				Crittercism.setMetadata(params);
			}
		} catch(Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	public final void reportError(Throwable t) {
		if (isEnabled() && validSession) {
			// Uses the message as the event name, or the simple class name (for example
			// NullPointerException) when the message is null.
			String name = t.getMessage();
			if (name == null) {
				name = t.getClass().getSimpleName();
			}

			FlurryAgent.onError(name, ErrorUtils.stackTraceToString(t, 255), t.getClass().getSimpleName());
		}
	}
	
	public void recordAppSession() {
		AppConfig config = SystemManager.getInstance().getConfigSystem().getAppConfig();
		int appId = config.getAppID();
		if (appId > 0) {
			final Map<String, String> params = new HashMap<String, String>();
			params.put("APP_ID", String.valueOf(appId));
			params.put("BUILD_ID", config.getBuildID());
			params.put("USER_ID", config.getUser());
			params.put("Display name", config.getAppName());
			params.put("Revision", config.getVersion());
			FlurryAgent.logEvent("SESSION", params);
		}
	}

	@Override
	public void onStart(final Context context) throws Exception {
		super.onStart(context);

		if (isEnabled()) {
			LogSystem.getLogger().info("Flurry start session");
			// Lets a session restarted within 10000 ms (10 seconds) count as a continuation of the
			// previous one.
			FlurryAgent.setContinueSessionMillis(10000);
			FlurryAgent.onStartSession(context, getFlurryId());
			recordAppSession();
			validSession = true;
		}
	}

	@Override
	public void onStop(final Context context) throws Exception {
		super.onStop(context);

		if (isEnabled() && validSession) {
			LogSystem.getLogger().info("Flurry end session");
			FlurryAgent.onEndSession(context);
			validSession = false;
		}
	}

	private final String getFlurryId() {
		// Read lazily and cached; if the property is null, it is read again on the next call.
		if (flurryId == null) {
			flurryId = SystemManager.getInstance().getConfigSystem()
				.getSysConfig().getProperty("flurry.id");
		}
		return flurryId;
	}

	private final boolean isEnabled() {
		final SystemConfig sysConfig = SystemManager.getInstance().getConfigSystem().getSysConfig();
		// A missing system config disables Flurry; otherwise flurry.enabled defaults to true. The
		// setting is read again on each call.
		return (sysConfig != null) ? sysConfig.getBooleanProperty("flurry.enabled", true) : false;
	}

}
