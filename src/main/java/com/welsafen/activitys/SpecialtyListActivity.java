/*
 * Lists the local specialty products of the default zone by reusing SpotsListActivity's list,
 * paging and search behaviour. It swaps in its own adapter, request, search dialog class and
 * item-click target. Tapping a row opens SpecialtyInfoActivity with that product's id.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.adapter.WTListBaseAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.search_result.SpecialtySearchListDialog;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;

import java.util.HashMap;
import java.util.Map;

public class SpecialtyListActivity  extends SpotsListActivity{
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needSortByDistance = false;
		setTitle("特产");
		this.showRightNaviButton(null, false);
		// Replaces the inherited adapter, and the assignment keeps the base class's adapter field
		// pointing at the one the list shows.
		listView.setAdapter(adapter = new SpecialtyListAdapter());
		
		this.searchClass = WTClassReflex.Class("SpecialtySearchListDialog",SpecialtySearchListDialog.class);
		
	}
	
	/**
	 * Called with the page number to fetch, and the zone id comes from WTSettings' default scene
	 * id.
	 */
	protected void requestActivityData(int currPage){
		Map<String,Object> params = new HashMap<String,Object>();
	
		params.put("nowPage", new Integer(currPage));
		params.put("zoneId", new Integer(WTSettings.instance().defaultSenceId()));
		this.postRequest(0, "mobile/LocalProductMobile/getZoneLocalProductList", params);
	
		
	}
	
	@Override
	protected void onListItemClick(int index){
		Map<String,Object> record =  getRecords().get(index);
		Intent intent = new Intent(this,WTClassReflex.Class("SpecialtyInfoActivity",SpecialtyInfoActivity.class));
		// The id is sent as a string because SpecialtyInfoActivity reads it with getStringExtra
		// and parses it.
		intent.putExtra("productId",record.get("localProductId").toString());
		startActivity(intent);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When this activity is embedded in a parent activity, the back key is handed to the
		// parent so the parent decides what back does.
		if(keyCode == KeyEvent.KEYCODE_BACK && this.getParent() != null){
			return  this.getParent().onKeyDown(keyCode,event);
		}
		
		return super.onKeyDown(keyCode,event);
	}
	
	public  class SpecialtyListAdapter extends WTListBaseAdapter {
		
		@Override
		protected View createItemView(int type) {
			return inflater.inflate(R.layout.specialty_listrow, null);
		}

		protected void initItemView(int position, int type,
				WTViewHolder viewHolder) {
			Map<String,Object> record =  getRecords().get(position);
			TextView spotName = (TextView)viewHolder.findViewById(R.id.spotName);
			RatingBar starBar = (RatingBar)viewHolder.findViewById(R.id.ratingBar1);
			ImageView spotImage = (ImageView)viewHolder.findViewById(R.id.spotImage);
			
			TextView price = (TextView)viewHolder.findViewById(R.id.priceItem);
			
			spotName.setText(record.get("productName").toString());
			// The rating value arrives as an object and is parsed from its string form.
			// Float.parseFloat throws if the value is not numeric.
			starBar.setRating(Float.parseFloat(record.get("recommend").toString()));
			price.setText(record.get("avgPrice").toString());
			
			imageLoader.loadImage(record.get("productPhotoUrl").toString(), spotImage);
		}
		
		protected void initItemViewHolder(View itemView, int type, WTViewHolder viewHolder) {
			
			viewHolder.holderView(itemView.findViewById(R.id.spotName));
			viewHolder.holderView(itemView.findViewById(R.id.ratingBar1));
			viewHolder.holderView(itemView.findViewById(R.id.spotImage));
			viewHolder.holderView(itemView.findViewById(R.id.priceItem));
		}

	}
}
