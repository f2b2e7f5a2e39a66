/*
 * Hosts the PhoneGap content inside a title-less tab screen with a single tab that runs
 * PhoneGapActivityGroup, forwarding this intent's extras to it. When the shared ad system is
 * enabled it creates an ad view and attaches it to the ad marker only once an update succeeds. It
 * also fills the section list through Sections with a PhoneGapSectionOnClickListener. onDestroy
 * detaches and releases that ad view, and back finishes the screen with no transition animation.
 */
package com.cyvotia.app520845.phonegap;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.ads.IAdUpdateCallback;
import com.cyvotia.app520845.section.Sections;
import com.cyvotia.app520845.systems.LogSystem;

/**
 *
 * Class that handles all the Tabs for PhoneGap
 *
 */
public class PhoneGapTabActivity extends TabActivity {

	private View adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.phonegap_view);
		getWindow().setWindowAnimations(0);       

		// getExtras() must be non-null here; if "section" is missing, the slider text keeps its
		// layout default.
		final String section = this.getIntent().getExtras().getString("section");
		if(section != null){
			TextView sliderText = (TextView) this.findViewById(R.id.slider_text);
			sliderText.setText(section);
		}

		TabHost tabHost = getTabHost();

		Intent intent = new Intent().setClass(this, PhoneGapActivityGroup.class);
		// Forwarding the extras carries "section" through the activity group to PhoneGapActivity,
		// which builds its asset URL from it.
		intent.putExtras(getIntent().getExtras());
		TabHost.TabSpec spec = tabHost.newTabSpec("PhoneGapActivityGroup").setIndicator("PhoneGapActivityGroup", getResources().getDrawable(R.drawable.icon)).setContent(intent);
		tabHost.addTab(spec);

		tabHost.setCurrentTab(0);

		final LinearLayout marker = (LinearLayout)this.findViewById(R.id.ad_marker);
		if (SystemManager.getInstance().getAdSystem().isEnabled()) {
			// The ad view is not attached yet; the success callback adds it to the marker and
			// makes the marker visible.
			adView = SystemManager.getInstance().getAdSystem().createAdView(this, marker);
			final IAdUpdateCallback updateCallback = new IAdUpdateCallback() {

				@Override
				public void onAdUpdateSucceeded() {
					marker.addView(adView);
					marker.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdUpdateFailed(int requestResultCode, String message) {
					LogSystem.getLogger().warn("Failed to retrieve ad.  Code [" + requestResultCode + "], Msg [" + message + "]");
				}
			};
			SystemManager.getInstance().getAdSystem().triggerAdUpdate(adView, updateCallback);
		}
		// adView stays null when ads are disabled, and the listener then skips its ad refresh on
		// each tap.
		final PhoneGapSectionOnClickListener listener = new PhoneGapSectionOnClickListener(this, adView);
		Sections.initSections(this, listener);
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			// The ad view has a parent only if an update succeeded and attached it.
			ViewGroup parent = (ViewGroup) adView.getParent();
			if (parent != null) {
				parent.removeView(adView);
			}

			// Only a WebView ad has native resources to release with destroy().
			if (adView instanceof WebView) {
				((WebView) adView).destroy();
			}

			adView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Finishing directly closes this screen and its tab, and the zero transition suppresses
		// the exit animation.
		finish();
		overridePendingTransition(0, 0);//get rid of animation
	}

}
