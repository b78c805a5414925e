/*
 * MapActivity base with the same context accessor as the plain base activity, and no route
 * display.
 */
package com.norraria.activities;

import android.content.Context;

import com.google.android.maps.MapActivity;

/**
 * Base activity of the Google map screens.
 */
public class BetterMapActivity extends MapActivity {

	public Context context() {
		return this;
	}

	// No route is shown unless a screen says so.
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
