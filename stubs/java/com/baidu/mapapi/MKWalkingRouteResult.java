/* Stand-in for the Baidu map SDK's MKWalkingRouteResult: a search result type, empty here. Not the real SDK. */
package com.baidu.mapapi;

public class MKWalkingRouteResult {
}
