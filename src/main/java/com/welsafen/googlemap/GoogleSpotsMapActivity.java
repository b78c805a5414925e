/*
 * Shows the spots of a zone or destination on a map, split by spot level into three overlays. The
 * caller's extras drive everything: the title, the list button's flag, which ids and spot types to
 * query and, optionally, which endpoint to call. onResponsSuccess adds one item per record with a
 * marker built from its level and type, then centers the map. The list button replaces this screen
 * with SpotsListActivity using the same extras.
 */
package com.welsafen.googlemap;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;
import com.welsafen.activitys.SpotsListActivity;
import com.welsafen.googlemap.mapitem.MapItemizedOverlay;
import com.welsafen.googlemap.mapitem.MapOverlayItem;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GoogleSpotsMapActivity extends GoogleMapBaseActivity {

    List<Overlay> mapOverlays;
    MapItemizedOverlay<MapOverlayItem> itemizedOverlay_small;
    MapItemizedOverlay<MapOverlayItem> itemizedOverlay_middle;
    MapItemizedOverlay<MapOverlayItem> itemizedOverlay_large;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle param = this.getIntent().getExtras();
        // With no extras, or no activity_title, a fixed default title is used.
        if(null!=param && null != param.getString("activity_title")){
            this.setTitle(param.getString("activity_title"));
        }else{
            this.setTitle("景点地图");
        }
        // The list button's flag is true when there are no extras at all or when canChangeToList
        // is set, and false otherwise.
        if(null==param || param.getBoolean("canChangeToList",false)){
            this.showRightNaviButton("列表", true);
        }else{
            this.showRightNaviButton("列表", false);
        }
        // The overlay list is fetched here, before the request, because onResponsSuccess appends
        // to it without fetching it again.
        this.mapOverlays = mapView.getOverlays();
        // Default markers use type 1; each item's setMarker call replaces them.
        this.itemizedOverlay_small = new MapItemizedOverlay<MapOverlayItem>(this.spotMarkDrawable(0, 1), this.mapView);
        this.itemizedOverlay_middle = new MapItemizedOverlay<MapOverlayItem>(this.spotMarkDrawable(1, 1), this.mapView);
        this.itemizedOverlay_large = new MapItemizedOverlay<MapOverlayItem>(this.spotMarkDrawable(2, 1), this.mapView);
        this.requestMapData();
    }

    protected void requestMapData() {
        Bundle param = this.getIntent().getExtras();
        // Without extras no request is sent and the map stays empty.
        if (null != param) {
            Map<String, Object> params = new HashMap<String, Object>();
            int destId = param.getInt("destId", -1);
            // destId is sent only when positive. zoneId falls back to the app's default scene id
            // when it is missing or not positive, so zoneId is always sent.
            if (destId > 0) {
                params.put("destId", new Integer(destId));
            }
            int zoneId = param.getInt("zoneId", -1);
            if (zoneId > 0) {
                params.put("zoneId", new Integer(zoneId));
            } else {
                params.put("zoneId", new Integer(WTSettings.instance().defaultSenceId()));
            }
            // The types array is required: without it a toast is shown and nothing is requested.
            // With types {1, 3}, the request carries the JSON array [1,3].
            int[] types = param.getIntArray("types");
            if (types != null) {
                JSONArray typesArray = new JSONArray();
                for (int id : types) {
                    typesArray.put(id);
                }
                params.put("types", typesArray);
                // An "interface" extra names a different endpoint path, which receives the same
                // parameters.
                if(null != param.getString("interface")){
                    this.postRequest(param.getString("interface").toString(), params);
                }else{
                    this.postRequest("mobile/ZoneMobile/getZoneOfSpotListMap", params);
                }
            } else {
                Toast.makeText(this, "无景点类型参数", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onResponsSuccess(Map<String, Object> resData) {
        ArrayList<Map<String, Object>> records = this.getRecords();
        int idx = 0;
        for (Map<String, Object> item : records) {
            String[] location = ((String) item.get("mapPoint")).split(",");
            GeoPoint point = new GeoPoint((int) (Float.parseFloat(location[0]) * 1e6), (int) (Float.parseFloat(location[1]) * 1e6));

            // The raw record itself becomes the item's data, so balloons see every field the
            // server sent.
            MapOverlayItem overlayitem = new MapOverlayItem(point, item, idx++);
            // 景点的标记显示
            int spotLevelId = Integer.parseInt(item.get("spotLevel").toString());
            int spotTypeId = Integer.parseInt(item.get("spotTypeId").toString());
            if (2 == spotLevelId) {
                this.itemizedOverlay_large.addOverlay(overlayitem);
            } else if (1 == spotLevelId) {
                this.itemizedOverlay_middle.addOverlay(overlayitem);
            } else {
                this.itemizedOverlay_small.addOverlay(overlayitem);
            }

            overlayitem.setMarker(this.spotMarkDrawable(spotLevelId, spotTypeId));
        }
        // Empty overlays are left out, and list order puts large pins on top.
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
    public void onRightNaviButtonEvent() {
		Intent intent = new Intent(this, WTClassReflex.Class("SpotsListActivity", SpotsListActivity.class));
        // The same extras are forwarded so the list runs the same query; finish() removes this map
        // so Back does not return to it.
        intent.putExtras(this.getIntent());
        startActivity(intent);
		finish();
    }
    
   @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When this activity is embedded in another, Back goes to the parent activity.
			if (this.getParent() != null) {
				return this.getParent().onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
