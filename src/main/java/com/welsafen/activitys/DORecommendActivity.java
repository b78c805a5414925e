/*
 * Lists recommended tickets page by page and opens ticket detail for a tapped row. onCreate turns
 * on paging, hides the search bar and the right button, and installs DiscountListAdapter, which
 * renders each record from getRecords with the ticket row layout. requestActivityData(page) posts
 * the page number and zone, plus the destination in the destination build, with tag 0. A tap
 * passes every loaded record's ticketId, each with type 1, and the tapped position to
 * TicketDetailActivity.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.adapter.WTListBaseAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;
import com.welsafen.uikit.WTToolkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DORecommendActivity extends SpotsListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so paging is already on while the base class sets up.
		needMore = true;
		super.onCreate(savedInstanceState);

		// Assigned after super.onCreate, so it overrides any value the base set there.
		needSortByDistance = false;
		//设置搜索控件不显示
        findViewById(R.id.searchbar).setVisibility(View.GONE);
		showRightNaviButton(null, false);
		// 设置标题
		setTitle("优惠预订");
		// 设置列表显示
		listView.setAdapter(adapter = new DiscountListAdapter());
	}

	// ==================================================================================================================
	@Override
	protected void requestActivityData(int page) {
		Map<String, Object> params = new HashMap<String, Object>();
        if (WTSettings.instance().isDestVersion()){
        	params.put("destId", new Integer(WTSettings.instance().defaultDestId()));
        }
		params.put("nowPage", new Integer(page));
		params.put("zoneId", new Integer(WTSettings.instance().defaultSenceId()));
		postRequest(0, "mobile/Destmobile/getDestTicketListByRecommend", params);

	}

	@Override
	protected void onListItemClick(int position) {
		ArrayList<Integer> ticketIds = new ArrayList<Integer>();
		ArrayList<Integer> ticketTypes = new ArrayList<Integer>();
		// All loaded records are sent in list order, so "index" points at the tapped ticket within
		// "tickets".
		for( Map<String,Object> d: getRecords() ){
			ticketIds.add( new Integer(d.get("ticketId").toString()));
			ticketTypes.add( new Integer(1));
		}
		
		Intent intent = new Intent();
		intent.setClass(this, WTClassReflex.Class("TicketDetailActivity",TicketDetailActivity.class));
		intent.putExtra("layout", R.layout.listpage_activity_layout);
		intent.putExtra("tickets", ticketIds);
		intent.putExtra("types", ticketTypes);
		intent.putExtra("index", position);
		startActivity(intent);
	}

	// ==================================================================================================================

	public class DiscountListAdapter extends WTListBaseAdapter {

		@Override
		protected View createItemView(int type) {
			return inflater.inflate(R.layout.ticket_list_row, null);
		}

		@Override
		protected void initItemView(int position, int type, WTViewHolder viewHolder) {

			Map<String, Object> item = getRecords().get(position);
			ImageView spotImage = (ImageView) viewHolder.findViewById(R.id.spotPic);
			TextView spotName = (TextView) viewHolder.findViewById(R.id.spotName);
			TextView directPrice = (TextView) viewHolder.findViewById(R.id.direct_price);
			TextView price = (TextView) viewHolder.findViewById(R.id.price);
			TextView ordainNum = (TextView) viewHolder.findViewById(R.id.ordainNum);

			// Picture, title, direct price, fare and purchase count come straight from the record
			// at this position.
			imageLoader.loadImage(item.get("ticketPic").toString(), spotImage);

			spotName.setText(item.get("title").toString());
			// Prices are trimmed, parsed as float and printed with no decimals, so "99.6" shows as
			// "100".
			directPrice.setText(String.format("%.0f",
					Float.parseFloat(WTToolkit.trimNull(item.get("direct").toString()))));
			price.setText(String.format("%.0f", Float.parseFloat(WTToolkit.trimNull(item.get("fare")
					.toString()))));
			// The count must parse as an integer; a value such as "3.0" throws
			// NumberFormatException.
			ordainNum.setText(String.format("%d",
					Integer.parseInt(WTToolkit.trimNull(item.get("buyCount").toString()))));
		}

		@Override
		protected void initItemViewHolder(View convertView, int type, WTViewHolder viewHolder) {
			// These ids must match the views read in initItemView.
			viewHolder.holderView(convertView.findViewById(R.id.spotPic));
			viewHolder.holderView(convertView.findViewById(R.id.spotName));

			viewHolder.holderView(convertView.findViewById(R.id.direct_price));
			viewHolder.holderView(convertView.findViewById(R.id.price));
			viewHolder.holderView(convertView.findViewById(R.id.ordainNum));
		}
	}

}
