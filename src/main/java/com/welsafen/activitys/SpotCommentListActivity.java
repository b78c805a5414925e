/*
 * Shows a paged, pull-to-refresh list of comments for the spot given by the "SpotId" extra. The
 * first load, a refresh (page 1) and a "more" request (next page) all go through
 * requestActivityData, which posts to the comment list endpoint. addNewRecord merges each fetched
 * page into the list from getRecords, and onResponsSuccess hands that list to the adapter and puts
 * the total row count in the title. The right button sends a user with a negative memberId to
 * login and anyone else to the comment editor; login result 3 retries the button, and any result
 * from a non-login request reloads page 1.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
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

public final class SpotCommentListActivity extends WTBaseListActivity {

	/**
	 * Created with the activity so onCreate can attach it; initItemView reads its rows straight
	 * from this activity's getRecords list.
	 */
	WTListBaseAdapter adapter = new CommentListAdapter();
	/**
	 * Stays 0 when the intent carries no extras.
	 */
	int spotId;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the flag is already set for everything the base setup
		// does.
		super.needMore = true;
		super.onCreate(savedInstanceState);
		this.showRightNaviButton("我要点评", true);
		this.setTitle("点评");

		listView.setRefreshable(true);
		listView.setAdapter(adapter);

		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			spotId = bd.getInt("SpotId");
		}
		// The first load asks for the base class's current page rather than a fixed page 1.
		requestActivityData(this.getCurPage());
	}

	@Override
	protected void onRightNaviButtonEvent() {
		// After login, onActivityResult calls this method again on result 3, so the user then
		// reaches the editor.
		if (WTSettings.instance().memberId() < 0) {
			startActivityForResult(new Intent(this, WTClassReflex.Class(
					"LoginOrRegisterActivity",
					LoginOrRegisterActivity.class)), WTSettings.LOGIN_REGISTER_REQUEST_CODE);
		} else {
			Intent intent = new Intent(this, WTClassReflex.Class(
					"SpotCommentEditActivity", SpotCommentEditActivity.class));
			// The editor receives this screen's own extras, SpotId included, plus a "from" flag of
			// true; request code 0 sends its result to the reload branch of onActivityResult.
			Bundle bd = this.getIntent().getExtras();
			bd.putBoolean("from", true);
			intent.putExtras(bd);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Every list request sends type 0, the spot id and the wanted page, under action tag 0.
	 */
	protected void requestActivityData(int page) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", new Integer(0));
		params.put("spotId", new Integer(spotId));
		params.put("nowPage", new Integer(page));
		postRequest(0, "mobile/Destmobile/getCommentList", params);
	}

	@Override
	protected void onResponsSuccess(int actionTag, Map<String, Object> resData) {
		// The adapter gets the same merged list; the title then shows the total, so 25 rows reads
		// "点评(25)".
		adapter.setRecords(this.getRecords());
		adapter.notifyDataSetChanged();

		this.setTitle(String.format("点评(%s)", this.getTotleRows()));

	}

	@Override
	protected void onListViewMore() {
		requestActivityData(this.getCurPage() + 1);
	}

	/**
	 * Merges a fetched page by commentsId. Ids above the held max go to the front in their order.
	 * An id below the running min goes to the end and lowers the min. Any other id, including one
	 * equal to either bound, is skipped. With held ids 9 down to 5 and fetched ids 12, 11 and 3,
	 * 12 and 11 go to the front and 3 to the end.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void addNewRecord(Object object) {
		ArrayList<Map<String, Object>> array = (ArrayList<Map<String, Object>>) object;
		ArrayList<Map<String, Object>> curRecords = this.getRecords();
		// With no held rows both bounds are 0, so only positive ids pass; fetched 7 then 6 become
		// rows 0 and 1.
		int maxIds = 0, minIds = 0;
		// Bounds come from the two ends of the list, which treats it as held with the highest id
		// first.
		if (curRecords.size() >= 2) {
			maxIds = Integer.parseInt(curRecords.get(0).get("commentsId")
					.toString());
			minIds = Integer.parseInt(curRecords.get(curRecords.size() - 1)
					.get("commentsId").toString());
		} else if (curRecords.size() == 1) {
			maxIds = Integer.parseInt(curRecords.get(0).get("commentsId")
					.toString());
			minIds = maxIds;
		}

		int newRows = 0;
		for (Map<String, Object> row : array) {
			int tempIds = Integer.parseInt(row.get("commentsId").toString());
			if (tempIds > maxIds) {
				// newRows keeps newer rows in their fetched order, ahead of all older rows.
				curRecords.add(newRows++, row);
			} else if (tempIds < minIds) {
				// Each appended row lowers the bound again: with min 5, fetched 3 then 4 appends
				// 3, after which 4 is skipped.
				minIds = tempIds;
				curRecords.add(curRecords.size(), row);
			}
		}
	}

	@Override
	protected void onListViewRefresh() {
		// A refresh always asks for page 1, so only ids above the current maximum are added to the
		// front.
		requestActivityData(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 3 from login retries the button, result 2 shows a failure toast, and any other
		// login result does nothing.
		if (requestCode == WTSettings.LOGIN_REGISTER_REQUEST_CODE && resultCode == 3) {
			onRightNaviButtonEvent();
		} else if (requestCode == WTSettings.LOGIN_REGISTER_REQUEST_CODE) {
			if (2 == resultCode) {
				Toast.makeText(SpotCommentListActivity.this, "登录或注册失败，请稍后再试！",
						Toast.LENGTH_SHORT).show();

			}

		} else {
			// Any other request, including the editor's code 0, reloads page 1 whatever its result
			// code.
			onListViewRefresh();
		}
	}

	@Override
	protected void onOtherNaviButtonEvent(View view) {
		// The tag holds the photo URL written in initItemView; only the photo view with such a tag
		// opens the dialog.
		String imageUrl = (String) view.getTag(R.string.ImageViewUrlTag);
		if (R.id.image == view.getId() && imageUrl != null) {
			new ImageShowDialog(this, imageUrl).show();
		}
	}

	public class CommentListAdapter extends WTListBaseAdapter {

		@Override
		protected View createItemView(int itemType) {
			View view = inflater.inflate(R.layout.comment_list_row, null);
			// The arrow is hidden once when the row is built, not on each bind.
			view.findViewById(R.id.itemArrow).setVisibility(View.GONE);
			return view;
		}

		@Override
		protected void initItemView(int position, int itemType,
				WTViewHolder holder) {
			// Rows are taken by position from the activity's records list.
			Map<String, Object> record = getRecords().get(
					position);

			TextView userName = (TextView) holder
					.findViewById(R.id.userName);

			RatingBar starBar = (RatingBar) holder
					.findViewById(R.id.ratingBar1);

			TextView evalItem1 = (TextView) holder
					.findViewById(R.id.evalItem1);

			TextView evalItem2 = (TextView) holder
					.findViewById(R.id.evalItem2);

			TextView evalItem3 = (TextView) holder
					.findViewById(R.id.evalItem3);

			ImageView recommend = (ImageView) holder
					.findViewById(R.id.recommendIcon);

			TextView content = (TextView) holder
					.findViewById(R.id.content);

			ImageView image = (ImageView) holder
					.findViewById(R.id.image);

			TextView comefrom = (TextView) holder
					.findViewById(R.id.comefrom);

			TextView dateTime = (TextView) holder
					.findViewById(R.id.dateTime);

			userName.setText(record.get("nickName").toString());
			starBar.setRating(Float.parseFloat(record.get("star").toString()));
			evalItem1.setText(record.get("spotLandscapeLabel").toString() + ":"
					+ record.get("landscape").toString());
			evalItem2.setText(record.get("spotEnvironementLabel").toString() + ":"
					+ record.get("environment").toString());
			evalItem3.setText(record.get("spotServiceLabel").toString() + ":"
					+ record.get("service").toString());
			Object contentString = record.get("content");
			// A missing value or the text "null", in any case, hides the comment body.
			if (contentString == null
					|| contentString.toString().equalsIgnoreCase("null")) {
				content.setVisibility(View.GONE);
			} else {
				content.setVisibility(View.VISIBLE);
				content.setText(contentString.toString());
			}

			// The recommend icon is shown only for a value above 0.
			if (Integer.parseInt(record.get("recommend").toString()) <= 0) {
				recommend.setVisibility(View.GONE);
			} else {
				recommend.setVisibility(View.VISIBLE);
			}
			comefrom.setText(record.get("fromPlatLabel").toString());
			// createTime is in seconds and is multiplied by 1000 to get milliseconds; "H" prints
			// the hour without a leading zero.
			Date date = new Date(Long.parseLong(record.get("createTime")
					.toString()) * 1000);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd H:mm");

			dateTime.setText(df.format(date));
			// The tag set below is what onOtherNaviButtonEvent reads to open the photo.
			image.setOnClickListener(mNaviButtonOnClickListener);
			// The photo URL is path plus name, used only when both exist and neither ends with
			// "null"; otherwise the view is hidden.
			if (record.get("photoPath") != null && record.get("photoName") != null &&
					!record.get("photoPath").toString().endsWith("null") && !record.get("photoName").toString().endsWith("null") ) {
				image.setVisibility(View.VISIBLE);
				imageLoader.loadImage(record.get("photoPath").toString()
						+ record.get("photoName").toString(), image);
				image.setTag(R.string.ImageViewUrlTag, record.get("photoPath")
						.toString() + record.get("photoName").toString());
			} else {
				image.setVisibility(View.GONE);
			}

		}

		@Override
		protected void initItemViewHolder(View view, int itemType,
				WTViewHolder holder) {
			// Caches the ten child views that initItemView looks up by id.
			holder.holderView(view.findViewById(R.id.userName));
			holder.holderView(view.findViewById(R.id.ratingBar1));
			holder.holderView(view.findViewById(R.id.evalItem1));
			holder.holderView(view.findViewById(R.id.evalItem2));
			holder.holderView(view.findViewById(R.id.evalItem3));
			holder.holderView(view.findViewById(R.id.recommendIcon));
			holder.holderView(view.findViewById(R.id.content));
			holder.holderView(view.findViewById(R.id.image));
			holder.holderView(view.findViewById(R.id.comefrom));
			holder.holderView(view.findViewById(R.id.dateTime));
		}
	}

}
