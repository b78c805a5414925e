/*
 * Collects stateless static helpers the screens share; only addClickScop keeps state, a
 * TouchDelegateGroup set on the parent that gathers enlarged hit areas for several children.
 */
package com.welsafen.uikit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Small static helpers shared by the screens.
 */
public class WTToolkit {

	public static int dip2px(Context context, int dip) {
		// Example: density 1.5, 15 dip gives 22.5 + 0.5 = 23 px; the added 0.5 makes the
		// truncating cast round to the nearest pixel.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static DisplayMetrics screenMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		// Metrics of the default display, read through the activity's window manager.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	public static int getScreenWidth(Activity activity) {
		return screenMetrics(activity).widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		return screenMetrics(activity).heightPixels;
	}

	/** Device id, or null when it cannot be read (no permission or no telephony). */
	public static String getIMEI(Activity activity) {
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/** The SIM's phone number, or null when unknown. */
	public static String getPhoneNumber(Activity activity) {
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			// An empty number is treated like an unknown one.
			return (number == null || number.length() == 0) ? null : number;
		} catch (SecurityException e) {
			return null;
		}
	}

	/** The last part of a path or URL, e.g. "b.jpg" for "/upload/a/b.jpg". */
	public static String getFileName(String path) {
		// Without a slash lastIndexOf gives −1, so the whole string returns; a trailing slash
		// gives "".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** Saves the bitmap as JPEG to WTSettings.SD_CARD_TEMP_DIR and returns that path, or null on failure. */
	public static String saveTempBitmap(Bitmap bitmap) {
		try {
			FileOutputStream out = new FileOutputStream(WTSettings.SD_CARD_TEMP_DIR);
			try {
				// JPEG at quality 90; each call overwrites the same file.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			return WTSettings.SD_CARD_TEMP_DIR;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** A server value as text: null, "" or "null" become "0", so numbers still parse. */
	public static String trimNull(String value) {
		// Examples: " 12 " gives "12", "NULL" gives "0", "  " gives "0".
		if (value == null || value.trim().length() == 0 || value.trim().equalsIgnoreCase("null")) {
			return "0";
		}
		return value.trim();
	}

	/** Asks before calling number; the dialog shows on context, the call starts from activity. */
	public static void onServiceTelephoneCall(final String number, Context context, final Activity activity) {
		new AlertDialog.Builder(context).setTitle("拨打电话").setMessage(number)
				.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL dials at once, without the dialer's own confirmation, and
						// needs the CALL_PHONE permission.
						activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
					}
				}).setNegativeButton("取消", null).show();
	}

	/** Makes the view take taps up to 15dp outside its bounds, through its parent. */
	public static void addClickScop(final View view) {
		// The parent must be a View; a view with no parent makes parent.post throw
		// NullPointerException.
		final View parent = (View) view.getParent();
		// Posted so it runs after the parent has laid out the view and its hit rect is real.
		parent.post(new Runnable() {
			public void run() {
				int extra = dip2px(view.getContext(), 15);
				Rect bounds = new Rect();
				view.getHitRect(bounds);
				// Negative insets grow the rect: a 40×40 view at density 2 gets 30 px more on each
				// side, 100×100.
				bounds.inset(-extra, -extra);
				TouchDelegate delegate = new TouchDelegate(bounds, view);
				// a parent holds one TouchDelegate, so several enlarged children share a group
				if (!(parent.getTouchDelegate() instanceof TouchDelegateGroup)) {
					parent.setTouchDelegate(new TouchDelegateGroup(parent));
				}
				// a second call for the same view replaces its first delegate
				((TouchDelegateGroup) parent.getTouchDelegate()).delegates.put(view, delegate);
			}
		});
	}

	private static class TouchDelegateGroup extends TouchDelegate {
		HashMap<View, TouchDelegate> delegates = new HashMap<View, TouchDelegate>();

		TouchDelegateGroup(View parent) {
			// Its own rect is empty; the group only forwards events to the delegates it holds.
			super(new Rect(), parent);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean handled = false;
			for (TouchDelegate delegate : delegates.values()) {
				// each delegate moves the event's location, so each gets its own copy
				MotionEvent copy = MotionEvent.obtain(event);
				// Every delegate sees the event; the touch counts as handled if any of them takes
				// it.
				handled |= delegate.onTouchEvent(copy);
				copy.recycle();
			}
			return handled;
		}
	}
}
