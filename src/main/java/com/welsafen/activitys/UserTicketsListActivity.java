/*
 * Lists the member's orders of the type named by the intent's orderType extra, which defaults to
 * 1. It shows them through a SectionListAdapter that calls back into this activity as its delegate
 * for counts, row views and taps. List pages use their page number as action tag. onResponsSuccess
 * keeps the first response as resData and merges later pages into it through addNewRecord. Tapping
 * a row posts a detail request with tag -100. The detail response is serialized to JSON and passed
 * to TicketPayActivity together with the order type.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.adapter.SectionListAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.JsonUtil;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;
import com.welsafen.views.RefreshableListView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class UserTicketsListActivity extends WTBaseListActivity implements SectionListAdapter.SectionListAdapterAdapterDelegate{
	
	SectionListAdapter adapter = new SectionListAdapter();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		needMore = true;
		super.onCreate(savedInstanceState);
		
        showRightNaviButton(null, false);
        
        setTitle("我的预订");
        
        
        // Looks up listView from android.R.id.list again here, then sets refresh, divider and
        // single-choice options on it.
        listView = (RefreshableListView) findViewById(android.R.id.list);
        listView.setTextFilterEnabled(true);
        listView.setRefreshable(false);
        listView.setDividerHeight(0);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        requestActivityData(getCurPage());
        
        // The adapter gets its section count, row count, views and click handling from this
        // activity, so the delegate has to be in place before the adapter draws.
        adapter.delegate = this;
        listView.setAdapter(adapter);
        // Row taps go through the adapter's listener, which reports them to
        // itemSelectedAtIndexPath.
        listView.setOnItemClickListener(adapter.itemClickListener);
		
        
	}
	
	
	protected void requestActivityData(int page){
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("nowPage", new Integer(page));
		params.put("destId", new Integer(WTSettings.instance().defaultDestId()));
		params.put("memberId", new Integer(WTSettings.instance().memberId()));
		// The same orderType value is later forwarded to TicketPayActivity as ticketType.
		int orderType = getIntent().getIntExtra("orderType", 1);
		params.put("orderType", new Integer(orderType));
		
		// The page number doubles as the action tag. onResponsSuccess treats any tag other than
		// -100 as a list page.
		postRequest(page, "mobile/Destmobile/getDestMemberOrderList", params);
	}
	
	/**
	 * selectIndex is a row index into getRecords(). Only that row's orderNumber is sent.
	 */
	protected void getOrdainTicketInfoEvent(int selectIndex){
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, Object> ticket = getRecords().get(selectIndex);
		
		
		params.put("destId", new Integer(WTSettings.instance().defaultDestId()));
		params.put("memberId", new Integer(WTSettings.instance().memberId()));
		params.put("orderNumber", ticket.get("orderNumber"));
		
		// Tag -100 marks the detail request so onResponsSuccess can tell it apart from list pages.
		postRequest(-100, "mobile/Destmobile/getDestOrderDetail", params);
	}

	@Override
	protected void onListViewMore() {
		requestActivityData(getCurPage()+1);
	}

	@Override
	protected Boolean customManageResponsSuccess() {
		// Returns true for every response. onResponsSuccess below stores list pages in
		// this.resData and merges them itself.
		return true;
	}

	@Override
	protected void onResponsSuccess(int actionTag,Map<String, Object> resData) {
		
		if (-100 == actionTag) {
			
			
			try {
				Intent intent = new Intent();
				intent.setClass(this, WTClassReflex.Class("TicketPayActivity",TicketPayActivity.class));
				
				// The whole detail response is sent as a JSON string extra. If serialization
				// throws a JSONException, the trace is printed and no activity is started.
				intent.putExtra("resData", JsonUtil.object2Json(resData).toString());
				intent.putExtra("ticketType", new Integer(getIntent().getIntExtra("orderType", 1))); 
				
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else {
			
			// On the first page, resData is null, so the response is stored whole. On page 2, only
			// its page value is copied and its record list is merged through addNewRecord.
			if (this.resData!=null) {
				this.resData.put("page", resData.get("page"));
				addNewRecord(resData.get("record"));
			}else {
				this.resData = resData;
			}
			// After storing or merging, onMoreItemManagement runs before the adapter redraws.
			onMoreItemManagement();
			adapter.notifyDataSetChanged();
		}
		

	}


	@Override
	public int sectionCount() {
		// There is one untitled section whenever a record list exists, and it holds all rows.
		return null !=getRecords() ? 1:0;
	}


	@Override
	public int rowsInSection(int section) {
		return getRecords().size();
	}


	@Override
	public boolean hasSectionTitle(int section) {

		return false;
	}


	@Override
	public void itemSelectedAtIndexPath(SectionListAdapter.IndexPath path) {
		// path.row is used directly as the index into getRecords(), since there is only one
		// section.
		getOrdainTicketInfoEvent(path.row);
	}


	@Override
	public boolean isNoneSelected(SectionListAdapter.IndexPath path) {
		return false;
	}


	@Override
	public int getViewTypeCount() {
		return 1;
	}


	@Override
	public int getItemViewType(SectionListAdapter.IndexPath path) {
		return 0;
	}


	@Override
	public View viewForType(int viewType) {
		// Each row is inflated with its arrow made visible and the ticket background applied to
		// its info area.
		View tRow = inflater.inflate(R.layout.user_ticket_item, null);
		
		ImageView image = (ImageView)tRow.findViewById(R.id.listarrow);
		image.setVisibility(View.VISIBLE);
		
		View contentView = tRow.findViewById(R.id.ticketInfo);
		contentView.setBackgroundResource(R.drawable.ticket_item_background);
		
		return tRow;
	}


	@Override
	public void initViewHolder(int viewType, View view, WTViewHolder holder) {

		holder.holderView(view.findViewById(R.id.textView2));
		holder.holderView(view.findViewById(R.id.textView3));
		holder.holderView(view.findViewById(R.id.spotPic));
		holder.holderView(view.findViewById(R.id.spotName));
		holder.holderView(view.findViewById(R.id.date));
		
		
		holder.holderView(view.findViewById(R.id.direct_title));
		holder.holderView(view.findViewById(R.id.direct_price));
		holder.holderView(view.findViewById(R.id.direct_unit));
		holder.holderView(view.findViewById(R.id.price_title));
		holder.holderView(view.findViewById(R.id.price));
		holder.holderView(view.findViewById(R.id.price_unit));
		
		
		
		holder.holderView(view.findViewById(R.id.ordain_title1));
		holder.holderView(view.findViewById(R.id.ordainNum));
		holder.holderView(view.findViewById(R.id.ordain_title2));
		
		
	}


	@Override
	public void initViewForRowAtIndexPath(SectionListAdapter.IndexPath path, int viewType,
			WTViewHolder holder) {

		TextView orderNumber =  (TextView) holder.findViewById(R.id.textView2);
		TextView orderStatus =  (TextView) holder.findViewById(R.id.textView3);
		ImageView spotPic = (ImageView) holder.findViewById(R.id.spotPic);
		TextView ticketName = (TextView) holder.findViewById(R.id.spotName);
		TextView createTime = (TextView) holder.findViewById(R.id.date);
		
		TextView orderPrice_title = (TextView)  holder.findViewById(R.id.direct_title);
		TextView orderPrice_value = (TextView)  holder.findViewById(R.id.direct_price);
		TextView orderPrice_unit = (TextView)  holder.findViewById(R.id.direct_unit);
		
		TextView savePrice_title = (TextView)  holder.findViewById(R.id.price_title);
		TextView savePrice_value = (TextView)  holder.findViewById(R.id.price);
		TextView savePrice_unit = (TextView)  holder.findViewById(R.id.price_unit);
		
		
		TextView ticketDetail = (TextView)  holder.findViewById(R.id.ordain_title1);
		
		// These two views are hidden, so only the payment-method line in ordain_title1 stays
		// visible.
		holder.findViewById(R.id.ordainNum).setVisibility(View.GONE);
		holder.findViewById(R.id.ordain_title2).setVisibility(View.GONE);
		
		Map<String, Object> orderData = getRecords().get(path.row);
		
		Map<String, Object> ticketDetailData = ticketDetail(path.row);
		
		
		orderNumber.setText( orderData.get("orderNumber").toString());		
		
		// orderStatus 0 shows the unpaid label. Every other value shows the paid label.
		int status = Integer.parseInt(orderData.get("orderStatus").toString());
		if (0 == status ) {
			orderStatus.setText("待支付");
		}
		else {
			orderStatus.setText("已支付");
		}
		
		
		
		// An order without items has no ticket picture, name or payment method to show.
		if (null != ticketDetailData) {
			imageLoader.loadImage(ticketDetailData.get("ticketPic").toString(), spotPic);
			ticketName.setText(ticketDetailData.get("ticketName").toString());
		} else {
			spotPic.setImageDrawable(null);
			ticketName.setText("");
		}
		
		orderPrice_title.setText("金额:");
		orderPrice_value.setText(orderData.get("orderTotalMoney").toString());
		orderPrice_unit.setText("元");
		
		savePrice_title.setText("节省:");
		savePrice_value.setText(orderData.get("orderTotalSaves").toString());
		savePrice_unit.setText("元");
		
		String payTypeStr = null;
		// An order with no items maps to -1, which the chain below turns into an empty payment
		// string.
		int payType = null != ticketDetailData ? Integer.parseInt(ticketDetailData.get("payType").toString()) : -1;
		// payType 0 lists both payment methods, 1 only pay-at-site, -1 (no items) none, and any
		// other value only online payment.
		if (-1 == payType) {
			payTypeStr = "";
		}
		else if (0 == payType) {
			payTypeStr = "景区现付 线上支付";
		}
		else if (1 == payType) {
			payTypeStr = "景区现付";
		}
		else {
			payTypeStr = "线上支付";
		}
		ticketDetail.setText("支付方式:"+payTypeStr);
		
		
		// createTime is in seconds, so it is multiplied by 1000 and shown as month-day, for
		// example 3-07.
		java.sql.Date orderDate = new java.sql.Date(
				Long.parseLong(orderData.get("createTime").toString()) * 1000);
		SimpleDateFormat sd = new SimpleDateFormat("M-dd");
		createTime.setText(sd.format(orderDate ));
		
		
		
		
		
	}

	// first item of the order's "items" list
	private Map<String, Object> ticketDetail(int selectIndex){
		// A null row yields an empty map. A row whose items list is missing or empty yields null.
		Map<String, Object> record = getRecords().get(selectIndex);
		
		if (null == record) {
			return new HashMap<String, Object>();
		}
		
		ArrayList<Map<String, Object>> ticketsArray = (ArrayList<Map<String, Object>>)record.get("items");
		if (null!=ticketsArray && ticketsArray.size()>0) {
			return ticketsArray.get(0);
		}
		
		return null;
	}
	
	/**
	 * Left empty because hasSectionTitle always returns false.
	 */
	@Override
	public void initViewForHeaderInSection(int section, int viewType,
			WTViewHolder holder) {

	}




}
