/*
 * Shows the service facilities of the default scenic zone on a Baidu map and can plan a driving
 * route from the device's location to a chosen facility. onCreate sets the title and a route
 * button, builds one overlay, posts the facility request and sets up an MKSearch whose listener
 * draws driving results. The route button calls onSpotInfo, which starts an asynchronous driving
 * search; its result arrives later in onGetDrivingRouteResult. routeOverlay is the state shared
 * between searches, and each new result replaces the previous route.
 */
package com.welsafen.baidumap;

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
import com.welsafen.uikit.WTSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/*
 * 景区附近服务设施地图
 */
public class BaiduServiceFacilityMapActivity extends BaiduMapBaseActivity {

	List<Overlay> mapOverlays;

	MapItemizedOverlay<MapOverlayItem> itemizedOverlay_middle;
	MKSearch mSearch = null; // 搜索模块
	RouteOverlay routeOverlay = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().getStringExtra("title") != null) {
			setTitle(getIntent().getStringExtra("title"));
		} else {
			setTitle("服务设施");
		}

		showRightNaviButton("线路", true);

		itemizedOverlay_middle = new MapItemizedOverlay<MapOverlayItem>(
				facilityMarkDrawable(1, 1), mapView);
	
		requestActivityData();
		WelsaFenApplication app = (WelsaFenApplication) this.getApplication();
		mSearch = new MKSearch();
		// The search is bound to the application's mBMapMan. Of the listener's callbacks, only the
		// driving-route one acts; the others ignore their results.
		mSearch.init(app.mBMapMan, new MKSearchListener() {
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
				// A nonzero error or a null result shows a "no route found" toast and leaves any
				// earlier route on the map.
				if (error != 0 || res == null) {
					Toast.makeText(BaiduServiceFacilityMapActivity.this,
							"抱歉，未找到相关路线", Toast.LENGTH_SHORT).show();
					return;
				}
				// The previous route overlay is removed first, so at most one route is drawn at a
				// time.
				if (routeOverlay != null) {
					mapView.getOverlays().remove(routeOverlay);
				}
				routeOverlay = new RouteOverlay(
						BaiduServiceFacilityMapActivity.this, mapView);
				// 此处仅展示一个方案作为示例
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				mapView.getOverlays().add(routeOverlay);
				mapView.invalidate();

				mapView.getController().animateTo(res.getStart().pt);
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {

			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int arg1, int arg2) {

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {

			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {

			}

		});

	}

	private void initMapOverlay() {
		mapOverlays = mapView.getOverlays();
		mapOverlays.clear();
		itemizedOverlay_middle.removeAll();
	}

	public void requestActivityData() {
		Map<String, Object> params = new HashMap<String, Object>();
		
		// The establishment type ids go out as a JSON array; only types 1 to 6, 8, 9 and 13 are
		// requested.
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
		params.put("zoneId", new Integer(
                WTSettings.instance().defaultSenceId()));
		postRequest("mobile/ZoneMobile/getZoneEstablishment", params);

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
			String mapPoint = (String) pointMap.get("mapPoint");
			String[] latlon = mapPoint.split(",");
			GeoPoint point = new BaiduGeoPoint(
					(int) (Float.parseFloat(latlon[0]) * 1E6), (int) (Float
							.parseFloat(latlon[1]) * 1E6));

			Map<String, Object> item = new HashMap<String, Object>();
			item.put("mapPoint", mapPoint);
			item.put("spotName", pointMap.get("estaName"));
			item.put("establishmentTypeId",
					pointMap.get("establishmentTypeId"));
			item.put("spotLevel", new Integer(1));
			item.put("spotId", new Integer(1));
			
			Boolean isCrowd = Integer.parseInt(pointMap.get("isCrowd").toString()) > 0;
			int spotType = Integer.parseInt(pointMap.get("establishmentTypeId").toString());	
			// Type 1 items get a subtitle saying whether they are full or have spaces. A full one
			// is passed to facilityMarkDrawable as type -1 instead of 1; e.g. type 1 with isCrowd
			// 2 becomes -1 with subtitle "已满".
			if(spotType == 1){
				if(isCrowd){
					spotType = -1;
					item.put("subtitle", "已满");
				}else{
					item.put("subtitle", "有车位");
				}			
			}

			MapOverlayItem overlayItem = new MapOverlayItem(point, item,
					index++);

			overlayItem.setMarker(facilityMarkDrawable(1, spotType));
			itemizedOverlay_middle.addOverlay(overlayItem);

		}

		// Added without a size check, so the overlay is on the map even when no records came back.
		mapOverlays.add(itemizedOverlay_middle);

		centerOverlays();

	}

	@Override
	public void onRightNaviButtonEvent() {
		// A negative balloonIndex counts as no facility selected, and a toast asks the user to
		// pick one first.
		if (balloonIndex < 0) {
			Toast.makeText(this, "请先选择目标点，然后看线路！", Toast.LENGTH_SHORT).show();
		} else {
			onSpotInfo(balloonIndex);
		}

	}

	@Override
	public void onSpotInfo(int balloonIndex) {
		Map<String, Object> item = getRecords().get(
				balloonIndex);
		String mapPoint = (String) item.get("mapPoint");
		if (mapPoint != null) {
			String[] latlon = mapPoint.split(",");
			// Routing needs a current location and a mapPoint of exactly two parts; if either is
			// missing, a toast says the position isn't known yet and no search starts. A record
			// without mapPoint does nothing.
			Location loc = WTLocationUtil.instance().getLocation();
			if (loc != null && latlon != null && latlon.length == 2) {
				MKPlanNode stNode = new MKPlanNode();
				stNode.pt = new BaiduGeoPoint((int) (loc.getLatitude() * 1E6),
						(int) (loc.getLongitude() * 1E6));

				MKPlanNode enNode = new MKPlanNode();
				enNode.pt = new BaiduGeoPoint(
						(int) (Float.parseFloat(latlon[0]) * 1E6),
						(int) (Float.parseFloat(latlon[1]) * 1E6));

				// drivingSearch returns at once; the route is drawn later by the listener set up
				// in onCreate.
				mSearch.drivingSearch(null, stNode, null, enNode);
				return;
			}

			Toast.makeText(this, "还没有定位到您的位置，请稍后再试！", Toast.LENGTH_SHORT).show();
		}
	}

}
