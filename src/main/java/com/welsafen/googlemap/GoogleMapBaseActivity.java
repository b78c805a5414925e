/*
 * Abstract map screen that the navigation and nearby maps extend: it loads a fixed layout, sends
 * the left and right title buttons to overridable hooks, and keeps a pin for the user's position
 * fed by GPS updates between onResume and onPause. postRequest sends a JSON body to the server and
 * routes the reply to the onResponsSuccess or onResponsFailed hooks. On the plain map path it
 * stores the reply's "res" object in resDataMap, which getRecords, onSpotInfo and subclasses read
 * by index. centerOverlays zooms and pans to the box around the map's itemized overlay pins, and
 * bCenterWithPersonLocation decides whether the user's pin counts.
 */
package com.welsafen.googlemap;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.AsyncHttpClient;
import com.android.http.JsonHttpResponseHandler;
import com.norraria.activities.BetterMapActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.welsafen.R;
import com.welsafen.activitys.SpotInfoActivity;
import com.welsafen.googlemap.mapitem.MapItemizedOverlay;
import com.welsafen.googlemap.mapitem.MapMarkDrawable;
import com.welsafen.services.MusicPlayActivity;
import com.welsafen.uikit.JsonUtil;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTProgressDialog;
import com.welsafen.uikit.WTSettings;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GoogleMapBaseActivity extends BetterMapActivity implements LocationListener {

	/**
	 * The "res" object of the last map response, or local data a subclass stores here; getRecords
	 * reads its "record" list.
	 */
	protected Map<String, Object> resDataMap; 

	/**
	 * -1 means no balloon is selected; subclasses test for a negative value before using it as a
	 * record index.
	 */
	int balloonIndex = -1;
	
	public void  setSelectedBalloonIndex(int balloonIndex){
		this.balloonIndex = balloonIndex;
	}
	protected MapView mapView = null;

	

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// findViewById returns null when the layout lacks a button, and the catch swallows the
		// exception; both calls share one try, so a missing leftBtn also leaves rightBtn unwired.
		try { 
			findViewById(R.id.leftBtn).setOnClickListener(mNaviButtonOnClickListener);  			
			findViewById(R.id.rightBtn).setOnClickListener(mNaviButtonOnClickListener);
		 
		} catch (NullPointerException e) {
			// Do nothing
		}
	}
	
	

	/**
	 * One listener for both title buttons, chosen by view id; any other view it is attached to
	 * goes to onOtherNaviButtonEvent.
	 */
	View.OnClickListener mNaviButtonOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.leftBtn) {
				onLeftNaviButtonEvent();
			} else if (v.getId() == R.id.rightBtn) {		
				onRightNaviButtonEvent();		
			} else {
				onOtherNaviButtonEvent(v);
			} 
		}
	};
	
	
 

	/**
	 * Types 1 to 5 pick a pin bitmap; any other type leaves the bitmap null and still returns a
	 * MapMarkDrawable. The resource is decoded again on every call, and the level is passed
	 * through unchanged.
	 */
	protected Drawable spotMarkDrawable(int spotLevel,int spotType) { 
		Bitmap spotBmp = null;
		switch (spotType) {
		case 1: 
			spotBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.map_pin_spot);
			break;
		case 2:  
			spotBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.map_pin_food);
			break; 
		case 3:  
			spotBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.map_pin_entertainment);
			break;
		case 4:  
			spotBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.map_pin_shopping);
			break;
		case 5: 
			spotBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.map_pin_hotel);
			break;
		default:
			break;
		}

		return new MapMarkDrawable(spotBmp,spotLevel);
	}
	/**
	 * Same pattern as spotMarkDrawable, with facility types -1 and 1 to 13; other values give a
	 * null bitmap.
	 */
	protected Drawable facilityMarkDrawable(int spotLevel,int spotType) { 
		Bitmap spotBmp = null;
		switch (spotType) {  
		case -1:  
			spotBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.map_pin_stopfull);
			break;
		case 1:  
			spotBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.map_pin_stop);
			break;
		case 2:  
			spotBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.map_pin_wc);
			break; 
		case 3:  
			spotBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.map_pin_sevice);
			break;
		case 4:  
			spotBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.map_pin_police);
			break;
		case 5: 
			spotBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.map_pin_hospital);
			break;
		case 6:
			spotBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.map_pin_bus);
			break;
		case 7:
			spotBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.map_pin_oil);
			break;
		case 8:
			spotBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.map_pin_store);
			break;
		case 9:
			spotBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.map_pin_subway);
			break;
		case 10:
			spotBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.map_pin_highway);
			break;
		case 11:
			spotBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.map_pin_ferry);
			break;
		case 12:
			spotBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.map_pin_repair);
			break;
		case 13:
			spotBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.map_pin_ticketoffice);
			break;
		default:
			break;
		}
		
		return new MapMarkDrawable(spotBmp,spotLevel);
	}
	
	/**
	 * Holds only the user's position pin; it is built in onCreate but first placed on the map by
	 * onLocationChanged.
	 */
	MapItemizedOverlay<OverlayItem> personItemOverlay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		// The no-title feature has to be requested before the content view is set, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Calls this class's override, which also wires the title buttons.
		setContentView(R.layout.map_google_activity_layout);
		
		mapView = (MapView) findViewById(R.id.map_view);
		mapView.setBuiltInZoomControls(true);

		Bitmap personBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.map_pin_user);
		
		// Level -1 marks the person pin, unlike spot levels 0 to 2.
		Drawable personMarker = new MapMarkDrawable(personBmp,-1);
		
		personItemOverlay = new MapItemizedOverlay<OverlayItem>(personMarker,mapView);

	}
	
	@Override
	protected void onPause() {  
		LocationManager locationManager;
        // Removing the listener here stops GPS updates while the activity is not in front;
        // onResume registers it again.
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        //取消注册
        if(locationManager != null)
                locationManager.removeUpdates(this);
		super.onPause();

	}
	@Override
	protected void onResume() {
        LocationManager locationManager;
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        if(locationManager != null){
                // Only the GPS provider is used, so no fix arrives from network location.
                String provider = LocationManager.GPS_PROVIDER;
                // No time threshold: a fix is reported whenever the user has moved 10 m.
                long minTime = 0;
                float minDistance = 10;
                locationManager.requestLocationUpdates(provider, minTime, minDistance, this);
        }
		super.onResume();
	}
	protected void onLeftNaviButtonEvent() {
		this.finish();
	}

	/**
	 * The base version only logs; subclasses override it.
	 */
	public void onRightNaviButtonEvent() {
		Log.i("l", "---------onRightNaviButtonEvent-------");
		// To be implemented by subclasses  
	}

	protected void onOtherNaviButtonEvent(View view) {
		// To be overrided by subclasses
	}
	
	/*
	 * Titile widget methods
	 */
	
	protected void showRightNaviButton(String text, boolean bShow) {
		try { 
			Button rightBtn = (Button) findViewById(R.id.rightBtn);
			// A null text becomes empty; INVISIBLE hides the button but keeps its space in the
			// layout.
			rightBtn.setText( (text == null)?"":text);
			rightBtn.setVisibility(bShow? View.VISIBLE : View.INVISIBLE);
		} catch (NullPointerException e) {
			// Do nothing
		}
	}

	protected void setTitle(String title) {
		try {
			// The title container must be present before the text view is looked up; a null title
			// is shown as an empty string.
			if (findViewById(R.id.title) != null) {
				((TextView) findViewById(R.id.TitleText)).setText(title == null ? "" : title);
			}
		} catch (NullPointerException e) {
			// Do nothing
		}
	}

	@Override
	public void setTitle(int titleId) {
		try {
			if (findViewById(R.id.title) != null) {
				((TextView) findViewById(R.id.TitleText)).setText(titleId);
			}
		} catch (NullPointerException e) {
			// Do nothing
		}
	}
	
	
	
 
	/**
	 * One client shared by every request this activity sends.
	 */
	AsyncHttpClient httpClient = new AsyncHttpClient();
	
	/**
	 * The default map hook only logs; subclasses override it to read records.
	 */
	protected void onResponsSuccess(Map<String, Object> resdata) {
		Log.d("network", String.format( "------------onSuccess:%s-----------",resdata.toString()));
	};
	protected void onResponsSuccess(String message) {

		if (message != null && message.length() > 0) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Returning true makes the map path call onResponsSuccess(Map) without storing the data in
	 * resDataMap.
	 */
	protected Boolean customManageResponsSuccess(){
		return false;
	}
	protected void onResponsFailed(String message) { 
		if (message != null && message.length() > 0) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	};


	 
	/**
	 * The params map becomes a JSONObject sent as UTF-8 bytes with content type application/json,
	 * to WTSettings.DEF_URL with partUrl appended as is. The reply is expected as {"code":…,
	 * "res":{…}}.
	 */
	protected void postRequest(String partUrl, Map params) {
		try {

			JSONObject httpdataObj = new JSONObject(params);
			Log.i("postRequest", httpdataObj.toString());
			String url = WTSettings.DEF_URL + partUrl;
			ByteArrayEntity entity;
			entity = new ByteArrayEntity(httpdataObj.toString().getBytes("utf-8"));

			httpClient.post(context(), url, entity, "application/json",
					new JsonHttpResponseHandler(context()) {

						@Override
						public void onStart(Context context) {
							// The progress dialog appears at start and is dismissed in onFinish,
							// onSuccess and onFailure.
							WTProgressDialog.show(context);
						}

						@Override
						public void onFinish(Context context) {
							WTProgressDialog.dismiss();
						}

						@Override
						public void onSuccess(Context context, JSONObject resposeData) {
							WTProgressDialog.dismiss();
							Log.i("--resposeData3--", resposeData.toString());
							
							try {
								Map<String, Object> resultdata = JsonUtil.json2Map(resposeData);
								Map<String, Object> resdata = (Map<String, Object>) resultdata.get("res");

								// A missing code or code 0 counts as success; for example code "3"
								// sends res.msg to onResponsFailed.
								if (resultdata.containsKey("code")

										&& Integer.parseInt(resultdata.get("code").toString()) != 0) {
									// 返回非0错误码
									onResponsFailed(resdata.get("msg").toString());

								} else {

									// A reply with a message only shows that text; the map hook is
									// not called and resDataMap keeps its old value.
									if (resdata.get("msg") != null) {  
										onResponsSuccess(resdata.get("msg").toString());
									} else {
										if(customManageResponsSuccess()){
											onResponsSuccess(resdata);
										} else{
											resDataMap = resdata;
											onResponsSuccess(resdata);
										}
										
									}
								}
							} catch (JSONException e) {
								// A conversion failure is only printed, and no hook runs.
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(Context context, Throwable error) {
							WTProgressDialog.dismiss();
							// The error text goes to the failure hook, which shows it as a toast. Map
							// hooks are not called.
							onResponsFailed(error.getLocalizedMessage());
						}

					});

		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform supports, so this branch is not expected to
			// run.
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty list before any data is stored; otherwise it returns whatever "record"
	 * holds, or null if the key is absent.
	 */
	public ArrayList<Map<String, Object>> getRecords() {
		if(resDataMap==null){
			return new ArrayList<Map<String, Object>>(); 
		}
		return (ArrayList<Map<String, Object>>) resDataMap.get("record");
	}
	

	/**
	 * The index is a position in getRecords(). Only a spotId above 0 opens the spot screen, and
	 * the id is passed as a string extra.
	 */
	public void onSpotInfo( int index){
		Map<String,Object> record = getRecords().get(index);
		int spotId = Integer.parseInt(record.get("spotId").toString());
		if(spotId>0){ 
			Intent senceIntent = new Intent();
			senceIntent.setClass(this, 
					WTClassReflex.Class("SpotInfoActivity", SpotInfoActivity.class));
			senceIntent.putExtra("spotId", record.get("spotId").toString());
			startActivity(senceIntent);
		}
		
	}
	
	/**
	 * One leading slash is removed before the path is appended to DEF_URL, so "/v/a.mp3" becomes
	 * DEF_URL + "v/a.mp3". An empty path or the text "null" only shows a toast. offsetY is the
	 * bottom of the map's visible screen rect.
	 */
	public void onPlaySpotSound(String spotvoiceUrl, String spotName) {
		Log.d("spotSound", String.format("------------%s-----------", spotvoiceUrl));
		Rect outRect = new Rect();
		mapView.getGlobalVisibleRect(outRect);
		if (spotvoiceUrl.startsWith("/")) {
			spotvoiceUrl = spotvoiceUrl.substring(1);
		}
		if (spotvoiceUrl.length() > 0 && !spotvoiceUrl.equals("null")) {
			Intent intent = new Intent(this, WTClassReflex.Class("MusicPlayActivity",MusicPlayActivity.class)).putExtra("spotName", spotName)
					.putExtra("soundUrl", WTSettings.DEF_URL + spotvoiceUrl).putExtra("offsetY", outRect.bottom);
			startActivity(intent);
		} else {
			Toast.makeText(this, "声音文件不存在！", Toast.LENGTH_SHORT).show();
		}
	}
 

	/**
	 * When false, centerOverlays skips the person pin and a new location fix does not recenter the
	 * map.
	 */
	protected boolean bCenterWithPersonLocation = false;

	/**
	 * Scans the pins of every MapItemizedOverlay on the map for the lowest and highest latitude
	 * and longitude in microdegrees. It zooms to the spans and animates to the midpoint; for
	 * example latitudes 30000000 and31000000 give a span of 1000000 and a centre of 30500000.
	 */
	public void centerOverlays() {
		// center
		int latMin = Integer.MAX_VALUE;
		int latMax = Integer.MIN_VALUE;
		int lonMin = Integer.MAX_VALUE;
		int lonMax = Integer.MIN_VALUE;
		@SuppressWarnings("rawtypes")
		List<Overlay> mapOverlays = mapView.getOverlays();
		Iterator<Overlay> itr = mapOverlays.iterator();

		while (itr.hasNext()) {
			Overlay overlay = itr.next();
			// Overlays of other types do not affect the box.
			if (overlay instanceof MapItemizedOverlay) {
				MapItemizedOverlay<OverlayItem> itemizedOverlay = (MapItemizedOverlay<OverlayItem>)overlay;
				//如果情况自己定位大头针，取得结果不能让这一根大头针为搜索点。
				if(itemizedOverlay==personItemOverlay && !bCenterWithPersonLocation){
					continue;
				}
				
				List<OverlayItem> overlaysItems = itemizedOverlay.getOverlayItems();
				Iterator<OverlayItem> oti = overlaysItems.iterator();
				while (oti.hasNext()) {
					OverlayItem overlayItem = oti.next();
					int latitude = overlayItem.getPoint().getLatitudeE6();
					int longitude = overlayItem.getPoint().getLongitudeE6();
					latMax = Math.max(latitude, latMax);
					latMin = Math.min(latitude, latMin);
					lonMax = Math.max(longitude, lonMax);
					lonMin = Math.min(longitude, lonMin);
				}
			}
		}
		MapController mapController = mapView.getController();
		mapController.zoomToSpan(Math.abs(latMax - latMin), Math.abs(lonMax - lonMin));
		mapController.animateTo(new GeoPoint((latMax + latMin) / 2, (lonMax + lonMin) / 2));

	}

	@Override
	public void onLocationChanged(Location location) {
		if(location != null){ 
			boolean bAddPersonOverlay = false;
			@SuppressWarnings("rawtypes")
			List<Overlay> mapOverlays = mapView.getOverlays();
			Iterator<Overlay> itr = mapOverlays.iterator();

			while (itr.hasNext()) {
				Overlay overlay = itr.next();
				if(overlay == personItemOverlay){
					bAddPersonOverlay = true;
					break;
				}
			}
			
			// The overlay is re-added whenever it is absent, including after a subclass clears all
			// map overlays. Its old item is cleared either way, so it holds a single pin.
			if(!bAddPersonOverlay){
				mapView.getOverlays().add(personItemOverlay);
			}
			personItemOverlay.removeAll();
			// Degrees become microdegrees by truncation, for example 30.1234567 becomes 30123456.
			GeoPoint point = new GeoPoint((int)(location.getLatitude()*1E6),
					(int)(location.getLongitude()*1E6));
			OverlayItem overlayitem = new OverlayItem(point,
					"您当前位置", null);
			personItemOverlay.addOverlay(overlayitem);

			// The map recenters on each fix only while the flag is set.
			if(bCenterWithPersonLocation ){
				centerOverlays();
			}
			
		}
	}
	/**
	 * Provider state changes are ignored; updates are registered and removed only in onResume and
	 * onPause.
	 */
	@Override
	public void onProviderDisabled(String arg0) {
		
	}
	@Override
	public void onProviderEnabled(String arg0) {
		
	}
	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}
	
}
