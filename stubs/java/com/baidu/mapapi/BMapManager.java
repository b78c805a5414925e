/*
 * Stand-in for the Baidu map SDK's BMapManager: the map engine. It refuses an empty key (error 300,
 * as the SDK's permission error) and hands out the location manager. Not the real SDK.
 */
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {
	private final MKLocationManager locationManager;

	public BMapManager(Application application) {
		locationManager = new MKLocationManager(application);
	}

	public boolean init(String key, MKGeneralListener listener) {
		if (key == null || key.length() == 0) {
			listener.onGetPermissionState(300);
			return false;
		}
		// Any non-empty key passes here unchecked, while the SDK verifies the key and reports a
		// refusal.
		return true;
	}

	/** The stand-in engine has nothing to start or stop. */
	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}
}
