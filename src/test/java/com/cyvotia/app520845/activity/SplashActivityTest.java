package com.cyvotia.app520845.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.feed.FeedManager;
import com.cyvotia.app520845.login.LoginActivity;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The app starts at its launcher activity, which starts the systems with the backend up: the live config comes from it. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start(8089, new File("stubs/backend/data"));
		// Reset with the backend up, so no system survives from an earlier test.
		reset();
	}

	@After
	public void tearDown() throws Exception {
		backend.stop();
		reset();
	}

	/** Drops every system, so the app's screens start them afresh with the backend up. */
	static void reset() throws Exception {
		// Also called from MainActivityTest. The ORM system is dropped before the manager's own
		// onDestroy.
		SystemManager.getInstance().getORMSystem().onDestroy(RuntimeEnvironment.getApplication());
		SystemManager.getInstance().onDestroy(RuntimeEnvironment.getApplication());
	}

	/** Starts the app as the phone does and waits for the splash to hand over. */
	private static Intent launch() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = null;
		// Up to 200 × 50 ms, about 10 s, which covers the 5 s hold in the failing-feed test.
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull(next);
		// The splash must finish itself once it has handed over.
		assertTrue(splash.isFinishing());
		return next;
	}

	@Test
	public void goesOnToMainWithTheHomeFeedStored() throws Exception {
		long start = System.currentTimeMillis();

		Intent next = launch();

		// held for splash.min.ms (1000 in app.conf) though the feed loads sooner
		assertTrue(System.currentTimeMillis() - start >= 1000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(FeedManager.getInstance().loadFeedByUrl("http://localhost:8089/feeds/news.rss"));
	}

	@Test
	public void goesOnAtTheMaximumTimeWhenTheHomeFeedFails() throws Exception {
		backend.server().createContext("/feeds/news.rss", ex -> {
			// Length -1 sends the 500 with no body.
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		long start = System.currentTimeMillis();

		Intent next = launch();

		// the timer gives up on the load at splash.max.ms (5000 in app.conf)
		assertTrue(System.currentTimeMillis() - start >= 5000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void goesOnToLoginWhenTheLiveConfigAsksForIt() throws Exception {
		String live = new String(Files.readAllBytes(new File("stubs/backend/data/live_config.json").toPath()), StandardCharsets.UTF_8);
		// Only the login flag changes. The rest of the live config stays as stubbed, so the login
		// URL still names port 8089.
		final byte[] login = live.replace("\"login\": false", "\"login\": true").getBytes(StandardCharsets.UTF_8);
		backend.server().createContext(Backend.LIVE_CONFIG_PATH, ex -> {
			ex.sendResponseHeaders(200, login.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(login);
			}
		});

		Intent next = launch();

		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://localhost:8089/login", next.getStringExtra("com.cyvotia.app520845.UiExtra.URL"));
	}
}
