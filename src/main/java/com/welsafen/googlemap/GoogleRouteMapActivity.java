/*
 * Shows the spots of one recommended route as numbered pins on a map. onCreate builds three marker
 * overlays and posts a request for the route id taken from the intent. onResponsSuccess then
 * clears the map, turns each record's pointInfo into an item in the overlay for its level, and
 * centers the view. Item indexes follow record order, and onSpotInfo relies on this to map a
 * tapped balloon back to its record and open either a spot page or a zone list.
 */
package com.welsafen.googlemap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;
import com.welsafen.R;
import com.welsafen.activitys.SpotInfoActivity;
import com.welsafen.activitys.SpotsListActivity;
import com.welsafen.googlemap.mapitem.MapItemizedOverlay;
import com.welsafen.googlemap.mapitem.MapMarkDrawable;
import com.welsafen.googlemap.mapitem.MapOverlayItem;
import com.welsafen.uikit.WTClassReflex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleRouteMapActivity extends GoogleMapBaseActivity {

    List<Overlay> mapOverlays;
    MapItemizedOverlay<MapOverlayItem> itemizedOverlay_small;
    MapItemizedOverlay<MapOverlayItem> itemizedOverlay_middle;
    MapItemizedOverlay<MapOverlayItem> itemizedOverlay_large;

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onOtherNaviButtonEvent(View view) {
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setTitle(getIntent().getStringExtra("title"));
		// These default markers use index 0. Every item later gets its own numbered marker, so
		// these only stand in until then.
		this.itemizedOverlay_small = new MapItemizedOverlay<MapOverlayItem>(this.spotMarkDrawable(0, 0), this.mapView);
		this.itemizedOverlay_middle = new MapItemizedOverlay<MapOverlayItem>(this.spotMarkDrawable(1, 0), this.mapView);
		this.itemizedOverlay_large = new MapItemizedOverlay<MapOverlayItem>(this.spotMarkDrawable(2, 0), this.mapView);
		// The request is posted only after the three overlays exist, because onResponsSuccess
		// fills them.
		this.requestActivityData();
	}

	private void initMapOverlay() {
		// Clearing the map's overlay list and each overlay's items lets a repeated response redraw
		// from scratch instead of stacking duplicate pins.
		this.mapOverlays = mapView.getOverlays();
		this.mapOverlays.clear();
		this.itemizedOverlay_small.removeAll();
		this.itemizedOverlay_middle.removeAll();
		this.itemizedOverlay_large.removeAll();
	}

	public void requestActivityData() {
		Map<String, Object> params = new HashMap<String, Object>();
		// A missing lineId extra sends 0 to the server.
		int lineId = getIntent().getIntExtra("lineId", 0);
		params.put("lineId", new Integer(lineId));
		this.postRequest("mobile/destmobile/getDestCommendLineOfSpotList", params);
	}
	
	public Map<String, Object> getRecordsMap() {
		// Returns null until a response has arrived; after that it returns the response's "record"
		// entry, which the cast assumes to be a map.
		return this.resDataMap == null ? null : (Map<String, Object>) this.resDataMap.get("record");
	}


	@SuppressWarnings("unchecked")
	@Override
	public void onResponsSuccess(Map<String, Object> resData) {
		this.resDataMap = resData;
		ArrayList<Map<String, Object>> records = this.getRecords();
		int idx = 0;
		// The reset must come before the loop, because the loop appends to the overlays it
		// empties.
		this.initMapOverlay();
		for (Map<String, Object> item : records) {
			Map<String, Object> spotItem = (Map<String, Object>) item.get("pointInfo");
			// mapPoint holds "latitude,longitude" in degrees, and GeoPoint takes microdegrees, so
			// "30.25,120.5" becomes (30250000, 120500000), with the int cast truncating any
			// fraction.
			String[] location = ((String) spotItem.get("mapPoint")).split(",");
			GeoPoint point = new GeoPoint((int) (Float.parseFloat(location[0]) * 1e6), (int) (Float.parseFloat(location[1]) * 1e6));
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("spotName", spotItem.get("pointName"));
			data.put("spotId", spotItem.get("id"));
			data.put("spotMobileSound", spotItem.get("soundFileUrl"));
			// idx++ passes the 0-based position and leaves idx one higher, so the marker set below
			// shows 1 for the first record.
			MapOverlayItem overlayitem = new MapOverlayItem(point, data, idx++);
			// 景点的标记显示
			int spotLevel = 1;
			// The level defaults to 1 when absent; 2 goes to the large overlay, 1 to middle, and
			// any other value, such as 0 or 3, to small.
			if (spotItem.containsKey("level")) {
				spotLevel = Integer.parseInt(spotItem.get("level").toString());
			}
			if (2 == spotLevel) {
				this.itemizedOverlay_large.addOverlay(overlayitem);
			} else if (1 == spotLevel) {
				this.itemizedOverlay_middle.addOverlay(overlayitem);
			} else {
				this.itemizedOverlay_small.addOverlay(overlayitem);
			}

			// the marker shows the 1-based position in the route
			overlayitem.setMarker(this.spotMarkDrawable(spotLevel, idx));
		}
		// Only non-empty overlays are added; MapView draws overlays in list order, so large pins
		// end up above middle and small ones.
		if (itemizedOverlay_small.size() > 0) {
			this.mapOverlays.add(itemizedOverlay_small);
		}
		if (itemizedOverlay_middle.size() > 0) {
			this.mapOverlays.add(itemizedOverlay_middle);
		}
		if (itemizedOverlay_large.size() > 0) {
			this.mapOverlays.add(itemizedOverlay_large);
		}
		this.centerOverlays();
	}

	@Override
	protected Drawable spotMarkDrawable(int spotLevelId, int index) {
		// Each call decodes the same vacant-pin bitmap anew and hands it to MapMarkDrawable
		// together with the level and number.
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.map_pin_vacant);
		return new MapMarkDrawable(bmp, spotLevelId, index);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSpotInfo(int balloonIndex) {
		// balloonIndex is the item index assigned in onResponsSuccess, which equals the record's
		// position in getRecords().
		Map<String, Object> item =  this.getRecords().get(balloonIndex);
		Map<String, Object> spotItem = (Map<String, Object>) item.get("pointInfo");
		int pointId = Integer.parseInt(spotItem.get("id").toString());
		// A pointInfo id equal to the record's spotId opens the spot page. Otherwise an id equal
		// to zoneId opens that zone's list, limited to type 1 with prices hidden. If neither
		// matches, nothing happens.
		if (pointId == Integer.parseInt(item.get("spotId").toString())) {
			Intent intent = new Intent();
			intent.setClass(this, WTClassReflex.Class("SpotInfoActivity", SpotInfoActivity.class));
			intent.putExtra("spotId", item.get("spotId").toString());
			startActivity(intent);
		} else if (pointId == Integer.parseInt(item.get("zoneId").toString())) {
			Intent intent = new Intent();
			intent.setClass(this, WTClassReflex.Class("SpotsListActivity", SpotsListActivity.class));
			Bundle param = new Bundle();
			param.putString("activity_title", spotItem.get("pointName").toString());
			param.putInt("zoneId", pointId);
			param.putIntArray("types", new int[] { 1 });
			param.putBoolean("isHiddenPrice", true);
			intent.putExtras(param);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When this activity runs inside a parent activity, Back is handed to the parent to
			// handle.
			if (this.getParent() != null) {
				return this.getParent().onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
