/*
 * Assembles a banner request URL from system config, app config, device identifiers and, when
 * available, the current location. Segments are slash-separated "key.value" pairs appended in a
 * fixed order after the configured base, and the result always ends with a slash. For example, in
 * JS mode without a location the path reads
 * j/<network>/<site>/0/w.320/h.50/d.<androidId>/mmn.<device>/rn.<random>/aid.<appId>/app.<name>/.
 */
package com.cyvotia.app520845.ads.adupon;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.config.AppConfig;
import com.cyvotia.app520845.config.SystemConfig;
import com.cyvotia.app520845.systems.LocationSystem;
import com.cyvotia.app520845.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builder for adupon ad banner urls.
 */
public class AdUponUrlBuilder {


    public String buildUrl(Context context) {
        SystemConfig sysConfig = SystemManager.getInstance().getConfigSystem().getSysConfig();
        AppConfig appConfig = SystemManager.getInstance().getConfigSystem().getAppConfig();

        StringBuilder builder = new StringBuilder();
        builder.append(sysConfig.getProperty("ads.adupon.url", "https://adproxy.mobi/mproxy/"));

        String adUponDisplayType = appConfig.getAdUponDisplayType();
        // AdUponAdViewFactory uses the same test to choose between script embedding and direct
        // loading, so "j/" pairs with the script tag and "f/" with a direct page load.
        if (StringUtils.isEmpty(adUponDisplayType) || adUponDisplayType.equalsIgnoreCase("JS")) {
            builder.append("j/");
        } else {
            builder.append("f/");
        }
        builder.append(sysConfig.getProperty("ads.adupon.network.id"));
        builder.append("/");
        builder.append(sysConfig.getProperty("ads.adupon.site.id"));
        builder.append("/0/");
        builder.append("w.320/h.50/");
        builder.append("d.");
        // device id
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        builder.append(deviceId);
        builder.append("/");
        builder.append("mmn.");
        builder.append(Build.DEVICE);        // device name
        builder.append("/");
        builder.append("rn.");
        // A fresh random number goes into each request, so no two URLs are identical.
        builder.append(String.valueOf(Math.random()));

        int appID = appConfig.getAppID();
        builder.append("/");
        builder.append("aid.");
        builder.append(String.valueOf(appID));

        String appName = null;
        try {
            appName = URLEncoder.encode(appConfig.getAppName(), "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
            appName = appConfig.getAppName();
        }

        builder.append("/");
        builder.append("app.");
        builder.append(appName);

        LocationSystem locationSystem = SystemManager.getInstance().getLocationSystem();
        // Latitude and longitude are added only when both the location system and a location
        // exist; otherwise the URL ends after the app segment.
        if(locationSystem != null)  {
            Location location = locationSystem.getLocation();
            if(location != null)    {
                builder.append("/");
                builder.append("lt.");
                builder.append(location.getLatitude());
                builder.append("/").append("lg.");
                builder.append(location.getLongitude());
            }
        }
        builder.append("/");
        return builder.toString();
    }
}
