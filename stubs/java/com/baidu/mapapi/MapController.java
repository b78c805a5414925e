/* Stand-in for the Baidu map SDK's MapController: holds the centre and the visible span of a MapView. Not the real SDK. */
package com.baidu.mapapi;

public class MapController {
	private final MapView mapView;
	GeoPoint center = new GeoPoint(0, 0);
	int latSpanE6 = 50000;
	int lonSpanE6 = 50000;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.requestLayout();
		mapView.invalidate();
	}

	/** Moves at once; the stand-in does not animate. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/**
	 * The exact span is kept here; the SDK snaps to its discrete zoom levels.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		this.latSpanE6 = latSpanE6;
		this.lonSpanE6 = lonSpanE6;
		mapView.requestLayout();
		mapView.invalidate();
	}
}
