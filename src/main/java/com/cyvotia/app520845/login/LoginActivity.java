/*
 * Shows username and password fields and posts them to a login URL through LoginAsyncTask, moving
 * to MainActivity on success. The URL comes from the launch intent on first creation and from the
 * saved bundle after recreation; a missing or blank URL throws. A text watcher keeps the submit
 * button enabled only while both fields hold non-blank text. Failures come back through an
 * operation callback that stores the error code in a field, which onCreateDialog then reads to
 * pick the failure message.
 */
package com.cyvotia.app520845.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cyvotia.app520845.IOperationCallback;
import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.UiExtra;
import com.cyvotia.app520845.activity.BaseActivity;
import com.cyvotia.app520845.activity.MainActivity;
import com.cyvotia.app520845.util.ConnectionUtils;

import java.security.InvalidParameterException;

/**
 * An Activity that lets a user log in with a username and password.
 */
public class LoginActivity extends BaseActivity
{
	/**
	 * Dialog IDs for the managed showDialog and onCreateDialog mechanism, which builds a dialog
	 * once per ID until removeDialog discards it.
	 */
	private static final int
	PROGRESS_DIALOG_ID = 0;
	
	private static final int
	FAILURE_OUTCOME_DIALOG_ID = 1;
	
	
	private boolean
	allowUntrustedSslCertificates;
	
	private EditText
	usernameField;
	
	private EditText
	passwordField;
	
	private Button
	submissionButton;
	
	private String
	url;
	
	/**
	 * Failure code from the latest login task; it is kept only in memory and is not written to the
	 * saved bundle.
	 */
	private int
	errorCode;
	
	
	/**
	 * Called when LoginActivity is being created.
	 * @param savedInstanceState  The Activity's previous state (if it was destroyed and recreated by Android)
	 */
	@Override
	protected void
	onCreate
	(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if(savedInstanceState == null)
		{
			Intent intent = getIntent();
			
			if(intent.hasExtra(UiExtra.URL))
			{
				url = intent.getStringExtra(UiExtra.URL);
			}
			else
			{
				throw new InvalidParameterException();
			}
		}
		else
		{
			url = savedInstanceState.getString(UiExtra.URL);
		}
		
		// Whitespace-only URLs are rejected too, since "  " trims to length zero.
		if(url == null || url.trim().length() == 0)
		{
			throw new InvalidParameterException();
		}
		
		// Read once per creation; it decides whether each login task gets a client built by
		// ConnectionUtils instead of its default one.
		allowUntrustedSslCertificates = SystemManager.getInstance().getConfigSystem().getAppConfig().getAllowUntrustedSslCertificates();
		
		setContentView(R.layout.login_activity);
		
		usernameField = (EditText) findViewById(R.id.login_activity_username_field);
		passwordField = (EditText) findViewById(R.id.login_activity_password_field);
		submissionButton = (Button) findViewById(R.id.login_activity_submission_button);
		
		TextWatcher textWatcher = new TextWatcher()
		{
			@Override
			public void
			afterTextChanged
			(Editable editable)
			{
				String username = usernameField.getText().toString();
				String password = passwordField.getText().toString();
				
				// The submission button should only be enabled if text has been
				// entered to the username and password text fields.
				if((username != null && username.trim().length() != 0) &&
					(password != null && password.trim().length() != 0))
				{
					submissionButton.setEnabled(true);
				}
				else
				{
					submissionButton.setEnabled(false);
				}
			}

			@Override
			public void
			beforeTextChanged
			(CharSequence s, int start, int count, int after)
			{}

			@Override
			public void
			onTextChanged
			(CharSequence s, int start, int before, int count)
			{}
		};
		
		// One watcher serves both fields because it rereads both texts on every change.
		usernameField.addTextChangedListener(textWatcher);
		passwordField.addTextChangedListener(textWatcher);
		
		View.OnClickListener onClickListener = new View.OnClickListener()
		{
			/**
			 * Called when the user clicks its submission button.
			 */
			@Override
			public void
			onClick
			(View view)
			{
				IOperationCallback callback = new IOperationCallback()
				{
					@Override
					public void
					onOperationSucceeded
					()
					{
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						// The no-animation flag, together with overridePendingTransition(0, 0)
						// after finish, makes the switch to MainActivity show no transition.
						// finish closes the login screen so it is not left behind MainActivity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						
						startActivity(intent);
						finish();
						
						overridePendingTransition(0, 0);
					}

					@Override
					public void
					onOperationFailed
					(int errorCode)
					{
						if(errorCode == LoginAsyncTask.INVALID_CREDENTIALS_ERROR_CODE)
						{
							// Only the password is cleared on bad credentials, so the username
							// stays for a retry; clearing it also disables the submit button
							// through the watcher.
							passwordField.setText("");
						}
						
						// This must be set before showDialog, because onCreateDialog builds the
						// message from this field.
						LoginActivity.this.errorCode = errorCode;
						
						// Dismisses and discards the progress dialog that was shown when the login
						// started.
						removeDialog(PROGRESS_DIALOG_ID);
						// Made anew so that it shows this failure's message, not an earlier one's.
						removeDialog(FAILURE_OUTCOME_DIALOG_ID);
						showDialog(FAILURE_OUTCOME_DIALOG_ID);
					}
				};
				
				// The progress dialog cannot be cancelled, so it stays until the callback removes
				// it on failure or the activity finishes on success.
				LoginActivity.this.showDialog(PROGRESS_DIALOG_ID);
				
				String username = usernameField.getText().toString();
				String password = passwordField.getText().toString();
				LoginAsyncTask task = new LoginAsyncTask(url, username, password, callback);
				
				// setClient must run before execute, because the background work uses whichever
				// client is set at that point.
				if(allowUntrustedSslCertificates)
				{
					task.setClient(ConnectionUtils.createHttpClientThatAcceptsAnySslCertificate());
				}
				
				task.execute();
			}
		};
		
		submissionButton.setOnClickListener(onClickListener);
	}
	
	
	/**
	 * Called by Android prior to destroying LoginActivity.
	 * @param outState  Used to store the Activity's state in case of its recreation
	 */
	@Override
	protected void
	onSaveInstanceState
	(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Saved under the same key that onCreate restores from when savedInstanceState is
		// non-null.
		outState.putString(UiExtra.URL, url);
	}
	
	/**
	 * Called before LoginActivity is made to show a particular dialog.
	 * @param id  The ID of the dialog to be shown
	 */
	@Override
	protected Dialog
	onCreateDialog
	(int id)
	{
		Dialog dialog;
		
		switch(id)
		{
			case PROGRESS_DIALOG_ID:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.login_activity_progress_dialog_notification));
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				
				dialog = progressDialog;
				
				break;
			}
			
			case FAILURE_OUTCOME_DIALOG_ID:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				// The dialog cannot be cancelled, so the neutral button is the only way to close
				// the message.
				builder.setCancelable(false)
					.setMessage(convertToNotification(errorCode))
					.setNeutralButton(
						getString(R.string.outcome_dialog_single_button_caption),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void
							onClick
							(DialogInterface dialog, int id)
							{
								dialog.dismiss();
							}
						}
					);
				
				dialog = builder.create();
				
				break;
			}
			
			default:
			{
				// An unknown ID yields null, which tells the framework that no dialog exists for
				// that ID.
				dialog = null;
				
				break;
			}
		}
		
		return dialog;
	}
	
	private String
	convertToNotification(int errorCode)
	{
		String notification;
		
		// The codes match LoginAsyncTask's constants; any other value, such as 0, falls to the
		// general message.
		switch(errorCode)
		{
			case LoginAsyncTask.INVALID_CREDENTIALS_ERROR_CODE:
			{
				notification = getString(R.string.login_activity_invalid_credentials_error_notification);
				
				break;
			}
			
			case LoginAsyncTask.SERVER_ERROR_CODE:
			{
				notification = getString(R.string.login_activity_server_error_notification);
				
				break;
			}
			
			case LoginAsyncTask.SECURE_CONNECTION_ERROR_CODE:
			{
				notification = getString(R.string.login_activity_secure_connection_error_notification);
				
				break;
			}
			
			case LoginAsyncTask.NETWORK_ERROR_CODE:
			{
				notification = getString(R.string.login_activity_network_error_notification);
				
				break;
			}
			
			default:
			{
				notification = getString(R.string.login_activity_general_error_notification);
				
				break;
			}
		}
		
		return notification;
	}
}
