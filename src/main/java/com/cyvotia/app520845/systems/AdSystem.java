/*
 * Picks and drives ad views for the ad type named in the app config. doOnCreate registers the
 * known factories by key and computes the enabled flag. createAdView and triggerAdUpdate then look
 * up the factory for the current ad type on each call. Neither method reads the enabled flag; it
 * is only exposed through isEnabled.
 */
package com.cyvotia.app520845.systems;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.ads.IAdUpdateCallback;
import com.cyvotia.app520845.ads.IAdViewFactory;
import com.cyvotia.app520845.ads.adupon.AdUponAdViewFactory;
import com.cyvotia.app520845.ads.custom.CustomAdViewFactory;
import com.cyvotia.app520845.ads.debug.DebugAdViewFactory;
import com.cyvotia.app520845.ads.millennial.MillennialAdViewFactory;
import com.cyvotia.app520845.util.ConnectionUtils;
import com.cyvotia.app520845.util.StringUtils;

import java.util.Map;
import java.util.TreeMap;

public class AdSystem extends BaseSystem {

	private final Map<String, IAdViewFactory<?, ?>> factories = new TreeMap<String, IAdViewFactory<?, ?>>();

	/**
	 * Starts as true, so isEnabled reports ads as enabled until doOnCreate has run.
	 */
	private boolean enabled = true;

	@Override
	protected synchronized boolean doOnCreate(final Context context) throws Exception {

		factories.put("debug", new DebugAdViewFactory());
		factories.put("millennial", new MillennialAdViewFactory());
		factories.put("adupon", new AdUponAdViewFactory());
        factories.put("custom", new CustomAdViewFactory());

		final boolean sysEnabled = SystemManager.getInstance().getConfigSystem()
			.getSysConfig().getBooleanProperty("ads.enabled", true);

		final boolean adTypeSet = !StringUtils.isNull(SystemManager.getInstance()
			.getConfigSystem().getAppConfig().getAdType());

		final boolean networkAvailable = ConnectionUtils.isNetworkAvailable(context);

		// All three conditions must hold. For example, config on and ad type set but no network
		// gives false, and only the network message is logged.
		enabled = sysEnabled && adTypeSet && networkAvailable;

		if ((!enabled) && LogSystem.getLogger().isDebugEnabled()) {
			if (!sysEnabled) {
				LogSystem.getLogger().debug("Ads disabled in system level config");
			}
			if (!adTypeSet) {
				LogSystem.getLogger().debug("Ads disabled due to empty ad type");
			}
			if (!networkAvailable) {
				LogSystem.getLogger().debug("Ads disabled due to network connection loss");
			}
		}

		// Returns true even when ads are disabled, so BaseSystem marks the system as created and
		// does not repeat these checks.
		return true;
	}

	/**
	 * The cast is unchecked, so the caller's type parameters are taken on trust for whatever
	 * factory is stored under the key; the result is null when the type has no factory.
	 */
	private final <T, V extends View> IAdViewFactory<T, V> getFactory(final String adType) {
		return (IAdViewFactory<T, V>) factories.get(adType);
	}

	public void triggerAdUpdate(final View adView, final IAdUpdateCallback callback) {

		final String adType = SystemManager.getInstance().getConfigSystem().getAppConfig().getAdType();
		final IAdViewFactory<Object, View> factory = getFactory(adType);

		if (factory != null) {
			if (factory.isSupported()) {
				factory.triggerAdUpdate(adView, callback);
			}
			else {
				LogSystem.getLogger().warn("Ad factory for ad type [" + adType + "] not supported on this platform");
			}
		}
		else {
			LogSystem.getLogger().warn("No ad factory found for ad type [" + adType + "]");
		}
	}

	public View createAdView(final Activity parentActivity, final View parentView) {
		View view = null;

		final String adType = SystemManager.getInstance().getConfigSystem().getAppConfig().getAdType();
		final IAdViewFactory<Object, View> factory = getFactory(adType);

		// An unknown or unsupported ad type gets a blank View in place of null, so the caller
		// still has a view to place.
		if ((factory != null) && (factory.isSupported())) {
			LogSystem.getLogger().info("Creating ad view for " + adType);
			view = factory.createAdView(parentActivity, parentView);
		}
		else {
			view = new View(parentActivity);
		}

		return view;
	}

	public boolean isEnabled() {
		return enabled;
	}

}
