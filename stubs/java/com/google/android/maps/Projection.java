/* Stand-in for the Google Maps add-on's Projection: converts between map points and view pixels. Not the real add-on. */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
