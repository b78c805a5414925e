/*
 * Shows the signed-in member's coupons as a one-section list and opens a detail screen for a
 * tapped coupon. Pages are fetched through requestActivityData. The base list class's getRecords()
 * is the shared store that the section callbacks, row binding and click handling all read from.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.adapter.SectionListAdapter;
import com.welsafen.adapter.SectionListAdapter.IndexPath;
import com.welsafen.adapter.SectionListAdapter.SectionListAdapterAdapterDelegate;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;
import com.welsafen.views.RefreshableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserCouponListActivity extends WTBaseListActivity implements SectionListAdapterAdapterDelegate {
	SectionListAdapter adapter = new SectionListAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is already in place while the base class's
		// onCreate runs.
		needMore = true;
		super.onCreate(savedInstanceState);

		showRightNaviButton(null, false);
		setTitle("我的优惠券");

		listView = (RefreshableListView) findViewById(android.R.id.list);
		listView.setTextFilterEnabled(true);
		listView.setRefreshable(false);

		// The first fetch is posted before the adapter is attached. sectionCount reports zero
		// sections until records exist, so the list stays empty in the meantime.
		requestActivityData(getCurPage());
		adapter.delegate = this;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter.itemClickListener);
	}

	protected void requestActivityData(int page) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Destination and member are read from the WTSettings singleton when the request is built,
		// so each page follows the member stored at that moment.
		params.put("nowPage", new Integer(page));
		params.put("destId", new Integer(WTSettings.instance().defaultDestId()));
		params.put("memberId", new Integer(WTSettings.instance().memberId()));
		postRequest(page, "mobile/Destmobile/getPivilegeInfoByMemberId", params);
	}

	protected void onListViewMore() {
		// Asks for the page after the current one, e.g. page 2 when getCurPage() is 1.
		requestActivityData(getCurPage() + 1);
	}

	public int sectionCount() {
		// Zero sections while records are null; rowsInSection calls size() with no null check and
		// leans on this.
		return getRecords() != null ? 1 : 0;
	}

	public int rowsInSection(int section) {
		return getRecords().size();
	}

	public boolean hasSectionTitle(int section) {
		return false;
	}
	
	@Override
	public void itemSelectedAtIndexPath(IndexPath indexPath) {
		
		ArrayList<Map<String, Object>> records = getRecords();
		// privilegeId is read through toString() and parseInt, so both an Integer and a numeric
		// string work; any other text throws NumberFormatException.
		startActivity(new Intent(this, WTClassReflex.Class("CouponDetailActivity", CouponDetailActivity.class))
		.putExtra("privilegeId", Integer.parseInt(records.get(indexPath.row).get("privilegeId").toString()))
		.putExtra("canFavorites", false));
	}

	@Override
	public boolean isNoneSelected(IndexPath indexPath) {
		return false;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(IndexPath indexPath) {
		return 0;
	}

	@Override
	public View viewForType(int viewType) {
		return inflater.inflate(R.layout.coupon_list_row, null);
	}

	@Override
	public void initViewHolder(int viewType, View view, WTViewHolder holder) {
		holder.holderView(view.findViewById(R.id.spotPic));
		holder.holderView(view.findViewById(R.id.couponName));
		holder.holderView(view.findViewById(R.id.ordainTitle1));
		holder.holderView(view.findViewById(R.id.ordainNum));
		holder.holderView(view.findViewById(R.id.ordainTitle2));
	}

	@Override
	public void initViewForRowAtIndexPath(IndexPath indexPath, int viewType, WTViewHolder holder) {
		ImageView spotImage = (ImageView) holder.findViewById(R.id.spotPic);
		TextView couponName = (TextView) holder.findViewById(R.id.couponName);
		TextView ordainTitle1 = (TextView) holder.findViewById(R.id.ordainTitle1);
		TextView ordainNum = (TextView) holder.findViewById(R.id.ordainNum);
		TextView ordainTitle2 = (TextView) holder.findViewById(R.id.ordainTitle2);
	
		// Both extra fields are hidden on every bind, since this screen never fills them.
		ordainNum.setVisibility(View.GONE);
		ordainTitle2.setVisibility(View.GONE);

		Map<String, Object> record = getRecords().get(indexPath.row);
		// The small picture wins over the full one; when a record has neither key, spotImage is
		// not touched here.
		if(record.containsKey("privilegePicS"))
			imageLoader.loadImage(record.get("privilegePicS").toString(), spotImage);
		else if(record.containsKey("privilegePic"))
			imageLoader.loadImage(record.get("privilegePic").toString(), spotImage);
		
		// Every record needs privilegeName and activityTime, since toString() on a missing value
		// throws.
		couponName.setText(record.get("privilegeName").toString());
		ordainTitle1.setText(record.get("activityTime").toString());
	}

	@Override
	public void initViewForHeaderInSection(int section, int viewType, WTViewHolder holder) {
	}
}
