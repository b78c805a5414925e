/* Stand-in for the Google Maps add-on's MapActivity: the Activity base that hosts a MapView. Not the real add-on. */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
