/*
 * Shows a locally bundled HTML ad page in a JavaScript-enabled WebView. Each trigger reloads the
 * same asset. When a callback is given, a fresh CustomAdViewClient is attached before loading, so
 * the first finish or error of this load is reported.
 */
package com.cyvotia.app520845.ads.custom;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvotia.app520845.ads.IAdUpdateCallback;
import com.cyvotia.app520845.ads.IAdViewFactory;
import com.cyvotia.app520845.util.WebViewFixer;

import java.security.InvalidParameterException;

public class CustomAdViewFactory implements IAdViewFactory<Object, WebView> {

    public static final String CUSTOM_AD_URL = "file:///android_asset/custom_ad_tag.html";

    @Override
    public WebView createAdView(Activity parentActivity, View parentView) {
        if (parentActivity == null) {
            throw new InvalidParameterException();
        }
        WebView adView = new WebView(parentActivity);
        WebViewFixer.fix(adView);
        adView.getSettings().setJavaScriptEnabled(true);
        return adView;
    }

    @Override
    public void triggerAdUpdate(WebView adView, IAdUpdateCallback callback) {
        // Unlike the AdUpon factory, a null view here throws instead of doing nothing.
        if (adView == null) {
            throw new InvalidParameterException();
        }

        if (null != callback) {
            WebViewClient client = new CustomAdViewClient(callback, adView.getContext());
            adView.setWebViewClient(client);
        }

        adView.loadUrl(CUSTOM_AD_URL);
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
