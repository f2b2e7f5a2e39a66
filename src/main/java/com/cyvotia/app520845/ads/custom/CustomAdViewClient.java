/*
 * Routes an ad WebView's events to an IAdUpdateCallback and sends link taps to other apps.
 * Whichever arrives first, page-finished or a load error, decides the single callback, and later
 * events are ignored. Both web factories therefore attach a new client on each triggered load, so
 * every request gets its own report.
 */
package com.cyvotia.app520845.ads.custom;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvotia.app520845.ads.IAdUpdateCallback;

public class CustomAdViewClient extends WebViewClient {
    private final IAdUpdateCallback callback;
    private final Context activityContext;

    public CustomAdViewClient(IAdUpdateCallback callback, Context activityContext) {
        this.callback = callback;
        this.activityContext = activityContext;
    }

    // the callback is notified only once, for the first page load or error
    boolean isBasicDataLoaded = false;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activityContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app opens this link; the ad stays as it is.
        }
        // Returning true keeps every link out of the ad view; each one goes to whatever app
        // handles ACTION_VIEW, and nothing happens if no app does.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!isBasicDataLoaded) {
            isBasicDataLoaded = true;
            callback.onAdUpdateSucceeded();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (!isBasicDataLoaded) {
            isBasicDataLoaded = true;
            callback.onAdUpdateFailed(errorCode, description);
        }
    }
}
