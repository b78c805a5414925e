/*
 * Map marker item built from a spot map: the title comes from "spotName", the snippet from
 * "subtitle", plus an optional sound URL, a spot id and the caller's index.
 */
package com.welsafen.googlemap.mapitem;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.util.Map;

public class MapOverlayItem extends OverlayItem {
	private String mSoundUrl;
	private int mSpotId = 0;
	private int mIndex;

	public MapOverlayItem(GeoPoint point, Map<String, Object> spot, int index) {
		// Both values are cast to String, so any other type under these keys throws
		// ClassCastException.
		super(point, (String)spot.get("spotName"), (String)spot.get("subtitle"));
		if (spot.containsKey("spotMobileSound") && spot.get("spotMobileSound") != null) {
			mSoundUrl = spot.get("spotMobileSound").toString();
		}
		if (spot.containsKey("spotId")) {
			// A null value throws NullPointerException, and a value whose text is not an integer
			// makes parseInt throw NumberFormatException.
			mSpotId = Integer.parseInt(spot.get("spotId").toString());
		}
		mIndex = index;
	}
	
	public String getSoundURL(){
		return mSoundUrl;
	}
	
	public void setSoundURL(String url){
		mSoundUrl = url;
	}
	
	public int getSpotId() {
		return mSpotId;
	}
	
	public void setSpotId(int id) {
		mSpotId = id;
	}
	
	public int getIndex() {
		return mIndex;
	}
}
