package com.cyvotia.app520845.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.cyvotia.app520845.R;

public final class DialogUtils {

	/**
	 * Shows the message with a single button that dismisses it.
	 */
	public static void errorDialog(Activity activity, CharSequence message) {
		// A null listener means the button just dismisses the dialog. The activity must still be
		// showing, or show fails.
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(R.string.outcome_dialog_single_button_caption, null)
				.show();
	}
}
