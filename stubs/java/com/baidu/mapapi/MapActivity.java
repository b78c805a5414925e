/* Stand-in for the Baidu map SDK's MapActivity: the Activity base that hosts a MapView. Not the real SDK. */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();

	/** The stand-in map views need nothing from the manager. */
	public void initMapActivity(BMapManager manager) {
	}
}
