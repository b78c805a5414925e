/* Stand-in for the Baidu map SDK's MKRoutePlan: one plan made of routes. Not the real SDK. */
package com.baidu.mapapi;

public class MKRoutePlan {
	private final MKRoute[] routes;

	MKRoutePlan(MKRoute... routes) {
		this.routes = routes;
	}

	public MKRoute getRoute(int index) {
		return routes[index];
	}
}
