/*
 * Checks that image loads through the SystemManager's cache fail with RESULT_FAIL_NO_CONNECTION
 * while the phone is offline and succeed once it is back. airplaneMode and network change the
 * shadowed system state and send the matching broadcast, then idle the main looper so registered
 * receivers run before the next load. load waits on a latch for the cache's immediate callback and
 * returns its result code. Each test starts a Backend on a free port serving the image and stops
 * it in finally, and tearDown destroys the SystemManager so its receivers do not carry over.
 */
package com.cyvotia.app520845.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.cache.Result;
import com.cyvotia.app520845.event.ICallback;
import com.cyvotia.app520845.image.cache.ImageCacheRef;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import backend.Backend;

/** Airplane mode as the phone announces it, and the provider loads that must wait for it to end. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		SystemManager.getInstance().onDestroy(app);
	}

	private void airplaneMode(boolean on) {
		ShadowSettings.setAirplaneMode(on);
		// Both the setting and the broadcast change, so a receiver that reads either one sees the
		// same state; "state" is the extra the framework's airplane mode broadcast carries.
		app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", on));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int load(String url) throws InterruptedException {
		// Only onCompleteImmediate counts the latch down; if it never runs within 30 seconds, the
		// assertTrue below fails the test.
		final CountDownLatch done = new CountDownLatch(1);
		final int[] result = new int[1];
		SystemManager.getInstance().getCacheSystem().getImageCache().get(url, new ICallback<ImageCacheRef>() {
			public void onCompleteImmediate(ImageCacheRef ref, Integer r) {
				result[0] = r;
				done.countDown();
			}
			public void onCompleteUI(ImageCacheRef ref, Integer r) { }
			public void onError(Exception e, Integer r) { }
			public void onMessage(String message) { }
		});
		assertTrue(done.await(30, TimeUnit.SECONDS));
		return result[0];
	}

	private void network(NetworkInfo info) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aLostNetworkStopsProviderLoadsUntilItIsBack() throws Exception {
		Backend backend = Backend.start(0, new File("stubs/backend/data"));
		try {
			SystemManager.getInstance().onCreate(app);
			String url = "http://localhost:" + backend.server().getAddress().getPort() + "/images/album_blue.png";
			// The network active at the start is saved so the test can restore it after going
			// offline.
			NetworkInfo wifi = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

			// A null active network info is how the phone reports no network at all.
			network(null);
			assertEquals(Result.RESULT_FAIL_NO_CONNECTION, load(url));

			network(wifi);
			// The same url loads once the network is back, so the earlier failure was not kept as
			// that url's answer.
			assertEquals(Result.RESULT_SUCCESS, load(url));
		} finally {
			backend.stop();
		}
	}

	@Test
	public void airplaneModeStopsProviderLoadsUntilItEnds() throws Exception {
		Backend backend = Backend.start(0, new File("stubs/backend/data"));
		try {
			SystemManager.getInstance().onCreate(app);
			String url = "http://localhost:" + backend.server().getAddress().getPort() + "/images/album_blue.png";

			airplaneMode(true);
			assertEquals(Result.RESULT_FAIL_NO_CONNECTION, load(url));

			airplaneMode(false);
			assertEquals(Result.RESULT_SUCCESS, load(url));
		} finally {
			backend.stop();
		}
	}
}
