/*
 * Shows the scenic spots of a destination or zone on a Baidu map, sized by spot level, and can
 * switch to the list view of the same query. onCreate reads the title and list-button options from
 * the intent extras, creates the three level overlays and requests data. onResponsSuccess sorts
 * each record into an overlay by spotLevel and recenters the map. The intent extras are the shared
 * input: requestMapData builds the request from them, and onRightNaviButtonEvent passes them
 * unchanged to the list screen.
 */
package com.welsafen.baidumap;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.Overlay;
import com.welsafen.activitys.SpotsListActivity;
import com.welsafen.baidumap.mapitem.BaiduGeoPoint;
import com.welsafen.baidumap.mapitem.MapItemizedOverlay;
import com.welsafen.baidumap.mapitem.MapOverlayItem;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class BaiduSpotsMapActivity extends BaiduMapBaseActivity {
	
	List<Overlay> mapOverlays;
	MapItemizedOverlay<MapOverlayItem> largeOverlay;
	MapItemizedOverlay<MapOverlayItem> middleOverlay;
	MapItemizedOverlay<MapOverlayItem> smallOverlay;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bl = getIntent().getExtras();
        if(bl != null && bl.getString("activity_title") != null){
        	setTitle(bl.getString("activity_title"));
        }else{
            setTitle("景点地图");
        }
        
        // The list button gets false only when extras exist and canChangeToList is not true; with
        // no extras at all it gets true.
        if(bl != null && bl.getBoolean("canChangeToList", false) == false){
        	showRightNaviButton("列表", false);        	
        }else{
        	showRightNaviButton("列表", true);
        }
        
        // The overlay list is taken once here, and onResponsSuccess appends to it without clearing
        // it.
        mapOverlays = mapView.getOverlays();
        largeOverlay = new MapItemizedOverlay<MapOverlayItem>(spotMarkDrawable(2,1), mapView);
        middleOverlay = new MapItemizedOverlay<MapOverlayItem>(spotMarkDrawable(1,1), mapView);
        smallOverlay = new MapItemizedOverlay<MapOverlayItem>(spotMarkDrawable(0,1), mapView);
        
        requestMapData();
    }
	
	
	protected void requestMapData(){
        Bundle bl = getIntent().getExtras();
        // With no extras, no request is sent and the map stays empty.
        if(bl != null){
            Map<String,Object> params = new HashMap<String,Object>();  
            // destId and zoneId are sent only when positive. zoneId falls back to the default
            // scene id, so a zoneId extra of 0 or -1 requests the default zone.
            int destId = bl.getInt("destId", -1);
            if(destId > 0){    
                params.put("destId", new Integer(destId));
            }
            
            int zoneId = bl.getInt("zoneId", -1);
            if(zoneId > 0){    
                params.put("zoneId", new Integer(zoneId));
            }
			else
			{
				params.put("zoneId", new Integer(WTSettings.instance().defaultSenceId()));
			}
            
            // types is required: without it a toast reports the missing type parameter and nothing
            // is posted. An "interface" extra replaces the default endpoint but keeps the same
            // parameters.
            int[] types = bl.getIntArray("types");
            if(types != null){
                JSONArray jsonArray = new JSONArray();
                for (int i : types ) {
                    jsonArray.put(i);
                }    
                params.put("types", jsonArray);
                
                // 支持借用此有框架,请求其他接口返回相关数据
                
                if(bl.getString("interface") != null){
                	postRequest(bl.getString("interface").toString(),params);               	                	
                }else{
                    postRequest("mobile/ZoneMobile/getZoneOfSpotListMap",params);               	
                }
                
                
            }else{
                Toast.makeText(this, "无景点类型参数", Toast.LENGTH_SHORT).show();
            }
        }
	}

	@Override
	protected boolean isRouteDisplayed(){
		return false;
	}

	@Override
	protected void onResponsSuccess(Map<String, Object> resData) {
		
        ArrayList<Map<String, Object>> records = getRecords();
 
        int index = 0;
		for (Map<String, Object> pointMap : records) {
			String mapPoint = (String)pointMap.get("mapPoint");
			String[] latlon = mapPoint.split(",");
			GeoPoint point = new BaiduGeoPoint((int)(Float.parseFloat(latlon[0])*1E6),(int)(Float.parseFloat(latlon[1])*1E6));
			MapOverlayItem overlayItem = new MapOverlayItem(point,pointMap, index++);
			// Level 2 goes to the large overlay, 1 to the middle one and anything else to the
			// small one. Each marker is then picked from the item's own level and spotTypeId, e.g.
			// level 2 type 3 gives spotMarkDrawable(2, 3).
			int spotLevel = Integer.parseInt(pointMap.get("spotLevel").toString());
			int spotType = Integer.parseInt(pointMap.get("spotTypeId").toString());
			if(2 == spotLevel){
				largeOverlay.addOverlay(overlayItem);				
			}else if(1 == spotLevel){
				middleOverlay.addOverlay(overlayItem);
			}else{
				smallOverlay.addOverlay(overlayItem);
			}
			
			overlayItem.setMarker(spotMarkDrawable(spotLevel,spotType));
        }
		if(largeOverlay.size()>0)
		    mapOverlays.add(largeOverlay);
		if(middleOverlay.size()>0)
			mapOverlays.add(middleOverlay);
		if(smallOverlay.size()>0)
			mapOverlays.add(smallOverlay);
		
		centerOverlays();
	}
	
    @Override
    public void onRightNaviButtonEvent(){
    	Intent intent = new Intent(this, WTClassReflex.Class("SpotsListActivity",SpotsListActivity.class));
		// The list screen gets this intent's extras, so it repeats the same query. Finishing here
		// means Back from the list doesn't return to this map.
		intent.putExtras(getIntent());
		startActivity(intent);
		this.finish();

    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_BACK && getParent()!=null ) {
		      return getParent().onKeyDown(keyCode, event);   		
		}            
		return super.onKeyDown(keyCode, event);
    }


}
