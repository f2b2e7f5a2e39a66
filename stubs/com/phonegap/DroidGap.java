// Stand-in for PhoneGap's DroidGap (outside code that can't be had): an Activity whose loadUrl shows
// the url in a WebView that fills it.
package com.phonegap;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class DroidGap extends Activity {

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}
}
