/*
 * Plain activity base that adds a context accessor and a one-button alert builder.
 */
package com.norraria.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/**
 * Base activity of the app's screens.
 */
public class BetterDefaultActivity extends Activity {

	public Context context() {
		// The activity itself, reachable from anonymous classes where this names the inner object.
		return this;
	}

	// A message dialog with an OK button that just closes it.
	public AlertDialog newAlertDialog(String title, String message) {
		return new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
