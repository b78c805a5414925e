/*
 * Shows a single scenic spot passed in through the Intent as a marker on a Baidu map, and at once
 * asks for a driving route to it from the device's current location. onCreate builds the one-item
 * overlay from the mapPoint, spotName, spotType and spotLevel extras, initialises MKSearch with a
 * listener that draws driving results, and only then calls onUser2SpotRoute, so the listener is in
 * place before the search starts.
 */
package com.welsafen.baidumap;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.RouteOverlay;
import com.welsafen.activitys.WelsaFenApplication;
import com.welsafen.baidumap.mapitem.BaiduGeoPoint;
import com.welsafen.baidumap.mapitem.MapItemizedOverlay;
import com.welsafen.baidumap.mapitem.MapOverlayItem;
import com.welsafen.uikit.WTLocationUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *    景点视图
 */
public final class BaiduUser2SpotMapActivity extends BaiduMapBaseActivity {
    //----------------------------------------
    MKSearch mSearch 			   = null;
    /**
     * Last route drawn, replaced each time a new driving result arrives.
     */
    RouteOverlay routeOverlay 	   = null;
    
    MapItemizedOverlay<MapOverlayItem> itemizedOverlay;
	List<Overlay> mapOverlays;
    //----------------------------------------

	protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.setTitle("景点地址");
        
        Intent intent=this.getIntent();
        
        mapOverlays    = mapView.getOverlays();
        
        // Both extras default to 1 when absent, and together they choose the spot's marker
        // drawable.
        int spotType=intent.getIntExtra("spotType", 1);
        int spotLevel=intent.getIntExtra("spotLevel", 1);
        itemizedOverlay = new MapItemizedOverlay<MapOverlayItem>(spotMarkDrawable(spotLevel, spotType), mapView);
        
        String  mapPoint=intent.getStringExtra("mapPoint");
		// The mapPoint extra is "lat,lon" in degrees, parsed as float and scaled by 1E6 into int
		// microdegrees, e.g. "30.5,120.25" gives 30500000 and 120250000.
		String []latlon =mapPoint.split(",");
        GeoPoint point = new BaiduGeoPoint((int)(Float.parseFloat(latlon[0]) * 1E6), (int)(Float.parseFloat(latlon[1]) * 1E6));
        Map<String, Object> mapData=new HashMap<String, Object>();
        mapData.put("mapPoint", mapPoint);
        mapData.put("spotName", intent.getStringExtra("spotName"));
        mapData.put("spotLevel", new Integer(spotLevel));
        // spotId is always 1, and the item index is 0 because it is the overlay's only item.
        mapData.put("spotId",new Integer(1));   
        MapOverlayItem overlayItem = new MapOverlayItem(point, mapData, 0);
        
        itemizedOverlay.addOverlay(overlayItem);
        
        mapOverlays.add(itemizedOverlay);
        
        //init MKSearch
        WelsaFenApplication app = (WelsaFenApplication)this.getApplication();
        mSearch = new MKSearch();
        // Only driving results are handled; the other search callbacks are left empty.
        mSearch.init(app.mBMapMan, new MKSearchListener(){
            public void onGetAddrResult(MKAddrInfo res, int error) {}
            public void onGetPoiResult(MKPoiResult res, int arg1, int arg2) {}
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {}
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {}
			public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {}
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {}
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
				if (error != 0 || res == null) {
					Toast.makeText(BaiduUser2SpotMapActivity.this, "抱歉，未找到相关路线", Toast.LENGTH_SHORT).show();
					return;
				}
				// Dropping the old route first keeps a single route on the map.
				if (routeOverlay != null)
					mapView.getOverlays().remove(routeOverlay);
				routeOverlay = new RouteOverlay(BaiduUser2SpotMapActivity.this, mapView);
				// 此处仅展示一个方案作为示例
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				mapView.getOverlays().add(routeOverlay);
				mapView.invalidate();
				// Redraws the map, then pans to the route's start, which is the user's location
				// sent as the start node.
				mapView.getController().animateTo(res.getStart().pt);
			}
        });
        

       // Runs after mSearch.init, so drivingSearch has an initialised search to use.
       onUser2SpotRoute();
    }
    

    
    public void onUser2SpotRoute(){

    	Intent intent=this.getIntent();
    	String mapPoint=intent.getStringExtra("mapPoint");
		String []latlon=null;
		// Without a mapPoint extra, no route is requested and no message is shown.
		if(mapPoint==null)
			return;
		latlon=mapPoint.split(",");
		Location location = WTLocationUtil.instance().getLocation();
        // Needs a location fix and exactly two coordinates; otherwise the user is asked to try
        // again later.
        if( location!=null && latlon!=null && latlon.length==2){
        	MKPlanNode stNode = new MKPlanNode();
        	stNode.pt = new BaiduGeoPoint((int)(location.getLatitude() * 1E6), (int)(location.getLongitude() * 1E6));
        	MKPlanNode enNode = new MKPlanNode();
        	enNode.pt = new BaiduGeoPoint((int)(Float.parseFloat(latlon[0]) * 1E6), (int)(Float.parseFloat(latlon[1]) * 1E6));
        	mSearch.drivingSearch(null, stNode, null, enNode);
        }
        else{
			Toast.makeText(this, "还没有定位到您的位置，请稍后再试！", Toast.LENGTH_SHORT).show();
        }
    }
    
	/**
	 * Always reports false to the map base class, even while a route overlay is shown.
	 */
	protected boolean isRouteDisplayed() {
        return false;
    }
}
