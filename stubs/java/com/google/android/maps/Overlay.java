/* Stand-in for the Google Maps add-on's Overlay: a layer the MapView draws and offers taps to. Not the real add-on. */
package com.google.android.maps;

import android.graphics.Canvas;

public class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
