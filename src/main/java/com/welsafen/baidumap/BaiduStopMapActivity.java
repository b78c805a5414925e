/*
 * Shows a destination's service facilities as markers on a Baidu map, and plots a driving route
 * from the device's current location to a chosen one. onCreate sets up the title bar, creates the
 * marker overlay and posts the facility request, then initialises an MKSearch whose listener draws
 * driving results. onResponsSuccess turns each returned record into a marker whose item index
 * equals the record's position in getRecords(), so onSpotInfo can look the record up again by that
 * index. The route button, or any other caller of onSpotInfo, starts an asynchronous
 * drivingSearch, and the listener keeps only the newest route overlay on the map.
 */
package com.welsafen.baidumap;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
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
import com.welsafen.R;
import com.welsafen.activitys.WelsaFenApplication;
import com.welsafen.baidumap.mapitem.BaiduGeoPoint;
import com.welsafen.baidumap.mapitem.MapItemizedOverlay;
import com.welsafen.baidumap.mapitem.MapOverlayItem;
import com.welsafen.uikit.WTLocationUtil;
import com.welsafen.uikit.WTSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 *    目的地-服务节点 视图
 */
public final class BaiduStopMapActivity extends BaiduMapBaseActivity {
   
   //----------------------------------------
    MKSearch mSearch 				= null;
    /**
     * Route drawn by the last successful driving search, kept so that the next result can remove
     * it before adding its own.
     */
    RouteOverlay routeOverlay 		= null;
    
    /**
     * Holds one marker per facility record, and is added to the map once, after all records are in
     * it.
     */
    MapItemizedOverlay<MapOverlayItem> itemizedOverlay;
	List<Overlay> mapOverlays;
    //----------------------------------------
	
	protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        // With hideTitleBar set, the title view is hidden and neither a title nor the route button
        // is set up.
        if(this.getIntent().getBooleanExtra("hideTitleBar", false)==true){
            this.findViewById(R.id.title).setVisibility(View.GONE);
        }
        else{
            if(this.getIntent().getStringExtra("title")!=null)
                this.setTitle(this.getIntent().getStringExtra("title"));
            else
                this.setTitle("自驾助手");
            this.showRightNaviButton("线路", false);
        }
        
		mapOverlays    = mapView.getOverlays();
		// The facilityMarkDrawable(1, 1) marker is only the overlay's default, because each
		// facility item gets its own marker in onResponsSuccess.
		itemizedOverlay = new MapItemizedOverlay<MapOverlayItem>(facilityMarkDrawable(1, 1), mapView);
		
        requestActivityData();

        //init MKSearch
        WelsaFenApplication app = (WelsaFenApplication)this.getApplication();
        mSearch = new MKSearch();
        // Search results arrive asynchronously through this listener; only driving results are
        // handled and the other callbacks do nothing.
        mSearch.init(app.mBMapMan, new MKSearchListener(){
            public void onGetAddrResult(MKAddrInfo res, int error) {}
            public void onGetPoiResult(MKPoiResult res, int arg1, int arg2) {}
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {}
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {}
			public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {}
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {}
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
				if (error != 0 || res == null) {
					Toast.makeText(BaiduStopMapActivity.this, "抱歉，未找到相关路线", Toast.LENGTH_SHORT).show();
					return;
				}
				// Removing the previous route first keeps only the newest route on the map.
				if (routeOverlay != null)
					mapView.getOverlays().remove(routeOverlay);

				routeOverlay = new RouteOverlay(BaiduStopMapActivity.this, mapView);
				// 此处仅展示一个方案作为示例
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				mapView.getOverlays().add(routeOverlay);
				// invalidate forces a redraw so the new overlay appears, and the view then pans to
				// the route's start point.
				mapView.invalidate();

				mapView.getController().animateTo(res.getStart().pt);
			}
        });
    }
	
//====================================================================================================
	/**
	 *      发起请求
	 */
	public void requestActivityData(){
		// The type ids are sent as one JSON array; destId is added only in the destination build,
		// while zoneId is always sent.
		Map<String, Object> params=new HashMap<String, Object>();
		JSONArray array=new JSONArray();
		array.put(1);
		array.put(3);
		array.put(6);
		array.put(7);
		array.put(10);
		array.put(12);
		params.put("establishmentTypeIds", array);
		if(WTSettings.instance().isDestVersion()){
			params.put("destId", new Integer(WTSettings.instance().defaultDestId()));
		}
		params.put("zoneId", new Integer(WTSettings.instance().defaultSenceId()));  //场景ID
		
		postRequest("mobile/Destmobile/getDestEstablishmentListById", params);
	}
	
	protected boolean isRouteDisplayed() {
        return false;
    }
	
	public void onResponsSuccess(Map<String, Object> resData)
	{
		// Keeps the response in the shared resDataMap before its records are read.
		resDataMap=resData;
		ArrayList<Map<String, Object>> records=getRecords();
		int i=0;
		for (Map<String, Object> r : records) 
		{
			String  mapPoint=(String)r.get("mapPoint");
			String []latlon=mapPoint.split(",");
			// mapPoint is "lat,lon" in degrees, and each part is scaled by 1E6 and truncated to
			// int microdegrees, e.g. "30.5,120.25" gives 30500000 and 120250000.
			GeoPoint point = new BaiduGeoPoint((int)(Double.parseDouble(latlon[0]) * 1E6), (int)(Double.parseDouble(latlon[1]) * 1E6));
			Map<String, Object> mapData=new HashMap<String, Object>();
			mapData.put("mapPoint", mapPoint);
			mapData.put("spotName", r.get("estaName"));
			mapData.put("subtitle", r.get("description"));
			mapData.put("establishmentTypeId", r.get("establishmentTypeId"));
			// spotLevel and spotId are fixed at 1 for every facility.
			mapData.put("spotLevel", new Integer(1));
			mapData.put("spotId", new Integer(1));
			
			int establishmentTypeId=Integer.parseInt(r.get("establishmentTypeId").toString()); //设施类型ID
	     	//设置图标
			MapOverlayItem overlayItem = new MapOverlayItem(point, mapData, i++);
			overlayItem.setMarker(facilityMarkDrawable(1, establishmentTypeId));
			itemizedOverlay.addOverlay(overlayItem);
			
		}
		// The overlay is added once, after the loop; an empty record list still adds it, with no
		// items.
		mapOverlays.add(itemizedOverlay);
        centerOverlays();
	}
	
	@Override
	public void onRightNaviButtonEvent() {
		// A negative balloonIndex means no marker is selected yet.
		if(balloonIndex<0){
			Toast.makeText(this, "请先选择目标景区，然后看线路！", Toast.LENGTH_SHORT).show();
		}
		else 			
			onSpotInfo(balloonIndex);
	}
	
	@Override
	public void onSpotInfo(int index) {  //点击线路标签触发
		
		Map<String, Object> spotData =getRecords().get(index);
		String mapPoint=(String)spotData.get("mapPoint");
		String []latlon=null;
		if(mapPoint==null)
			return;
		latlon=mapPoint.split(",");
		Location location = WTLocationUtil.instance().getLocation();
        // A route needs both a current location fix and a mapPoint with exactly two parts;
        // otherwise the user is asked to try again later.
        if( location!=null && latlon!=null && latlon.length==2){
        	MKPlanNode stNode = new MKPlanNode();
        	stNode.pt = new BaiduGeoPoint((int)(location.getLatitude() * 1E6), (int)(location.getLongitude() * 1E6));
        	MKPlanNode enNode = new MKPlanNode();
        	enNode.pt = new BaiduGeoPoint((int)(Double.parseDouble(latlon[0]) * 1E6), (int)(Double.parseDouble(latlon[1]) * 1E6));
        	// drivingSearch returns at once, and the route is drawn later by
        	// onGetDrivingRouteResult.
        	mSearch.drivingSearch(null, stNode, null, enNode);
        }
        else{
        	Toast.makeText(this, "还没有定位到您的位置，请稍后再试！", Toast.LENGTH_SHORT).show();
        }
	}

}
