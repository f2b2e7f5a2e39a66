package com.cyvotia.app520845;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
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
		SystemManager.getInstance().onDestroy(app);
	}

	/** Starts the app again while the backend's live config carries the given Urban Airship fields. */
	private List<String> startWith(String pushFields) throws Exception {
		File data = new File("stubs/backend/data");
		final byte[] config = new String(Files.readAllBytes(new File(data, "live_config.json").toPath()), StandardCharsets.UTF_8)
				.replace("\"application\": {", "\"application\": {" + pushFields).getBytes(StandardCharsets.UTF_8);
		Backend backend = Backend.start(8089, data);
		backend.server().createContext(Backend.LIVE_CONFIG_PATH, (HttpExchange ex) -> {
			ex.sendResponseHeaders(200, config.length);
			ex.getResponseBody().write(config);
			ex.close();
		});
		try {
			SystemManager.getInstance().onDestroy(app);
			ShadowLog.clear();
			app.onCreate();
		} finally {
			backend.stop();
		}
		List<String> logs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UAirship")) {
			logs.add(item.msg);
		}
		return logs;
	}

	@Test
	public void urbanAirshipTakesOffWithBothKeys() throws Exception {
		List<String> airship = startWith("\"urbanairship_app_key\": \"ua-key\", \"urbanairship_app_secret\": \"ua-secret\",");

		assertEquals("[takeOff key=ua-key transport=helium production=true, push enabled]", airship.toString());
	}

	@Test
	public void aKeyWithoutItsSecretSetsUpNoPush() throws Exception {
		assertEquals(0, startWith("\"urbanairship_app_key\": \"ua-key\",").size());
	}
}
