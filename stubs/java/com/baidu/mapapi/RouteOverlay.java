/* Stand-in for the Baidu map SDK's RouteOverlay: draws a route's points as a polyline. Not the real SDK. */
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

public class RouteOverlay extends Overlay {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GeoPoint[] points;

	public RouteOverlay(Activity activity, MapView mapView) {
		paint.setColor(0xCC2A6FDB);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
	}

	public void setData(MKRoute route) {
		points = route.points;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Only the line is drawn here; the SDK's RouteOverlay also marks the route's start and
		// end.
		if (shadow || points == null)
			return;
		Path path = new Path();
		Point pt = new Point();
		for (int i = 0; i < points.length; i++) {
			mapView.getProjection().toPixels(points[i], pt);
			if (i == 0)
				path.moveTo(pt.x, pt.y);
			else
				path.lineTo(pt.x, pt.y);
		}
		canvas.drawPath(path, paint);
	}
}
