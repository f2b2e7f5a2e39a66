/*
 * Checks that each ad type named in the live config turns into the right ad view, and that the
 * view reaches the screens that have an ad marker. Most tests go through adFor. It serves a copy
 * of the backend's live config with the ad_type rewritten, restarts the SystemManager singleton so
 * that it reads that config, then builds the ad and triggers its update. The singleton and port
 * 8089 are shared from one call to the next. tearDown destroys the systems after every test, so
 * each test must create them again itself.
 */
package com.cyvotia.app520845.systems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.activity.EmptyActivity;
import com.cyvotia.app520845.ads.IAdUpdateCallback;
import com.cyvotia.app520845.phonegap.PhoneGapTabActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

/** Each ad type the app manager can name, as the screens with an ad marker build and update it. */
@RunWith(RobolectricTestRunner.class)
public class AdSystemTest {

	/**
	 * The same Robolectric application goes to every SystemManager call, so onCreate and onDestroy
	 * act on one context.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// Without this, the singleton would keep the ad system from the last onCreate and carry it
		// into the next test.
		SystemManager.getInstance().onDestroy(app);
	}

	@Test
	public void theDebugAdShowsItsBannerInTheMarker() {
		SystemManager.getInstance().onCreate(app);
		Activity screen = Robolectric.buildActivity(PhoneGapTabActivity.class,
				new Intent(app, PhoneGapTabActivity.class).putExtra("section", "About")).setup().get();

		// The marker must be visible, and its first child must be an ImageView.
		// getCreatedFromResId tells which drawable resource the image was built from, here
		// R.drawable.banner.
		LinearLayout marker = (LinearLayout) screen.findViewById(R.id.ad_marker);
		assertEquals(View.VISIBLE, marker.getVisibility());
		ImageView banner = (ImageView) marker.getChildAt(0);
		assertEquals(R.drawable.banner, shadowOf(banner.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aTabScreenWhoseAdNeverLoadedClosesCleanly() throws Exception {
		// After this call the systems keep the custom ad type, while the backend is already
		// stopped. The tab screen built next therefore adds no view to its marker, which is why
		// the count is 0.
		adFor(Robolectric.buildActivity(EmptyActivity.class).setup().get(), "custom");
		ActivityController<PhoneGapTabActivity> tabs = Robolectric.buildActivity(PhoneGapTabActivity.class,
				new Intent(app, PhoneGapTabActivity.class).putExtra("section", "About")).setup();
		assertEquals(0, ((LinearLayout) tabs.get().findViewById(R.id.ad_marker)).getChildCount());

		// The test passes if tearing down a screen whose marker stayed empty throws nothing.
		tabs.destroy();
	}

	@Test
	public void webAdTypesLoadTheirAdAndMillennialIsLeftOut() throws Exception {
		Activity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();

		// Each adFor call restarts the systems and the backend on the same port. The custom type
		// loads a bundled asset. The adupon type loads inline HTML whose script points at the
		// backend's /adupon/j/ path with a 320 by 50 size.
		assertEquals("file:///android_asset/custom_ad_tag.html", shadowOf((WebView) adFor(host, "custom")).getLastLoadedUrl());
		String page = shadowOf((WebView) adFor(host, "adupon")).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<script src=\"http://localhost:8089/adupon/j/1/1/0/w.320/h.50/"));
		// Millennial's own code rules out this API level: an empty placeholder stands in.
		assertEquals(View.class, adFor(host, "millennial").getClass());
	}

	@Test
	public void adLinkThatNoAppOpensLeavesTheAdShown() throws Exception {
		Activity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
		WebView ad = (WebView) adFor(host, "custom");
		// the phone has no app for this link
		shadowOf(app).checkActivities(true);

		// True means the WebView does not navigate to the link, so the ad page stays as it is.
		assertTrue(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "offer://harbour/coupon"));
	}

	/** Starts the systems with the backend's live config naming the ad type, then builds and updates the ad. */
	private View adFor(Activity host, String type) throws Exception {
		// This is a relative path, so the tests must run from the folder that holds
		// stubs/backend/data.
		File data = new File("stubs/backend/data");
		// Only the exact text "ad_type": "debug" is replaced. For type custom it becomes
		// "ad_type": "custom", and the result is re-encoded as UTF-8 bytes.
		final byte[] config = new String(Files.readAllBytes(new File(data, "live_config.json").toPath()), StandardCharsets.UTF_8)
				.replace("\"ad_type\": \"debug\"", "\"ad_type\": \"" + type + "\"").getBytes(StandardCharsets.UTF_8);
		Backend backend = Backend.start(8089, data);
		// HttpServer sends a request to the context with the longest matching path. This handler
		// therefore serves the rewritten config in place of the file that the "/" context would
		// return.
		backend.server().createContext(Backend.LIVE_CONFIG_PATH, ex -> {
			ex.sendResponseHeaders(200, config.length);
			ex.getResponseBody().write(config);
			ex.close();
		});
		try {
			// Destroying first forces onCreate to fetch the config again from the backend now
			// running, even if the systems were left created.
			SystemManager.getInstance().onDestroy(app);
			SystemManager.getInstance().onCreate(app);
			AdSystem ads = SystemManager.getInstance().getAdSystem();
			assertTrue(ads.isEnabled());
			View ad = ads.createAdView(host, null);
			// A one-element array lets the anonymous callback set a flag that the method can read
			// afterwards.
			final boolean[] shown = new boolean[1];
			ads.triggerAdUpdate(ad, new IAdUpdateCallback() {
				public void onAdUpdateSucceeded() {
					shown[0] = true;
				}

				public void onAdUpdateFailed(int errorCode, String errorMessage) {
				}
			});
			// Only WebView ads get a page-finished event; millennial gives a plain View, which
			// skips this step.
			if (ad instanceof WebView) {
				// The ad's page finishing is what puts it on screen.
				shadowOf((WebView) ad).getWebViewClient().onPageFinished((WebView) ad, "");
				assertTrue(shown[0]);
			}
			return ad;
		} finally {
			// Stopping in finally frees port 8089 for the next call even when an assertion fails.
			// The view is returned after the server is gone.
			backend.stop();
		}
	}
}
