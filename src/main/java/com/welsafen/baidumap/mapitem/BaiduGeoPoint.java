/*
 * Builds a map GeoPoint from integer coordinates after adding fixed offsets.
 */
package com.welsafen.baidumap.mapitem;

import com.baidu.mapapi.GeoPoint;

public final class BaiduGeoPoint extends GeoPoint {

	public BaiduGeoPoint(int lat, int lon) {
		super((int)(lat+6000.0), (int)(lon+6500.0));
	}


}
