/*
 * Plots the service facilities of the default scenic zone on a single map overlay. onCreate sets a
 * title, falling back to a fixed one when the intent has none, then creates the overlay and posts
 * the request. onResponsSuccess clears the map, adds one item per record with a marker chosen by
 * establishment type, and centers the view. Parking lots are marked by whether they are crowded.
 */
package com.welsafen.googlemap;

import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;
import com.welsafen.googlemap.mapitem.MapItemizedOverlay;
import com.welsafen.googlemap.mapitem.MapOverlayItem;
import com.welsafen.uikit.WTSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GoogleServiceFacilityMapActivity extends GoogleMapBaseActivity {

    List<Overlay> mapOverlays;
    MapItemizedOverlay<MapOverlayItem> itemizedOverlay_middle;

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if(null != getIntent().getStringExtra("title")){
            setTitle(getIntent().getStringExtra("title"));
        }else{
            setTitle("服务设施");
        }
        this.showRightNaviButton("", false);
        // This default marker is replaced for every item in onResponsSuccess.
        this.itemizedOverlay_middle = new MapItemizedOverlay<MapOverlayItem>(this.facilityMarkDrawable(1, 1), this.mapView);
        this.requestActivityData();
    }

    private void initMapOverlay() {
        this.mapOverlays = mapView.getOverlays();
        this.mapOverlays.clear();
        this.itemizedOverlay_middle.removeAll();
    }

    public void requestActivityData() {
        Map<String, Object> params = new HashMap<String, Object>();
        // A fixed list of establishment type ids is sent as a JSON array, and the zone comes from
        // app settings rather than the intent.
        JSONArray types = new JSONArray();
        types.put(1);
        types.put(2);
        types.put(3);
        types.put(4);
        types.put(5);
        types.put(6);
        types.put(8);
        types.put(9);
        types.put(13);
        params.put("establishmentTypeIds", types);
        params.put("zoneId", new Integer(WTSettings.instance().defaultSenceId()));
        this.postRequest("mobile/ZoneMobile/getZoneEstablishment", params);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResponsSuccess(Map<String, Object> resData) {
        this.resDataMap = resData;
        ArrayList<Map<String, Object>> records = this.getRecords();
        int idx = 0;
        // Clearing before the loop keeps a second response from doubling the pins.
        this.initMapOverlay();
        for (Map<String, Object> item : records) {
            String mapPoint = (String) item.get("mapPoint");
            String[] location = mapPoint.split(",");
            // Degrees from "latitude,longitude" are multiplied by 1e6 into GeoPoint microdegrees,
            // so "30.25,120.5" becomes (30250000, 120500000).
            GeoPoint point = new GeoPoint((int) (Float.parseFloat(location[0]) * 1e6), (int) (Float.parseFloat(location[1]) * 1e6));
            Map<String, Object> data = new HashMap<String, Object>();
            // The item carries its own copy of the fields the balloon needs, and spotLevel is
            // fixed at 1 for every facility.
            data.put("mapPoint", mapPoint);
            data.put("spotName", item.get("estaName"));
            data.put("establishmentTypeId", item.get("establishmentTypeId"));
            data.put("spotLevel", new Integer(1));
            // isCrowd is read as an integer: any value above 0, such as "1", counts as crowded,
            // and "0" does not.
            Boolean isCrowd = Integer.parseInt(item.get("isCrowd").toString())>0;
            // 根据当前可用车位显示颜色
            int spotTypeId = Integer.parseInt(item.get("establishmentTypeId").toString());
            if(1 == spotTypeId){    //停车场
                if(isCrowd){
                    // A crowded lot is passed to facilityMarkDrawable as type -1 instead of 1, and
                    // every lot gets a subtitle for its state.
                    spotTypeId = -1;
                    data.put("subtitle", "已满");
                }else{
                    data.put("subtitle", "有车位");
                }
            }
            MapOverlayItem overlayitem = new MapOverlayItem(point, data, idx++);
            overlayitem.setMarker(this.facilityMarkDrawable(1, spotTypeId));
            this.itemizedOverlay_middle.addOverlay(overlayitem);
        }
        // Unlike the level-split maps, this overlay is added even when there are no records.
        this.mapOverlays.add(itemizedOverlay_middle);
        this.centerOverlays();
    }

}
