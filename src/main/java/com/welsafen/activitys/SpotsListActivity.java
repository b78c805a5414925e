/*
 * Shows a paged list of scenic spots fetched from the server, and lets the user open a spot, its
 * tickets, or a map of the same query. requestActivityData builds each request from the launching
 * intent's extras and posts it through the base search-list activity. On each successful response
 * the base's records are handed to SpotsListAdapter, which fills one row per record. Loading more
 * asks for the page after getCurPage(), and three flags read from the extras control how prices
 * are shown.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welsafen.R;
import com.welsafen.adapter.WTListBaseAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.baidumap.BaiduSpotsMapActivity;
import com.welsafen.googlemap.GoogleSpotsMapActivity;
import com.welsafen.search_result.SpotSearchListDialog;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTLocationUtil;
import com.welsafen.uikit.WTSettings;
import com.welsafen.uikit.WTToolkit;
import com.welsafen.views.WTImageButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class SpotsListActivity extends WTBaseSearchListActivity {
	/**
	 * Binds one record map to a spotslistrow row. The views it reads through the WTViewHolder are
	 * the ones registered in initItemViewHolder, so a new row view must be added in both places.
	 */
	public class SpotsListAdapter extends WTListBaseAdapter {

		@Override
		protected View createItemView(int type) {
			return inflater.inflate(R.layout.spotslistrow, null);
		}

		@Override
		protected void initItemView(int position, int type, WTViewHolder viewHolder) {
			Map<String, Object> record = getRecords().get(position);

			TextView spotName = ((TextView) viewHolder.findViewById(R.id.spotName));
			TextView number360 = ((TextView) viewHolder.findViewById(R.id.number360));
			WTImageButton uhButton = ((WTImageButton) viewHolder.findViewById(R.id.uhbutton));
			Button yjButton = ((Button) viewHolder.findViewById(R.id.yjbutton));
			RatingBar starBar = ((RatingBar) viewHolder.findViewById(R.id.ratingBar1));
			TextView distance = ((TextView) viewHolder.findViewById(R.id.distance));
			ImageView imageView = ((ImageView) viewHolder.findViewById(R.id.spotImage));
			
			spotName.setText(record.get("spotName").toString());
			// Records may carry the 360 photo count under either spotPhotoNum360 or 360picNum;
			// spotPhotoNum360 wins when present.
			if(record.containsKey("spotPhotoNum360"))
			{
				number360.setText(String.format("360度 图集 (%s)", WTToolkit.trimNull(record.get("spotPhotoNum360").toString())));
			}else {
				number360.setText(String.format("360度 图集 (%s)", WTToolkit.trimNull(record.get("360picNum").toString())));
			}
			
			// spotStarAvg must parse as a float after trimNull; for example, "4.5" gives four and
			// a half stars.
			starBar.setRating(Float.parseFloat(WTToolkit.trimNull(record.get("spotStarAvg").toString())));
			
			// The ticket button is shown only for a non-empty tickets list. Its tag is reset to
			// the row position on every bind, so the shared click handler finds the right record
			// even when the row view is reused.
			if (record.get("tickets") != null && ((ArrayList<Map<String, Object>>)record.get("tickets")).size() > 0) {  
				uhButton.setVisibility(View.VISIBLE);
			}else {
				uhButton.setVisibility(View.GONE);
			}
			uhButton.setTag(new Integer(position));
			uhButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					onUHButton((Integer)v.getTag());
				}
			});
			
			// isCrowd is read as an integer, and any value above zero shows the crowd button.
			if(Integer.parseInt(record.get("isCrowd").toString())>0) {  
				yjButton.setVisibility(View.VISIBLE);
			}else 
			{
				yjButton.setVisibility(View.GONE);
			}
			
			// The distance to mapPoint is shown only when it exceeds 1, in whatever units
			// WTLocationUtil.distance returns.
			if (WTLocationUtil.instance().distance(record.get("mapPoint").toString()) >1) {
				distance.setVisibility(View.VISIBLE);
				distance.setText(WTLocationUtil.instance().getDistance(record.get("mapPoint").toString()));
			}else {
				distance.setVisibility(View.GONE);
			}
			
			// spotPicUrl is preferred, and spotMobilePicUrl is the fallback.
			if (record.containsKey("spotPicUrl")) {
				imageLoader.loadImage(record.get("spotPicUrl").toString(), imageView);
			}else {
				imageLoader.loadImage(record.get("spotMobilePicUrl").toString(), imageView);
			}
			TextView priceTitle = ((TextView) viewHolder.findViewById(R.id.priceTitle));
			TextView price = ((TextView) viewHolder.findViewById(R.id.priceItem));
			TextView priceUnit = ((TextView) viewHolder.findViewById(R.id.priceUnit));
			// The whole price block is hidden when the caller asked for that or the record lacks
			// avgPrice. Otherwise the value is shown, and the title and unit labels each follow
			// their own flag.
			if (isHiddenPrice || !record.containsKey("avgPrice")) {
				priceTitle.setVisibility(View.GONE);
				price.setVisibility(View.GONE);
				priceUnit.setVisibility(View.GONE);
			}else {
				if (isShowPriceTitle) {
					priceTitle.setVisibility(View.VISIBLE);
				}else {
					priceTitle.setVisibility(View.GONE);
				}

				price.setVisibility(View.VISIBLE);
				price.setText(WTToolkit.trimNull(record.get("avgPrice").toString()));

				if (isShowPriceUnit) {
					priceUnit.setVisibility(View.VISIBLE);
				}else {
					priceUnit.setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected void initItemViewHolder(View itemView, int type, WTViewHolder viewHolder){
			viewHolder.holderView(itemView.findViewById(R.id.spotName));
			viewHolder.holderView(itemView.findViewById(R.id.number360));
			viewHolder.holderView(itemView.findViewById(R.id.uhbutton));
			viewHolder.holderView(itemView.findViewById(R.id.yjbutton));
			viewHolder.holderView(itemView.findViewById(R.id.ratingBar1));
			viewHolder.holderView(itemView.findViewById(R.id.distance));
			viewHolder.holderView(itemView.findViewById(R.id.spotImage));

			viewHolder.holderView(itemView.findViewById(R.id.priceTitle));
			viewHolder.holderView(itemView.findViewById(R.id.priceItem));
			viewHolder.holderView(itemView.findViewById(R.id.priceUnit));
		}
	};

	/**
	 * These are the defaults used when the launching intent has no extras; onCreate overwrites
	 * them from the extras.
	 */
	Boolean isShowPriceTitle = false;
	Boolean isShowPriceUnit = false;
	protected Boolean isHiddenPrice = false;
	protected WTListBaseAdapter adapter =new SpotsListAdapter();

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the base class already sees paging and distance sorting
        // enabled while it runs its own setup.
        needMore = true;
        needSortByDistance = true;
        super.onCreate(savedInstanceState);
        setTitle("景点列表");
        showRightNaviButton("地图", true);
        
        listView.setAdapter(adapter);
        // Loads the current page. requestActivityData sends nothing when the intent has no extras
        // or no types array.
        requestActivityData(getCurPage());
        searchClass = WTClassReflex.Class("SpotSearchListDialog", SpotSearchListDialog.class);
        
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null) {
        	isShowPriceTitle = bundle.getBoolean("isShowPriceTitle", false);
        	isShowPriceUnit = bundle.getBoolean("isShowPriceUnit", false);
        	isHiddenPrice = bundle.getBoolean("isHiddenPrice", false);
        	String title = bundle.getString("activity_title");
        	if (title!=null) {
        		setTitle(title);
        	}
        	
			// Passing notChangeToMap as true hides the map button, leaving no way to switch to the
			// map from this screen.
			if (bundle.getBoolean("notChangeToMap", false)) {
				showRightNaviButton("地图", false);
			}
		}
    }
    
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Opens the configured map activity, Baidu or Google, carrying over this list's extras:
	 * destination, zone, types and flags. It then finishes, so the list is not left beneath the
	 * map.
	 */
	protected void onRightNaviButtonEvent() {
		if (WTSettings.instance().isUseBaduMap()) {
			Intent intent = new Intent(this,WTClassReflex.Class("BaiduSpotsMapActivity", BaiduSpotsMapActivity.class));
			intent.putExtras(getIntent().getExtras());
			startActivity(intent);
		}else {
			Intent intent = new Intent(this,WTClassReflex.Class("GoogleSpotsMapActivity", GoogleSpotsMapActivity.class));
			intent.putExtras(getIntent().getExtras());
			startActivity(intent);
		}
		finish();
	}
	
	/**
	 * Opens the spot detail screen for the tapped row, identified by its spotId as a string.
	 */
	protected void onListItemClick(int position) {
		Map<String, Object> record = getRecords().get(position);
		Intent intent = new Intent();
		intent.setClass(SpotsListActivity.this,WTClassReflex.Class("SpotInfoActivity", SpotInfoActivity.class));
		intent.putExtra("spotId", record.get("spotId").toString());
		startActivity(intent);
	}

	/**
	 * Builds two parallel lists for the ticket screen: each ticket's id, and a type of 1 for each.
	 * For a spot with three tickets this sends three ids and the types [1, 1, 1].
	 */
	protected void onUHButton(int position) {
		Map<String, Object> record = getRecords().get(position);
		ArrayList<Map<String, Object>> tickets = (ArrayList<Map<String, Object>>)record.get("tickets");
		ArrayList<Integer> resultTickets = new ArrayList<Integer>(); 
		ArrayList<Integer> resultTypes = new ArrayList<Integer>(); 
		for (Map<String, Object> ticket : tickets)
		{
			resultTickets.add(new Integer(ticket.get("ticketId").toString()));
			resultTypes.add(new Integer(1));
		}
		Intent intent = new Intent();
		intent.setClass(SpotsListActivity.this,WTClassReflex.Class("TicketDetailActivity", TicketDetailActivity.class));
		intent.putExtra("layout", R.layout.listpage_activity_layout);
		intent.putExtra("tickets", resultTickets);
		intent.putExtra("types", resultTypes);
		startActivity(intent);
	};

	/**
	 * nowPage is always sent, destId only when positive, and zoneId falls back to the configured
	 * default when it is missing or not positive; types is mandatory. For example, page 2 with
	 * destId 5, no zoneId and types {1} sends nowPage 2, destId 5, the default zone id and types
	 * [1]. An "interface" extra replaces the default endpoint, and tag 0 marks the request.
	 */
	protected void requestActivityData(int page) {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("nowPage", new Integer(page));
			int destId = bundle.getInt("destId", -1);
			if (destId > 0) {
				params.put("destId", new Integer(destId));
			}
			int zoneId = bundle.getInt("zoneId", -1);
			if (zoneId > 0) {
				params.put("zoneId", new Integer(zoneId));
			}else {
				params.put("zoneId", new Integer(WTSettings.instance().defaultSenceId()));
			}
			int[] types = bundle.getIntArray("types");
			if (types != null) {
				JSONArray jsonArray = new JSONArray();
				for (int type : types) {
					jsonArray.put(type);
				}
				params.put("types", jsonArray);
				if (bundle.getString("interface")!=null) {
					postRequest(0, bundle.getString("interface").toString(), params);
				}else {
					postRequest(0, "mobile/ZoneMobile/getZoneOfSpotList", params);
				}
			}else{
				// Without a types array no request is made, and the user only sees a toast.
				Toast.makeText(this, "无景点类型参数", Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	/**
	 * Hands the base class's current record list to the adapter and redraws the list.
	 */
	protected void onResponsSuccess(int actionTag,Map<String, Object> resData){
		adapter.setRecords(getRecords());
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Called when the list needs more rows; it asks for the page after the current one.
	 */
	protected void onListViewMore()
	{
		requestActivityData(getCurPage()+1);
	}
	
	/**
	 * When the list is embedded in SpotsHomeActivity, Back goes to that group so it can pass the
	 * key further up.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent()!=null) {
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	};
}
