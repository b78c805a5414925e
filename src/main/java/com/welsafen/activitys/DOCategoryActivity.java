/*
 * Shows discount items in expandable sections, one per ticket type, and opens a detail screen for
 * a tapped row. requestSectionListData fetches the section list with SECTION_TAG.
 * requestSectionData(section) fetches one section's items, choosing the endpoint by its
 * "ticketTypeId": "b" means coupons, "a" means flash-sale tickets, and any other value is sent as
 * a numeric ticket type. Rows in "b" sections use the coupon layout and open CouponDetailActivity.
 * Other rows use the ticket layout and open TicketDetailActivity with the ids of their whole
 * section. trimBlankSection drops sections whose "ticketNum" is zero or less.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.adapter.SectionListAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;
import com.welsafen.uikit.WTToolkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DOCategoryActivity extends WTBaseExpandListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void itemSelectedAtIndexPath(SectionListAdapter.IndexPath indexPath) {
		// Each section map keeps its items under "record"; the row index selects one of them.
		Map<String, Object> section = getRecords().get(indexPath.section);
		ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) section.get("record");

		if (section.get("ticketTypeId").toString().equals("b")) {
			Intent intent = new Intent(this, WTClassReflex.Class("CouponDetailActivity", CouponDetailActivity.class));
			// The id is parsed from its string form, so a non-numeric value throws
			// NumberFormatException.
			int cid = Integer.parseInt(list.get(indexPath.row).get("privilegeId").toString());
			intent.putExtra("privilegeId", cid);
			// Opened from here, the coupon detail shows its favorites button.
			intent.putExtra("canFavorites", true);
			startActivity(intent);
		} else {
			// 打开票的详情
			ArrayList<Integer> ticketIds = new ArrayList<Integer>();
			ArrayList<Integer> ticketTypes = new ArrayList<Integer>();
			// Flash-sale items are sent with type 2 and other tickets with type 1; each id gets
			// its type at the same position, so both lists stay the same length.
			if (section.get("ticketTypeId").toString().equals("a")) {
				for (Map<String, Object> d : list) {
					ticketIds.add(new Integer(d.get("ticketId").toString()));
					ticketTypes.add(new Integer(2));
				}
			} else {
				for (Map<String, Object> d : list) {
					ticketIds.add(new Integer(d.get("ticketId").toString()));
					ticketTypes.add(new Integer(1));
				}
			}

			Intent intent = new Intent();
			intent.setClass(this, WTClassReflex.Class("TicketDetailActivity", TicketDetailActivity.class));
			intent.putExtra("layout", R.layout.listpage_activity_layout);
			intent.putExtra("tickets", ticketIds);
			intent.putExtra("types", ticketTypes);
			// Both lists are built from the whole section in order, so the tapped row is also the
			// tapped item's position in "tickets".
			intent.putExtra("index", indexPath.row);
			startActivity(intent);
		}

	}

	@Override
	protected int getListCellTypeCount() {
		return 1;
	}

	@Override
	protected int getListCellType(SectionListAdapter.IndexPath indexPath) {
		// Non-"b" sections give type 0, the ticket row, and "b" sections give type 1, the coupon
		// row.
		Map<String, Object> section = getRecords().get(indexPath.section);
		if (!section.get("ticketTypeId").toString().equals("b")) {
			return 0;
		}
		return 1;
	}

	@Override
	protected View getListCellView(int type) {
		View v;
		if (type == 0) {
			v = inflater.inflate(R.layout.ticket_list_row, null);
		} else {
			v = inflater.inflate(R.layout.coupon_list_row, null);
		}
		return v;
	}

	@Override
	protected void initListCellViewHolder(int type, View convertView, WTViewHolder viewHolder) {
		// The ids held here must match those read in initViewForRowAtIndexPath for the same type.
		if (type == 0) {
			viewHolder.holderView(convertView.findViewById(R.id.spotPic));
			viewHolder.holderView(convertView.findViewById(R.id.spotName));
			viewHolder.holderView(convertView.findViewById(R.id.direct_title));
			viewHolder.holderView(convertView.findViewById(R.id.direct_price));
			viewHolder.holderView(convertView.findViewById(R.id.price));
			viewHolder.holderView(convertView.findViewById(R.id.ordainNum));
		} else {
			viewHolder.holderView(convertView.findViewById(R.id.spotPic));
			viewHolder.holderView(convertView.findViewById(R.id.couponName));
			viewHolder.holderView(convertView.findViewById(R.id.ordainNum));
		}
	}

	@Override
	public void initViewForRowAtIndexPath(SectionListAdapter.IndexPath indexPath, int type, WTViewHolder viewHolder) {
		Map<String, Object> section = getRecords().get(indexPath.section);
		ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) section.get("record");

		Map<String, Object> item = list.get(indexPath.row);
		if (section.get("ticketTypeId").toString().equals("b")) {
			ImageView spotPic = (ImageView) viewHolder.findViewById(R.id.spotPic);
			TextView couponName = (TextView) viewHolder.findViewById(R.id.couponName);
			TextView ordainNum = (TextView) viewHolder.findViewById(R.id.ordainNum);

			// A "privilegePicS" entry is used when the key is present; otherwise the code falls
			// back to "privilegePic".
			if (item.containsKey("privilegePicS")) {

				imageLoader.loadImage(item.get("privilegePicS").toString(), spotPic);
			} else
				imageLoader.loadImage(item.get("privilegePic").toString(), spotPic);

			couponName.setText(item.get("privilegeName").toString());
			ordainNum.setText(WTToolkit.trimNull(item.get("storeCount").toString()));

		} else {
			ImageView spotPic = (ImageView) viewHolder.findViewById(R.id.spotPic);
			TextView spotName = (TextView) viewHolder.findViewById(R.id.spotName);
			TextView direct_title = (TextView) viewHolder.findViewById(R.id.direct_title);
			TextView direct_price = (TextView) viewHolder.findViewById(R.id.direct_price);
			TextView price = (TextView) viewHolder.findViewById(R.id.price);
			TextView ordainNum = (TextView) viewHolder.findViewById(R.id.ordainNum);

			// Flash-sale rows show "seckillPrice" and "buyMemberCount" under the flash-price
			// label; other tickets show "direct" and "buyCount" under the direct-price label.
			if (section.get("ticketTypeId").toString().equals("a")) {
				this.imageLoader.loadImage(item.get("ticketPic").toString(), spotPic);
				spotName.setText(item.get("ticketTitle").toString());
				// Prices are trimmed, parsed as float and printed with no decimals, so "12.5"
				// shows as "13".
				price.setText(String.format("%.0f",
						Float.parseFloat(WTToolkit.trimNull(item.get("fare").toString()))));
				direct_title.setText("秒杀价:");
				direct_price.setText(String.format("%.0f", Float.parseFloat(WTToolkit.trimNull(item.get(
						"seckillPrice").toString()))));
				ordainNum.setText(WTToolkit.trimNull(item.get("buyMemberCount").toString()));
			} else {
				this.imageLoader.loadImage(item.get("ticketPic").toString(), spotPic);
				spotName.setText(item.get("title").toString());
				price.setText(String.format("%.0f",
						Float.parseFloat(WTToolkit.trimNull(item.get("fare").toString()))));
				direct_title.setText("直销价:");
				direct_price.setText(String.format("%.0f",
						Float.parseFloat(WTToolkit.trimNull(item.get("direct").toString()))));
				ordainNum.setText(WTToolkit.trimNull(item.get("buyCount").toString()));
			}

		}

	}

	@Override
	protected void initViewForHeaderInSection(int section, TextView title, TextView subTitle) {
		Map<String, Object> sectionMap = getRecords().get(section);
		title.setText(sectionMap.get("ticketTypeName").toString());
		// The subtitle puts the section's "ticketNum" count in front of the fixed suffix.
		subTitle.setText(String.format("%s份优惠", WTToolkit
				.trimNull(sectionMap.get("ticketNum").toString())));
	}

	@Override
	protected boolean isListCellSelectable(SectionListAdapter.IndexPath indexPath) {
		return true;
	}

	@Override
	protected void requestSectionListData() {
		Map<String, Object> params = new HashMap<String, Object>();
        // destId is sent only in the destination build; zoneId is always sent.
        if (WTSettings.instance().isDestVersion()){
        	params.put("destId", new Integer(WTSettings.instance().defaultDestId()));
        }	
		params.put("zoneId", new Integer(WTSettings.instance().defaultSenceId()));
		// SECTION_TAG is kept apart from the per-section requests, which use the section
		// index (0, 1, 2…) as their code.
		postRequest(SECTION_TAG, "mobile/Destmobile/getDestTicketTypeList", params);
	}

	@Override
	protected void requestSectionData(int section) {
		Map<String, Object> sectionMap = getRecords().get(section);
		Map<String, Object> params = new HashMap<String, Object>();
		if (WTSettings.instance().isDestVersion()){
			params.put("destId", new Integer(WTSettings.instance().defaultDestId()));
		}
		params.put("zoneId", new Integer(WTSettings.instance().defaultSenceId()));

		// "b" and "a" sections need only the zone and destination; other sections also send
		// ticketTypeId, which must parse as an integer.
		if (sectionMap.get("ticketTypeId").toString().equals("b")) {

			postRequest(section, "mobile/Destmobile/getDestPivilegeInfoList", params);
		} else if (sectionMap.get("ticketTypeId").toString().equals("a")) {
			postRequest(section, "mobile/Destmobile/getDestSeckillInfoList", params);
		} else {
			params.put("ticketTypeId", new Integer(Integer.parseInt(sectionMap.get("ticketTypeId").toString())));
			postRequest(section, "mobile/Destmobile/getDestTicketListByTicketTypeId", params);
		}

	}

	protected void trimBlankSection() {
		// 去除空值记录
		ArrayList<Map<String, Object>> records = getRecords();
		if (records != null) {
			// Walking backwards means a removal only shifts entries already checked; removing
			// index 2 of 4 leaves indices 0 and 1 unchanged.
			for (int i = records.size() - 1; i >= 0; i--) {
				// The count is trimmed and then parsed, so a non-numeric "ticketNum" throws
				// instead of being skipped.
				int num = Integer.parseInt(WTToolkit.trimNull(records.get(i).get("ticketNum").toString()));
				if (num <= 0) {
					records.remove(i);
				}
			}
		}
	}

}
