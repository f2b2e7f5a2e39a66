/*
 * Drives MessagePostageActivity under Robolectric against a local Backend on port 8089, then
 * checks two things: what each submitted message carries in backend.messages, and which dialog the
 * screen shows afterwards. setUp gives the shadowed phone a device id before it rebuilds the
 * ConfigSystem, and then starts the backend. open builds the screen with the url extra and fetches
 * the editor and submit button. send types the text, clicks submit and polls until the progress
 * dialog gives way to an alert. tearDown stops the backend and destroys the SystemManager
 * singleton so no system carries over into the next test.
 */
package com.cyvotia.app520845.messagepostage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.systems.ConfigSystem;

import backend.Backend;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The message section's screen as the history system opens it with the section's url; the backend keeps each message. */
@RunWith(RobolectricTestRunner.class)
public class MessagePostageActivityTest {
	private Backend backend;
	/**
	 * Kept so a test can recreate the screen; activity, editor and submit must then be looked up
	 * again on the new instance.
	 */
	private ActivityController<MessagePostageActivity> controller;
	private MessagePostageActivity activity;
	private EditText editor;
	private Button submit;

	@Before
	public void setUp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// a phone has its device id from the start: the config reads it when it is made
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		ConfigSystem config = SystemManager.getInstance().getConfigSystem();
		// Destroying first drops a config left in the SystemManager singleton by an earlier test,
		// so the onCreate below builds one that sees this device id.
		config.onDestroy(app);
		config.onCreate(app);
		// The port is fixed here, unlike the async task test's port 0, because the urls the tests
		// open name localhost:8089.
		backend = Backend.start(8089, new File("stubs/backend/data"));
	}

	@After
	public void tearDown() {
		backend.stop();
		SystemManager.getInstance().onDestroy(RuntimeEnvironment.getApplication());
	}

	private void open(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagePostageActivity.class);
		// The activity reads the url it posts to from this extra key.
		intent.putExtra("com.cyvotia.app520845.UiExtra.URL", url);
		// setup() carries the activity through create, start and resume, so its views exist for
		// the lookups below.
		controller = Robolectric.buildActivity(MessagePostageActivity.class, intent).setup();
		activity = controller.get();
		editor = (EditText) activity.findViewById(R.id.message_postage_activity_text_editor);
		submit = (Button) activity.findViewById(R.id.message_postage_activity_submission_button);
	}

	/** Types, sends and waits for the outcome dialog; gives its message. */
	private CharSequence send(String text) throws Exception {
		editor.setText(text);
		submit.performClick();
		// Polls up to 200 times, 50 ms apart, which is about 10 seconds, idling the main looper
		// each round so the outcome handled there can replace the ProgressDialog. ProgressDialog
		// is itself an AlertDialog, so if it is still up the cast below succeeds, its message
		// comes back, and the caller's equality check fails.
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() instanceof ProgressDialog; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return shadowOf(dialog).getMessage();
	}

	@Test
	public void typedMessageIsPostedAndConfirmed() throws Exception {
		open("http://localhost:8089/message");
		// With an empty editor the submit button starts disabled; typing any text enables it.
		assertFalse(submit.isEnabled());
		editor.setText("Hello harbour");
		assertTrue(submit.isEnabled());

		assertEquals(activity.getString(R.string.message_postage_activity_success_notification), send("Hello harbour"));

		// Each test starts its own backend, so index 0 is this test's only post.
		Map<String, String> got = backend.messages.get(0);
		assertEquals("356938035643809", got.get("device_id"));
		assertEquals("520845", got.get("application_id"));
		assertEquals(SystemManager.getInstance().getConfigSystem().getAppConfig().getAppName(), got.get("application_name"));
		assertEquals("Hello harbour", got.get("message"));
		// A post without an attachment has no photo field at all, rather than an empty one.
		assertFalse(got.containsKey("photo"));
		// A confirmed send clears the editor.
		assertEquals("", editor.getText().toString());
	}

	@Test
	public void galleryPictureIsSentAsPhoto() throws Exception {
		open("http://localhost:8089/message");
		activity.findViewById(R.id.message_postage_activity_attachment_button).performClick();
		// The attachment button opens a chooser dialog; item 0 starts the ACTION_PICK gallery
		// request checked below.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// the phone's gallery holds a picture; picking it answers with its uri in the media store
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "boat.png");
		Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		byte[] png = Files.readAllBytes(new File("stubs/backend/data/images/album_red.png").toPath());
		// The media store assigns the new row a file path in its DATA column; writing the PNG
		// bytes there gives the activity a real file behind the uri.
		Cursor row = activity.getContentResolver().query(picked, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		row.moveToFirst();
		File picture = new File(row.getString(0));
		picture.getParentFile().mkdirs();
		Files.write(picture.toPath(), png);
		// Hands the picked uri back as the answer to the gallery request; the indicator turning
		// visible shows the picture was attached.
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.message_postage_activity_attachment_indicator).getVisibility());

		assertEquals(activity.getString(R.string.message_postage_activity_success_notification), send("A boat"));

		// The backend records a photo as its file name followed by the byte count, for example
		// "name (N bytes)" with N equal to png.length.
		assertEquals(picture.getName() + " (" + png.length + " bytes)", backend.messages.get(0).get("photo"));
	}

	@Test
	public void cameraPhotoIsSentAfterTheScreenTurns() throws Exception {
		open("http://localhost:8089/message");
		// the camera saves its photo in the app's pictures folder and answers the camera request (0)
		File photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera_picture.jpg");
		photo.getParentFile().mkdirs();
		byte[] png = Files.readAllBytes(new File("stubs/backend/data/images/album_red.png").toPath());
		Files.write(photo.toPath(), png);
		// onActivityResult is not public, so reflection calls it directly; the data intent is null
		// because the camera leaves its photo at the file path rather than in the intent.
		ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ClassParameter.from(int.class, 0),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));

		// recreate destroys and rebuilds the activity, as a screen rotation does; the views are
		// fetched again, and the photo still being sent afterwards shows the attachment survived.
		controller.recreate();
		activity = controller.get();
		editor = (EditText) activity.findViewById(R.id.message_postage_activity_text_editor);
		submit = (Button) activity.findViewById(R.id.message_postage_activity_submission_button);

		assertEquals(activity.getString(R.string.message_postage_activity_success_notification), send("A photo"));
		assertEquals(photo.getName() + " (" + png.length + " bytes)", backend.messages.get(0).get("photo"));
	}

	@Test
	public void galleryPictureWithoutAFileIsNotAttached() throws Exception {
		open("http://localhost:8089/message");
		activity.findViewById(R.id.message_postage_activity_attachment_button).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		// a picture that the media store knows by no file, as a cloud provider's
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "cloud.png");
		Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		ContentValues noFile = new ContentValues();
		noFile.putNull(MediaStore.Images.Media.DATA);
		// Clearing DATA leaves the media row in place with no file path, so the indicator must
		// stay GONE and the post goes out without a photo.
		activity.getContentResolver().update(picked, noFile, null, null);
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(View.GONE, activity.findViewById(R.id.message_postage_activity_attachment_indicator).getVisibility());

		assertEquals(activity.getString(R.string.message_postage_activity_success_notification), send("A cloud"));
		assertFalse(backend.messages.get(0).containsKey("photo"));
	}

	@Test
	public void refusedPostShowsTheFailure() throws Exception {
		// The backend refuses posts to /closed, so the server error notification shows and nothing
		// is recorded.
		open("http://localhost:8089/closed");

		assertEquals(activity.getString(R.string.message_postage_activity_server_error_notification), send("Hello harbour"));
		assertTrue(backend.messages.isEmpty());
	}
}
