package com.cyvotia.app520845.messagepostage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.cyvotia.app520845.IOperationCallback;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.config.AppConfig;
import com.cyvotia.app520845.systems.ConfigSystem;

import backend.Backend;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Messages posted to the backend stand-in, which keeps each one it gets. */
@RunWith(RobolectricTestRunner.class)
public class MessagePostageAsyncTaskTest {
	private Backend backend;
	private String url;
	private AppConfig config;

	@Before
	public void setUp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		ConfigSystem configSystem = SystemManager.getInstance().getConfigSystem();
		configSystem.onDestroy(app);
		configSystem.onCreate(app);
		config = configSystem.getAppConfig();
		backend = Backend.start(0, new File("stubs/backend/data"));
		url = "http://localhost:" + backend.server().getAddress().getPort() + "/message";
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	private String post(String url, File picture) throws Exception {
		final String[] outcome = {"no answer"};
		new MessagePostageAsyncTask(url, "Hello harbour", picture, new IOperationCallback() {
			public void onOperationSucceeded() {
				outcome[0] = "sent";
			}

			public void onOperationFailed(int errorCode) {
				outcome[0] = "error " + errorCode;
			}
		}).execute().get(20, TimeUnit.SECONDS);
		shadowOf(getMainLooper()).idle();
		return outcome[0];
	}

	@Test
	public void messageWithoutPictureReachesTheBackend() throws Exception {
		assertEquals("sent", post(url, null));
		Map<String, String> got = backend.messages.get(0);
		assertEquals("356938035643809", got.get("device_id"));
		assertEquals("520845", got.get("application_id"));
		assertEquals(config.getAppName(), got.get("application_name"));
		assertEquals("Hello harbour", got.get("message"));
		assertFalse(got.containsKey("photo"));
	}

	@Test
	public void pictureIsSentAsPhoto() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "boat.png");
		Files.write(picture.toPath(), Files.readAllBytes(new File("stubs/backend/data/images/album_red.png").toPath()));
		assertEquals("sent", post(url, picture));
		assertEquals("boat.png (" + picture.length() + " bytes)", backend.messages.get(0).get("photo"));
	}

	@Test
	public void refusedPostIsServerError() throws Exception {
		assertEquals("error " + MessagePostageAsyncTask.SERVER_ERROR_CODE, post(url.replace("/message", "/closed"), null));
		assertTrue(backend.messages.isEmpty());
	}

	@Test
	public void missingPictureIsAttachmentError() throws Exception {
		assertEquals("error " + MessagePostageAsyncTask.ATTACHMENT_PICTURE_ERROR_CODE, post(url, new File("no-such-picture.png")));
		assertTrue(backend.messages.isEmpty());
	}
}
