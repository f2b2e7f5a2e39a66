/*
 * Calls LoginAsyncTask directly with user demo against a backend on a free port. login turns the
 * callback into a string: "logged in", "error " plus the code, or "no answer" if neither callback
 * ran. It waits up to 20 seconds for the task, then idles the main looper so that a callback
 * posted there runs before the outcome is read.
 */
package com.cyvotia.app520845.login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.cyvotia.app520845.IOperationCallback;

import backend.Backend;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login answers other than yes or no (LoginActivityTest takes the right and the wrong login). */
@RunWith(RobolectricTestRunner.class)
public class LoginAsyncTaskTest {
	private Backend backend;
	private String host;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start(0, new File("stubs/backend/data"));
		host = "http://localhost:" + backend.server().getAddress().getPort();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	private String login(String url, String password) throws Exception {
		// A one-element array lets the anonymous callback store its outcome for the enclosing
		// method.
		final String[] outcome = {"no answer"};
		new LoginAsyncTask(url, "demo", password, new IOperationCallback() {
			public void onOperationSucceeded() {
				outcome[0] = "logged in";
			}

			public void onOperationFailed(int errorCode) {
				outcome[0] = "error " + errorCode;
			}
		}).execute().get(20, TimeUnit.SECONDS);
		shadowOf(getMainLooper()).idle();
		return outcome[0];
	}

	@Test
	public void errorStatusOrAnswerThatIsNotJsonIsServerError() throws Exception {
		// The first url is no login endpoint. The second serves the RSS file, which is not JSON.
		// Both map to SERVER_ERROR_CODE.
		assertEquals("error " + LoginAsyncTask.SERVER_ERROR_CODE, login(host + "/no-login-here", "secret"));
		assertEquals("error " + LoginAsyncTask.SERVER_ERROR_CODE, login(host + "/feeds/news.rss", "secret"));
	}

	@Test
	public void noServerIsNetworkError() throws Exception {
		// With the server stopped, the connection itself fails. That maps to NETWORK_ERROR_CODE
		// rather than to the server error.
		backend.stop();
		assertEquals("error " + LoginAsyncTask.NETWORK_ERROR_CODE, login(host + "/login", "secret"));
	}
}
