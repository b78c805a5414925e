/*
 * Shows the stops of one recommended route, chosen by the lineId intent extra, as numbered pins on
 * a Baidu map, and opens a detail screen for a tapped stop. onCreate titles the screen from the
 * intent, builds overlays for level 2, level 1 and other stops, and posts the request.
 * onResponsSuccess resets the overlays, adds one item per record's pointInfo and recenters.
 * onSpotInfo reads the same records by balloon index, so it relies on the list from the last
 * response.
 */
package com.welsafen.baidumap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.Overlay;
import com.welsafen.R;
import com.welsafen.activitys.SpotInfoActivity;
import com.welsafen.activitys.SpotsListActivity;
import com.welsafen.baidumap.mapitem.BaiduGeoPoint;
import com.welsafen.baidumap.mapitem.MapItemizedOverlay;
import com.welsafen.baidumap.mapitem.MapMarkDrawable;
import com.welsafen.baidumap.mapitem.MapOverlayItem;
import com.welsafen.uikit.WTClassReflex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaiduRouteMapActivity extends BaiduMapBaseActivity {

	List<Overlay> mapOverlays;
	MapItemizedOverlay<MapOverlayItem> itemizedOverlay_small;
	MapItemizedOverlay<MapOverlayItem> itemizedOverlay_middle;
	MapItemizedOverlay<MapOverlayItem> itemizedOverlay_large;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));

		itemizedOverlay_small = new MapItemizedOverlay<MapOverlayItem>(
				spotMarkDrawable(0, 0), mapView);
		itemizedOverlay_middle = new MapItemizedOverlay<MapOverlayItem>(
				spotMarkDrawable(1, 0), mapView);
		itemizedOverlay_large = new MapItemizedOverlay<MapOverlayItem>(
				spotMarkDrawable(2, 0), mapView);
		requestActivityData();
	}

	private void initMapOverlay() {
		mapOverlays = mapView.getOverlays();
		mapOverlays.clear();
		itemizedOverlay_small.removeAll();
		itemizedOverlay_middle.removeAll();
		itemizedOverlay_large.removeAll();
	}

	public void requestActivityData() {
		Map<String, Object> params = new HashMap<String, Object>();
		// A missing lineId extra is sent as 0.
		int lineId = getIntent().getIntExtra("lineId",0);
		params.put("lineId", new Integer(lineId));
		postRequest("mobile/destmobile/getDestCommendLineOfSpotList", params);
	}

	/**
	 * Returns the "record" entry of resDataMap as a map, or null before any response has been
	 * stored.
	 */
	public Map<String, Object> getRecordsMap() {
		return resDataMap == null ? null : (Map<String, Object>) resDataMap
				.get("record");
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
			// Each record nests its stop data under "pointInfo"; a record without it throws
			// NullPointerException on the next line.
			Map<String, Object> pointInfo = (Map<String, Object>) pointMap.get("pointInfo");
			String mapPoint = (String) pointInfo.get("mapPoint");
			String[] latlon = mapPoint.split(",");
			GeoPoint point = new BaiduGeoPoint(
					(int) (Float.parseFloat(latlon[0]) * 1E6), (int) (Float
							.parseFloat(latlon[1]) * 1E6));
			
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("spotName", pointInfo.get("pointName"));
			item.put("spotId", pointInfo.get("id"));
			item.put("spotMobileSound", pointInfo.get("soundFileUrl"));
			MapOverlayItem overlayItem = new MapOverlayItem(point, item,
					index++);
			int spotLevel = 1;
			// A stop without a level counts as level 1. Level 2 goes to the large overlay, 1 to
			// the middle one, and any other value, such as 0, to the small one.
			if(pointInfo.containsKey("level")){
				spotLevel = Integer.parseInt(pointInfo.get("level").toString());
			}
			if (2 == spotLevel) {						
				itemizedOverlay_large.addOverlay(overlayItem);
			} else if (1 == spotLevel) {
				itemizedOverlay_middle.addOverlay(overlayItem);
			} else {
				itemizedOverlay_small.addOverlay(overlayItem);
			}
			// index has already been incremented, so the marker's index argument is the 1-based
			// stop number: the first stop gets 1, the third gets 3.
			overlayItem.setMarker(spotMarkDrawable(spotLevel, index));
		}
		if (itemizedOverlay_small.size() > 0)
			mapOverlays.add(itemizedOverlay_small);
		if (itemizedOverlay_middle.size() > 0)
			mapOverlays.add(itemizedOverlay_middle);
		if (itemizedOverlay_large.size() > 0)
			mapOverlays.add(itemizedOverlay_large);

		centerOverlays();

	}

	/**
	 * Every pin here uses the map_pin_vacant bitmap; only level and index are passed on to
	 * MapMarkDrawable.
	 */
	@Override
	protected Drawable spotMarkDrawable(int level,int index) {
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.map_pin_vacant);
		return new MapMarkDrawable(bmp, level, index);
	}

	@Override
	public void onSpotInfo(int balloonIndex) {
		// balloonIndex indexes the records list in the same order the items were numbered in
		// onResponsSuccess, so balloon 0 is the first record.
		Map<String, Object> item = getRecords().get(
				balloonIndex);
		
    	Map<String, Object> dataItem = (Map<String, Object>)item.get("pointInfo");

		// The stop's pointInfo id is compared first with the record's top-level spotId and then
		// with its zoneId. A match on spotId opens SpotInfoActivity with that id. A match on
		// zoneId opens SpotsListActivity for that zone with types {1} and prices hidden. Any other
		// id does nothing, and a record lacking spotId throws NullPointerException here.
		int spotId = Integer.parseInt(dataItem.get("id").toString());
		if(spotId == Integer.parseInt(item.get("spotId").toString())){//go spotInfo
			Intent intent = new Intent();
			intent.setClass(this, WTClassReflex.Class("SpotInfoActivity", SpotInfoActivity.class));
			intent.putExtra("spotId", item.get("spotId").toString());
			
			startActivity(intent);
		}else if(spotId == Integer.parseInt(item.get("zoneId").toString())){//go spotslist
			Intent intent = new Intent();
			intent.setClass(this, WTClassReflex.Class("SpotsListActivity", SpotsListActivity.class));

			Bundle bundle = new Bundle();
			bundle.putString("activity_title", dataItem.get("pointName").toString());
			bundle.putInt("zoneId",spotId);
			bundle.putIntArray("types", new int[] { 1 });
			bundle.putBoolean("isHiddenPrice",true);
			intent.putExtras(bundle);
			
			startActivity(intent);
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// When this activity runs inside a parent activity, getParent() is non-null and Back is
		// handed to the parent so it can decide what to close; otherwise normal handling applies.
		if(keyCode == KeyEvent.KEYCODE_BACK && getParent()!=null ) {
		      return getParent().onKeyDown(keyCode, event);   		
		}            
		return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onOtherNaviButtonEvent(View v) {
	}
}
