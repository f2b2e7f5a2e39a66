/*
 * Loads the system config and then the app config, first from the bundled config.json asset. When
 * config.live.enabled is true, which is the default, a live loader aimed at the host and build id
 * from that asset config loads again, and its result replaces the asset copy. Both configs are
 * cleared on destroy.
 */
package com.cyvotia.app520845.systems;

import android.content.Context;

import com.cyvotia.app520845.config.AppConfig;
import com.cyvotia.app520845.config.AssetJSONConfigLoader;
import com.cyvotia.app520845.config.LiveJSONConfigLoader;
import com.cyvotia.app520845.config.SystemConfig;
import com.cyvotia.app520845.net.FallbackDownloader;
import com.cyvotia.app520845.net.HttpClientDownloader;
import com.cyvotia.app520845.net.URLDownloader;

public class ConfigSystem extends BaseSystem {

	private FallbackDownloader downloader;
	private AppConfig appConfig;
	private SystemConfig sysConfig;
	
	@Override
	protected synchronized boolean doOnCreate(final Context context) throws Exception {

		// Skipped when both configs are already loaded, so a repeated create does not reload them.
		if ((appConfig == null) || (sysConfig == null)) {
	
			sysConfig = SystemConfig.getInstance();
			
			sysConfig.init(context);
	
			final AssetJSONConfigLoader localLoader = new AssetJSONConfigLoader("config.json");
			appConfig = localLoader.loadConfig(context);
	
			if (sysConfig.getBooleanProperty("config.live.enabled", true)) {
	
				final String cyvotiaHost = appConfig.getCyvotiaHost();
				final String buildId = appConfig.getBuildID();
	
				final LiveJSONConfigLoader loader = new LiveJSONConfigLoader("config.json", cyvotiaHost, buildId);
				loader.init(context);
	
				// Configure our downloader, first default to HttpClient; fall back to java.net.URL
				downloader = new FallbackDownloader(new HttpClientDownloader(context), new URLDownloader(context));
				downloader.init(context);
	
				loader.setDownloader(downloader);
				// Uses -1 when config.max.life is not set.
				loader.setMaxLifeMinutes(sysConfig.getLongProperty("config.max.life", -1));
	
				appConfig = loader.loadConfig(context);
			}
		}

		return true;
	}

	@Override
	protected void doOnDestroy(Context context) throws Exception {

		// After this, getAppConfig and getSysConfig return null until the next create, and the
		// guard above then reloads both configs.
		sysConfig = null;
		appConfig = null;
		
		if (downloader != null) {
			downloader.destroy(context);
		}

	}

	public final AppConfig getAppConfig() {
		return appConfig;
	}

	public final SystemConfig getSysConfig() {
		return sysConfig;
	}

}
