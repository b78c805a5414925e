/*
 * Keeps at most one ProgressDialog in a static field: show dismisses any earlier dialog before
 * making a new one, and dismiss clears the field.
 */
package com.welsafen.uikit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.WindowManager;

/**
 * One shared "loading" dialog for requests.
 */
public class WTProgressDialog {
	private static ProgressDialog dialog = null;

	public static void show(Context context) {
		dismiss();
		// a dialog needs an activity window: an embedded activity shows it on its group's window
		while (context instanceof Activity && ((Activity) context).getParent() != null) {
			context = ((Activity) context).getParent();
		}
		// A non-activity context, or a finishing activity, gets no dialog.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在加载，请稍候...");
		dialog.setIndeterminate(true);
		// The back key can close it.
		dialog.setCancelable(true);
		try {
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
			// the window is gone (activity not running): no dialog
			dialog = null;
		}
	}

	public static void dismiss() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// its window was already removed
			}
			dialog = null;
		}
	}
}
