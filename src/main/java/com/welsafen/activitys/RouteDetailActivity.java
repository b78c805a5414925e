/*
 * Shows the detail screen for one route line. On creation it posts one request for the line; the
 * reply is unpacked into fields that the SectionListAdapter reads back through the delegate
 * methods here. Section 0 lists the sub-lines. A ticket section follows only when tickets or
 * seckill offers came back, and a one-row description section comes last. Tapping a sub-line opens
 * a route map, and tapping a ticket opens the ticket detail screen with every ticket of the list.
 * Nothing is drawn before the reply, because sectionCount stays 0 while lineInfo is null.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.adapter.SectionListAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.baidumap.BaiduRouteMapActivity;
import com.welsafen.googlemap.GoogleRouteMapActivity;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;
import com.welsafen.uikit.WTToolkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class RouteDetailActivity extends WTBaseListActivity implements SectionListAdapter.SectionListAdapterAdapterDelegate{
	
	boolean isPrivilege = true;
	
	SectionListAdapter adapter = new SectionListAdapter();
	
	Map<String,Object> lineInfo = null;
	ArrayList<Map<String,Object>> lineList = null;
	ArrayList<Map<String,Object>> ticketList = new ArrayList<Map<String,Object>>();
	
	int lineId;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        findViewById(R.id.searchbar).setVisibility(View.GONE);
        
        // The adapter asks this activity, as its delegate, for every count, view type and row
        // view, and reports taps through itemSelectedAtIndexPath.
        this.listView.setOnItemClickListener(adapter.itemClickListener);
        adapter.delegate = this;
        this.listView.setAdapter(adapter);
        
        setTitle(super.getIntent().getStringExtra("title"));
        requestActivityData();
    }
	
	/**
	 * Sends the detail request with tag 0. zoneId and lineId come from the launching intent,
	 * falling back to the default scene id and -1 when the extras are absent. destId always comes
	 * from settings.
	 */
	private void requestActivityData(){
		Map<String , Object> params = new HashMap<String , Object>();
		
		int destId = WTSettings.instance().defaultDestId();
		params.put("destId", new Integer(destId));
		
		int senceId = this.getIntent().getIntExtra("zoneId", WTSettings.instance().defaultSenceId());
		params.put("zoneId", new Integer(senceId));
		
		int lineId = this.getIntent().getIntExtra("lineId", -1);
		params.put("lineId", new Integer(lineId));
		
		postRequest(0, "mobile/Destmobile/getDestLineDetailByLineId", params);
	}
	
	@SuppressWarnings({ "unchecked" })
	public Map<String,Object> getRecordsMap(){
		if(super.resData == null){
			return null;
		}
		return (Map<String,Object>)super.resData.get("record");
	}
	
	/**
	 * Seckill items are appended after plain tickets, and each item is tagged in place with "type"
	 * 1 (ticket) or 2 (seckill), so one list feeds both row kinds. For example, 2 tickets and 1
	 * seckill give rows 0–1 of type 1 and row 2 of type 2. A missing list is skipped, so either
	 * kind alone still yields a ticket section.
	 */
	private void initListDatas(){
		Map<String,Object> records = this.getRecordsMap();
		if(records != null){
			lineInfo = (Map<String,Object>)records.get("lineInfo");
			lineList = (ArrayList<Map<String,Object>>) records.get("lineList");
			
			ArrayList<Map<String,Object>> list = 
				(ArrayList<Map<String,Object>>) records.get("ticketList");
			if(list != null){
				for (Map<String, Object> map : list) {
					map.put("type", new Integer(1));
				}
				this.ticketList.addAll(list);
			}
			list = (ArrayList<Map<String,Object>>) records.get("seckillList");
			if(list != null){
				for (Map<String, Object> map : list) {
					map.put("type", new Integer(2));
				}
				this.ticketList.addAll(list);
			}
		}
	}
	
	@Override
    public void onResponsSuccess(int actionTag, Map<String, Object> jsonData) {
		// The reply must be stored in resData before initListDatas runs, since that method reads
		// it through getRecordsMap.
		super.resData = jsonData;
		
		initListDatas();
		
		if(lineInfo != null){
			// The id is parsed from its string form, so it works whether the reply holds it as a
			// number or as numeric text.
			this.lineId = Integer.parseInt(lineInfo.get("lineId").toString());	
		}
		
		// Refreshing after the fields are filled makes the adapter recount sections, which were 0
		// until lineInfo was set.
		adapter.notifyDataSetChanged();
    }
	
	@Override
	public boolean hasSectionTitle(int section) {
		return section != 0;
	}

	@Override
	public int sectionCount() {
		// Nothing to show until the reply has given the line.
		if(this.lineInfo == null){
			return 0;
		}
		// For example, with lineInfo set and 2 tickets there are 3 sections: lines, tickets and
		// description. With no tickets there are 2, and the description moves to section 1.
		int ticketSection = 0;
		if(this.ticketList != null && this.ticketList.size() > 0){
			ticketSection = 1;
		}
		return 2 + ticketSection;
	}

	@Override
	public int rowsInSection(int section) {
		// Any section other than the sub-line and ticket sections is the description, which has
		// exactly one row. For example, 3 sub-lines and 2 tickets give 3, 2 and 1 rows.
		int result = 1;
		if(section == 0){
			result = this.lineList != null ?
					this.lineList.size() : 0;
		}else if(this.ticketList != null && this.ticketList.size() > 0 && section == 1){
			result = this.ticketList.size();
		}
		
		return result;
	}

	@Override
	public void initViewForHeaderInSection(int section, int viewType,
			WTViewHolder holder) {
		TextView textView = (TextView)holder.findViewById(R.id.text);
		// The ticket test comes first because, when there are no tickets, section 1 is the
		// description and takes the other heading.
		if(this.ticketList.size() > 0 && section == 1){
			textView.setText("相关票务");
		}else{
			textView.setText("线路介绍");
		}
	}

	@Override
	public void initViewForRowAtIndexPath(SectionListAdapter.IndexPath indexPath, int viewType,
			WTViewHolder holder) {
		
		// Rows are chosen by section the same way rowsInSection counts them: section 0 holds
		// sub-lines, section 1 holds tickets when any exist, and otherwise the row is the
		// description.
		if(indexPath.section == 0){
			TextView title = (TextView) holder.findViewById(R.id.title);
			TextView subTitle = (TextView) holder.findViewById(R.id.value);
			holder.findViewById(R.id.itemArrow).setVisibility(View.VISIBLE);
			Map<String , Object> item = this.lineList.get(indexPath.row);
			
			if(this.lineList.size() > 0){
				title.setVisibility(View.VISIBLE);
				title.setText(item.get("lineName").toString());
				subTitle.setVisibility(View.VISIBLE);
				ArrayList<String> points = (ArrayList<String>)item.get("pointList");
				String pointStr = null;
				// Joins the stops with arrows, e.g. ["A","B","C"] gives "A→B→C". An empty
				// pointList leaves pointStr null, which clears the subtitle of a recycled view.
				for (String point : points) {
					if(pointStr == null){
						pointStr = point;
					}else{
						pointStr += "→" + point;
					}
				}
				subTitle.setText(pointStr);
			}else{
				title.setVisibility(View.GONE);
				subTitle.setVisibility(View.GONE);
			}
			
		}else if(ticketList.size() > 0 && indexPath.section == 1){
			Map<String , Object> item = this.ticketList.get(indexPath.row);
			
			ImageView spotImage = ((ImageView)holder.findViewById(R.id.spotPic));
			
			TextView spotName = ((TextView)holder.findViewById(R.id.spotName));
			TextView directPrice = ((TextView)holder.findViewById(R.id.direct_price));
			TextView direct_title = ((TextView)holder.findViewById(R.id.direct_title));
			TextView price = ((TextView)holder.findViewById(R.id.price));
			TextView ordainNum = ((TextView)holder.findViewById(R.id.ordainNum));
			
			// Type 1 rows read the ticket fields title, direct and buyCount. Type 2 rows read
			// ticketTitle, seckillPrice and buyMemberCount. Both kinds share ticketPic and fare.
			if(1 == Integer.parseInt(item.get("type").toString())){
				this.imageLoader.loadImage( item.get("ticketPic").toString(), spotImage);
				direct_title.setText("直销价");
				spotName.setText( item.get("title").toString());
				float direct = Float.parseFloat(WTToolkit.trimNull(item.get("direct").toString()));
				// "%.0f" prints a whole number, so a direct price of 128.6 shows as 129.
				directPrice.setText(String.format("%.0f", direct));
				
				float fare = Float.parseFloat(WTToolkit.trimNull(item.get("fare").toString()));
				price.setText(String.format("%.0f", fare));
				ordainNum.setText(WTToolkit.trimNull(item.get("buyCount").toString()));
			}else{
				this.imageLoader.loadImage( item.get("ticketPic").toString(), spotImage);
				direct_title.setText("秒杀价");
				spotName.setText( item.get("ticketTitle").toString());
				float direct = Float.parseFloat(WTToolkit.trimNull(item.get("seckillPrice").toString()));
				directPrice.setText(String.format("%.0f", direct));
				
				float fare = Float.parseFloat(WTToolkit.trimNull(item.get("fare").toString()));
				price.setText(String.format("%.0f", fare));
				ordainNum.setText(WTToolkit.trimNull(item.get("buyMemberCount").toString()));
			}
		}else{
			// The description reuses the title_subvalue row, hiding the title and arrow and
			// putting lineInfo's "excuse" text into the value view.
			TextView descText = (TextView) holder.findViewById(R.id.value);
			holder.findViewById(R.id.title).setVisibility(View.GONE);
			holder.findViewById(R.id.itemArrow).setVisibility(View.GONE);
			
			descText.setText(this.lineInfo.get("excuse").toString());
		}
	}

	@Override
	public void itemSelectedAtIndexPath(SectionListAdapter.IndexPath indexPath) {
		// Each branch repeats the section test used for drawing, so a tap in the description
		// section starts nothing.
		if(this.lineList != null && this.lineList.size() > 0 && indexPath.section == 0){
			int lineId = Integer.parseInt(this.lineList.get(indexPath.row).get("lineId").toString());
			
			Intent intent = new Intent();
			// The map screen is picked by the settings flag, and WTClassReflex.Class is given a
			// name plus a default class for each choice.
			if(WTSettings.instance().isUseBaduMap()){
				intent.setClass(this, WTClassReflex.Class("BaiduRouteMapActivity", BaiduRouteMapActivity.class));
			}else{
				intent.setClass(this, WTClassReflex.Class("GoogleRouteMapActivity", GoogleRouteMapActivity.class));
			}
			intent.putExtra("lineId", lineId);
			intent.putExtra("title",this.lineList.get(indexPath.row).get("lineName").toString());
			
			this.startActivity(intent);
		}
		else if(this.ticketList != null && this.ticketList.size() > 0 && indexPath.section == 1){
			// tickets and ticketTypes are parallel lists built from the whole ticketList: ticketId
			// for type 1 and seckillId for type 2. index is the tapped row, so the detail screen
			// opens on that ticket and also receives all the others.
			ArrayList<Integer> tickets = new ArrayList<Integer>();
			ArrayList<Integer> ticketTypes = new ArrayList<Integer>();
			for (Map<String , Object> item : this.ticketList) {
				int type = Integer.parseInt(item.get("type").toString());
				if(1 == type){
					tickets.add(new Integer(item.get("ticketId").toString()));
				}else{
					tickets.add(new Integer(item.get("seckillId").toString()));
				}
				ticketTypes.add(new Integer(type));
			}
			
			Intent intent = new Intent();
			intent.setClass(this, WTClassReflex.Class("TicketDetailActivity",TicketDetailActivity.class));
			intent.putExtra("layout", R.layout.listpage_activity_layout);
			intent.putExtra("tickets", tickets);
			intent.putExtra("types", ticketTypes);
			intent.putExtra("index",indexPath.row);
			
			this.startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When this activity is hosted inside a parent activity, the back key goes to the parent.
		if(keyCode == KeyEvent.KEYCODE_BACK && this.getParent() != null){
			return this.getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean isNoneSelected(SectionListAdapter.IndexPath indexPath) {
		return false;
	}

	@Override
	public int getItemViewType(SectionListAdapter.IndexPath path) {
		// A negative row is treated as a section header (type 0). Ticket rows are type 1, and
		// sub-line and description rows share type 2.
		if(path.row < 0){
			return 0;
		}
		if(this.ticketList != null && this.ticketList.size() > 0 && path.section == 1){
			return 1;
		}
		return 2;
	}

	@Override
	public int getViewTypeCount() {
		// This count must match the three types returned by getItemViewType and built by
		// viewForType.
		return 3;
	}

	@Override
	public View viewForType(int type) {
		if(type == 0 ){
			return this.inflater.inflate(R.layout.section_header, null);
		}else if(1 == type){
			return this.inflater.inflate(R.layout.ticket_list_row, null);
		}
		
		return this.inflater.inflate(R.layout.title_subvalue, null);
	}

	@Override
	public void initViewHolder(int type, View convertView, WTViewHolder holder) {
		if(type == 0 ){
			holder.holderView(convertView.findViewById(R.id.text));
		}
		else if(1 == type){
			holder.holderView(convertView.findViewById(R.id.spotPic));
			holder.holderView(convertView.findViewById(R.id.spotName));
			holder.holderView(convertView.findViewById(R.id.direct_price));
			holder.holderView(convertView.findViewById(R.id.direct_title));
			holder.holderView(convertView.findViewById(R.id.price));
			holder.holderView(convertView.findViewById(R.id.ordainNum));
		}else{
			holder.holderView(convertView.findViewById(R.id.title));
			holder.holderView(convertView.findViewById(R.id.value));
			holder.holderView(convertView.findViewById(R.id.itemArrow));
		}
	}
}
