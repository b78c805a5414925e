/*
 * Navigation map that shows destination pins and opens Google Maps directions to one of them. In
 * dest mode it asks the server for the destination list. Otherwise it builds one local record from
 * WTSettings and passes it straight to onResponsSuccess, so both paths fill the map in the same
 * way. Each record's "lat,lon" mapPoint becomes a large pin whose item index is the record's
 * position, which onSpotInfo later uses to find the record.
 */
package com.welsafen.googlemap;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;
import com.welsafen.R;
import com.welsafen.googlemap.mapitem.MapItemizedOverlay;
import com.welsafen.googlemap.mapitem.MapOverlayItem;
import com.welsafen.uikit.WTLocationUtil;
import com.welsafen.uikit.WTSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class GoogleNaviMapActivity extends GoogleMapBaseActivity {

	/**
	 * Marker levels 0, 1 and 2; only the large overlay receives items in this class.
	 */
	MapItemizedOverlay<MapOverlayItem> itemizedOverlay_small;
	MapItemizedOverlay<MapOverlayItem> itemizedOverlay_middle;
	MapItemizedOverlay<MapOverlayItem> itemizedOverlay_large;
	
	/**
	 * The map's own overlay list, so adding to it puts an overlay on the map.
	 */
	List<Overlay> mapOverlays;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With hideTitleBar the whole title bar is removed; otherwise the title comes from the
		// "title" extra or a default, and the right button gets its text but stays hidden.
		if(getIntent().getBooleanExtra("hideTitleBar", false)){
			findViewById(R.id.title).setVisibility(View.GONE);
		} else {
			if(getIntent().getStringExtra("title") != null){
				setTitle(getIntent().getStringExtra("title"));
			} else {
				setTitle("导航");
			}
			showRightNaviButton("线路", false);
		}
		mapOverlays = mapView.getOverlays();
		itemizedOverlay_small = new MapItemizedOverlay<MapOverlayItem>(spotMarkDrawable(0,1),mapView);
		itemizedOverlay_middle = new MapItemizedOverlay<MapOverlayItem>(spotMarkDrawable(1,1),mapView);
		itemizedOverlay_large = new MapItemizedOverlay<MapOverlayItem>(spotMarkDrawable(2,1),mapView);
		
		requestMapData(); 

	} 
	
	protected void requestMapData() {   
		Map<String, Object> jsonParams = new HashMap<String, Object>(); 
		if(WTSettings.instance().isDestVersion()){
			// The server reply arrives later through postRequest, which stores resDataMap before
			// calling onResponsSuccess unless the reply carries a message.
			jsonParams.put("destId", new Integer(WTSettings.instance().defaultDestId()));
			this.postRequest("mobile/Destmobile/getDestNavigationListById", jsonParams);
		} else {
			ArrayList<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
			jsonParams.put("record", records);
			Map<String, Object> record = new HashMap<String, Object>();
			records.add(record);
			record.put("zoneName", WTSettings.instance().defaultSenceName()); 
			// Locale.US keeps a dot as the decimal separator, so split(",") later gives exactly
			// two parts; "%f" writes 30.5 as "30.500000".
			record.put("mapPoint", 
					String.format(Locale.US, "%f,%f", WTSettings.instance().defaultSenceCenterLat(),
							WTSettings.instance().defaultSenceCenterLon()));
			// getRecords() reads resDataMap, so the local data has to be stored there
			resDataMap = jsonParams;
			onResponsSuccess(jsonParams);
		}
	}
	@Override
	protected void onResponsSuccess(Map<String, Object> resdata) {
		// Float parsing then scaling, for example "30.5,120.25" gives GeoPoint(30500000,
		// 120250000). spotId is always 1, and spotName comes from zoneName.
		ArrayList<Map<String, Object>> records = getRecords();
		int index = 0;
		for (Map<String, Object> record : records) {
			String mapPointStr = (String) record.get("mapPoint");
			String[] latlon = mapPointStr.split(",");
			GeoPoint point = new GeoPoint((int) (Float.parseFloat(latlon[0]) * 1e6),
					(int) (Float.parseFloat(latlon[1]) * 1e6));
			Map<String, Object> mapData = new HashMap<String, Object>(); 
			mapData.put("mapPoint", mapPointStr);
			mapData.put("spotName", record.get("zoneName"));
			mapData.put("spotId", new Integer(1)); 
			MapOverlayItem overlayitem = new MapOverlayItem(point, mapData, index++);    
			itemizedOverlay_large.addOverlay(overlayitem); 
		}
		
		
		// The overlay goes onto the map only if it has pins.
		if (itemizedOverlay_large.size() > 0) {
			mapOverlays.add(itemizedOverlay_large);
		}

		// The person pin is left out of the box unless bCenterWithPersonLocation is set.
		centerOverlays();

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode)
		{ 
		case KeyEvent.KEYCODE_BACK:
			// let the parent activity handle back when hosted inside one
			if(this.getParent() != null)
				return this.getParent().onKeyDown(keyCode, event);
			else
				return super.onKeyDown(keyCode, event);
				
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onRightNaviButtonEvent() { 
		// balloonIndex stays -1 until setSelectedBalloonIndex is called, so a toast asks the user
		// to pick a pin first.
		if (balloonIndex < 0) {
			Toast.makeText(this, "请先选择目标景区，然后看线路！", Toast.LENGTH_SHORT).show();
		} else {
			onSpotInfo(balloonIndex);
		}
	}
	/*
	 * 跳转到路线规划界面
	 * (non-Javadoc)
	 * @see com.welsafen.googlemap.GoogleMapBaseActivity#onSpotInfo(int)
	 */
	@Override
	public void onSpotInfo( int index){
		// The start point comes from WTLocationUtil's last location, not from this activity's
		// listener. Nothing happens when that location is null or mapPoint does not split into two
		// parts. The URL gives the record as daddr and the current position as saddr, and
		// ACTION_VIEW lets the system pick the app that opens it.
		Map<String,Object> record = getRecords().get(index);  
		String mapPointStr = (String) record.get("mapPoint");
		String[] latlon = mapPointStr.split(",");
		Location lastLocation = WTLocationUtil.instance().getLocation();
		if(lastLocation!=null){
			if(latlon!=null && latlon.length==2){
				String urlStr = String.format(Locale.US, "http://maps.google.com/maps?daddr=%f,%f&saddr=%f,%f",  
						Float.parseFloat(latlon[0]),Float.parseFloat(latlon[1]),
						lastLocation.getLatitude(),lastLocation.getLongitude()); 
				Intent intent = new Intent(
				        Intent.ACTION_VIEW,Uri.parse(urlStr));
				startActivity(intent);
			}
		}
		
	}
	
}
