/*
 * Lists scenic-area notices page by page: onCreate sets the title, binds the adapter and posts the
 * request for the current page, and onResponsSuccess hands the activity's records to
 * ZonePlacardAdapter and redraws. The "curZone" intent extra sets which notices are requested, as
 * flag 0 when it is true or absent and 1 when it is false. The same extra is also passed with the
 * right button's label. That button's handler opens this same screen with curZone false. Each row
 * shows a title, content, an importance marker and begin and end dates.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.adapter.WTListBaseAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/*
 * 景区公告页 
 * */

public class ZonePlacardActivity extends WTBaseListActivity {

	WTListBaseAdapter adapter = new ZonePlacardAdapter();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String title = this.getIntent().getStringExtra("title");
		// A "title" extra, when present, replaces the default heading.
		if(title!=null)
			this.setTitle(title);
		else
			this.setTitle("景区公告");
		// The right button leads from this zone's notices to the other zones'.
		showRightNaviButton("其他景区", getIntent().getBooleanExtra("curZone", true));
	
		listView.setAdapter(adapter);
		
		//开始加载第一页数据
		requestActivityData(this.getCurPage());
	}

	@Override
	protected void onListItemClick(int postion) {
	}
	
	protected void requestActivityData(int page) {
		
		Map<String,Object> reqParams = new HashMap<String,Object>();
		// destId is added only when the settings report a destination version; the page and zoneId
		// are always sent.
		if(WTSettings.instance().isDestVersion())
			reqParams.put("destId", new Integer(WTSettings.instance().defaultDestId()));
		reqParams.put("nowPage", new Integer(page));
		reqParams.put("zoneId", new Integer(WTSettings.instance().defaultSenceId()));
		reqParams.put("flag", new Integer(this.getIntent().getBooleanExtra("curZone",true)?0:1));
		this.postRequest(0, "mobile/destmobile/getZoneNoticeList", reqParams);
	}
	
	@Override
	protected void onResponsSuccess(int actionTag, Map<String, Object> resData) {
		//更新显示到列表上
		this.adapter.setRecords(this.getRecords());
		this.adapter.notifyDataSetChanged();
	}
	
	 
	@Override
	protected void onRightNaviButtonEvent() {
		// The started screen receives curZone false, so it requests with flag 1 and passes false
		// for its own right button.
		this.startActivity(new Intent(this, WTClassReflex.Class("ZonePlacardActivity", ZonePlacardActivity.class)).putExtra("curZone", false));
	}

	
	public class ZonePlacardAdapter extends WTListBaseAdapter {

		@Override
		protected View createItemView(int type) {
			return ZonePlacardActivity.this.inflater.inflate(R.layout.zoneplacard_list_item, null);
		}

		@SuppressWarnings("rawtypes")
		@Override
		protected void initItemView(int position, int itemType,
				WTViewHolder itemViewHolder) {
			
			ImageView image = (ImageView)itemViewHolder.findViewById(R.id.image);
			TextView title = (TextView)itemViewHolder.findViewById(R.id.title);
			TextView content = (TextView)itemViewHolder.findViewById(R.id.content);
			TextView startTime = (TextView)itemViewHolder.findViewById(R.id.startTime);
			TextView endTime = (TextView)itemViewHolder.findViewById(R.id.endTime);
			Map recordData = this.getRecords().get(position);
			
			 
			title.setText(recordData.get("title").toString());
			content.setText(recordData.get("mobileContent").toString());
			int importantLevel = 0;
			// A record without "importantLevel" counts as level 0, which hides the marker.
			if(recordData.containsKey("importantLevel")){
				importantLevel = Integer.parseInt(recordData.get("importantLevel").toString());
			}
	
			// Both branches set visibility because row views are reused and would otherwise keep
			// the previous row's marker.
			if(importantLevel>0){
				image.setVisibility(View.VISIBLE);
			}else{
				image.setVisibility(View.GONE);
			}
			// Server times are in seconds and Date takes milliseconds, hence the multiplication by
			// 1000. For example, 86400 becomes 86400000 ms, one day after the epoch, and is shown
			// as its yyyy-MM-dd date.
			Date beginDate= new Date(Long.parseLong(recordData.get("beginTime").toString())*1000);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");  
			startTime.setText(df.format(beginDate));
			Date endDate= new Date(Long.parseLong(recordData.get("endTime").toString())*1000);
			endTime.setText(df.format(endDate));
		}

		/**
		 * Registers each child view once per inflated row so initItemView can look them up by id
		 * through the holder.
		 */
		@Override
		protected void initItemViewHolder(View rowView, int itemType,
				WTViewHolder itemViewHolder) {
			itemViewHolder.holderView(rowView.findViewById(R.id.image));
			itemViewHolder.holderView(rowView.findViewById(R.id.title));
			itemViewHolder.holderView(rowView.findViewById(R.id.content));
			itemViewHolder.holderView(rowView.findViewById(R.id.startTime));
			itemViewHolder.holderView(rowView.findViewById(R.id.endTime));
		}
		
	}
}
