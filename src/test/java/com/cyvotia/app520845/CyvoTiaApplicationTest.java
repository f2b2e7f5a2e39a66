/*
 * Robolectric tests that restart the application against a local stub backend whose live config
 * has push fields spliced into it, then check the UAirship log messages and the service that was
 * started. startWith serves the changed config, restarts the app and stops the backend; airship
 * collects the messages the tests compare.
 */
package com.cyvotia.app520845;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyvotia.app520845.urbanairship.SafePushService;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import backend.Backend;

/** Push set up at start, from the keys in the app manager's live config. */
@RunWith(RobolectricTestRunner.class)
public class CyvoTiaApplicationTest {

	private final CyvoTiaApplication app = (CyvoTiaApplication) RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// Destroying the system manager after each test means the next one starts from a fresh
		// manager.
		SystemManager.getInstance().onDestroy(app);
	}

	/** Starts the app again while the backend's live config carries the given Urban Airship fields. */
	private void startWith(String pushFields) throws Exception {
		File data = new File("stubs/backend/data");
		// The fields go in right after the opening brace of the application object, so a non-empty
		// pushFields must end with a comma, as each test's argument does.
		final byte[] config = new String(Files.readAllBytes(new File(data, "live_config.json").toPath()), StandardCharsets.UTF_8)
				.replace("\"application\": {", "\"application\": {" + pushFields).getBytes(StandardCharsets.UTF_8);
		Backend backend = Backend.start(8089, data);
		// The handler sends the changed bytes with their exact length as the content length and
		// then closes the exchange.
		backend.server().createContext(Backend.LIVE_CONFIG_PATH, (HttpExchange ex) -> {
			ex.sendResponseHeaders(200, config.length);
			ex.getResponseBody().write(config);
			ex.close();
		});
		try {
			// The manager is destroyed before onCreate so that the restart reads the served
			// config, and the log is cleared so only this start's messages are counted.
			SystemManager.getInstance().onDestroy(app);
			ShadowLog.clear();
			app.onCreate();
		} finally {
			// The backend is stopped even when onCreate throws.
			backend.stop();
		}
	}

	private static List<String> airship() {
		List<String> logs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UAirship")) {
			logs.add(item.msg);
		}
		return logs;
	}

	@Test
	public void urbanAirshipTakesOffWithBothKeysAndStartsThePushService() throws Exception {
		startWith("\"urbanairship_app_key\": \"ua-key\", \"urbanairship_app_secret\": \"ua-secret\",");
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SafePushService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(SafePushService.class, started).create().startCommand(0, 1);

		// All three messages must appear in exactly this text and order, joined in the way
		// List.toString joins them.
		assertEquals("[takeOff key=ua-key transport=helium production=true, push enabled, push service started]",
				airship().toString());
	}

	@Test
	public void aKeyWithoutItsSecretSetsUpNoPush() throws Exception {
		startWith("\"urbanairship_app_key\": \"ua-key\",");

		// A key on its own logs nothing under UAirship and starts no service.
		assertEquals(0, airship().size());
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** The push service, started while the config has no key, skips PushService's start. */
	@Test
	public void thePushServiceSkipsItsStartWithoutAKey() throws Exception {
		startWith("");
		// The service is built directly here, not taken from the queue of started services.
		Robolectric.buildService(SafePushService.class).create().startCommand(0, 1);

		assertEquals(0, airship().size());
	}
}
