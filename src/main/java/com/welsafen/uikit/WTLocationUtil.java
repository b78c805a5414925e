/*
 * Gives one process-wide helper over LocationManager that reads cached fixes and turns them into
 * distances and display text; getLocation feeds distance, which feeds getDistance.
 */
package com.welsafen.uikit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.welsafen.activitys.WelsaFenApplication;

/**
 * The device's position, from the system LocationManager's last known fix.
 */
public class WTLocationUtil {
	private static WTLocationUtil instance = null;

	private LocationManager locationManager;

	private WTLocationUtil(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized WTLocationUtil instance() {
		if (instance == null) {
			// Built from the application object, so it holds no screen's context.
			instance = new WTLocationUtil(WelsaFenApplication.getInstance());
		}
		return instance;
	}

	/** Last known GPS fix, else the network one; null when there is none. */
	public Location getLocation() {
		Location location = null;
		try {
			// Only cached fixes are read and no updates are requested, so the result may be old or
			// null.
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			// no location permission: no position
		}
		return location;
	}

	/**
	 * Metres from the current position to mapPoint ("lat,lon" in degrees); -1 without a position,
	 * so callers that show distances only above 1 hide them.
	 */
	public double distance(String mapPoint) {
		Location location = getLocation();
		if (location == null) {
			return -1;
		}
		// Example "31.2, 121.5" gives latitude 31.2 and longitude 121.5 after trimming. A string
		// without a comma throws ArrayIndexOutOfBoundsException; non-numeric parts throw
		// NumberFormatException.
		String[] latlon = mapPoint.split(",");
		float[] results = new float[1];
		// distanceBetween writes the metres into results[0].
		Location.distanceBetween(location.getLatitude(), location.getLongitude(),
				Double.parseDouble(latlon[0].trim()), Double.parseDouble(latlon[1].trim()), results);
		return results[0];
	}

	/** The distance to mapPoint for display, e.g. "850m" or "12.3km". */
	public String getDistance(String mapPoint) {
		double metres = distance(mapPoint);
		// E.g. 850.4 gives "850m"; 12345 gives "12.3km".
		if (metres < 1000) {
			return String.format("%.0fm", metres);
		}
		return String.format("%.1fkm", metres / 1000);
	}

	/**
	 * Switches GPS on or off through the system settings widget, which older Android versions
	 * accept from apps; newer ones ignore it.
	 */
	public static void toggleGPS(Activity activity) {
		Intent intent = new Intent();
		intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		intent.setData(Uri.parse("custom:3"));
		// The broadcast returns at once with no result, so nothing here tells whether GPS changed.
		activity.sendBroadcast(intent);
	}
}
