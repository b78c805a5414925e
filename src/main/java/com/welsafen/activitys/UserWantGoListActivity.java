/*
 * Shows the places the member has marked as wanting to visit. Pages come from the member comment
 * endpoint with type 3. Like the check-in list, each response puts the total in the title and
 * gives the adapter the records from getRecords(), and addNewRecord merges pages by commentsId
 * from highest to lowest. Each row shows a spot or zone with its picture, star rating, visit count
 * and time. The right navi button opens SpotsListActivity, configured for either the destination
 * or the zone endpoint.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.adapter.WTListBaseAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class UserWantGoListActivity extends WTBaseListActivity {
	
	WTListBaseAdapter adapter = new CommentListAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place while the base class runs its
		// setup.
		needMore = true;
		super.onCreate(savedInstanceState);
		
        showRightNaviButton("", false);
        setTitle("我想去");
        listView.setRefreshable(false);
        listView.setAdapter(adapter);
        requestActivityData(getCurPage());
        
	}
	
	@Override
	protected void onRightNaviButtonEvent()
	{
		// Opens SpotsListActivity with prices hidden. Its extras are built in one Bundle and
		// attached just before starting it.
		Intent intent = new Intent();
		intent.setClass(this, WTClassReflex.Class("SpotsListActivity",SpotsListActivity.class));
		Bundle bundle = new Bundle();
		bundle.putBoolean("isHiddenPrice", true);
		// The spot type values 1 through 5 are passed unchanged as the types extra.
		int[] types = new int[] {1, 2, 3, 4, 5};  
        bundle.putIntArray("types", types);
		
        // Destination builds send destId with the destination endpoint. Other builds send the
        // default zone id with the zone endpoint.
        if (WTSettings.instance().isDestVersion()) {
        	bundle.putInt("destId", WTSettings.instance().defaultDestId());
        	bundle.putString("interface", "mobile/Destmobile/getDestZoneOfSpotList");
        }else {
        	bundle.putInt("zoneId", WTSettings.instance().defaultSenceId());
        	bundle.putString("interface", "mobile/ZoneMobile/getZoneOfSpotList");
        }
        
		intent.putExtras(bundle);
		startActivity(intent);
	}

	protected void requestActivityData(int page){
		Map<String, Object> params = new HashMap<String, Object>();
		// Type 3 here versus type 1 in UserSignedListActivity decides which list the shared
		// endpoint returns.
		params.put("type", new Integer(3));
		params.put("nowPage", new Integer(page));
		params.put("memberId", new Integer(WTSettings.instance().memberId()));
		postRequest(0, "mobile/Membermobile/getMemberCommentList", params);
	}

	@Override
	protected void onResponsSuccess(int actionTag, Map<String, Object> resData) {

		// The server's total row count is shown in the title, so a total of 4 appears as "(4)"
		// after the label.
		setTitle(String.format("我想去(%d)", getTotleRows()));
		
		adapter.setRecords(getRecords());
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListViewMore() {
		requestActivityData(getCurPage()+1);
	}
	
	@Override
	protected void addNewRecord(final Object object) {
		ArrayList<Map<String, Object>> recordArray = (ArrayList<Map<String, Object>>)object;
		// Uses the same merge as the check-in list. With ids 50…40 and an incoming page of 52, 45,
		// 38: 52 goes first, 45 is skipped as already covered, and 38 is appended and becomes the
		// new minimum.
		ArrayList<Map<String, Object>> currRecord = getRecords();
		
		int minIds = 0;
		int maxIds = 0;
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
				currRecord.add(newRows++,record);
			}else if (commentsId < minIds) {
				currRecord.add(currRecord.size(), record);
				// Raising the bar for later appends means only strictly older ids are added. Ids
				// equal to a bound are dropped.
				minIds = commentsId;
			}
		}
	}

    public class CommentListAdapter extends WTListBaseAdapter {
		@Override
		protected View createItemView(int aType) {
			return inflater.inflate(R.layout.wantgo_list_row1, null);
		}

		@Override
		protected void initItemView(int position,
				int aType, WTViewHolder holder) {
			
			Map<String, Object> record = getRecords().get(position);
			
			ImageView image = (ImageView)(holder.findViewById(R.id.spotImage));

			TextView spotName = (TextView)(holder.findViewById(R.id.spotName));
			RatingBar ratingBar = (RatingBar)(holder.findViewById(R.id.ratingBar1));
			
			TextView wantGoNum = (TextView)(holder.findViewById(R.id.wantGoNum));
			TextView dateTime = (TextView)(holder.findViewById(R.id.dateTime));

			
			// spotId above 0 uses the spot's name and picture, otherwise the zone's name and
			// photo.
			int spotId = Integer.parseInt(record.get("spotId").toString());
			if (spotId>0) {
				spotName.setText(record.get("spotName").toString());
	            imageLoader.loadImage(record.get("spotPicUrl").toString(),image);
			}
			else {
				spotName.setText( record.get("zoneName").toString());
	            imageLoader.loadImage(record.get("zonePhoto").toString(),image);
			}
			
			

            // star must parse as a float and is given to the rating bar as it is.
            ratingBar.setRating(Float.parseFloat(record.get("star").toString()));
			
			
			// createTime is in seconds and is multiplied by 1000 into milliseconds before
			// formatting in the default time zone.
			java.sql.Date date = new java.sql.Date(
					Long.parseLong(record.get("createTime").toString()) * 1000);
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd H:mm");
			dateTime.setText(sd.format(date));

			// The wantGoNum view shows the record's beenNum value.
			wantGoNum.setText(record.get("beenNum").toString());
			
		}

		@Override
		protected void initItemViewHolder(View view, int aType,
				WTViewHolder holder) {
			// Registers the row's child views so initItemView can find them by id when a view is
			// reused.
			holder.holderView(view.findViewById(R.id.spotImage));
			holder.holderView(view.findViewById(R.id.spotName));
			holder.holderView(view.findViewById(R.id.ratingBar1));
			holder.holderView(view.findViewById(R.id.wantGoNum));
			holder.holderView(view.findViewById(R.id.dateTime));
		}
    	
    }

}
