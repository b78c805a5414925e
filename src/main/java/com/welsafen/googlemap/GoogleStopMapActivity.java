/*
 * Shows road-trip facilities of the default zone on a single overlay and gives directions to a
 * chosen one. onCreate sets up or hides the title bar, builds the overlay and posts the request,
 * and onResponsSuccess rebuilds the map from the records. The right button or a balloon's info
 * action reads the chosen record's coordinates and the device's current location. It then opens a
 * Google Maps directions URL from one to the other.
 */
package com.welsafen.googlemap;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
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

import org.json.JSONArray;

public final class GoogleStopMapActivity extends GoogleMapBaseActivity {

    List<Overlay> mapOverlays;
    MapItemizedOverlay<MapOverlayItem> itemizedOverlay_middle;

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    	// hideTitleBar hides the whole title view, so the title and right-button setup are
    	// skipped.
    	if(getIntent().getBooleanExtra("hideTitleBar", false)){
    		this.findViewById(R.id.title).setVisibility(View.GONE);
    	}else{
            if(null != getIntent().getStringExtra("title")){
                setTitle(getIntent().getStringExtra("title"));
            }else{
                setTitle("自驾助手");
            }
            this.showRightNaviButton("线路", false);
            
    	}        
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
        
        // The type ids are fixed. destId is added only when settings report the destination
        // version, while zoneId is always sent.
        JSONArray types = new JSONArray();
        types.put(1);
        types.put(3);
        types.put(6);
        types.put(7);
        types.put(10);
        types.put(12);
        params.put("establishmentTypeIds", types);
        if(WTSettings.instance().isDestVersion()){
        	params.put("destId", new Integer(WTSettings.instance().defaultDestId()));
        }
        params.put("zoneId", new Integer(WTSettings.instance().defaultSenceId()));
        this.postRequest("mobile/Destmobile/getDestEstablishmentListById", params);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void onResponsSuccess(Map<String, Object> resData) {
        this.resDataMap = resData;
        ArrayList<Map<String, Object>> records = this.getRecords();
        int idx = 0;
        // Clearing first lets a repeated response replace the pins rather than add to them.
        this.initMapOverlay();
        for (Map<String, Object> item : records) {
            String mapPoint = (String) item.get("mapPoint");
            String[] location = mapPoint.split(",");
            // Degrees are converted to microdegrees, so "30.25,120.5" becomes (30250000,
            // 120500000).
            GeoPoint point = new GeoPoint((int) (Float.parseFloat(location[0]) * 1e6), (int) (Float.parseFloat(location[1]) * 1e6));
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("mapPoint", mapPoint);
            data.put("spotName", item.get("estaName"));
            // The record's description becomes the balloon subtitle.
            data.put("subtitle", item.get("description"));
            data.put("establishmentTypeId", item.get("establishmentTypeId"));
            data.put("spotLevel", new Integer(1));
            
            int spotTypeId = Integer.parseInt(item.get("establishmentTypeId").toString());

            MapOverlayItem overlayitem = new MapOverlayItem(point, data, idx++);
            overlayitem.setMarker(this.facilityMarkDrawable(1, spotTypeId));
            this.itemizedOverlay_middle.addOverlay(overlayitem);
            
        }
        
        this.mapOverlays.add(itemizedOverlay_middle);
        this.centerOverlays();
    }

    @Override
    public void onRightNaviButtonEvent() {
    	// balloonIndex comes from the base class; a negative value means no balloon is selected,
    	// so the user is asked to pick a place first.
    	if(balloonIndex < 0){
	        Toast.makeText(this, "请先选择目标景区，然后看线路！", Toast.LENGTH_SHORT).show();
		}else {
			onSpotInfo(balloonIndex);
		}
	}

    @SuppressWarnings("unchecked")
    @Override
    public void onSpotInfo(int index) {
        // index is the item position assigned in onResponsSuccess, which is the record's position
        // in getRecords().
        Map<String, Object> item = this.getRecords().get(index);
        // 停车场和服务设施，支持自动寻路
        String location[] = ((String) item.get("mapPoint")).split(",");
        Location cur = WTLocationUtil.instance().getLocation();
        // Without a current location fix, the method returns without feedback.
        if (null == cur) {
            return;
        }
        // Only a mapPoint with exactly two comma-separated parts is used.
        if (null != location && location.length == 2) {
            // Locale.US keeps '.' as the decimal point, and %f prints six decimals. A fix at
            // 30.0,120.0 and a mapPoint of "30.25,120.5" give
            // saddr=30.000000,120.000000&daddr=30.250000,120.500000.
            String uriStr = String.format(Locale.US, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f", cur.getLatitude(), cur.getLongitude(), Float.parseFloat(location[0]), Float.parseFloat(location[1]));
            // ACTION_VIEW on the URL lets the system choose a browser or maps app to show it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
            startActivity(intent);
        }
    }
    
}
