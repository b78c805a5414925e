/*
 * Navigation map screen. After the base setup it configures the title bar from intent extras,
 * loads a list of destinations and pins them, and plans driving routes to a chosen one.
 * Destinations come from the server through postRequest in the destination version; otherwise they
 * are built locally from the configured scene and passed straight to onResponsSuccess.
 * balloonIndex picks a record, and the right button then runs a driving search from the current
 * location to that record's point. The search listener then draws the result.
 */
package com.welsafen.baidumap;

import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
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
import java.util.Locale;
import java.util.Map;

final public class BaiduNaviMapActivity extends BaiduMapBaseActivity {
	/**
	 * Holds one pin per destination record, in record order.
	 */
	MapItemizedOverlay<MapOverlayItem> itemizedOverlay;
	List<Overlay> mapOverlays;
	MKSearch mSearch = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// hideTitleBar hides the whole bar, so no title or button is set up. Otherwise the right
		// button gets its label but stays hidden.
		if (this.getIntent().getBooleanExtra("hideTitleBar", false)) {
			this.findViewById(R.id.title).setVisibility(View.GONE);
		} else {
			if (this.getIntent().getStringExtra("title") != null)
				this.setTitle(this.getIntent().getStringExtra("title"));
			else
				this.setTitle("导航");
			showRightNaviButton("线路", false);
		}
		mapOverlays = mapView.getOverlays();
		itemizedOverlay = new MapItemizedOverlay<MapOverlayItem>(spotMarkDrawable(2, 1), mapView);
		requestMapData();
		WelsaFenApplication app = (WelsaFenApplication) this.getApplication();
		mSearch = new MKSearch();
		// The search uses the shared map manager. Only driving results are handled; the other
		// callbacks ignore their results.
		mSearch.init(app.mBMapMan, new MKSearchListener() {

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
				// On success any earlier route overlay is removed first, so only one route shows.
				// The first route of the first plan is drawn, and the map animates to the start
				// point. A non-zero error or a null result shows a toast.
				if (error == 0 && res != null) {
					if (routeOverlay != null)
						mapView.getOverlays().remove(routeOverlay);
					routeOverlay = new RouteOverlay(
							BaiduNaviMapActivity.this, mapView);
					routeOverlay.setData(res.getPlan(0).getRoute(0));
					mapView.getOverlays().add(routeOverlay);
					mapView.invalidate();
					mapView.getController().animateTo(res.getStart().pt);
				} else {
					Toast.makeText(BaiduNaviMapActivity.this, "抱歉，未找到相关路线", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
			}
		});

	}

	/**
	 * Both branches end in onResponsSuccess with a map holding 'record'. The local branch builds
	 * one record whose mapPoint is 'lat,lon' formatted with Locale.US, so the decimal separator is
	 * a dot that Float.parseFloat accepts.
	 */
	protected void requestMapData() {
		Map<String, Object> inputData = new HashMap<String, Object>();
		if (WTSettings.instance().isDestVersion()) { // 远程读取
			inputData.put("destId", new Integer(WTSettings.instance()
					.defaultDestId()));
			postRequest("mobile/Destmobile/getDestNavigationListById",
					inputData);
		} else {
			ArrayList<Map<String, Object>> array = new ArrayList<Map<String, Object>>();
			inputData.put("record", array);
			{
				Map<String, Object> map = new HashMap<String, Object>();
				array.add(map);
				map.put("zoneName", WTSettings.instance().defaultSenceName());
				map.put("mapPoint", String.format(Locale.US, "%f,%f", WTSettings
						.instance().defaultSenceCenterLat(), WTSettings
						.instance().defaultSenceCenterLon()));

			}
			// getRecords() reads resDataMap, so the local data has to be stored there
			resDataMap = inputData;
			this.onResponsSuccess(inputData);
		}

	}

	@Override
	protected boolean isRouteDisplayed() {
		return true;
	}

	@Override
	protected void onResponsSuccess(Map<String, Object> resData) {
		int index = 0;
		ArrayList<Map<String, Object>> records = getRecords();

		for (Map<String, Object> record : records) {
			String point = (String) record.get("mapPoint");
			String[] latlon = point.split(",");
			GeoPoint gp = new BaiduGeoPoint(
					(int) (Float.parseFloat(latlon[0]) * 1e6), (int) (Float
							.parseFloat(latlon[1]) * 1e6));

			Map<String, Object> spot = new HashMap<String, Object>();
			spot.put("mapPoint", point);
			spot.put("spotName", record.get("zoneName"));
			spot.put("spotId", new Integer(1));

			MapOverlayItem overlayitem = new MapOverlayItem(gp, spot, index++);
			itemizedOverlay.addOverlay(overlayitem);
			overlayitem.setMarker(spotMarkDrawable(2, 1));
		}
		// The overlay is added only when it holds at least one pin, and then the view is fitted to
		// all pins.
		if (itemizedOverlay.size() > 0) {
			mapOverlays.add(itemizedOverlay);
		}
		centerOverlays();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Inside a parent activity, Back is forwarded to the parent instead of being handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	RouteOverlay routeOverlay = null;

	@Override
	public void onRightNaviButtonEvent() {
		if (this.balloonIndex < 0) {
			Toast.makeText(this, "请先选择目标景区，然后看线路！", Toast.LENGTH_SHORT).show();
		} else {
			this.onSpotInfo(this.balloonIndex);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSpotInfo(int balloonIndex) {

		Map<String, Object> record = getRecords().get(balloonIndex);
		String mapPoint = (String) record.get("mapPoint");
		if (mapPoint != null) {
			String[] latlon = mapPoint.split(",");

			Location location = WTLocationUtil.instance().getLocation();

			if (location != null && latlon != null && latlon.length == 2) {
				MKPlanNode stNode = new MKPlanNode();
				stNode.pt = new BaiduGeoPoint(
						(int) (location.getLatitude() * 1e6),
						(int) (location.getLongitude() * 1e6));
				MKPlanNode enNode = new MKPlanNode();
				enNode.pt = new BaiduGeoPoint(
						(int) (Float.parseFloat(latlon[0]) * 1e6),
						(int) (Float.parseFloat(latlon[1]) * 1e6));
				// Results arrive asynchronously in onGetDrivingRouteResult.
				mSearch.drivingSearch(null, stNode, null, enNode); // 驾车线路搜索
			} else {
				Toast.makeText(this, "还没有定位到您的位置，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
