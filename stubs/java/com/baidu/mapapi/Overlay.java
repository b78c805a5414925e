/* Stand-in for the Baidu map SDK's Overlay: a layer the MapView draws and offers taps to. Not the real SDK. */
package com.baidu.mapapi;

import android.graphics.Canvas;

public class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
