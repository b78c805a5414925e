/*
 * Reuses the parent's slide menu with a different set of rows: two in section 0 and seven in
 * section 1, while the section count, header text and view creation are inherited. Row text and
 * tap targets are again chosen by section and row, and three of the section 1 rows pick between a
 * Baidu and a Google map screen from a WTSettings flag. Its R class is imported from a different
 * package than the parent's, so the ids used here resolve through that class.
 */
package com.welsafen.slidelayout;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.norraria.R;
import com.welsafen.activitys.NaviTrafficActivity;
import com.welsafen.activitys.SearchHomeActivity;
import com.welsafen.activitys.ServiceHomeActivityEx;
import com.welsafen.activitys.SpotsListActivity;
import com.welsafen.activitys.ZoneWeatherActivity;
import com.welsafen.adapter.SectionListAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.baidumap.BaiduNaviMapActivity;
import com.welsafen.baidumap.BaiduServiceFacilityMapActivity;
import com.welsafen.baidumap.BaiduStopMapActivity;
import com.welsafen.googlemap.GoogleNaviMapActivity;
import com.welsafen.googlemap.GoogleServiceFacilityMapActivity;
import com.welsafen.googlemap.GoogleStopMapActivity;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;

public class RightSlideActivityEx extends RightSlideActivity 
{
	
	@Override
	public int rowsInSection(int section) 
	{	
		// Seven rows in section 1 match indices 0 to 6 in both chains below.
		return section==0? 2:7;
	}
	
	@Override
	public void initViewForRowAtIndexPath(SectionListAdapter.IndexPath indexPath, int type, WTViewHolder viewHolder) 
	{
		// The holder was filled by the parent's initViewHolder using the parent's R ids, so this
		// lookup only finds the view if this R.id.title has the same value.
		TextView title = (TextView)viewHolder.findViewById(R.id.title);
		
		if (indexPath.section==0 && indexPath.row==0) {			
			title.setText("购物");		
		}else if (indexPath.section==0 && indexPath.row==1) {
			title.setText("娱乐休闲");
		}
		else if (indexPath.section==1 && indexPath.row==0) {
			title.setText("交通指南");
		}else if (indexPath.section==1 && indexPath.row==1) {
			title.setText("自驾设施导览");		
		}else if (indexPath.section==1 && indexPath.row==2) {
			title.setText("景区位置图");
		}else if (indexPath.section==1 && indexPath.row==3) {
			title.setText("旅游设施导览");
		}else if (indexPath.section==1 && indexPath.row==4) {
			title.setText("天气");
		}else if (indexPath.section==1 && indexPath.row==5) {
			title.setText("旅游小贴士");		
		}else if (indexPath.section==1 && indexPath.row==6) {
			title.setText("搜索");		
		}
	}

	@Override
	public void itemSelectedAtIndexPath(SectionListAdapter.IndexPath indexPath) 
	{
		// The first two rows send the same extras as the parent's shopping and leisure rows, with
		// type codes 4 and 3.
		if (indexPath.section==0 && indexPath.row==0) {
			Intent i = new Intent(this.inflater.getContext(), WTClassReflex.Class("SpotsListActivity",SpotsListActivity.class));
			Bundle b = new Bundle();
			b.putString("activity_title", "购物");
			b.putBoolean("isHiddenPrice", true);
			b.putInt("zoneId", WTSettings.instance().defaultSenceId());
			int[] types = new int[1];
			types[0] = 4;
			b.putIntArray("types", types);
			i.putExtras(b);
			startActivity(i);
		}else if (indexPath.section==0 && indexPath.row==1) {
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
					
		} 
		else if (indexPath.section==1 && indexPath.row==0) {
			Intent i = new Intent(this.inflater.getContext(), WTClassReflex.Class("NaviTrafficActivity",NaviTrafficActivity.class));
			startActivity(i);
		}
		else if (indexPath.section==1 && indexPath.row==1) {
			// Built empty, and its class is set below with this activity as the context.
			Intent it = new Intent();
			
			// When isUseBaduMap is true the Baidu screen is used, otherwise the Google one; rows 2
			// and 3 make the same choice.
			if (WTSettings.instance().isUseBaduMap()) {
				it.setClass(this, WTClassReflex.Class("BaiduStopMapActivity",BaiduStopMapActivity.class));
			}
			else{
				it.setClass(this, WTClassReflex.Class("GoogleStopMapActivity",GoogleStopMapActivity.class));
			}
			// The title extra carries the same text as the row's label.
			it.putExtra("title", "自驾设施导览");
			startActivity(it);
		}else if (indexPath.section==1 && indexPath.row==2) {			
			Intent it = new Intent();
			if (WTSettings.instance().isUseBaduMap()) {
				it.setClass(this, WTClassReflex.Class("BaiduNaviMapActivity",BaiduNaviMapActivity.class));
			}
			else{
				it.setClass(this, WTClassReflex.Class("GoogleNaviMapActivity",GoogleNaviMapActivity.class));
			}
			it.putExtra("title", "景区位置图");
			startActivity(it);
		}else if (indexPath.section==1 && indexPath.row==3) {			
			Intent it = new Intent();
			if (WTSettings.instance().isUseBaduMap()) {
				it.setClass(this, WTClassReflex.Class("BaiduServiceFacilityMapActivity",BaiduServiceFacilityMapActivity.class));
			}
			else{
				it.setClass(this, WTClassReflex.Class("GoogleServiceFacilityMapActivity",GoogleServiceFacilityMapActivity.class));
			}
			it.putExtra("title", "旅游设施导览");
			startActivity(it);
		}
		else if (indexPath.section==1 && indexPath.row==4) {
			Intent i = new Intent(this.inflater.getContext(), WTClassReflex.Class("ZoneWeatherActivity",ZoneWeatherActivity.class));
			startActivity(i);
		}else if (indexPath.section==1 && indexPath.row==5) {
			// The title extra is attached in the same expression that starts the screen.
			Intent i = new Intent(this.inflater.getContext(), WTClassReflex.Class("ServiceHomeActivityEx",ServiceHomeActivityEx.class));
			startActivity(i.putExtra("title", "旅游小贴士"));
		}
		else if (indexPath.section==1 && indexPath.row==6) {
			Intent it = new Intent(this.inflater.getContext(),WTClassReflex.Class("SearchHomeActivity", SearchHomeActivity.class));
			startActivity(it);
		}
	}	 

	@Override
	public boolean isNoneSelected(SectionListAdapter.IndexPath indexPath) 
	{
		// As in the parent, no index path is reported.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Every key is reported as not handled, and the parent's onKeyDown is not called.
	    switch (keyCode) {                                     
	    case KeyEvent.KEYCODE_MENU:
	        return false;
	    } 
	    return false;
	}
}
