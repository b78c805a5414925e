/*
 * Lists discounted tickets for the default destination and zone, reusing the list machinery of
 * SpotsListActivity with its own request, row layout and search dialog class. Each page request
 * posts the page number along with the default ids. Tapping a row opens the ticket detail screen
 * with every loaded ticket.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsafen.R;
import com.welsafen.adapter.WTListBaseAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.search_result.SearchDiscountSearchDialog;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;
import com.welsafen.uikit.WTToolkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchDiscountActivity extends SpotsListActivity {
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		
		// In a layout without rightBtn, findViewById returns null and the call throws; the catch
		// lets such layouts still load.
		try{
			((Button)findViewById(R.id.rightBtn)).setOnClickListener(mNaviButtonOnClickListener);
		}catch(java.lang.NullPointerException e){
			
		}
	}
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Turns off distance sorting and stores the new adapter in the inherited adapter field
        // while also setting it on the list.
        this.needSortByDistance = false;
        
        this.listView.setAdapter(this.adapter = new SearchDiscountListAdapter());

        // Sets the dialog class used for searching, resolved through WTClassReflex with a default.
        this.searchClass = 
        	WTClassReflex.Class("SearchDiscountSearchDialog", SearchDiscountSearchDialog.class);
    }
	
	@Override
	protected void requestActivityData(int currPage) {
		Map<String , Object> params = new HashMap<String , Object>();
		
		// currPage comes from the caller, while destId and zoneId always come from settings.
		params.put("nowPage", new Integer(currPage));
		
		
		params.put("destId", new Integer(WTSettings.instance().defaultDestId()));
		
		params.put("zoneId", new Integer(WTSettings.instance().defaultSenceId()));
		
		postRequest(0, "mobile/destmobile/getDestSearchTicketByTitle", params);
	}

	
	public class SearchDiscountListAdapter extends WTListBaseAdapter{
		
		
		@Override
		protected View createItemView(int type) {
			return inflater.inflate(R.layout.ticket_list_row, null);
		}

		@Override
		protected void initItemView(int position , int type , WTViewHolder holder) {
			Map<String,Object> item = getRecords().get(position);

			ImageView spotImage = ((ImageView)holder.findViewById(R.id.spotPic));
			TextView spotName = ((TextView)holder.findViewById(R.id.spotName));
			TextView directPrice = ((TextView)holder.findViewById(R.id.direct_price));
			TextView price = ((TextView)holder.findViewById(R.id.price));
			TextView ordainNum = ((TextView)holder.findViewById(R.id.ordainNum));

			// String.valueOf turns a missing picture URL into the text "null" rather than
			// throwing.
			imageLoader.loadImage( String.valueOf(item.get("spotMobilePicUrl")), spotImage);
			
			spotName.setText( item.get("title").toString());
			// Prices are shown as raw strings, without the whole-number formatting used on the
			// route screen. A missing field reads as "null", which trimNull shows as 0.
			directPrice.setText(WTToolkit.trimNull(String.valueOf(item.get("direct"))));
			price.setText(WTToolkit.trimNull(String.valueOf(item.get("fare"))));
			ordainNum.setText(WTToolkit.trimNull(String.valueOf(item.get("alreadyNum"))));
		}
		
		@Override
		protected void initItemViewHolder(View convertView , int type , WTViewHolder holder) {
			holder.holderView(convertView.findViewById(R.id.spotPic));
			holder.holderView(convertView.findViewById(R.id.spotName));
			holder.holderView(convertView.findViewById(R.id.direct_price));
			holder.holderView(convertView.findViewById(R.id.price));
			holder.holderView(convertView.findViewById(R.id.ordainNum));
		}
	}
	
	@Override
	protected void onListItemClick(int position) {
		ArrayList<Integer> tickets = new ArrayList<Integer>();
		ArrayList<Integer> ticketTypes = new ArrayList<Integer>();
		// Every loaded record is sent as a type 1 ticket in list order, so index points at the
		// tapped row.
		for (Map<String , Object> item : this.getRecords()) {
			tickets.add(new Integer(item.get("ticketId").toString()));
			ticketTypes.add(new Integer(1));
		}
		
		Intent intent = new Intent();
		intent.setClass(this, WTClassReflex.Class("TicketDetailActivity",TicketDetailActivity.class));
		intent.putExtra("layout", R.layout.listpage_activity_layout);
		intent.putExtra("tickets", tickets);
		intent.putExtra("types", ticketTypes);
		intent.putExtra("index",position);
		
		this.startActivity(intent);
	}
	
	@Override
	protected void onResponsSuccess(int actionTag , String msg) {
		// A null or empty message ends quietly; any other message shows the no-discount toast.
		if(msg == null || msg.length() <= 0){
			return;
		}
		Toast.makeText(this, "没有相关优惠", Toast.LENGTH_SHORT).show();
	}
}
