/*
 * Runs one app session through SystemManager's onCreate, onStart and onStop, with ErrorHandler
 * reporting an error before, during and after it. The tests then read back the Robolectric log
 * lines written under the FlurryAgent and Crittercism tags. The first test checks the order and
 * content of those lines. The second turns flurry.enabled off in SystemConfig's private Properties
 * through reflection, expects no Flurry lines at all, and puts the old value back. tearDown
 * destroys the singleton after each test.
 */
package com.cyvotia.app520845.systems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.config.SystemConfig;
import com.cyvotia.app520845.error.ErrorHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Flurry and Crittercism as the main screen's start and stop drive the systems; the stand-ins log what reaches them. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsSystemTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		SystemManager.getInstance().onDestroy(app);
	}

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Only the first line of each message is kept, so the assertions compare the heading
			// of each log entry.
			messages.add(item.msg.split("\n")[0]);
		}
		return messages;
	}

	/** One session of the app, with an error before, during and after it. */
	private static void session(Application app) {
		SystemManager manager = SystemManager.getInstance();
		manager.onCreate(app);
		ErrorHandler.handleException(new IllegalStateException("before start"));
		manager.onStart(app);
		ErrorHandler.handleException(new IllegalStateException("while started"));
		manager.onStop(app);
		ErrorHandler.handleException(new IllegalStateException("after stop"));
	}

	@Test
	public void flurryHearsTheSessionAndItsErrorsAndCrittercismIsSetUp() {
		session(app);

		List<String> flurry = logs("FlurryAgent");
		// Five lines in this order mean that the errors before onStart and after onStop never
		// reach Flurry.
		assertEquals(5, flurry.size());
		assertEquals("continueSessionMillis 10000", flurry.get(0));
		assertEquals("startSession FLURRY-LOCAL", flurry.get(1));
		// The parameters map is printed with Map.toString, so APP_ID appears as APP_ID=520845.
		assertTrue(flurry.get(2), flurry.get(2).startsWith("event SESSION {") && flurry.get(2).contains("APP_ID=520845"));
		assertTrue(flurry.get(3), flurry.get(3).startsWith("error while started IllegalStateException"));
		assertEquals("endSession", flurry.get(4));
		List<String> crittercism = logs("Crittercism");
		assertEquals("init crittercism-local", crittercism.get(0));
		// The metadata is a JSONObject printed as JSON, which is why the value shows as the quoted
		// string "520845".
		assertTrue(crittercism.get(1), crittercism.get(1).contains("\"APP_ID\":\"520845\""));
	}

	@Test
	public void flurryHearsNothingWhenTheSystemConfigTurnsItOff() throws Exception {
		// The Properties object lives inside the SystemConfig singleton, so this change outlasts
		// the test unless it is undone.
		Field field = SystemConfig.class.getDeclaredField("properties");
		field.setAccessible(true);
		Properties properties = (Properties) field.get(SystemConfig.getInstance());
		// setProperty returns the previous value, or null when the key was absent, and that is
		// what gets restored later.
		Object enabled = properties.setProperty("flurry.enabled", "false");
		try {
			session(app);
		} finally {
			properties.put("flurry.enabled", enabled);
		}

		// Zero lines means that not even continueSessionMillis is logged once Flurry is turned
		// off.
		assertEquals(0, logs("FlurryAgent").size());
	}
}
