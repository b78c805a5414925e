/*
 * Shared base for map screens. onCreate starts the application-wide map manager, centers the map
 * on the configured scene center and prepares an overlay for the user's own position. onResume and
 * onPause register and remove the location listener and start or stop the manager. Each location
 * fix goes through locationChanged, which keeps one position marker and can refit the view through
 * centerOverlays. postRequest sends JSON to the server and routes the reply to onResponsFailed or
 * an onResponsSuccess overload; on the default path it stores the reply map in resDataMap, which
 * getRecords, onSpotInfo and subclasses read. Title-bar buttons call hooks that subclasses
 * override.
 */
package com.welsafen.baidumap;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.AsyncHttpClient;
import com.android.http.JsonHttpResponseHandler;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.welsafen.R;
import com.welsafen.activitys.SpotInfoActivity;
import com.welsafen.activitys.WelsaFenApplication;
import com.welsafen.baidumap.mapitem.BaiduGeoPoint;
import com.welsafen.baidumap.mapitem.MapItemizedOverlay;
import com.welsafen.baidumap.mapitem.MapMarkDrawable;
import com.welsafen.services.MusicPlayActivity;
import com.welsafen.uikit.JsonUtil;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTProgressDialog;
import com.welsafen.uikit.WTSettings;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaiduMapBaseActivity extends MapActivity {

	/**
	 * Subclasses read balloonIndex, and a negative value means no balloon is selected yet.
	 */
	public void setSelectedBalloonIndex(int index) {
		balloonIndex = index;
	}

	int balloonIndex = -1;
	protected MapView mapView = null;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Both bar buttons share one listener. A layout without leftBtn or rightBtn makes
		// findViewById return null, and the caught NullPointerException lets such layouts load
		// without buttons.
		try {
			findViewById(R.id.leftBtn)
					.setOnClickListener(mNaviButtonOnClickListener);
			findViewById(R.id.rightBtn)
					.setOnClickListener(mNaviButtonOnClickListener);
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Maps a spot category code from 1 to 5 to a pin image and wraps it with level in
	 * MapMarkDrawable. For any other code, image stays null and that null is passed to
	 * MapMarkDrawable.
	 */
	protected Drawable spotMarkDrawable(int level, int type) {
		Bitmap image = null;
		switch (type) {
		case 1:
			image = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.map_pin_spot);
			break;
		case 2:
			image = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.map_pin_food);
			break;
		case 3:
			image = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.map_pin_entertainment);
			break;
		case 4:
			image = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.map_pin_shopping);
			break;
		case 5:
			image = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.map_pin_hotel);

			break;
		default:
			break;
		}
		return new MapMarkDrawable(image, level);
	}

	/**
	 * Uses the same scheme for facility codes -1 and 1 to 13; for example, code 6 picks
	 * map_pin_bus. Unmatched codes hand a null bitmap to MapMarkDrawable.
	 */
	protected Drawable facilityMarkDrawable(int level, int type) {
		Bitmap image = null;
		switch (type) {
		case -1:
			image = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.map_pin_stopfull);
			break;
		case 1:
			image = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.map_pin_stop);
			break;
		case 2:
			image = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.map_pin_wc);
			break;
		case 3:
			image = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.map_pin_sevice);
			break;
		case 4:
			image = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.map_pin_police);
			break;
		case 5:
			image = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.map_pin_hospital);
			break;
		case 6:
			image = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.map_pin_bus);
			break;
		case 7:
			image = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.map_pin_oil);
			break;
		case 8:
			image = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.map_pin_store);
			break;
		case 9:
			image = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.map_pin_subway);
			break;
		case 10:
			image = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.map_pin_highway);
			break;
		case 11:
			image = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.map_pin_ferry);
			break;
		case 12:
			image = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.map_pin_repair);
			break;
		case 13:
			image = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.map_pin_ticketoffice);
			break;
		default:
			break;
		}
		return new MapMarkDrawable(image, level);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		// Android requires window features to be requested before content is set, so this call
		// must stay ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.map_baidu_activity_layout);

		WelsaFenApplication app = (WelsaFenApplication) this.getApplication();
		// The map manager lives on the application so all map screens share it. It is created and
		// initialised with the app key only on first use, and it is started on every create.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey,
					new WelsaFenApplication.MyGeneralListener());
		}
		app.mBMapMan.start();
		super.initMapActivity(app.mBMapMan);
		mapView = (MapView) findViewById(R.id.map_view);
		mapView.setBuiltInZoomControls(true);
		mapView.setDrawOverlayWhenZooming(true);

		// Coordinates are held as integer microdegrees, so a latitude of 31.25 becomes 31250000.
		GeoPoint p = new BaiduGeoPoint((int) (WTSettings.instance()
				.defaultSenceCenterLat() * 1E6), (int) (WTSettings.instance()
				.defaultSenceCenterLon() * 1E6));
		mapView.getController().setCenter(p);

		Bitmap image = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.map_pin_user);

		// The user's pin uses level -1. This overlay is only created here; locationChanged adds it
		// to the map on the first fix.
		personItemOverlay = new MapItemizedOverlay<OverlayItem>(
				new MapMarkDrawable(image, -1), mapView);

	}

	MapItemizedOverlay<OverlayItem> personItemOverlay;

	@Override
	protected void onPause() {
		WelsaFenApplication app = (WelsaFenApplication) this.getApplication();
		// Updates stop and the manager halts while the screen is hidden, and onResume undoes both.
		// Both steps are skipped when the application holds no manager.
		if (app.mBMapMan != null) {
			app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
			app.mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		WelsaFenApplication app = (WelsaFenApplication) this.getApplication();
		if (app.mBMapMan != null) {
			app.mBMapMan.getLocationManager().requestLocationUpdates(
					mLocationListener);
			app.mBMapMan.start();
		}
		super.onResume();
	}

	LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// Null fixes are dropped. Each real fix updates the marker and is logged with its
			// latitude and longitude.
			if (location != null) {
				locationChanged(location);
				String strLog = String.format(
						"您当前的位置:\r\n纬度:%f\r\n经度:%f",
						location.getLatitude(), location.getLongitude());
				Log.i("--uselocation--", strLog);
			}
		}

	};
	View.OnClickListener mNaviButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Dispatch is by view id. leftBtn closes the screen by default, while rightBtn and any
			// other view go to hooks that subclasses override.
			if (view.getId() == R.id.leftBtn) {
				BaiduMapBaseActivity.this.onLeftNaviButtonEvent();
			} else if (view.getId() == R.id.rightBtn) {
				BaiduMapBaseActivity.this.onRightNaviButtonEvent();
			} else {
				BaiduMapBaseActivity.this.onOtherNaviButtonEvent(view);
			}
		}
	};

	protected void onLeftNaviButtonEvent() {
		this.finish();
	}

	public void onRightNaviButtonEvent() {
		Log.i("l", "---------onRightNaviButtonEvent-------");
	}

	protected void onOtherNaviButtonEvent(View btn) {
	}

	/**
	 * Hiding uses INVISIBLE rather than GONE, so the button keeps its space in the bar. A null
	 * title shows as empty text.
	 */
	protected void showRightNaviButton(String title, boolean visible) {
		try {
			Button rightbtn = (Button) findViewById(R.id.rightBtn);
			rightbtn.setText(title == null ? "" : title);
			rightbtn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		} catch (NullPointerException e) {
		}
	}

	protected void setTitle(String title) {
		try {
			// The text is written only when the layout has a title view. It goes to the separate
			// TitleText view, and if that view is missing the caught NullPointerException skips
			// the write.
			if (this.findViewById(R.id.title) != null) {
				((TextView) findViewById(R.id.TitleText)).setText(title == null ? ""
						: title);
			}
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void setTitle(int resId) {
		try {
			if (this.findViewById(R.id.title) != null) {
				((TextView) findViewById(R.id.TitleText)).setText(resId);
			}
		} catch (NullPointerException e) {
		}
	}

	/**
	 * The default data handler only logs. Subclasses override it to read resData or getRecords().
	 */
	protected void onResponsSuccess(Map<String, Object> resData) {
		Log.d("network",
				String.format("------------onSuccess:%s-----------", resData.toString()));
	}

	protected void onResponsSuccess(String message) {
		if (message != null && message.length() > 0)
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * This is a hook: returning true makes postRequest hand the reply map to onResponsSuccess
	 * without storing it in resDataMap.
	 */
	protected Boolean customManageResponsSuccess() {
		return false;
	}

	protected void onResponsFailed(String msg) {
		if (msg != null && msg.length() > 0)
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	AsyncHttpClient httpClient = new AsyncHttpClient();

	@SuppressWarnings("deprecation")
	protected void postRequest(String act, Map inputData) {
		JSONObject jsonData;
		try {
			jsonData = new JSONObject(inputData);
			Log.i("postRequest", jsonData.toString());
			httpClient.post(
					this,
					WTSettings.DEF_URL + act,
					new ByteArrayEntity(jsonData.toString().getBytes("utf-8")),
					"application/json", new JsonHttpResponseHandler(this) {

						@Override
						public void onStart(Context context) {
							WTProgressDialog.show(context);
						}

						@Override
						public void onFinish(Context context) {
							WTProgressDialog.dismiss();
						}

						@Override
						public void onSuccess(Context context, JSONObject json) {
							WTProgressDialog.dismiss();
							Log.i("--resposeData3--", json.toString());
							try {
								Map res = JsonUtil.json2Map(json);
								Map resdata = (Map) res.get("res");
								// A present, non-zero code counts as failure and shows res.msg.
								// For example, {code:1,res:{msg:"x"}} calls onResponsFailed("x").
								if (res.containsKey("code")
										&& Integer.parseInt(res.get("code")
												.toString()) != 0) {
									onResponsFailed(resdata.get("msg")
											.toString());
									return;
								}
								// If there is no failure but res carries a msg, the msg is shown
								// as a success toast, and the data handler and resDataMap are
								// skipped.
								if (resdata.get("msg") != null) {
									onResponsSuccess(resdata.get("msg")
											.toString());
									return;
								}

								if (customManageResponsSuccess()) {
									onResponsSuccess(resdata);
									return;
								}
								// Only this path stores the data. For example,
								// {code:0,res:{record:[...]}} sets resDataMap, so getRecords()
								// returns that list.
								resDataMap = resdata;
								onResponsSuccess(resdata);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Context context, Throwable e) {
							WTProgressDialog.dismiss();
							onResponsFailed(e.getLocalizedMessage());
						}
					});

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	protected Map<String, Object> resDataMap;

	public ArrayList<Map<String, Object>> getRecords() {
		// Before any data arrives this returns an empty list. After that it returns the stored
		// 'record' entry as is, which is null when the map has no such key.
		if (resDataMap == null)
			return new ArrayList<Map<String, Object>>();
		ArrayList<Map<String, Object>> records = (ArrayList<Map<String, Object>>) resDataMap
				.get("record");
		return records;
	}

	/**
	 * balloonIndex indexes into getRecords(). Only a positive spotId opens the detail screen, and
	 * the id is passed as a string extra. The class comes from WTClassReflex, given the name and
	 * SpotInfoActivity.class.
	 */
	public void onSpotInfo(int balloonIndex) {
		Map<String, Object> record = getRecords().get(balloonIndex);
		int spotid = Integer.parseInt(record.get("spotId").toString());
		if (spotid > 0) {
			Intent intent = new Intent();
			intent.setClass(this, WTClassReflex.Class("SpotInfoActivity",
					SpotInfoActivity.class));
			intent.putExtra("spotId", record.get("spotId").toString());
			this.startActivity(intent);
		}

	}

	/**
	 * A leading slash is stripped before the path is appended to DEF_URL, so '/a/b.mp3' becomes
	 * DEF_URL + 'a/b.mp3'. An empty path or the literal text null shows a toast instead. offsetY
	 * passes the bottom edge of the map's visible screen rectangle.
	 */
	public void onPlaySpotSound(String spotSound, String spotName) {
		Log.d("spotSound", String.format("------------%s-----------", spotSound));
		Rect rc = new Rect();
		mapView.getGlobalVisibleRect(rc);
		if (spotSound.startsWith("/")) {
			spotSound = spotSound.substring(1);
		}
		if (spotSound.length() > 0 && !spotSound.equals("null"))
			this.startActivity(new Intent(this, WTClassReflex.Class(
					"MusicPlayActivity", MusicPlayActivity.class))
					.putExtra("spotName", spotName)
					.putExtra("soundUrl", WTSettings.DEF_URL + spotSound)
					.putExtra("offsetY", rc.bottom));
		else {
			Toast.makeText(this, "声音文件不存在！", Toast.LENGTH_SHORT).show();
		}
	}

	public void centerOverlays() {
		// Builds a bounding box in microdegrees over the items of every MapItemizedOverlay on the
		// map, then centers on its midpoint and zooms to its span. For example, latitudes 31000000
		// and 31200000 give a center of 31100000 and a span of 200000.
		int maxLat = Integer.MIN_VALUE, minLat = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE, minLon = Integer.MAX_VALUE;
		java.util.List<Overlay> listOfMapOverlays = mapView.getOverlays();
		for (Overlay overlay : listOfMapOverlays) {
			if (overlay instanceof MapItemizedOverlay<?>) {
				@SuppressWarnings("unchecked")
				MapItemizedOverlay<OverlayItem> i_overlay = (MapItemizedOverlay<OverlayItem>) overlay;
				// The user's own marker counts toward the bounds only when
				// bCenterWithPersonLocation is set.
				if (i_overlay == personItemOverlay) {
					if (!bCenterWithPersonLocation) {
						continue;
					}
				}
				for (OverlayItem overlayItem : i_overlay.getOverlayItems()) {
					int lat = overlayItem.getPoint().getLatitudeE6();
					int lon = overlayItem.getPoint().getLongitudeE6();
					maxLat = Math.max(lat, maxLat);
					minLat = Math.min(lat, minLat);
					maxLon = Math.max(lon, maxLon);
					minLon = Math.min(lon, minLon);
				}
			}
		}
		MapController mapController = mapView.getController();
		GeoPoint p = new BaiduGeoPoint((maxLat + minLat) / 2,
				(maxLon + minLon) / 2);
		mapController.setCenter(p);
		mapController.zoomToSpan(Math.abs(maxLat - minLat),
				Math.abs(maxLon - minLon));
		mapController.animateTo(new BaiduGeoPoint((maxLat + minLat) / 2,
				(maxLon + minLon) / 2));
	}

	/**
	 * When true, the user's marker is included in the fitted bounds and every location fix refits
	 * the view.
	 */
	protected boolean bCenterWithPersonLocation = false;

	protected void locationChanged(Location location) {
		if (location == null || personItemOverlay == null)
			return;
		boolean bInPersonOverlay = false;
		List<Overlay> overlays = mapView.getOverlays();
		for (Overlay o : overlays) {
			if (o == personItemOverlay) {
				bInPersonOverlay = true;
				break;
			}
		}
		// The overlay is added on the first fix, or again after a subclass has cleared the map's
		// overlays. Its old item is cleared either way, so there is only ever one position marker.
		if (bInPersonOverlay == false)
			mapView.getOverlays().add(personItemOverlay);
		personItemOverlay.removeAll();

		// Degrees become integer microdegrees by truncation, so 30.5 becomes 30500000.
		GeoPoint p = new BaiduGeoPoint((int) (location.getLatitude() * 1e6),
				(int) (location.getLongitude() * 1e6));
		OverlayItem item = new OverlayItem(p, "您当前位置", null);
		personItemOverlay.addOverlay(item);
		if (bCenterWithPersonLocation) {
			centerOverlays();
		}
	}
}
