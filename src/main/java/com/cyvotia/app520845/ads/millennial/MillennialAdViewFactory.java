/*
 * Builds Millennial MMAdView banners from config. getExtras takes the app ID from the app config's
 * ad tag, the ad type and height from system config, and width and height metadata. createAdView
 * then passes these values to the view's constructor. The factory reports itself as supported only
 * below API level 16.
 */
package com.cyvotia.app520845.ads.millennial;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.ads.IAdUpdateCallback;
import com.cyvotia.app520845.ads.IAdViewFactory;
import com.cyvotia.app520845.config.SystemConfig;
import com.cyvotia.app520845.util.DisplayUtils;
import com.cyvotia.app520845.util.UIUtils;
import com.millennialmedia.android.MMAdView;

import java.util.Hashtable;

public class MillennialAdViewFactory implements IAdViewFactory<MillennialExtras, MMAdView> {


    @Override
    public MMAdView createAdView(Activity parentActivity, View parentView) {
        MillennialExtras extras = getExtras();
        // The refresh interval stays at the MillennialExtras default of -1, because getExtras
        // never sets it.
        MMAdView adview = new MMAdView(parentActivity, extras.getAppId(), extras.getAdType(), extras.getRefreshInterval(), extras.getMetaData());
        adview.setId(UIUtils.getNextViewId(parentView));
        return adview;
    }

    private MillennialExtras getExtras() {
        MillennialExtras extras = new MillennialExtras();
        SystemConfig sysConfig = SystemManager.getInstance().getConfigSystem().getSysConfig();
        String type = sysConfig.getStringProperty("ads.millennial.type", "MMBannerAdBottom");
        // This is the raw banner height, 53 unless configured. Like the screen width, it is
        // converted with DisplayUtils.getDIP before it goes into the metadata.
        int height = sysConfig.getIntProperty("ads.raw.height", 53);
        String adTag = SystemManager.getInstance().getConfigSystem().getAppConfig().getAdTag();
        extras.setAppId(adTag);
        extras.setAdType(type);
        extras.setTestMode(true);
        Hashtable<String, String> hashtable = new Hashtable<String, String>();
        hashtable.put("width", String.valueOf(DisplayUtils.getDIP(SystemManager.getInstance().getDeviceSystem().getDisplayMetrics().widthPixels)));
        hashtable.put("height", String.valueOf(DisplayUtils.getDIP(height)));
        extras.setMetaData(hashtable);
        return extras;
    }

    @Override
    public void triggerAdUpdate(MMAdView adView, IAdUpdateCallback callback) {
        adView.callForAd();
        // Success is reported right after callForAd returns, not when the ad arrives.
        if(null != callback) {
            callback.onAdUpdateSucceeded();
        }
    }

    @Override
    public boolean isSupported() {
        return Build.VERSION.SDK_INT < 16;
    }
}
