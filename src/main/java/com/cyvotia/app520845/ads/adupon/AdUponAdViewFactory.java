/*
 * Creates JavaScript-enabled WebViews for banner ads and fills them from a URL built by
 * AdUponUrlBuilder. The app config's display type decides how that URL is used. When it is empty
 * or "JS", the URL is embedded as a script tag in a small HTML page. Any other value loads the URL
 * as the page itself. When a callback is given, a CustomAdViewClient turns the first load or error
 * into one callback.
 */
package com.cyvotia.app520845.ads.adupon;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.ads.IAdUpdateCallback;
import com.cyvotia.app520845.ads.IAdViewFactory;
import com.cyvotia.app520845.ads.custom.CustomAdViewClient;
import com.cyvotia.app520845.systems.LogSystem;
import com.cyvotia.app520845.util.WebViewFixer;
import com.cyvotia.app520845.util.StringUtils;

import java.security.InvalidParameterException;

public class AdUponAdViewFactory implements IAdViewFactory<Void, WebView> {

    private final AdUponUrlBuilder builder = new AdUponUrlBuilder();

    /**
     * Holds the URL from the latest trigger, or null when the view passed was null; each call
     * overwrites it.
     */
    String url = null;

    @Override
    public WebView createAdView(Activity parentActivity, View parentView) {
        if (parentActivity == null) {
            // The parent view is not used; only the activity is needed, as the WebView's context.
            throw new InvalidParameterException();
        }
        WebView adView = new WebView(parentActivity);
        WebViewFixer.fix(adView);
        adView.getSettings().setJavaScriptEnabled(true);
        return adView;
    }

    @Override
    public void triggerAdUpdate(WebView adView, IAdUpdateCallback callback) {
        url = adView != null ? builder.buildUrl(adView.getContext()) : null;
        if (adView != null && url != null) {
            if (LogSystem.getLogger().isDebugEnabled()) {
                LogSystem.getLogger().debug("Loading adupon url [" + url + "]");
            }
            // With no callback the view keeps whatever client it already had, so no result is
            // reported for this load.
            if (null != callback) {
                WebViewClient client = new CustomAdViewClient(callback, adView.getContext());
                adView.setWebViewClient(client);
            }

            String adUponDisplayType = SystemManager.getInstance()
                    .getConfigSystem().getAppConfig().getAdUponDisplayType();
            if (StringUtils.isEmpty(adUponDisplayType)
                    || adUponDisplayType.equalsIgnoreCase("JS")) {
                // The empty base URL and the zero-margin, centred div keep the script's banner
                // flush and centred in the view.
                adView.loadDataWithBaseURL("",
                        "<html><body style=\"margin:0px;padding:0px\"><div align=\"center\" style=\"margin:0px;padding:0px\"><script src=\""
                                + url + "\"></script></div></body></html>",
                        "text/html", "utf-8", null);
            } else {
                adView.loadUrl(url);
            }
        }
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
