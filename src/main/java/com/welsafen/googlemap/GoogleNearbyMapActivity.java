/*
 * Map of places around the current zone. onCreate hides the title bar and posts the zone id from
 * WTSettings. Each reply clears every map overlay and the three spot overlays, puts one pin per
 * record into the middle overlay, with a type-specific marker for types other than 1, adds the
 * overlays that have pins and centers the map on them.
 */
package com.welsafen.googlemap;

import android.os.Bundle;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;
import com.welsafen.R;
import com.welsafen.googlemap.mapitem.MapItemizedOverlay;
import com.welsafen.googlemap.mapitem.MapOverlayItem;
import com.welsafen.uikit.WTSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public  class GoogleNearbyMapActivity extends GoogleMapBaseActivity {  

    MapItemizedOverlay<MapOverlayItem> itemizedOverlay_small;
    MapItemizedOverlay<MapOverlayItem> itemizedOverlay_middle;
    MapItemizedOverlay<MapOverlayItem> itemizedOverlay_large;
    int lineId;
 
    List<Overlay> mapOverlays;
    @Override
    protected void onCreate(Bundle bundle) {  
            super.onCreate(bundle);
            findViewById(R.id.title).setVisibility(View.GONE);
            itemizedOverlay_small = new MapItemizedOverlay<MapOverlayItem>(spotMarkDrawable(0,1),mapView);
            itemizedOverlay_middle = new MapItemizedOverlay<MapOverlayItem>(spotMarkDrawable(1,1),mapView);
            itemizedOverlay_large = new MapItemizedOverlay<MapOverlayItem>(spotMarkDrawable(2,1),mapView); 
            
            requestActivityData(); 
            
    }  
	 
	/**
	 * Clears every overlay on the map, the person pin included, so a repeated reply does not stack
	 * old pins; onLocationChanged puts the person overlay back on the next fix.
	 */
	private void initMapOverlay(){
        mapOverlays = mapView.getOverlays();
        mapOverlays.clear(); 
        itemizedOverlay_small.removeAll();
        itemizedOverlay_middle.removeAll();
        itemizedOverlay_large.removeAll();
	}

	/**
	 * The reply comes back through postRequest into onResponsSuccess.
	 */
	public void requestActivityData() {  
	  		Map<String, Object> jsonParams = new HashMap<String, Object>();  
	  		jsonParams.put("zoneId", new Integer(WTSettings.instance().defaultSenceId())); 
	  		this.postRequest("mobile/Zonemobile/getZoneAmbitusByTypeMap", jsonParams);

	}  
	@Override
	protected boolean isRouteDisplayed(){
		return false;
	}
	@Override
	public void onResponsSuccess(Map<String, Object> resdata) {

		// Stored first so getRecords reads this reply.
		resDataMap = resdata;
		ArrayList<Map<String, Object>> records = getRecords();
		initMapOverlay();
		int index = 0;
		for (Map<String, Object> record : records) {
			String mapPointStr = (String) record.get("mapPoint");
			String[] latlon = mapPointStr.split(",");
			GeoPoint point = new GeoPoint((int) (Float.parseFloat(latlon[0]) * 1e6),
					(int) (Float.parseFloat(latlon[1]) * 1e6));
			Map<String, Object> mapData = new HashMap<String, Object>();

			mapData.put("mapPoint", mapPointStr);
			mapData.put("spotName", record.get("ambitusName"));
			mapData.put("ambitusTypeId", record.get("ambitusTypeId"));
			// Level 1 matches the middle overlay the pin is placed in.
			mapData.put("spotLevel", new Integer(1));    
			MapOverlayItem overlayitem = new MapOverlayItem(point, mapData, index++);
			int spotLevel = 1;
			// The type comes from the record's text form; type 1 keeps the overlay's default level
			// 1, type 1 marker.
			int spotType = Integer.parseInt(record.get("ambitusTypeId").toString());
			itemizedOverlay_middle.addOverlay(overlayitem);
			// non-default types get their own marker
			if (spotType != 1) {
				overlayitem.setMarker(spotMarkDrawable(spotLevel, spotType));
			}
		}
		 
		// The small and large overlays were just emptied, so in practice only the middle overlay
		// is added here.
		if (itemizedOverlay_small.size() > 0) {
			mapOverlays.add(itemizedOverlay_small);
		}
		if (itemizedOverlay_middle.size() > 0) {
			mapOverlays.add(itemizedOverlay_middle);
		}
		if (itemizedOverlay_large.size() > 0) {
			mapOverlays.add(itemizedOverlay_large);
		}

		// Recenters on the new pins; the person overlay was cleared above and is not counted.
		centerOverlays();

	}
	
}
