/*
 * Lists the reviews of the member whose id WTSettings holds, page by page, and merges each fetched
 * page into the shown records. requestActivityData posts the request for one page, and
 * onListViewMore asks for the page after getCurPage(). On success the title shows the total and
 * the adapter gets the current records, which CommentListAdapter draws as rows. Tapping a review's
 * photo opens it in a dialog, and the right navigation button opens a spot list.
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
import com.welsafen.views.ImageShowDialog;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class UserCommentListActivity extends WTBaseListActivity{

WTListBaseAdapter adapter = new CommentListAdapter();
	 
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		needMore = true;
		super.onCreate(savedInstanceState);
		showRightNaviButton("",false);
		setTitle("我的点评");
		
		listView.setRefreshable(false);
		listView.setAdapter(adapter);
		requestActivityData(getCurPage());
	}

	@Override
	protected void onRightNaviButtonEvent() {
		// Opens the spot list with prices hidden and types 1 to 5. When isDestVersion() is true it
		// passes destId and the destination interface, otherwise zoneId and the zone interface.
		Intent intent = new Intent(this,WTClassReflex.Class("SpotsListActivity", SpotsListActivity.class));
		Bundle b = new Bundle();
		b.putBoolean("isHiddenPrice", true);
		b.putIntArray("types", new int[]{1,2,3,4,5});
		
		if (WTSettings.instance().isDestVersion()) {
			b.putInt("destId", WTSettings.instance().defaultDestId());
			b.putString("interface", "mobile/Destmobile/getDestZoneOfSpotList");
		}
		else {
			b.putInt("zoneId", WTSettings.instance().defaultSenceId());
			b.putString("interface", "mobile/ZoneMobile/getZoneOfSpotList");
		}
		
		intent.putExtras(b);
		startActivity(intent);
	}

	protected void requestActivityData(int page) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The request is posted as action 0, the only action this screen sends, which is why
		// onResponsSuccess does not check actionId.
		params.put("type", new Integer(0));
		params.put("nowPage", new Integer(page));
		params.put("memberId", new Integer(WTSettings.instance().memberId()));
		postRequest(0, "mobile/Membermobile/getMemberCommentList", params);	
	}

	@Override
	protected void onResponsSuccess(int actionId,
			Map<String, Object> responseInfo) {
		// E.g. a total of 23 gives "我的点评(23)".
		setTitle(String.format("我的点评(%d)", getTotleRows()));
		adapter.setRecords(getRecords());
		adapter.notifyDataSetChanged();
	}


	@Override
	protected void onListViewMore() {
		requestActivityData(getCurPage()+1);
	}


	/**
	 * Merge a fetched page, assuming the current list runs from the highest commentsId first to
	 * the lowest last. Higher ids go to the front in their order and lower ids go to the end. Ids
	 * between the bounds, repeats included, are skipped. For example, with [9..5] and a new page
	 * [12, 7, 3], 12 is put first, 7 is skipped and 3 is appended.
	 */
	@Override
	protected void addNewRecord(Object records) {
		ArrayList<Map<String, Object>> newRecords = (ArrayList<Map<String, Object>>)records;
		ArrayList<Map<String, Object>> curRecords = getRecords();
		// Bounds stay 0 for an empty list, so every positive id goes to the front in page order:
		// an empty list and page [8, 6] give [8, 6].
		int maxIds=0, minIds=0;
		
		if (curRecords.size() >= 2) {
			maxIds = Integer.parseInt(curRecords.get(0).get("commentsId").toString());
			minIds = Integer.parseInt(curRecords.get(curRecords.size()-1).get("commentsId").toString());
		}
		else if (curRecords.size() == 1) {
			minIds = Integer.parseInt(curRecords.get(0).get("commentsId").toString());
			// With one record both bounds equal its id, so only a repeat of that id is skipped.
			maxIds = minIds;
		}

		int newRows = 0;
		for (Map<String, Object> newRecord : newRecords) {
			int ids = Integer.parseInt(newRecord.get("commentsId").toString());
			if (ids > maxIds) {
				// newRows counts front inserts, keeping higher ids in page order: with [9..5] and
				// page [14, 12], 14 goes to index 0 and 12 to index 1.
				curRecords.add(newRows++, newRecord);
				continue;
			}
			if (ids < minIds) {
				curRecords.add(curRecords.size(), newRecord);
				// Lowering minIds means later ids in the same page must be lower still: with
				// [9..5] and page [3, 4], 3 is appended and 4 is skipped.
				minIds = ids;
			}
		}

	}
	
	
	//处理其他事件
	@Override
	protected void onOtherNaviButtonEvent(View view) {
		// Only a view with id R.id.image and a URL tag, as initItemView sets on a shown photo,
		// opens the image dialog; other views are ignored.
		String url = (String) view.getTag(R.string.ImageViewUrlTag);
		if ((R.id.image == view.getId()) && (null != url)) {
			ImageShowDialog imageDlg = new ImageShowDialog(UserCommentListActivity.this, url);
			imageDlg.show();
		}
	}
	//评论列表
	public class CommentListAdapter extends WTListBaseAdapter {
		
		@Override
		protected View createItemView(int type) {
			// Every row uses the same layout, inflated without a parent.
			return UserCommentListActivity.this.inflater.inflate(R.layout.comment_list_row1, null);
		}

		@Override
		protected void initItemView(final int position, int type, WTViewHolder viewTag) {
			Map<String, Object> comment = getRecords().get(position);

			TextView txtUserName = (TextView) viewTag.findViewById(R.id.userName);
			TextView txtSpotName = (TextView) viewTag.findViewById(R.id.spotName);
			RatingBar ratingBar = (RatingBar) viewTag.findViewById(R.id.ratingBar1);

			TextView txtEvalItem1 = (TextView) viewTag.findViewById(R.id.evalItem1);
			TextView txtEvalItem2= (TextView) viewTag.findViewById(R.id.evalItem2);
			TextView txtEvalItem3 = (TextView) viewTag.findViewById(R.id.evalItem3);
			
			ImageView recommendIcon =(ImageView) viewTag.findViewById(R.id.recommendIcon);
			TextView txtContent = (TextView) viewTag.findViewById(R.id.content);
			ImageView photo = (ImageView) viewTag.findViewById(R.id.image);
			
			TextView txtFrom = (TextView) viewTag.findViewById(R.id.comefrom);
			TextView txtTime = (TextView) viewTag.findViewById(R.id.dateTime);

			txtUserName.setText(comment.get("nickName").toString());
			// A positive spotId labels the row with the spot's name; 0 or below falls back to the
			// zone name.
			if (Integer.parseInt(comment.get("spotId").toString()) > 0) {
				txtSpotName.setText(comment.get("spotName").toString());
			}
			else {
				txtSpotName.setText(comment.get("zoneName").toString());
			}

			ratingBar.setRating(Float.parseFloat(comment.get("star").toString()));
			txtEvalItem1.setText(comment.get("spotLandscapeLabel").toString()+":"+comment.get("landscape").toString());
			txtEvalItem2.setText(comment.get("spotEnvironementLabel").toString()+":"+comment.get("environment").toString());
			txtEvalItem3.setText(comment.get("spotServiceLabel").toString()+":"+comment.get("service").toString());
			
			Object oContent = comment.get("content");
			// A JSON null can arrive as the text "null" in any case, so both it and a missing
			// value hide the content view.
			if (oContent == null || oContent.toString().equalsIgnoreCase("null")) {
				txtContent.setVisibility(View.GONE);
			}
			else {
				txtContent.setVisibility(View.VISIBLE);
				txtContent.setText(oContent.toString());
			}
			
			txtFrom.setText(comment.get("fromPlatLabel").toString());
			// createTime is in seconds: 1600000000 becomes 1600000000000 ms, shown in the device
			// time zone as date and hour:minute with an unpadded hour.
			Date date = new Date(Long
					.parseLong(comment.get("createTime").toString()) * 1000);
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd H:mm");
			txtTime.setText(dateFormat.format(date));
			
			photo.setOnClickListener(UserCommentListActivity.this.mNaviButtonOnClickListener);
			
			// A photo shows only when both parts are present and neither text ends in "null". Its
			// URL is path plus name, also stored in the tag for the click handler. A hidden photo
			// keeps any earlier tag but, being GONE, gets no clicks.
			if ((comment.get("photoPath")!=null) && (comment.get("photoName")!=null) && ((!comment.get("photoPath").toString().endsWith("null")) && (!comment.get("photoName").toString().endsWith("null")))) {
				photo.setVisibility(View.VISIBLE);
				UserCommentListActivity.this.imageLoader.loadImage(comment.get("photoPath").toString()+comment.get("photoName").toString(),photo);	
				photo.setTag(R.string.ImageViewUrlTag, comment.get("photoPath").toString()+comment.get("photoName").toString());
			}
			else {
				photo.setVisibility(View.GONE);
			}
		}

		@Override
		protected void initItemViewHolder(View cell, int type,
				WTViewHolder viewTag) {
			// Registers every subview that initItemView looks up through viewTag.findViewById.
			viewTag.holderView(cell.findViewById(R.id.userName));
			viewTag.holderView(cell.findViewById(R.id.spotName));
			viewTag.holderView(cell.findViewById(R.id.ratingBar1));
			viewTag.holderView(cell.findViewById(R.id.evalItem1));
			viewTag.holderView(cell.findViewById(R.id.evalItem2));
			viewTag.holderView(cell.findViewById(R.id.evalItem3));
			viewTag.holderView(cell.findViewById(R.id.recommendIcon));
			viewTag.holderView(cell.findViewById(R.id.content));
			viewTag.holderView(cell.findViewById(R.id.image));
			viewTag.holderView(cell.findViewById(R.id.comefrom));
			viewTag.holderView(cell.findViewById(R.id.dateTime));

		}

	}

}
