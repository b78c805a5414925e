/*
 * Shows one coupon's details as a four-row list and lets a logged-in member save it as a favorite.
 * onCreate sets up the list and sends the detail request with tag 0, using the "privilegeId"
 * extra. onResponsSuccess stores the reply in resData and refreshes the adapter, which then asks
 * this activity, as its delegate, for sections, rows and views. Rows 0–2 use the title/value
 * layout, filled from the reply's "record" map. Row 3 holds the favorites button, shown only when
 * the "canFavorites" extra is true. Pressing it posts the save request with tag 100, or first
 * opens login when no member is logged in and posts the save once login returns result code 3.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welsafen.R;
import com.welsafen.adapter.SectionListAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;
import com.welsafen.uikit.WTToolkit;
import com.welsafen.views.RefreshableListView;
import com.welsafen.views.WTImageButton;

import java.util.HashMap;
import java.util.Map;

public class CouponDetailActivity extends WTBaseListActivity implements SectionListAdapter.SectionListAdapterAdapterDelegate {

	SectionListAdapter adapter = new SectionListAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so any use of the flag inside the base onCreate already
		// sees false.
		needMore = false;
		super.onCreate(savedInstanceState);
		showRightNaviButton(null, false);
		setTitle("优惠券详情");
		listView = (RefreshableListView) this.findViewById(android.R.id.list);
		listView.setTextFilterEnabled(true);
		listView.setRefreshable(false);

		// sectionCount returns 0 until the reply is stored, so the list stays empty while this
		// request is pending.
		requestActivityData();
		adapter.delegate = this;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter.itemClickListener);
	}

	protected void requestActivityData() {
		Map<String, Object> params = new HashMap<String, Object>();
		// A missing extra gives 0, and that 0 is sent as the privilegeId.
		int cid = this.getIntent().getIntExtra("privilegeId", 0);
		params.put("destId", new Integer(WTSettings.instance().defaultDestId()));
		params.put("privilegeId", new Integer(cid));
		postRequest(0, "mobile/Destmobile/getDestPivilegeInfoDetail", params);
	}

	protected void requestAddFavorites() {
		Map<String, Object> params = new HashMap<String, Object>();
		int cid = this.getIntent().getIntExtra("privilegeId", 0);
		params.put("destId", new Integer(WTSettings.instance().defaultDestId()));
		params.put("privilegeId", new Integer(cid));
		params.put("memberId", new Integer(WTSettings.instance().memberId()));

		// Tag 100 is what sends the reply to the toast-and-finish branch of onResponsSuccess
		// rather than the data branch.
		postRequest(100, "mobile/Destmobile/savePivilegeInfoByMemberId", params);
	}

	/**
	 * Before any reply this is an empty map; afterwards it is the "record" entry of the detail
	 * reply.
	 */
	private Map<String, Object> ticketInfo() {
		return resData == null ? new HashMap<String, Object>() : (Map<String, Object>) resData.get("record");
	}

	// ==================================================================================================================
	// SectionListAdapterAdapterDelegate
	@Override
	public int sectionCount() {
		// There is exactly one section once data has arrived, and none before.
		return resData != null ? 1 : 0;
	}

	@Override
	public int rowsInSection(int section) {

		// Fixed rows: 0 name, 1 content, 2 activity time, 3 the favorites button row.
		return 4;
	}

	public boolean hasSectionTitle(int section) {
		return false;
	}

	@Override
	public void itemSelectedAtIndexPath(SectionListAdapter.IndexPath indexPath) {

	}

	@Override
	public boolean isNoneSelected(SectionListAdapter.IndexPath indexPath) {
		// Only the button row is marked as not selectable; the three text rows are.
		return indexPath.row == 3 ? true : false;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(SectionListAdapter.IndexPath indexPath) {
		// Rows 0–2 map to type 0 and row 3 to type 1, which stays within the two types declared
		// above.
		return indexPath.row < 3 ? 0 : 1;
	}

	@Override
	public View viewForType(int type) {
		View convertView = null;
		if (type == 0) {
			convertView = inflater.inflate(R.layout.title_value, null);
		} else {
			convertView = inflater.inflate(R.layout.coupon_ordain_item, null);
			WTImageButton btn = (WTImageButton) convertView.findViewById(R.id.favoritesBtn);
			// With the extra true, the button uses the activity's shared navigation click
			// listener; absent or false, the button is removed from layout.
			if (this.getIntent().getBooleanExtra("canFavorites", false)) {
				btn.setOnClickListener(this.mNaviButtonOnClickListener);
			} else
				btn.setVisibility(View.GONE);

		}
		return convertView;
	}

	@Override
	public void initViewHolder(int type, View convertView, WTViewHolder viewHolder) {

		// Only the text layout needs held views; the button row is never filled per row.
		if (type == 0) {
			convertView.findViewById(R.id.itemArrow).setVisibility(View.GONE);
			viewHolder.holderView(convertView.findViewById(R.id.title));
			viewHolder.holderView(convertView.findViewById(R.id.value));
		}

	}

	@Override
	public void initViewForRowAtIndexPath(SectionListAdapter.IndexPath indexPath, int type, WTViewHolder viewHolder) {
		// The button row has no data to bind.
		if (1 == type)
			return;

		TextView title = (TextView) viewHolder.findViewById(R.id.title);
		TextView value = (TextView) viewHolder.findViewById(R.id.value);
		Map<String, Object> ticketInfo = ticketInfo();
		int row = indexPath.row;

		// The large line limit lets long content wrap, and each row shows its text in title alone,
		// so value is hidden.
		title.setMaxLines(1000);
		value.setVisibility(View.GONE);

		// Row 0 is the name, row 1 the content, and any other type-0 row (only row 2) the activity
		// time.
		if (row == 0) {
			// 优惠名称
			title.setTextColor(0xffff7709);
			title.setText(ticketInfo.get("privilegeName").toString());
		} else if (row == 1) {
			// 优惠内容
			title.setTextColor(0xffa8a8a8);
			title.setText(WTToolkit.trimNull(ticketInfo.get("privilegeContent").toString()));
		} else {
			// 活动时间
			title.setTextColor(0xff535353);
			title.setText(ticketInfo.get("activityTime").toString());
		}
	}

	@Override
	public void initViewForHeaderInSection(int section, int type, WTViewHolder viewHolder) {

	}

	// ==================================================================================================================

	@Override
	protected Boolean customManageResponsSuccess() {
		return true;
	}

	@Override
	protected void onResponsSuccess(int actionTag, Map<String, Object> resData) {
		// Tag 0 is the detail request from requestActivityData. Any other tag, here 100 from
		// requestAddFavorites, means the favorite was saved.
		if (actionTag == 0) {
			// Stored first so that sectionCount and ticketInfo see the new data when the adapter
			// redraws.
			this.resData = resData;
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(this, "优惠券收藏成功！", Toast.LENGTH_SHORT).show();
			// After a successful save the screen closes.
			this.finish();

		}

	}

	// ==================================================================================================================

	@Override
	protected void onOtherNaviButtonEvent(android.view.View v) {
		if (v.getId() == R.id.favoritesBtn) {
			// A negative member id means nobody is logged in, so login is opened and the save
			// waits for onActivityResult.
			if (WTSettings.instance().memberId() < 0) {
				Intent i = new Intent(this, WTClassReflex.Class("LoginOrRegisterActivity", LoginOrRegisterActivity.class));
				startActivityForResult(i, WTSettings.LOGIN_REGISTER_REQUEST_CODE);
			} else
				requestAddFavorites();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 3: 登录或注册成功, 2: 登录或注册失败
		if (requestCode == WTSettings.LOGIN_REGISTER_REQUEST_CODE && resultCode == 3) {
			// Login succeeded, so the pending save is sent now; result codes other than 3 and 2
			// are ignored.
			requestAddFavorites();
		} else if (requestCode == WTSettings.LOGIN_REGISTER_REQUEST_CODE && 2 == resultCode) {
			Toast.makeText(this, "登录或注册失败，请稍后再试！", Toast.LENGTH_SHORT).show();
		}

	}

}
