/*
 * Shows a two-section menu in a slide-out panel and opens a different screen for each row when it
 * is tapped. onCreate narrows a blank view to part of the screen width, then gives the list a
 * SectionListAdapter with this activity as its delegate, so the adapter calls back here for
 * section and row counts, view types, view creation, holder setup, text binding and taps. Rows are
 * matched by section and row number in both the binding chain and the tap chain, so those two
 * chains and rowsInSection must be changed together. Section 0 has four untitled rows and section
 * 1 has five rows under a header.
 */
package com.welsafen.slidelayout;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.activitys.PostcardHomeActivity;
import com.welsafen.activitys.SatisfactionEditActivity;
import com.welsafen.activitys.SearchHomeActivity;
import com.welsafen.activitys.SpecialtyListActivity;
import com.welsafen.activitys.SpotsListActivity;
import com.welsafen.activitys.WTBaseListActivity;
import com.welsafen.activitys.ZonePlacardActivity;
import com.welsafen.activitys.ZoneWeatherActivity;
import com.welsafen.adapter.SectionListAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;
import com.welsafen.uikit.WTToolkit;

public class RightSlideActivity extends WTBaseListActivity implements SectionListAdapter.SectionListAdapterAdapterDelegate 
{		
	ListView		listView;
	
	/**
	 * Created along with the activity; its delegate is only set in onCreate, before the adapter is
	 * attached to the list.
	 */
	SectionListAdapter	adapter	= new SectionListAdapter();
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The layout has to be set first, because every findViewById below looks inside it.
		setContentView(R.layout.sm_right);	
		
		int width = WTToolkit.getScreenWidth(this);
		View v = findViewById(R.id.blankView);
		// The blank view gets 18% of the screen width and the full height; on a 1080 px wide
		// screen 1080 * 0.18 gives 194.4, which the cast cuts down to 194 px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(width*(double)0.18f), LinearLayout.LayoutParams.MATCH_PARENT);			
		v.setLayoutParams(lp);
		
        listView    = (ListView)findViewById(android.R.id.list);
     
        // Set before setAdapter, so the delegate is already in place when the list first asks the
        // adapter for data.
        adapter.delegate = this;
        
        // Taps are routed through the adapter's own listener rather than through a listener
        // defined in this class.
        listView.setOnItemClickListener(adapter.itemClickListener);
        listView.setAdapter(adapter);        
	}
	
	@Override
	public int sectionCount() 
	{
		return 2;
	}

	@Override
	public int rowsInSection(int section) 
	{	
		// Any section other than 0 reports five rows; since sectionCount is fixed at 2, that means
		// section 1.
		return section==0? 4:5;
	}

	@Override
	public boolean hasSectionTitle(int section) 
	{
		// Only section 1 is given a header.
		return section==0? false:true;
	}

	@Override
	public int getViewTypeCount() 
	{	
		return 2;
	}

	@Override
	public int getItemViewType(SectionListAdapter.IndexPath indexPath) 
	{
		// A negative row marks a header position and gets type 0, which viewForType and
		// initViewHolder map to the header layout; every real row gets type 1.
		return indexPath.row<0? 0:1;
	}

	@Override
	public View viewForType(int type) 
	{
		View view;
		if (type==0 ) {
			// Inflated with a null parent, so no parent is used to build the root's layout params.
			view = inflater.inflate(R.layout.section_header, null);
		}else{
			view = inflater.inflate(R.layout.sm_menu_item, null);
		}
		
		return view;
	}

	@Override
	public void initViewHolder(int type, View view, WTViewHolder viewHolder) 
	{
		if (type==0 ) {
			// The ids registered here are the ones the binding methods look up later: R.id.text
			// for headers, and R.id.title plus R.id.listarrow for rows.
			viewHolder.holderView(view.findViewById(R.id.text));
		}else{
			viewHolder.holderView(view.findViewById(R.id.title));
			viewHolder.holderView(view.findViewById(R.id.listarrow));
		}
	}

	@Override
	public void initViewForRowAtIndexPath(SectionListAdapter.IndexPath indexPath, int type, WTViewHolder viewHolder) 
	{
		TextView title = (TextView)viewHolder.findViewById(R.id.title);
		
		// The text depends only on the position; a position that matches none of the branches
		// leaves the title unchanged.
		if (indexPath.section==0 && indexPath.row==0) {
			title.setText("餐饮美食");
		}else if (indexPath.section==0 && indexPath.row==1) {
			title.setText("购物");		
		}else if (indexPath.section==0 && indexPath.row==2) {
			title.setText("娱乐休闲");
		}else if (indexPath.section==0 && indexPath.row==3) {
			title.setText("特产");
		}else if (indexPath.section==1 && indexPath.row==0) {
			title.setText("天气");		
		}else if (indexPath.section==1 && indexPath.row==1) {
			title.setText("目的地公告");
		}else if (indexPath.section==1 && indexPath.row==2) {
			title.setText("搜索");		
		}else if (indexPath.section==1 && indexPath.row==3) {
			title.setText("明信片");
		}else if (indexPath.section==1 && indexPath.row==4) {
			title.setText("游玩满意度");
		}
	}

	@Override
	public void initViewForHeaderInSection(int section, int type, WTViewHolder viewHolder) 
	{
		TextView title = (TextView)viewHolder.findViewById(R.id.text);
		// Both colours are ARGB with alpha 0xff, so both are fully opaque.
		title.setTextColor(0xffffffff); 
		title.setBackgroundColor(0xff535353);
		// Every header gets the same text, whatever the section.
		title.setText("出游小秘");
	}

	@Override
	public void itemSelectedAtIndexPath(SectionListAdapter.IndexPath indexPath) 
	{
		if (indexPath.section==0 && indexPath.row==0) {
			// The target class comes from WTClassReflex.Class, given a name and a class literal,
			// and the context comes from the inflater.
			Intent i = new Intent(this.inflater.getContext(), WTClassReflex.Class("SpotsListActivity",SpotsListActivity.class));
			Bundle b = new Bundle();
			b.putString("activity_title", "餐饮美食");
			b.putBoolean("isShowPriceTitle", true);
			b.putInt("zoneId", WTSettings.instance().defaultSenceId());
			// The list screen receives a one-element types array; rows 0, 1 and 2 send 2, 4 and 3,
			// each together with a title and the default zone id from WTSettings.
			int[] types = new int[1];
			types[0] = 2;
			b.putIntArray("types", types);
			i.putExtras(b);
			startActivity(i);
			
		}else if (indexPath.section==0 && indexPath.row==1) {
			Intent i = new Intent(this.inflater.getContext(), WTClassReflex.Class("SpotsListActivity",SpotsListActivity.class));
			Bundle b = new Bundle();
			b.putString("activity_title", "购物");
			// This row sends isHiddenPrice, whereas rows 0 and 2 send isShowPriceTitle.
			b.putBoolean("isHiddenPrice", true);
			b.putInt("zoneId", WTSettings.instance().defaultSenceId());
			int[] types = new int[1];
			types[0] = 4;
			b.putIntArray("types", types);
			i.putExtras(b);
			startActivity(i);			
					
		}else if (indexPath.section==0 && indexPath.row==2) {
			Intent i = new Intent(this.inflater.getContext(), WTClassReflex.Class("SpotsListActivity",SpotsListActivity.class));
			Bundle b = new Bundle();
			b.putString("activity_title", "娱乐休闲");
			b.putBoolean("isShowPriceTitle", true);
			b.putInt("zoneId", WTSettings.instance().defaultSenceId());
			int[] types = new int[1];
			types[0] = 3;
			b.putIntArray("types", types);
			i.putExtras(b);
			startActivity(i);			
		}else if (indexPath.section==0 && indexPath.row==3) {
			// This row starts its screen with no extras, like every later row except the one at
			// section 1, row 1, which adds a title.
			Intent i = new Intent(this.inflater.getContext(), WTClassReflex.Class("SpecialtyListActivity",SpecialtyListActivity.class));
			startActivity(i);
		}else if (indexPath.section==1 && indexPath.row==0) {
			Intent i = new Intent(this.inflater.getContext(), WTClassReflex.Class("ZoneWeatherActivity",ZoneWeatherActivity.class));
			startActivity(i);
		}else if (indexPath.section==1 && indexPath.row==1) {
			Intent it = new Intent(this.inflater.getContext(),WTClassReflex.Class("ZonePlacardActivity", ZonePlacardActivity.class));
			startActivity(it.putExtra("title","目的地公告")); 
		}else if (indexPath.section==1 && indexPath.row==2) {
			Intent it = new Intent(this.inflater.getContext(),WTClassReflex.Class("SearchHomeActivity", SearchHomeActivity.class));
			startActivity(it);
		}else if (indexPath.section==1 && indexPath.row==3) {
			Intent it = new Intent(this.inflater.getContext(),
					WTClassReflex.Class("PostcardHomeActivity", PostcardHomeActivity.class));
			startActivity(it);				
		}else if (indexPath.section==1 && indexPath.row==4) {			
			Intent it = new Intent(this.inflater.getContext(),
					WTClassReflex.Class("SatisfactionEditActivity", SatisfactionEditActivity.class));
			startActivity(it);
		}
		
	}

	@Override
	public boolean isNoneSelected(SectionListAdapter.IndexPath indexPath) 
	{
		// Returns false for every index path.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the menu key is singled out, but both paths return false, so every key is reported
	    // as not handled and super.onKeyDown is never called.
	    switch (keyCode) {                                     
	    case KeyEvent.KEYCODE_MENU:
	        return false;
	    } 
	    return false;
	}

}
