// Stand-in for Millennial Media's MMAdView (ad library, not served by any registry); shows no ad.
package com.millennialmedia.android;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.util.Hashtable;

public class MMAdView extends View {

	private final String appId;

	public MMAdView(Activity context, String appId, String adType, int refreshInterval, Hashtable<String, String> metaData) {
		super(context);
		this.appId = appId;
	}

	public void callForAd() {
		Log.i("MMAdView", "callForAd " + appId);
	}
}
