/* Stand-in for the Baidu map SDK's MKPlanNode: a start or end of a route search. Not the real SDK. */
package com.baidu.mapapi;

public class MKPlanNode {
	/**
	 * Only pt here; the SDK's node can also name a place.
	 */
	public GeoPoint pt;
}
