/*
 * Shows a paged, refreshable list of members who want to visit one spot, each with avatar,
 * nickname and time. Requests post type 3 with the spot id and page to the comment list endpoint.
 * Responses refresh the adapter and show the total row count in the title. addNewRecord merges
 * fetched pages by comment id in the same way as the sign-in list. The right navigation button is
 * hidden, and the back key is handed to the parent activity when this one is embedded in another.
 */
package com.welsafen.activitys;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.adapter.WTListBaseAdapter;
import com.welsafen.adapter.WTViewHolder;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class SpotWantGoListActivity extends WTBaseListActivity {
	
	WTListBaseAdapter adapter = new WantGoListAdapter();
	int spotId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		// Set before super.onCreate so the flag already holds while the base class's onCreate
		// runs.
		needMore = true;
		super.onCreate(savedInstanceState);	
		showRightNaviButton("", false);
		this.setTitle("他们想去");		
		listView.setRefreshable(true);		
		listView.setAdapter(adapter);
		// A missing "SpotId" extra gives 0.
		spotId = this.getIntent().getIntExtra("SpotId", 0);
		requestActivityData(getCurPage());
	}
	
	/**
	 * Type 3 selects this list from the shared comment list endpoint, which the sign-in list calls
	 * with type 1.
	 */
	protected void requestActivityData(int page) {
		 Map<String, Object> params=new HashMap<String, Object>();
		 params.put("type", new Integer(3));
		 params.put("spotId", new Integer(spotId));
		 params.put("nowPage", new Integer(page));
		 postRequest(0, "mobile/Destmobile/getCommentList", params);
	}
	
	@Override
	protected void onResponsSuccess(int actionTag, Map<String, Object> resData) {
		adapter.setRecords(getRecords());
		adapter.notifyDataSetChanged();
		// The total row count goes in the title, e.g. 5 rows gives "他们想去(5)".
		this.setTitle(String.format("他们想去(%s)", getTotleRows()));		
	}
	
	@Override
	protected void onListViewMore() {
		requestActivityData(getCurPage()+1);
	}
	
	@SuppressWarnings("unchecked")
	protected void addNewRecord(Object object) {
		ArrayList<Map<String, Object>> records = (ArrayList<Map<String, Object>>)object;
		ArrayList<Map<String, Object>> curRecords = this.getRecords();
		
		// The bounds come from the first and last rows, so the list is taken to be ordered by
		// descending commentsId. An empty list leaves both at 0.
		int minIds=0,maxIds=0;
		
		if(curRecords.size()>=2)
		{
			maxIds = Integer.parseInt(curRecords.get(0).get("commentsId").toString());
			minIds = Integer.parseInt(curRecords.get(curRecords.size()-1).get("commentsId").toString());
		}
		else if(curRecords.size()==1)
			minIds=maxIds= Integer.parseInt(curRecords.get(0).get("commentsId").toString());
		
		// newer ids go to the top, older ids to the bottom, the rest are skipped
		int newRows=0;
		// Example: the current ids are 9, 4 and the page brings 10, 6, 2. 10 goes to the top, 6 is
		// skipped, and 2 is appended and becomes the new minimum, giving 10, 9, 4, 2.
		for(Map<String, Object> record : records){
			
			int tempIds = Integer.parseInt(record.get("commentsId").toString());
			if (tempIds > maxIds) {
				curRecords.add(newRows++, record);
			}else if(tempIds < minIds){
				curRecords.add(curRecords.size(), record);						
				minIds = tempIds;
			}
		}
	}
	
	@Override
	protected void onListViewRefresh() {
		requestActivityData(1);
	}
	
	/**
	 * Binds each record to a wantgo_list_row: avatar with a default placeholder, nickname and
	 * time.
	 */
	public  class WantGoListAdapter extends WTListBaseAdapter{

		@Override
		protected View createItemView(int type) {
			return inflater.inflate(R.layout.wantgo_list_row, null);
		}

		@Override
		protected void initItemView(int position, int type, WTViewHolder holder) {
			
            Map<String, Object> record = this.getRecords().get(position);
            
            ImageView header = (ImageView) holder.findViewById(R.id.userHeader);
            TextView userName =(TextView) holder.findViewById(R.id.userName);
            TextView dateTime =(TextView) holder.findViewById(R.id.dateTime);
            
            Drawable defaultHeader = getResources().getDrawable(
					R.drawable.default_header);
            imageLoader.loadImage(record.get("facePhotoUrl").toString(), header,
					null, defaultHeader);     
            
            userName.setText(record.get("nickName").toString());
            
            
            // createTime holds seconds and is multiplied by 1000 to get milliseconds.
            java.sql.Date date = new java.sql.Date(Long.parseLong(record.get("createTime").toString())*1000);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd H:mm");
            dateTime.setText(df.format(date));
                       
          	
		}

		/**
		 * Registers the three child views so that initItemView can look them up in the holder by
		 * id.
		 */
		@Override
		protected void initItemViewHolder(View view, int type,WTViewHolder holder) {
			holder.holderView(view.findViewById(R.id.userHeader));
			holder.holderView(view.findViewById(R.id.userName));
			holder.holderView(view.findViewById(R.id.dateTime));	
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Inside a parent activity the back key goes to the parent; standalone, it gets the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
}
