/* Stand-in for the Baidu map SDK's MKRoute: the points of one route. Not the real SDK. */
package com.baidu.mapapi;

public class MKRoute {
	final GeoPoint[] points;

	MKRoute(GeoPoint[] points) {
		this.points = points;
	}
}
