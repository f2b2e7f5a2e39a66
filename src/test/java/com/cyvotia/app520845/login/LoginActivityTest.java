/*
 * Runs LoginActivity in Robolectric against the local backend on port 8089. The activity is opened
 * with the config's login url in the intent's URL extra. logIn fills both fields, clicks submit,
 * then pumps the main looper until the activity finishes or the latest dialog is no longer a
 * ProgressDialog. Tests cover enabling of the submit button, a right login starting MainActivity,
 * and the alert dialogs for a wrong password and for an unreachable server.
 */
package com.cyvotia.app520845.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.activity.MainActivity;

import backend.Backend;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The login screen as the splash opens it, with the config's login url; backend users.txt holds demo/secret. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private Backend backend;
	private LoginActivity login;
	private EditText username, password;
	private Button submit;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start(8089, new File("stubs/backend/data"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		// The login url is read from the singleton's config before the activity is built.
		intent.putExtra("com.cyvotia.app520845.UiExtra.URL", SystemManager.getInstance().getConfigSystem().getAppConfig().getLoginUrl());
		login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		username = (EditText) login.findViewById(R.id.login_activity_username_field);
		password = (EditText) login.findViewById(R.id.login_activity_password_field);
		submit = (Button) login.findViewById(R.id.login_activity_submission_button);
	}

	@After
	public void tearDown() {
		backend.stop();
		SystemManager.getInstance().onDestroy(RuntimeEnvironment.getApplication());
	}

	private void logIn(String user, String pass) throws Exception {
		username.setText(user);
		password.setText(pass);
		submit.performClick();
		// Runs at most 200 rounds of 50 ms, about 10 seconds. The sleep gives the request time on
		// its own thread, and idle runs whatever it posted back to the main looper.
		for (int i = 0; i < 200 && !login.isFinishing() && ShadowDialog.getLatestDialog() instanceof ProgressDialog; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void submitIsEnabledOnlyWithBothFieldsFilled() {
		assertFalse(submit.isEnabled());
		username.setText("demo");
		assertFalse(submit.isEnabled());
		password.setText("secret");
		assertTrue(submit.isEnabled());
		// A single space disables the button again, so whitespace alone does not count as a filled
		// field.
		username.setText(" ");
		assertFalse(submit.isEnabled());
	}

	@Test
	public void rightLoginOpensMain() throws Exception {
		logIn("demo", "secret");

		assertTrue(login.isFinishing());
		// On success the activity finishes and its next started activity is MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongLoginShowsItsErrorAndClearsThePassword() throws Exception {
		logIn("demo", "Secret");

		assertFalse(login.isFinishing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(login.getString(R.string.login_activity_invalid_credentials_error_notification), shadowOf(dialog).getMessage());
		// After a wrong password, the password field is cleared and the username is kept.
		assertEquals("", password.getText().toString());
		assertEquals("demo", username.getText().toString());
	}

	@Test
	public void secondFailureShowsItsOwnError() throws Exception {
		// With the backend down, the first attempt must end in the network error dialog.
		backend.stop();
		logIn("demo", "secret");
		AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(login.getString(R.string.login_activity_network_error_notification), shadowOf(first).getMessage());
		// The first dialog is dismissed through its neutral button, so the dialog checked next is
		// a new one.
		first.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

		// The backend restarts on the same port that the login url points to.
		backend = Backend.start(8089, new File("stubs/backend/data"));
		logIn("demo", "Secret");
		AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(second.isShowing());
		assertEquals(login.getString(R.string.login_activity_invalid_credentials_error_notification), shadowOf(second).getMessage());
	}
}
