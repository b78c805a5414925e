/* Stand-in for the Google Maps add-on's GeoPoint: a point in microdegrees. Not the real add-on. */
package com.google.android.maps;

/**
 * Here equals() compares identity, unlike the add-on's GeoPoint.
 */
public class GeoPoint {
	private final int latE6;
	private final int lonE6;

	public GeoPoint(int latE6, int lonE6) {
		this.latE6 = latE6;
		this.lonE6 = lonE6;
	}

	public int getLatitudeE6() {
		return latE6;
	}

	public int getLongitudeE6() {
		return lonE6;
	}
}
