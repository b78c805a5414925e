/*
 * Lists visitor comments page by page, each with a star rating, three labelled scores, optional
 * text and an optional photo. It also supports refresh, loading more, and opening a spot list to
 * pick something to comment on. requestActivityData posts the page query, and addNewRecord merges
 * incoming records into the base record list in descending commentsId order. onResponsSuccess then
 * hands that list to the adapter and shows the total count in the title. onResume starts over from
 * page 1 when a shared settings flag asks for it.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.adapter.WTListBaseAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;
import com.welsafen.views.ImageShowDialog;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class CommentHomeActivity extends WTBaseListActivity {
	static int zoneId;

	public class CommentListAdapter extends WTListBaseAdapter {

		@Override
		protected View createItemView(int type) {
			return inflater.inflate(R.layout.comment_list_row1,null);
		}

		@Override
		protected void initItemView(int position, int type, WTViewHolder viewHolder) {

			Map<String,Object> data = getRecords().get(position);
			
			TextView userName = (TextView) viewHolder.findViewById(R.id.userName);
			TextView spotName = (TextView) viewHolder.findViewById(R.id.spotName);
			RatingBar starBar = (RatingBar) viewHolder.findViewById(R.id.ratingBar1);
			TextView evalItem1 = (TextView) viewHolder.findViewById(R.id.evalItem1);
			TextView evalItem2 = (TextView) viewHolder.findViewById(R.id.evalItem2);
			TextView evalItem3 = (TextView) viewHolder.findViewById(R.id.evalItem3);
			ImageView img = (ImageView) viewHolder.findViewById(R.id.recommendIcon);
			TextView content = (TextView) viewHolder.findViewById(R.id.content);
			ImageView image = (ImageView) viewHolder.findViewById(R.id.image);
			TextView comefrom = (TextView) viewHolder.findViewById(R.id.comefrom);
			TextView dateTime = (TextView) viewHolder.findViewById(R.id.dateTime);

			userName.setText(data.get("nickName").toString());
			
			// A positive spotId shows the spot's name; otherwise the comment is labelled with the
			// zone's name.
			if(Integer.parseInt(data.get("spotId").toString())>0){
				spotName.setText(data.get("spotName").toString());
			}else{
				spotName.setText(data.get("zoneName").toString());
			}
			
			starBar.setRating(Float.parseFloat(data.get("star").toString()));
			evalItem1.setText(data.get("spotLandscapeLabel").toString()+":"+ data.get("landscape").toString());
			evalItem2.setText(data.get("spotEnvironementLabel").toString()+":"+ data.get("environment").toString());
			evalItem3.setText(data.get("spotServiceLabel").toString()+":"+ data.get("service").toString());
			
			// Text shows only when present and not the literal string null, in any letter case.
			Object obj = data.get("content");
			if(obj!=null && !obj.toString().equalsIgnoreCase("null")){
				content.setVisibility(View.VISIBLE);
				content.setText(obj.toString());
			}else{
				content.setVisibility(View.GONE);
			}
			
			comefrom.setText(data.get("fromPlatLabel").toString());

			// createTime is in epoch seconds; multiplying by 1000 gives the milliseconds Date
			// expects.
			Date date = new Date(Long.parseLong(data.get("createTime").toString())*1000);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd H:mm");
			dateTime.setText(df.format(date));
			
			// onOtherNaviButtonEvent checks this view's id and reads the URL tag set below.
			image.setOnClickListener(mNaviButtonOnClickListener);
			
			// The photo shows only when path and name are both present and neither ends in null.
			// The URL is their plain concatenation, and it is also stored as a tag for the
			// full-size view.
			if(data.get("photoPath")!=null && 
					data.get("photoName")!=null && 
					!data.get("photoPath").toString().endsWith("null") && 
					!data.get("photoName").toString().endsWith("null")){
				image.setVisibility(View.VISIBLE);
				imageLoader.loadImage(data.get("photoPath")+""+data.get("photoName"), image);
				image.setTag(R.string.ImageViewUrlTag,data.get("photoPath").toString()+""+data.get("photoName").toString());
			}else{
				image.setVisibility(View.GONE);
			}
			
		}
		
		@Override
		protected void initItemViewHolder(View itemView, int type,	WTViewHolder viewHolder) {
			viewHolder.holderView(itemView.findViewById(R.id.userName));
			viewHolder.holderView(itemView.findViewById(R.id.spotName));
			viewHolder.holderView(itemView.findViewById(R.id.ratingBar1));
			viewHolder.holderView(itemView.findViewById(R.id.evalItem1));
			viewHolder.holderView(itemView.findViewById(R.id.evalItem2));
			viewHolder.holderView(itemView.findViewById(R.id.evalItem3));
			viewHolder.holderView(itemView.findViewById(R.id.recommendIcon));
			viewHolder.holderView(itemView.findViewById(R.id.content));
			viewHolder.holderView(itemView.findViewById(R.id.image));
			viewHolder.holderView(itemView.findViewById(R.id.comefrom));
			viewHolder.holderView(itemView.findViewById(R.id.dateTime));
		}
	}
	
	WTListBaseAdapter adapter = new CommentListAdapter();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		needMore = true;
		
		super.onCreate(savedInstanceState);
	
		showRightNaviButton("我要点评",true);
		setTitle("点评");
		listView.setRefreshable(true);
		listView.setAdapter(adapter);

		requestActivityData(getCurPage());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The flag is cleared first so the reload happens once. resData, the records and the page
		// number are reset so the list starts over from page 1.
		if(WTSettings.instance().isTabCommentActivityNeedRefresh()){
			WTSettings.instance().setTabCommentActivityNeedRefresh(false);
			this.resData = null;
			adapter.getRecords().clear();
			adapter.notifyDataSetChanged();
			this.mCurPage=1;
			requestActivityData(getCurPage());
		}
	}
	
	@Override
	protected void onRightNaviButtonEvent() {
		
		// Opens the spot list for types 1 to 5, without prices or map switching. It is scoped to
		// the destination or to the zone according to the version setting, each with its matching
		// list endpoint.
		Intent intent = new Intent(CommentHomeActivity.this,WTClassReflex.Class("SpotsListActivity",SpotsListActivity.class));
		Bundle bundle = new Bundle();
		bundle.putBoolean("isHiddenPrice", true);
		bundle.putIntArray("types", new int[]{1,2,3,4,5});
		bundle.putBoolean("notChangeToMap", true);
		
		if(WTSettings.instance().isDestVersion())
		{
			bundle.putInt("destId", WTSettings.instance().defaultDestId());
			bundle.putString("interface", "mobile/Destmobile/getDestZoneOfSpotList");
		}else{
			bundle.putInt("zoneId", WTSettings.instance().defaultSenceId());
			bundle.putString("interface", "mobile/ZoneMobile/getZoneOfSpotList");
		}
		
		intent.putExtras(bundle);
		startActivity(intent);
	}

	protected void requestActivityData(int nowPage) {
		
		Map<String, Object> reqData = new HashMap<String, Object>();
		// destId is sent only in the destination version, while zoneId is always sent.
		reqData.put("type", new Integer(0));
		reqData.put("nowPage", new Integer(nowPage));
		if(WTSettings.instance().isDestVersion())
			reqData.put("destId", new Integer(WTSettings.instance().defaultDestId()));
		reqData.put("zoneId", new Integer(WTSettings.instance().defaultSenceId()));

		postRequest(0, "mobile/Destmobile/getCommentList", reqData);
	}
	
	@Override
	protected void onResponsSuccess(int actionTag, Map<String, Object> map) {

		setTitle(String.format("点评(%d)", getTotleRows()));

		adapter.setRecords(this.getRecords());
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onListViewMore() {

		requestActivityData(getCurPage() + 1);
	}

	@Override
	protected void addNewRecord(Object obj) {
		
		ArrayList<Map<String,Object>> recordList = (ArrayList<Map<String,Object>>) obj;
		ArrayList<Map<String,Object>> curRecords = getRecords();
		
		int maxIds=0;
		int minIds=0;
				
		// curRecords is kept in descending commentsId order. maxIds reads the first, largest id
		// and minIds the last, smallest. With no records both stay 0.
		if(curRecords.size() >= 2)
		{
			maxIds=Integer.parseInt(curRecords.get(0).get("commentsId").toString());
			minIds=Integer.parseInt(curRecords.get(curRecords.size()-1).get("commentsId").toString());
			
		}else if(curRecords.size()==1)
		{
			minIds=Integer.parseInt(curRecords.get(0).get("commentsId").toString());
			maxIds=minIds;
		}

		// newRows counts front insertions. maxIds is never raised, so every id above the original
		// maximum still goes to the front, after earlier newcomers.
		int newRows=0;
		for(Map<String,Object> record : recordList)
		{
			int tempIds=Integer.parseInt(record.get("commentsId").toString());
			
			// Example: with ids [50, 40] held, 57 and 55 go to the front in their order and 35 to
			// the end. Ids equal to either end, or lying between them, are skipped.
			if( tempIds > maxIds  ){
				curRecords.add(newRows++,record);	
			}else if(tempIds < minIds){
				curRecords.add(curRecords.size(),record);
				// Lowering minIds lets a later, smaller id also append. The tail stays descending
				// only if the response lists those ids in descending order.
				minIds = tempIds;
			}
		}
	}

	@Override
	protected void onListViewRefresh() {
		// A refresh reloads page 1. The merge adds only ids above the current maximum or below the
		// minimum, so existing rows are kept rather than replaced.
		requestActivityData(1);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// When this activity is hosted inside a parent activity, the back key goes to the parent.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onOtherNaviButtonEvent(View v) {
		String ImageUrl = (String)v.getTag(R.string.ImageViewUrlTag);
		
		// Only the photo view that carries a URL tag opens the dialog; other navigation views are
		// ignored here.
		if(R.id.image==v.getId() && ImageUrl != null)
		{
			new ImageShowDialog(this,ImageUrl).show();
		}
	}
}
