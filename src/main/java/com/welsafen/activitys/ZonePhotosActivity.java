/*
 * Shows photo counts as an expandable list in two levels: requestSectionListData fetches one
 * record per zone for the default destination, and requestSectionData later fetches one zone's
 * spots using the zoneId held in that zone's record. Zone records fill the section headers, and
 * their nested "record" lists fill the rows. Both kinds of record carry "picNum" and "360picNum",
 * which header and row turn into the same subtitle text. initListCellViewHolder registers the
 * title and subtitle views so that initViewForRowAtIndexPath can find them again by id on a reused
 * row.
 */
package com.welsafen.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.adapter.SectionListAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.WTSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//景点图片的部分代码
public class ZonePhotosActivity extends WTBaseExpandListActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("景点图片");
	}

	
	
	@Override
	public void itemSelectedAtIndexPath(SectionListAdapter.IndexPath indexPath) {

	}

	
	@Override
	protected int getListCellTypeCount() {
		return 1;
	}

	@Override
	protected int getListCellType(SectionListAdapter.IndexPath indexPath) {
		return 1;
	}

	@Override
	protected View getListCellView(int cellType) {
		return inflater.inflate(R.layout.expand_row, null);
	}

	@Override
	protected void initListCellViewHolder(int cellType, View v, WTViewHolder viewHolder) {
		TextView title = (TextView)v.findViewById(R.id.title);
		TextView subTitle = (TextView)v.findViewById(R.id.subTitle);
		viewHolder.holderView(title);
		viewHolder.holderView(subTitle);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initViewForRowAtIndexPath(SectionListAdapter.IndexPath indexPath, int cellType,
			WTViewHolder viewHolder) {
		Map<String,Object> rowData;
		TextView title = (TextView)viewHolder.findViewById(R.id.title);
		TextView subTitle = (TextView)viewHolder.findViewById(R.id.subTitle);
		
		Map<String,Object> secData = getRecords().get(indexPath.section);
		// A section's rows are read from the list stored under "record" in that section's own map
		// and are indexed by indexPath.row.
		ArrayList<Map<String,Object>> secRecords = (ArrayList<Map<String,Object>>)secData.get("record");
		rowData = secRecords.get(indexPath.row);
		
		// Counts go through toString and parseInt, so both numbers and numeric strings work; a
		// missing key or non-numeric text throws.
		int count360 = Integer.parseInt(rowData.get("360picNum").toString());
		int countPhotos = Integer.parseInt(rowData.get("picNum").toString());
		
		title.setText(rowData.get("spotName").toString());
		// The panorama part appears only when there is at least one panorama. For example, picNum
		// 12 with 360picNum 3 gives "12张图片 3张全景", while 360picNum 0 gives "12张图片".
		if(count360 > 0){
			subTitle.setText(String.format("%d张图片 %d张全景", countPhotos , count360));
		}else{
			subTitle.setText(String.format("%d张图片", countPhotos));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initViewForHeaderInSection(int section, TextView title,
			TextView subTitle) {
		Map<String,Object> secData = getRecords().get(section);
		
		int count360 = Integer.parseInt(secData.get("360picNum").toString());
		int countPhotos = Integer.parseInt(secData.get("picNum").toString());
        
		title.setText(secData.get("zoneName").toString());
		if(count360 > 0){
			subTitle.setText(String.format("%d张图片 %d张全景", countPhotos , count360));
		}else{
			subTitle.setText(String.format("%d张图片", countPhotos));
		}
	}

	@Override
	protected boolean isListCellSelectable(SectionListAdapter.IndexPath indexPath) {
		return true;
	}
	
	
	
	@Override
	protected void requestSectionListData() {
		
		Map<String, Object> reqParams = new HashMap<String, Object>();
		reqParams.put("destId", new Integer(WTSettings.instance().defaultDestId()));
		postRequest(SECTION_TAG, "mobile/Destmobile/getDestZonePhotoList", reqParams);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void requestSectionData(int section) {
		Map<String,Object> zoneData = getRecords().get(section);
		
		Map<String, Object> reqParams = new HashMap<String, Object>();
		reqParams.put("destId", new Integer(WTSettings.instance().defaultDestId()));
		reqParams.put("zoneId", new Integer(Integer.parseInt(zoneData.get("zoneId").toString())));
		// The section index is the request tag here, unlike SECTION_TAG, which is used for the
		// zone list.
		postRequest(section, "mobile/Destmobile/getDestZoneSpotPhotoList", reqParams);
	}
	
}
