/*
 * Map marker item built from a data map. It takes a title and snippet with normalised line breaks,
 * an optional sound URL, a spot id and the caller's index. The balloon view reads these values to
 * decide which buttons to show and what to tag them with.
 */
package com.welsafen.baidumap.mapitem;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;

import java.util.Map;

public class MapOverlayItem extends OverlayItem {
	
	private String mSoundUrl;
	/**
	 * Stays 0 when the map has no "spotId", so the balloon shows no detail button.
	 */
	private int mSpotId = 0;
	private int mIndex;
	
	
	public MapOverlayItem( GeoPoint point, Map<String, Object> itemData, int index) {
		// CRLF becomes LF and one pass collapses doubled newlines. Keys that are missing give a
		// null title or snippet.
		super(point, itemData.containsKey("spotName") ? itemData.get("spotName").toString().replace("\r\n", "\n")
				.replace("\n\n", "\n") : null, itemData
				.containsKey("subtitle") ? itemData.get("subtitle").toString().replace("\r\n", "\n")
				.replace("\n\n", "\n") : null);

		
		
		if (itemData.containsKey("spotMobileSound")
				&& itemData.get("spotMobileSound") != null)
			mSoundUrl = itemData.get("spotMobileSound").toString();
		// The value must parse as an int, otherwise parseInt throws NumberFormatException.
		if (itemData.containsKey("spotId"))
			mSpotId = Integer.parseInt(itemData.get("spotId").toString());
		mIndex = index;
	}

	public String getSoundURL() {
		return mSoundUrl;
	}

	public void setSoundURL(String soundURL) {
		mSoundUrl = soundURL;
	}

	public int getSpotId() {
		return mSpotId;
	}

	public void setSpotId(int spotId) {
		mSpotId = spotId;
	}

	public int getIndex() {
		return mIndex;
	}
	
	
}
