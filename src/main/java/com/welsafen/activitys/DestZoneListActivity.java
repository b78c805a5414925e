/*
 * Shows the scenic zones of the default destination as a list, fetched from the server in one of
 * three orders, and opens a spot map for the tapped zone. onCreate attaches the adapter and sends
 * the request. The base class fills getRecords() from the reply, and onResponsSuccess hands those
 * records to the adapter and redraws. The order comes from the "sortType" intent extra, and a tap
 * builds the map screen's extras from that row's record.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.adapter.WTListBaseAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.baidumap.BaiduSpotsMapActivity;
import com.welsafen.googlemap.GoogleSpotsMapActivity;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTLocationUtil;
import com.welsafen.uikit.WTSettings;
import com.welsafen.uikit.WTToolkit;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc 目的地景区信息列表
 */
public class DestZoneListActivity extends WTBaseListActivity
{
	protected WTListBaseAdapter adapter = new ZoneListAdapter();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		listView.setAdapter(adapter);
		requestActivityData();
	}
	
	
	public class ZoneListAdapter extends WTListBaseAdapter
	{
		@Override
		protected View createItemView(int type)
		{
			return inflater.inflate(R.layout.zonelist_row, null);
		}

		@Override
		protected void initItemView(int position, int type, WTViewHolder viewHolder)
		{
			// Each record is a map from the server reply. zoneName, zoneStarAvg, beenNum, wantNum
			// and mapPoint must all be present, because toString is called on each before any null
			// check.
			Map<String, Object> record = getRecords().get(position);
			TextView zoneName = (TextView) viewHolder.findViewById(R.id.title);
			RatingBar stars = (RatingBar) viewHolder.findViewById(R.id.stars);
			TextView subTitle = (TextView) viewHolder.findViewById(R.id.subTitle);
			TextView distance = (TextView) viewHolder.findViewById(R.id.distance);
			zoneName.setText(record.get("zoneName").toString());
			
			// The average is rounded up whenever its fraction exceeds 0.1: 3.3 shows 4 stars, 4.05
			// stays at 4, and whole numbers are unchanged.
			float star_float = Float.parseFloat(WTToolkit.trimNull( record.get("zoneStarAvg")
			                        .toString()));
			if(star_float - (int)star_float > 0.1)
				star_float = (int)star_float + 1;
			else
				star_float = (int)star_float;
			
			stars.setRating((int)star_float);
			subTitle.setText(String.format("%s人去过 %s人想去", 
			                               WTToolkit.trimNull(record.get("beenNum").toString()),
			                               WTToolkit.trimNull(record.get("wantNum").toString())));
			// The label is shown only when the distance to the zone's mapPoint is above 1.
			// Otherwise it is hidden, so a reused row does not keep an old value.
			if(WTLocationUtil.instance().distance(record.get("mapPoint").toString()) > 1)
			{
				distance.setVisibility(View.VISIBLE);
				distance.setText(WTLocationUtil.instance().getDistance(record.get("mapPoint").toString()));
			}
			else
			{
				distance.setVisibility(View.GONE);
			}
		}

		/**
		 * Each row view's four child views are stored once, so initItemView can fetch them from
		 * the holder instead of searching the layout.
		 */
		@Override
		protected void initItemViewHolder(View itemView, int type, WTViewHolder viewHolder)
		{
			viewHolder.holderView(itemView.findViewById(R.id.title));
			viewHolder.holderView(itemView.findViewById(R.id.stars));
			viewHolder.holderView(itemView.findViewById(R.id.subTitle));
			viewHolder.holderView(itemView.findViewById(R.id.distance));
		}
	}
	
	
	@Override
	protected void onListItemClick(int index)
	{
		Map<String, Object> record = getRecords().get(index);
		
		Intent intent = new Intent();
		// The map activity is chosen from the current setting on every tap, so a change of map
		// provider applies to the next click.
		if(WTSettings.instance().isUseBaduMap())
		{
			intent.setClass(this, WTClassReflex.Class("BaiduSpotsMapActivity", BaiduSpotsMapActivity.class));
		}
		else
		{
			intent.setClass(this, WTClassReflex.Class("GoogleSpotsMapActivity", GoogleSpotsMapActivity.class));
		}
		Bundle bundle = new Bundle(); //初始化一个空的bundle；
	    bundle.putString("activity_title", record.get("zoneName").toString());
		bundle.putBoolean("isHiddenPrice", true);
		// zoneId must be an integer string; any other value throws NumberFormatException here.
		bundle.putInt("zoneId", new Integer(record.get("zoneId").toString()));
		// Only spot type 1 is asked for, and prices are hidden on the map screen.
		bundle.putIntArray("types", new int[]{1});
		bundle.putBoolean("canChangeToList", true);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	
	protected void requestActivityData()
	{
		// A missing extra yields 0, which requests distance order and sets needSortByDistance. 1
		// requests recommendation order, and any other value requests star order.
		int sortType = getIntent().getIntExtra("sortType", 0);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("destId", new Integer(WTSettings.instance().defaultDestId()));
		if(sortType == 0)
		{
			needSortByDistance = true;
			params.put("sortType", "mapPoint");
		}
		else if(1 == sortType)
		{
			needSortByDistance = false;
			params.put("sortType", "zoneRecommendAvg");
		}
		else
		{
			needSortByDistance = false;
			params.put("sortType", "zoneStarAvg");
		}
		
		postRequest(0, "mobile/Destmobile/getDestZoneList", params);
	}

	
	@Override
	protected void onResponsSuccess(int actionTag, Map<String, Object> resData)
	{
		// Without notifyDataSetChanged the list would keep showing the old rows after the records
		// are replaced.
		adapter.setRecords(getRecords());
		adapter.notifyDataSetChanged();
	}
}
