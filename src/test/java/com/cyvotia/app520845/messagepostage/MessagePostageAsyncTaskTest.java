/*
 * Runs MessagePostageAsyncTask directly with a picture file that does not exist. It checks that
 * the callback reports ATTACHMENT_PICTURE_ERROR_CODE and that no message reaches the backend. The
 * backend is started on port 0, so the url is built from the port it actually bound.
 */
package com.cyvotia.app520845.messagepostage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.cyvotia.app520845.IOperationCallback;
import com.cyvotia.app520845.SystemManager;

import backend.Backend;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A post whose picture is gone (MessagePostageActivityTest takes the posts with and without a picture and the refused one). */
@RunWith(RobolectricTestRunner.class)
public class MessagePostageAsyncTaskTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		// a phone has its device id from the start: the config reads it when it is made
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		SystemManager.getInstance().getConfigSystem().onDestroy(app);
		SystemManager.getInstance().getConfigSystem().onCreate(app);
		backend = Backend.start(0, new File("stubs/backend/data"));
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	@Test
	public void missingPictureIsAttachmentError() throws Exception {
		// A one-element array lets the anonymous callback record the outcome; "no answer" remains
		// if neither callback runs.
		final String[] outcome = {"no answer"};
		String url = "http://localhost:" + backend.server().getAddress().getPort() + "/message";
		new MessagePostageAsyncTask(url, "Hello harbour", new File("no-such-picture.png"), new IOperationCallback() {
			public void onOperationSucceeded() {
				outcome[0] = "sent";
			}

			public void onOperationFailed(int errorCode) {
				outcome[0] = "error " + errorCode;
			}
		}).execute().get(20, TimeUnit.SECONDS);
		shadowOf(getMainLooper()).idle();

		assertEquals("error " + MessagePostageAsyncTask.ATTACHMENT_PICTURE_ERROR_CODE, outcome[0]);
		assertTrue(backend.messages.isEmpty());
	}
}
