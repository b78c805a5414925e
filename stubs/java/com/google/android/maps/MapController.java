/* Stand-in for the Google Maps add-on's MapController: holds the centre and the visible span of a MapView. Not the real add-on. */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;
	GeoPoint center = new GeoPoint(0, 0);
	int latSpanE6 = 50000;
	int lonSpanE6 = 50000;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Moves at once; the stand-in does not animate. */
	public void animateTo(GeoPoint point) {
		center = point;
		mapView.requestLayout();
		mapView.invalidate();
	}

	/**
	 * The exact span is kept here; the add-on snaps to its discrete zoom levels.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		this.latSpanE6 = latSpanE6;
		this.lonSpanE6 = lonSpanE6;
		mapView.requestLayout();
		mapView.invalidate();
	}
}
