/*
 * Static builders for AlertDialogs: a confirm dialog whose two buttons share one listener, and a
 * single-choice list that maps a tap back to its list element.
 */
package com.norraria.activities;

import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.norraria.dialogs.DialogClickListener;

public class BetterActivityHelper {

	// Both buttons report to the same listener; `which` tells BUTTON_POSITIVE from BUTTON_NEGATIVE.
	public static Dialog newYesNoDialog(Activity activity, String title, String message, int iconId,
			DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setIcon(iconId)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.create();
	}

	// One row per element (its toString()); a tap reports index and element, and closes the
	// dialog when closeOnSelect is set (a choice list does not close by itself).
	public static Dialog newListDialog(Activity activity, String title, final List<?> elements,
			final DialogClickListener listener, final boolean closeOnSelect) {
		CharSequence[] items = new CharSequence[elements.size()];
		for (int i = 0; i < items.length; i++) {
			// String.valueOf turns a null element into the text null instead of throwing.
			items[i] = String.valueOf(elements.get(i));
		}
		return new AlertDialog.Builder(activity)
				.setTitle(title)
				.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the row index, and rows were built in list order, so
						// elements.get(which) is the tapped element; the checked index -1 above
						// leaves no row marked at first.
						listener.onClick(which, elements.get(which));
						if (closeOnSelect) {
							dialog.dismiss();
						}
					}
				})
				.create();
	}
}
