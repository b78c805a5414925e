/* Stand-in for the Baidu map SDK's Projection: converts between map points and view pixels. Not the real SDK. */
package com.baidu.mapapi;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
