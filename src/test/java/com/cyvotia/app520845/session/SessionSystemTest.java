/*
 * Starts a SessionSystem against a Backend on port 8089, the host the config sends to, and checks
 * the calls it records and the files the system leaves in the app's files directory. setUp gives
 * the phone a device id and rebuilds the ConfigSystem so the id is in the calls. received scans
 * backend.sessions for a call of one kind; files lists file names by prefix; await polls a
 * condition. One test expects the new-user and session calls and the open-session file removed;
 * the other stops the backend first and expects the files kept.
 */
package com.cyvotia.app520845.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.systems.ConfigSystem;
import com.cyvotia.app520845.systems.SessionSystem;

import backend.Backend;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Session tracking against the backend stand-in on the config's host (localhost:8089). */
@RunWith(RobolectricTestRunner.class)
public class SessionSystemTest {
	private static final String IMEI = "490154203237518";
	private Context app;
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		backend = Backend.start(8089, new File("stubs/backend/data"));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		ConfigSystem config = SystemManager.getInstance().getConfigSystem();
		config.onDestroy(app);
		config.onCreate(app);
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	private SessionSystem startSessions() throws Exception {
		SessionSystem sessions = new SessionSystem();
		sessions.onCreate(app);
		sessions.onStart(app);
		return sessions;
	}

	private boolean received(String kind) {
		// The scan holds the list's monitor while iterating over it.
		synchronized (backend.sessions) {
			for (String call : backend.sessions) {
				// Only the prefix is matched because the value after k= is not fixed by the test.
				if (call.startsWith(kind + " ?udid=" + IMEI + "&app=520845&build=1&k=")) {
					return true;
				}
			}
		}
		return false;
	}

	private List<String> files(String prefix) {
		List<String> names = new ArrayList<>();
		for (String name : app.getFilesDir().list()) {
			if (name.startsWith(prefix)) {
				names.add(name);
			}
		}
		return names;
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Gives up after 400 polls of 50 ms, about 20 seconds, without failing; the asserts that
		// follow report a timeout.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void newDownloadAndOpenSessionsAreSentAndTheOpenSessionFileRemoved() throws Exception {
		SessionSystem sessions = startSessions();
		await(() -> received("new_user") && received("session") && files("session_open").isEmpty());
		// The system is destroyed before the asserts so none of its work is still running when the
		// results are read.
		sessions.onDestroy(app);
		assertTrue(received("new_user"));
		assertTrue(received("session"));
		assertEquals(new ArrayList<String>(), files("session_open"));
	}

	@Test
	public void sessionsStayOnDiskWhileTheBackendIsDown() throws Exception {
		// Stopping the backend before the system starts means every send to it fails.
		backend.stop();
		SessionSystem sessions = startSessions();
		await(() -> sessions.getSessionQueueSize() == 0);
		Thread.sleep(200);
		sessions.onDestroy(app);
		// One file of each kind stays behind after the failed sends.
		assertEquals(1, files("session_open").size());
		assertEquals(1, files("session_download").size());
	}
}
