/*
 * Stand-in for the Baidu map SDK's MKLocationManager: reports the system's last known location
 * (GPS, else network) once, when a listener is registered. Not the real SDK.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class MKLocationManager {
	private final Context context;

	MKLocationManager(Context context) {
		this.context = context;
	}

	/**
	 * Reports at most once, during this call; the SDK's manager keeps calling the listener as new
	 * fixes arrive until removeUpdates.
	 */
	public boolean requestLocationUpdates(LocationListener listener) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null)
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null)
			listener.onLocationChanged(location);
		return true;
	}

	/** Reports happen only inside requestLocationUpdates, so there is nothing to cancel. */
	public boolean removeUpdates(LocationListener listener) {
		return true;
	}
}
