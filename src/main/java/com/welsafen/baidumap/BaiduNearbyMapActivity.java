/*
 * Shows points of interest around the default scenic zone as markers on a Baidu map. onCreate
 * hides the title, builds three marker overlays and posts a request keyed by the default zone id.
 * onResponsSuccess then resets the map's overlays, turns each returned record into a marker and
 * recenters the map. initMapOverlay has to run before items are added: it empties both the map's
 * overlay list and the three item overlays, so each response replaces earlier markers instead of
 * stacking on them.
 */
package com.welsafen.baidumap;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.Overlay;
import com.welsafen.R;
import com.welsafen.baidumap.mapitem.BaiduGeoPoint;
import com.welsafen.baidumap.mapitem.MapItemizedOverlay;
import com.welsafen.baidumap.mapitem.MapOverlayItem;
import com.welsafen.uikit.WTSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaiduNearbyMapActivity extends BaiduMapBaseActivity {

	int lineId;
	List<Overlay> mapOverlays;
	MapItemizedOverlay<MapOverlayItem> itemizedOverlay_small;
	MapItemizedOverlay<MapOverlayItem> itemizedOverlay_middle;
	MapItemizedOverlay<MapOverlayItem> itemizedOverlay_large;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.title).setVisibility(View.GONE);
		itemizedOverlay_small = new MapItemizedOverlay<MapOverlayItem>(spotMarkDrawable(0, 1), mapView);
		itemizedOverlay_middle = new MapItemizedOverlay<MapOverlayItem>(spotMarkDrawable(1, 1), mapView);
		itemizedOverlay_large = new MapItemizedOverlay<MapOverlayItem>(spotMarkDrawable(2, 1), mapView);
		requestActivityData();
	}

	private void initMapOverlay() {
		// The map's own overlay list is kept in mapOverlays, so the non-empty item overlays can be
		// appended to it at the end of onResponsSuccess.
		mapOverlays = mapView.getOverlays();
		mapOverlays.clear();
		itemizedOverlay_small.removeAll();
		itemizedOverlay_middle.removeAll();
		itemizedOverlay_large.removeAll();
	}

	public void requestActivityData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("zoneId", new Integer(WTSettings.instance().defaultSenceId()));
		postRequest("mobile/Zonemobile/getZoneAmbitusByTypeMap", params);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onResponsSuccess(Map<String, Object> resData) {
		
		resDataMap = resData;
		ArrayList<Map<String, Object>> records = getRecords();
		initMapOverlay();
		int index = 0;
		for (Map<String, Object> pointMap : records) {
			String mapPoint = (String) pointMap.get("mapPoint");
			// The two comma-separated parts of mapPoint are scaled by 1E6 to integers, e.g.
			// "31.2304,121.4737" gives about 31230400 and 121473700; a string with no comma throws
			// ArrayIndexOutOfBoundsException at latlon[1].
			String[] latlon = mapPoint.split(",");
			GeoPoint point = new BaiduGeoPoint(
					(int) (Float.parseFloat(latlon[0]) * 1E6), (int) (Float
							.parseFloat(latlon[1]) * 1E6));
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("mapPoint", mapPoint);
			item.put("spotName", pointMap.get("ambitusName"));
			item.put("ambitusTypeId", pointMap.get("ambitusTypeId"));
			item.put("spotLevel", new Integer(1));
			MapOverlayItem overlayItem = new MapOverlayItem(point, item, index++);
			
			//check ambitusTypeId
			int spotLevel = 1;
			int spotType = Integer.parseInt(pointMap.get("ambitusTypeId").toString());
			
			itemizedOverlay_middle.addOverlay(overlayItem);
			// Every item goes into the middle overlay. Only items whose ambitusTypeId is not 1 get
			// a marker of their own; type 1 items are left to the middle overlay, which was built
			// with spotMarkDrawable(1, 1).
			if(1 != spotType){
				overlayItem.setMarker(spotMarkDrawable(spotLevel, spotType));
			}
		}
		if (itemizedOverlay_small.size() > 0)
			mapOverlays.add(itemizedOverlay_small);
		if (itemizedOverlay_middle.size() > 0)
			mapOverlays.add(itemizedOverlay_middle);
		if (itemizedOverlay_large.size() > 0)
			mapOverlays.add(itemizedOverlay_large);

		centerOverlays();

	}

}
