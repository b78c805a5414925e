/*
 * Shows the signed-in member's check-in list. onCreate prepares the list and requests the first
 * page, and every page is posted to the member comment endpoint with type 1. onResponsSuccess puts
 * the total row count in the title and gives the inner adapter the records from getRecords().
 * addNewRecord merges a fetched page into those records by commentsId, keeping them ordered from
 * highest id to lowest. The adapter renders each record as a row with an optional photo. Tapping
 * the photo goes through the navi button listener to onOtherNaviButtonEvent, which opens the photo
 * in a dialog.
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

 public class UserSignedListActivity extends WTBaseListActivity{
	
	WTListBaseAdapter adapter = new UserSignedListAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the flag is already set while the base class runs its
		// own setup.
		needMore = true;
		super.onCreate(savedInstanceState);
		
        showRightNaviButton("", false);
        setTitle("我的签到");
        listView.setRefreshable(false);
        listView.setAdapter(adapter);
        requestActivityData(getCurPage());
        

	}
	
	protected void requestActivityData(int page){
		Map<String, Object> params = new HashMap<String, Object>();
		// UserWantGoListActivity calls the same endpoint with type 3, so this value is what
		// separates the two lists.
		params.put("type", new Integer(1));
		params.put("nowPage", new Integer(page));
		params.put("memberId", new Integer(WTSettings.instance().memberId()));
		// Action tag 0 is used for every page, so onResponsSuccess cannot tell a first page from a
		// later one and simply re-reads all records.
		postRequest(0, "mobile/Membermobile/getMemberCommentList", params);
	}

	@Override
	protected void onResponsSuccess(int actionTag, Map<String, Object> resData) {

		// getTotleRows() is formatted into the title with %d, so a total of 12 shows as the label
		// followed by "(12)".
		setTitle(String.format("我的签到(%d)", getTotleRows()));
		
		// Gives the adapter the current record list and then redraws it, so rows merged by
		// addNewRecord appear.
		adapter.setRecords(getRecords());
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListViewMore() {
		requestActivityData(getCurPage()+1);
	}



	@Override
	protected void addNewRecord(final Object object) {
		// Each element must be a map whose commentsId parses as an int, otherwise the cast or
		// Integer.parseInt throws.
		ArrayList<Map<String, Object>> recordArray = (ArrayList<Map<String, Object>>)object;
		ArrayList<Map<String, Object>> currRecord = getRecords();
		
		// With an empty list both bounds stay 0, so every positive id goes to the front in the
		// order received.
		int minIds = 0;
		int maxIds = 0;
		// The list is kept from highest to lowest id, so the first row is the maximum and the last
		// row the minimum. For ids 30…21 with an incoming page of 32, 25, 18: 32 goes to index 0,
		// 25 is skipped, and 18 is appended and becomes the new minimum.
		if (currRecord.size()>=2) {
			maxIds = Integer.parseInt( currRecord.get(0).get("commentsId").toString());
			minIds= Integer.parseInt(currRecord.get(currRecord.size()-1).get("commentsId").toString());
		}
		else if (currRecord.size()==1) {
			minIds = Integer.parseInt(currRecord.get(0).get("commentsId").toString());
			maxIds = minIds;
		}
		
		// newer ids go to the front, older ones to the end, known ids are skipped
		int newRows = 0;
		for (Map<String, Object> record : recordArray) {
			int commentsId = Integer.parseInt(record.get("commentsId").toString());
			if ( commentsId > maxIds ) {
				// newRows moves forward after each insert, so several newer records keep their
				// received order at the top instead of reversing.
				currRecord.add(newRows++,record);
			}else if (commentsId < minIds) {
				currRecord.add(currRecord.size(), record);
				// Lowering the minimum means a later record on the same page is appended only if
				// it is older still. Ids equal to either bound are never added.
				minIds = commentsId;
			}
		}
	}

	@Override
	protected void onListViewRefresh() {
		// Re-requests page 1. Records whose ids are already known are dropped by the merge.
		this.requestActivityData(1);
	}
	
	@Override
	protected void onOtherNaviButtonEvent(View v)
	{

		// The URL tag is set in initItemView only when the row has a photo.
		String imageUrl = (String) v.getTag(R.string.ImageViewUrlTag);
		// The id check ensures that only the photo view opens a dialog, and only when it carries a
		// URL.
		if (R.id.image==v.getId() && imageUrl!=null) {
			new ImageShowDialog(UserSignedListActivity.this, imageUrl).show();
		}

	}

   
    
    /**
     * Reads rows through the outer activity's getRecords(), which is the same list that
     * addNewRecord changes.
     */
    public class UserSignedListAdapter extends WTListBaseAdapter {
		@Override
		protected View createItemView(int aType) {
			return inflater.inflate(R.layout.signed_list_row1, null);
		}

		@Override
		protected void initItemView(int position,
				int aType, WTViewHolder holder) {
			
			Map<String, Object> record = getRecords().get(position);
			
			ImageView userHeader = (ImageView)(holder.findViewById(R.id.userHeader));

			TextView userName = (TextView)(holder.findViewById(R.id.userName));
			TextView spotName = (TextView)(holder.findViewById(R.id.spotName));
			
			

			TextView content = (TextView)(holder.findViewById(R.id.content));
			ImageView image = (ImageView)(holder.findViewById(R.id.image));

			TextView comefrom = (TextView)(holder.findViewById(R.id.comefrom));
			
			TextView dateTime = (TextView)(holder.findViewById(R.id.dateTime));

			Drawable defaultImage = getResources().getDrawable(R.drawable.default_header);
			
            // The default header drawable is passed to the loader along with the avatar URL.
            imageLoader.loadImage(record.get("facePhotoUrl").toString(),userHeader,null,defaultImage);

			userName.setText(record.get("nickName").toString());
			
			// spotId above 0 shows the spot name, otherwise the zone name. Both keys must be
			// present when chosen, because toString() is called on the value.
			int spotId = Integer.parseInt(record.get("spotId").toString());
			if (spotId>0) {
				spotName.setText(record.get("spotName").toString());
			}
			else {
				spotName.setText( record.get("zoneName").toString());
			}
			
			Object contentStr = record.get("content");
			// A missing value and the literal text "null" (in any case) both hide the text view.
			if (contentStr!=null && !contentStr.toString().equalsIgnoreCase("null")  ) {
				content.setVisibility(View.VISIBLE);
				content.setText(contentStr.toString() );
			}else {
				content.setVisibility(View.GONE);
			}
			
			
			comefrom.setText(record.get("fromPlatLabel").toString());
			
			// createTime is in seconds and is multiplied by 1000 for milliseconds, so 1500000000
			// becomes 1500000000000 ms. The value is formatted in the device's default time zone.
			java.sql.Date date = new java.sql.Date(
					Long.parseLong(record.get("createTime").toString()) * 1000);
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd H:mm");
			dateTime.setText(sd.format(date));

			// Sends photo taps to the activity's navi button listener, which ends in
			// onOtherNaviButtonEvent.
			image.setOnClickListener(mNaviButtonOnClickListener);
			// The photo is shown only when both path and name are present and neither ends with
			// "null". Its URL is path and name concatenated.
			if (record.get("photoPath")!=null && 
					record.get("photoName")!=null &&
					!record.get("photoPath").toString().endsWith("null") &&
					!record.get("photoName").toString().endsWith("null")
					) {
				image.setVisibility(View.VISIBLE);
				imageLoader.loadImage(record.get("photoPath").toString()+record.get("photoName").toString(),image);
				
				// Stores the same URL so onOtherNaviButtonEvent can read it back from the tapped
				// view.
				image.setTag(R.string.ImageViewUrlTag, record.get("photoPath").toString()+record.get("photoName").toString());

			}else {
				image.setVisibility(View.GONE);
			}

		}

		@Override
		protected void initItemViewHolder(View view, int aType,
				WTViewHolder holder) {
			// Registers each child view with the holder so initItemView can look them up by id.
			holder.holderView(view.findViewById(R.id.userHeader));
			holder.holderView(view.findViewById(R.id.userName));
			holder.holderView(view.findViewById(R.id.spotName));
			holder.holderView(view.findViewById(R.id.content));
			holder.holderView(view.findViewById(R.id.image));
			holder.holderView(view.findViewById(R.id.comefrom));
			holder.holderView(view.findViewById(R.id.dateTime));
		}
    	
    }

}
