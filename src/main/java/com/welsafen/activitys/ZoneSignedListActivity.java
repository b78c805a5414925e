/*
 * Shows the default zone's visitor comments as a refreshable, paged list. Each successful response
 * sets the title to the total count and rebinds the adapter to the activity's records.
 * onListViewMore asks for the page after the current one, and onListViewRefresh asks for page 1
 * again. addNewRecord merges each incoming page into the held rows by commentsId, so newer
 * comments land at the top and older ones at the bottom. Tapping a row's photo opens it in an
 * ImageShowDialog, using the address stored on the image view.
 */
package com.welsafen.activitys;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.adapter.WTListBaseAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.WTSettings;
import com.welsafen.views.ImageShowDialog;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class ZoneSignedListActivity extends WTBaseListActivity {

	WTListBaseAdapter adapter = new ZoneSignedListAdapter();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.showRightNaviButton("", false);
		this.setTitle("他们来过");
		
		//初始化列表视图
		listView.setRefreshable(true);
		listView.setAdapter(adapter);
		
		//加载第一页数据
		requestActivityData(this.getCurPage());
	}

	
	
	
	protected void requestActivityData(int page) {
		Map<String,Object> reqParams = new HashMap<String,Object>();
		reqParams.put("type", new Integer(1));
		reqParams.put("nowPage", new Integer(page));
		reqParams.put("zoneId", new Integer(WTSettings.instance().defaultSenceId()));
		postRequest(0, "mobile/Commentsmoblie/getCommentList", reqParams);
	}
	
	@Override
	protected void onResponsSuccess(int actionTag,
			Map<String, Object> resData) {
		//显示评论总数
		this.setTitle(String.format("他们来过(%d)", this.getTotleRows()));
		
		//更新显示到列表上
		this.adapter.setRecords(this.getRecords());
		this.adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListViewMore() {
		this.requestActivityData(this.getCurPage()+1);
	}

	/**
	 * Rows are kept newest first by commentsId. An incoming row is added only if its id is above
	 * the held maximum (to the front, in the page's order) or below the current minimum (to the
	 * end). Ids within the current range, including equal ones, are skipped, so a page fetched
	 * again adds no duplicates. For example, with 50..41 held, an older page of 40, 39, 38 is
	 * appended in that order and the minimum becomes 38.
	 */
	@Override
	protected void addNewRecord(Object record) {
	    ArrayList<Map<String,Object>> serverRowArray = (ArrayList<Map<String,Object>>)record;  	
	    
	    ArrayList<Map<String,Object>> rowArray = this.getRecords();
	    // With no rows held, both bounds stay 0, so any positive id counts as newer. For example,
	    // a first page of 50..41 is inserted at indexes 0 to 9 in its own order.
	    int maxCommentsId = 0;
	    int minCommentsId = 0;
	    
	    // The first row holds the largest id and the last row holds the smallest, following the
	    // newest-first order.
	    if(rowArray.size() >= 2){
	    	maxCommentsId = Integer.parseInt(rowArray.get(0).get("commentsId").toString());
		    minCommentsId = Integer.parseInt(rowArray.get(rowArray.size()-1).get("commentsId").toString());
	    }else if(rowArray.size() == 1){
	    	minCommentsId = Integer.parseInt(rowArray.get(0).get("commentsId").toString());
		    maxCommentsId = minCommentsId;
	    }
	    
	    
	    int newRows = 0;
	    for(Map<String,Object> rData : serverRowArray){
	    	
	    	int currentCommentId = Integer.parseInt(rData.get("commentsId").toString());
	    	// maxCommentsId is not raised inside the loop, so every id above the original maximum
	    	// goes to the front, and newRows keeps those rows in page order. For example, 52 then
	    	// 51 against a held 50..41 give 52, 51, 50.
	    	if(currentCommentId > maxCommentsId){
	    		rowArray.add(newRows++, rData);
	    	}else if(currentCommentId < minCommentsId){
	    		rowArray.add(rowArray.size(), rData);
	    		// Lowering the minimum lets the next, older id on the same page pass this check
	    		// and be appended after this one.
	    		minCommentsId = currentCommentId;
	    	}
	    }
	}

	@Override
	protected void onListViewRefresh() {
		// Page 1 is requested again; addNewRecord puts its newer ids at the front and skips those
		// already held.
		this.requestActivityData(1);
	}
	
	@Override
	protected void onOtherNaviButtonEvent(View v) {
		String url = (String)v.getTag(R.string.ImageViewUrlTag);
		// Only a row photo that was shown carries the URL tag, so only a tap on such a photo opens
		// the dialog.
		if(R.id.image == v.getId() && url!=null){
			new ImageShowDialog(this,url).show();
		}
	}




	public class ZoneSignedListAdapter extends WTListBaseAdapter{

		@Override
		protected View createItemView(int type) {
			return ZoneSignedListActivity.this.inflater.inflate(R.layout.signed_list_row1, null);
		}

		@Override
		protected void initItemView(int position, int itemType,
				WTViewHolder itemViewHolder) {
            Map<String,Object> itemData = getRecords().get(position);
			//设置列表项视图
            ImageView userHeader = (ImageView)itemViewHolder.findViewById(R.id.userHeader);
            TextView userName = (TextView)itemViewHolder.findViewById(R.id.userName);
        	TextView spotName = (TextView)itemViewHolder.findViewById(R.id.spotName);
        	TextView content = (TextView)itemViewHolder.findViewById(R.id.content);
        	ImageView image = (ImageView)itemViewHolder.findViewById(R.id.image);
        	TextView comefrom = (TextView)itemViewHolder.findViewById(R.id.comefrom);
        	TextView dateTime = (TextView)itemViewHolder.findViewById(R.id.dateTime);

        	Drawable defaultHeader = getResources().getDrawable(R.drawable.default_header);
        	imageLoader.loadImage(itemData.get("facePhotoUrl").toString(), userHeader, null, defaultHeader);
        	userName.setText(itemData.get("nickName").toString());
        	// A positive spotId names the spot; otherwise the row names the zone.
        	if(Integer.parseInt(itemData.get("spotId").toString())>0)
        		spotName.setText(itemData.get("spotName").toString());
        	else 
        		spotName.setText(itemData.get("zoneName").toString());
        	
        	Object _content = itemData.get("content");
        	// Content that is missing, or is the text "null" in any letter case, hides the content
        	// view.
        	if(_content==null || _content.toString().equalsIgnoreCase("null")){
        		content.setVisibility(View.GONE);
        	}else{
        		content.setVisibility(View.VISIBLE);
        		content.setText(_content.toString());
        	}
        	comefrom.setText(itemData.get("fromPlatLabel").toString());
        	
        	Date date= new Date(Long.parseLong(itemData.get("createTime").toString())*1000);
        	// H prints the hour without padding, so five past nine in the morning shows as "9:05".
        	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd H:mm"); 
			dateTime.setText(df.format(date));
        	
        	image.setOnClickListener(mNaviButtonOnClickListener);
			// The photo is shown only when both path and name are present and neither ends in
			// "null". Its address is the path followed directly by the name, and the same address
			// is stored as the tag that the click handler reads.
			if(itemData.get("photoPath")!=null && itemData.get("photoName")!=null && !itemData.get("photoPath").toString().endsWith("null") && !itemData.get("photoName").toString().endsWith("null")){
				image.setVisibility(View.VISIBLE);
				imageLoader.loadImage(itemData.get("photoPath").toString() + itemData.get("photoName").toString(), image);
				image.setTag(R.string.ImageViewUrlTag, itemData.get("photoPath").toString()+itemData.get("photoName").toString());
			}else{
				image.setVisibility(View.GONE);
			}
			
		}

		@Override
		protected void initItemViewHolder(View rowView, int itemType,
				WTViewHolder itemViewHolder) {
            itemViewHolder.holderView(rowView.findViewById(R.id.userHeader));
            itemViewHolder.holderView(rowView.findViewById(R.id.userName));
            itemViewHolder.holderView(rowView.findViewById(R.id.spotName));
            itemViewHolder.holderView(rowView.findViewById(R.id.content));
            itemViewHolder.holderView(rowView.findViewById(R.id.image));
            itemViewHolder.holderView(rowView.findViewById(R.id.comefrom));
            itemViewHolder.holderView(rowView.findViewById(R.id.dateTime));
		}
		
	}
}
