/*
 * onCreate publishes the instance and loads WTSettings, logging instead of failing when that
 * throws. The map manager field starts null.
 */
package com.welsafen.activitys;

import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.welsafen.uikit.WTSettings;

/**
 * The application: loads the settings at start and keeps the Baidu map engine that all Baidu map
 * screens share.
 */
public class WelsaFenApplication extends Application {

	private static WelsaFenApplication instance;

	/** Created by the first Baidu map screen, then reused. */
	public BMapManager mBMapMan = null;

	/** Baidu map API key. */
	public String mStrKey = "WelsaFenHangzhouBaiduMapKey";

	public static WelsaFenApplication getInstance() {
		// Null until onCreate has run.
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		try {
			// A failure is only logged, so the app starts without loaded settings.
			WTSettings.instance().Initialized(this);
		} catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
			Log.e("WelsaFenApplication", "settings not loaded", e);
		}
	}

	/** Tells the user when the map engine refuses the key. */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetPermissionState(int iError) {
			Log.e("WelsaFenApplication", "map key refused: " + iError);
			// Uses the application instance as context, so this needs onCreate to have run.
			Toast.makeText(instance, "地图授权Key不正确！", Toast.LENGTH_LONG).show();
		}
	}
}
