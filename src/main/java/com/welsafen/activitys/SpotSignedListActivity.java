/*
 * Shows a paged, refreshable list of sign-in comments left at one spot, and lets a logged-in
 * member add a new one. onCreate reads the spot id from the intent extras and requests the current
 * page. requestActivityData posts type 1, the page and the spot id to the comment list endpoint.
 * onResponsSuccess hands the base class's record list to the adapter and puts the total row count
 * in the title, and addNewRecord merges a fetched page into that shared list by comment id. The
 * right navigation button leads to login or to the edit screen, and onActivityResult either
 * re-enters that handler, shows a failure toast, or reloads from page 1.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class SpotSignedListActivity extends WTBaseListActivity {
	WTListBaseAdapter adapter = new SpotSignedListAdapter();
	int spotId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		// Set before super.onCreate so the flag already holds while the base class's onCreate
		// runs.
		needMore = true;
		super.onCreate(savedInstanceState);	
		showRightNaviButton("我要签到", true);
		this.setTitle("他们来过");		
		listView.setRefreshable(true);		
		listView.setAdapter(adapter);
		// Without extras spotId stays 0, and the request is sent with spot id 0.
		Bundle bd = this.getIntent().getExtras();
		if (bd != null) {
			spotId = bd.getInt("SpotId");
		}
		
		requestActivityData(getCurPage());
	}
	

	@Override
	protected void onRightNaviButtonEvent() {
		// A negative member id counts as not logged in, so login opens first; its request code
		// lets onActivityResult come back to this handler.
		if(WTSettings.instance().memberId()<0){
			Intent i = new Intent(this,WTClassReflex.Class("LoginOrRegisterActivity",LoginOrRegisterActivity.class));
			this.startActivityForResult(i,WTSettings.LOGIN_REGISTER_REQUEST_CODE);
		}
		else
		{
			Intent i = new Intent(this,WTClassReflex.Class("SpotSignedEditActivity",SpotSignedEditActivity.class));
			// The edit screen gets this activity's own extras (SpotId included) plus "from" set to
			// true; a new Bundle is used when there are none.
			Bundle bd = this.getIntent().getExtras();
			if (bd == null) {
				bd = new Bundle();
			}
			bd.putBoolean("from", true);
			i.putExtras(bd);
			// Request code 0 reaches the final else branch of onActivityResult, so returning from
			// the edit screen reloads page 1.
			this.startActivityForResult(i, 0);
		}
	}
	
	protected void requestActivityData(int page) {
		 Map<String, Object> params=new HashMap<String, Object>();
		 params.put("type", new Integer(1));
		 params.put("nowPage", new Integer(page));
		 params.put("spotId", new Integer(spotId));
						  
		 postRequest(0, "mobile/Destmobile/getCommentList", params);
	}
	@Override
	protected void onResponsSuccess(int actionTag, Map<String, Object> resData) {
		// After the adapter is pointed at the current records, the title shows the total, e.g. 12
		// rows gives "他们来过(12)".
		this.adapter.setRecords(getRecords());
		adapter.notifyDataSetChanged();
		this.setTitle(String.format("他们来过(%s)", getTotleRows()));	
	}
	@Override
	protected void onListViewMore() {
		// Loading more asks for the page after the current one, e.g. page 2 requests page 3.
		requestActivityData(getCurPage()+1);
	}
	
	@SuppressWarnings("unchecked")
	protected void addNewRecord(Object object) {
		// The current list is taken to be ordered by descending commentsId: its first row gives
		// the largest id and its last row the smallest.
		ArrayList<Map<String, Object>> records = (ArrayList<Map<String, Object>>)object;
		ArrayList<Map<String, Object>> curRecords = this.getRecords();
		
		int minIds=0,maxIds=0;
		
		// With an empty list both bounds stay 0, so every positive incoming id goes to the top.
		// Any id that does not parse as an int throws NumberFormatException.
		if(curRecords.size()>=2)
		{
			maxIds = Integer.parseInt(curRecords.get(0).get("commentsId").toString());
			minIds = Integer.parseInt(curRecords.get(curRecords.size()-1).get("commentsId").toString());
		}
		else if(curRecords.size()==1)
			minIds=maxIds= Integer.parseInt(curRecords.get(0).get("commentsId").toString());
		
		// newer ids go to the top, older ids to the bottom, the rest are skipped
		int newRows=0;
		// Example: the current ids are 10, 8, 5 and the page brings 12, 11, 7, 3. 12 and 11 are
		// inserted at positions 0 and 1, giving 12, 11, 10, 8, 5. 7 lies within the range and is
		// skipped. 3 is appended and becomes the new minimum. maxIds is not updated, so top
		// inserts keep their incoming order.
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
		// A refresh always goes back to page 1.
		requestActivityData(1);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Result code 3 from login re-runs the right button handler, which checks the member id
		// again.
		if (WTSettings.LOGIN_REGISTER_REQUEST_CODE == requestCode && 3== resultCode) 
		{
			//登陆成功
			this.onRightNaviButtonEvent();		    	   
		}
		else if(WTSettings.LOGIN_REGISTER_REQUEST_CODE == requestCode )
		{
			// Result code 2 shows a failure toast; other login result codes are ignored.
			if(2==resultCode)
				//登陆失败
				Toast.makeText(this,"登录或注册失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			
		}
	    else
	    {
	    	//重新加载列表
	    	this.onListViewRefresh();
	    }
	    
	}
	
	@Override
	protected void onOtherNaviButtonEvent(View view){
		// The URL tag is set in initItemView only for rows that have a photo. A click opens the
		// dialog only for the image view and only when it has that tag.
		String imageUrl = (String)view.getTag(R.string.ImageViewUrlTag);
		if(R.id.image==view.getId() && imageUrl!=null){
			new ImageShowDialog(this,imageUrl).show();
		}
	}
	
	/**
	 * Binds each record map to a signed_list_row.
	 */
	public class SpotSignedListAdapter extends WTListBaseAdapter{
		 
		@Override
		protected View createItemView(int type) {
			View v = inflater
					.inflate(R.layout.signed_list_row, null);
			// The row's arrow is hidden for every row this adapter creates.
			v.findViewById(R.id.itemArrow).setVisibility(View.GONE);
			return v;
		}

		@Override
		protected void initItemView(int position, int type, WTViewHolder holder) {
			
            Map<String, Object> record = this.getRecords().get(position);
            
            ImageView header = (ImageView) holder.findViewById(R.id.userHeader);
            TextView userName =(TextView) holder.findViewById(R.id.userName);
            TextView content =(TextView) holder.findViewById(R.id.content);
            ImageView image =(ImageView) holder.findViewById(R.id.image);
            TextView comefrom =(TextView) holder.findViewById(R.id.comefrom);
            TextView dateTime =(TextView) holder.findViewById(R.id.dateTime);
            
            Drawable defaultHeader = getResources().getDrawable(
					R.drawable.default_header);
            imageLoader.loadImage(record.get("facePhotoUrl").toString(), header,
					null, defaultHeader);     
            
            userName.setText(record.get("nickName").toString());
            
            Object contentString=  record.get("content");
            // Content shows only when it is present and its text is not "null" in any letter case;
            // otherwise the view is hidden, so a reused row does not keep old text.
            if(contentString!=null && !contentString.toString().equalsIgnoreCase("null")){
            	content.setVisibility(View.VISIBLE);
            	content.setText(contentString.toString());
            }
            else
            	content.setVisibility(View.GONE);
           
            
            comefrom.setText(record.get("fromPlatLabel").toString());
            
            // createTime holds seconds and is multiplied by 1000 to get milliseconds. The "H"
            // pattern prints the hour without a leading zero.
            java.sql.Date date = new java.sql.Date(Long.parseLong(record.get("createTime").toString())*1000);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd H:mm");
            dateTime.setText(df.format(date));
                       
            // The image click goes through mNaviButtonOnClickListener, which leads to
            // onOtherNaviButtonEvent above.
            image.setOnClickListener(mNaviButtonOnClickListener);
            
            // A photo shows only when both photoPath and photoName exist and neither ends with
            // "null". The URL is the path followed by the name, and the same string is stored as a
            // tag for the full-size dialog.
            if(record.get("photoPath")!=null && record.get("photoName")!=null && 
               !record.get("photoPath").toString().endsWith("null") && 
               !record.get("photoName").toString().endsWith("null")){         	
            	image.setVisibility(View.VISIBLE);
            	imageLoader.loadImage(new StringBuilder().append(record.get("photoPath").toString()).append(record.get("photoName").toString()).toString(),image);
            	image.setTag(R.string.ImageViewUrlTag, new StringBuilder().append(record.get("photoPath").toString()).append(record.get("photoName").toString()).toString());
            }else
            	image.setVisibility(View.GONE);
            	
		}
		@Override
		protected void initItemViewHolder(View view, int type,WTViewHolder holder) {
			// Registers the six child views so that initItemView can look them up in the holder by
			// id.
			holder.holderView(view.findViewById(R.id.userHeader));
			holder.holderView(view.findViewById(R.id.userName));
			holder.holderView(view.findViewById(R.id.content));
			holder.holderView(view.findViewById(R.id.image));
			holder.holderView(view.findViewById(R.id.comefrom));
			holder.holderView(view.findViewById(R.id.dateTime));
		}
	}
}
