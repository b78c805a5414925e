/*
 * Shows a home screen with an image slider filled from recommendation data, and panel buttons that
 * open other screens. The slider is filled first from the copy cached in WTSettings and then from
 * a fresh request. Requests go out through postRequest with a tag, 0 for slider data and 1 for the
 * auto-login, and onResponsSuccess branches on that tag: 0 is slider data, and anything else is a
 * login reply that stores the member id. The nested ImageAdapter builds each slide, tags its root
 * view with the position and loads the image asynchronously. A tap on a slide reaches
 * onListItemClick, which picks the target screen from the record's type field.
 */
package com.welsafen.slidelayout;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norraria.imageloader.ImageLoaderHandler;
import com.welsafen.R;
import com.welsafen.activitys.CouponDetailActivity;
import com.welsafen.activitys.DOHomeActivity;
import com.welsafen.activitys.DestZoneListHomeActivity;
import com.welsafen.activitys.NaviHomeActivity;
import com.welsafen.activitys.PhotosAlbumHomeActivity;
import com.welsafen.activitys.RecommendHomeActivity;
import com.welsafen.activitys.ServiceHomeActivity;
import com.welsafen.activitys.SpotInfoActivity;
import com.welsafen.activitys.SpotsListActivity;
import com.welsafen.activitys.TicketDetailActivity;
import com.welsafen.activitys.WTBaseListActivity;
import com.welsafen.adapter.WTListBaseAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.baidumap.BaiduSpotsMapActivity;
import com.welsafen.googlemap.GoogleSpotsMapActivity;
import com.welsafen.uikit.JsonUtil;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTImageLoader;
import com.welsafen.uikit.WTSettings;
import com.welsafen.uikit.WTToolkit;
import com.welsafen.viewflow.CircleFlowIndicator;
import com.welsafen.viewflow.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONTokener;

public class CenterSlideActivity extends WTBaseListActivity {

	/**
	 * Created in onCreate before the cached data is replayed, because onResponsSuccess writes its
	 * records into this adapter.
	 */
	ImageAdapter adapter = null;
	WTImageLoader imageLoader = new WTImageLoader();
	private ViewFlow viewFlow;
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_center);
        initButtonOnClickListener(null);
        
        WTToolkit.addClickScop(findViewById(R.id.leftBtn));
        WTToolkit.addClickScop(findViewById(R.id.rightBtn));
        
        viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		adapter = new ImageAdapter();
		viewFlow.setAdapter(adapter);

		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		
		// The cached reply is parsed and pushed through the same tag 0 path as a live one, so the
		// slider shows the last known slides before the request below is answered; a parse failure
		// is only logged and the slider starts empty.
		String recommendData = WTSettings.instance().homeRecommendData();
		if (recommendData != null) {
			try {
			    Map<String, Object> recmmondMap = (Map<String, Object>)JsonUtil.json2Object(new JSONTokener(recommendData).nextValue());
                onResponsSuccess(0, recmmondMap);
            } catch (JSONException e){
                e.printStackTrace();
            }
		}
        
    	// The fresh recommendation request and the login attempt start only after the cached
    	// replay, each under its own tag.
    	requestActivityData(); 
    	autoLogin();  
    }
	
	/**
	 * Asks for the recommendation info of the default destination stored in WTSettings, under tag
	 * 0.
	 */
	protected void requestActivityData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("destId", new Integer(WTSettings.instance().defaultDestId()));
		postRequest(0, "mobile/Destmobile/getDestRecommendInfo", params);  
    }
	
	@Override
	protected Boolean customManageResponsSuccess(){
	    return true;
	}
    
    @Override
    protected void onResponsSuccess(int actionTag, Map<String, Object> resData) {
        // Tag 0 covers both the cached replay from onCreate and the live reply; the reply is
        // stored again as JSON text so the next start can show it.
        if (0 == actionTag){
            try {
                // If serializing throws, resData keeps its previous value, yet the adapter below
                // is still refreshed from getRecords().
                WTSettings.instance().setHomeRecommendData(JsonUtil.object2Json(resData).toString());
                this.resData = resData;
            } catch (JSONException e) {
                e.printStackTrace();
            } 
            adapter.setRecords(getRecords());
            adapter.notifyDataSetChanged();
        }else {
            // Any other tag is taken as the login reply; memberId must be present and hold an
            // integer string, otherwise toString or parseInt throws.
            WTSettings.instance().setMemberId(Integer.parseInt(resData.get("memberId").toString()));
        }
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwarded so the slider itself also receives the configuration change.
		viewFlow.onConfigurationChanged(newConfig);
	}

	/**
	 * One listener is shared by all seven panel buttons; it hands the view to onPanelButtonEvent,
	 * which CenterSlideActivityEx overrides to change the targets.
	 */
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) {
			onPanelButtonEvent(v);
		}
	};
	
	private void initButtonOnClickListener(View rootView)
	{
		findViewById(R.id.wTImageButton1).setOnClickListener(mButtonClickListener);
		findViewById(R.id.wTImageButton2).setOnClickListener(mButtonClickListener);
		findViewById(R.id.wTImageButton3).setOnClickListener(mButtonClickListener);
		findViewById(R.id.wTImageButton4).setOnClickListener(mButtonClickListener);
		findViewById(R.id.wTImageButton5).setOnClickListener(mButtonClickListener);
		findViewById(R.id.wTImageButton6).setOnClickListener(mButtonClickListener);
		findViewById(R.id.wTImageButton7).setOnClickListener(mButtonClickListener);
	}
	
	/**
	 * Matches the view id against buttons 1 to 6; every other id, which here means button 7, falls
	 * into the last branch.
	 */
	protected void onPanelButtonEvent(View v) {
		if (v.getId()==R.id.wTImageButton1) 
		{
			Intent intent = new Intent(this, WTClassReflex.Class("NaviHomeActivity", NaviHomeActivity.class));
	        startActivity(intent);	
		}
		else if (v.getId()==R.id.wTImageButton2){
			//目的地
			Intent intent = new Intent(this, WTClassReflex.Class("DestZoneListHomeActivity", DestZoneListHomeActivity.class));
			startActivity(intent);
		}
		else if (v.getId()==R.id.wTImageButton3){
			//我的相册
			Intent intent = new Intent(this, WTClassReflex.Class("PhotosAlbumHomeActivity", PhotosAlbumHomeActivity.class));
			startActivity(intent);
		}
		else if (v.getId()==R.id.wTImageButton4){
			Intent intent = new Intent(this, WTClassReflex.Class("RecommendHomeActivity", RecommendHomeActivity.class));
			startActivity(intent);
		}
		else if (v.getId()==R.id.wTImageButton5){
			//优惠预定
			Intent intent = new Intent(this, WTClassReflex.Class("DiscountOrdainHomeActivity", DOHomeActivity.class));
			startActivity(intent);
		}
		else if (v.getId()==R.id.wTImageButton6){
			//酒店客栈
			Intent intent = new Intent(this, WTClassReflex.Class("SpotsListActivity", SpotsListActivity.class));

			// Opens the spots list preset for type 5 in the default scene zone, with the price
			// unit shown.
			Bundle bundle = new Bundle();
			bundle.putString("activity_title", "酒店住宿");
			bundle.putBoolean("isShowPriceUnit", true);
			bundle.putInt("zoneId", WTSettings.instance().defaultSenceId());
			bundle.putIntArray("types",  new int[]{5});
			intent.putExtras(bundle);

			startActivity(intent);
		}  
		else{
			//特色服务
			Intent intent = new Intent(this, WTClassReflex.Class("ServiceHomeActivity", ServiceHomeActivity.class));
			startActivity(intent);
		}
	}
	 
	/**
	 * Logs in only when auto-login is on and both the stored name and password are non-empty; the
	 * reply comes back under tag 1 and sets the member id.
	 */
	protected void autoLogin(){
    	String loginName = WTSettings.instance().userName();
    	String passWord = WTSettings.instance().passWord();
    	if (WTSettings.instance().isAutoLogin() && 
    			(loginName != null && loginName.length() > 0) && 
    				(passWord != null && passWord.length() > 0)){
    		Map<String, Object> params = new HashMap<String, Object>();
    		params.put("loginName", loginName);
    		params.put("loginPwd", passWord); 
    		postRequest(1, "mobile/MemberMobile/memberLogin", params);
    	} 
    }
	
	@Override
	protected void onListItemClick(int index){
		// index is the slide position stored as the view tag in initItemView. type picks the
		// target: 1 to 3 open ticket detail, 4 a coupon, 5 the spots map and 6 spot info; any
		// other type does nothing.
		Map<String, Object> data = adapter.getRecords().get(index);
		int type = Integer.parseInt(data.get("type").toString()); 
		ArrayList<Integer> ticketIds = new ArrayList<Integer>();
		ArrayList<Integer> ticketTypes = new ArrayList<Integer>();
		if ((1 == type) || (2 == type) || (3 == type)){
        	
        	// The ticket screen takes parallel lists with one entry each plus a start index; a
        	// record with type 2 and id "17" gives tickets [17], types [2] and index 0.
        	ticketIds.add(new Integer(data.get("id").toString()));
        	ticketTypes.add(new Integer(type));
        	
			Intent intent = new Intent();
    		intent.setClass(inflater.getContext(), WTClassReflex.Class("TicketDetailActivity", TicketDetailActivity.class)); 
    		intent.putExtra("layout", R.layout.listpage_activity_layout);
    		intent.putExtra("tickets", ticketIds);
    		intent.putExtra("types", ticketTypes);
    		intent.putExtra("index", 0);
    		startActivity(intent);
    		
		}else if (4 == type){
			startActivity(new Intent(inflater.getContext(),
					WTClassReflex.Class("CouponDetailActivity", CouponDetailActivity.class))
            .putExtra("privilegeId", Integer.parseInt(data.get("id").toString()))
			.putExtra("canFavorites", true));
		}else if (5 == type){
			Intent intent = new Intent(); 
			// The map screen is chosen by the Baidu map setting; both branches pass the same name
			// to WTClassReflex with a different class argument.
			if (WTSettings.instance().isUseBaduMap())
				intent.setClass(inflater.getContext(), WTClassReflex.Class("SpotsMapActivity", BaiduSpotsMapActivity.class)); 
			else
				intent.setClass(inflater.getContext(), WTClassReflex.Class("SpotsMapActivity", GoogleSpotsMapActivity.class));
			
	        Bundle bundle = new Bundle();
			bundle.putString("activity_title", data.get("title").toString());
			bundle.putBoolean("isHiddenPrice", true);
			// Here the record id is used as the zone id, and only type 1 spots are requested.
			bundle.putInt("zoneId", new Integer(data.get("id").toString()));
			bundle.putIntArray("types",  new int[]{1});
			intent.putExtras(bundle);  
	        startActivity(intent);
		}else if (6 == type){
			Intent intent = new Intent(); 
			intent.setClass(inflater.getContext(), WTClassReflex.Class("SpotInfoActivity", SpotInfoActivity.class));
			intent.putExtra("spotId", data.get("id").toString()); 
			startActivity(intent);
		}
	}
  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
			// Returns false for every key without calling super, so none of the base class's key
			// handling runs.
			return false;  
	}
	 
	public class ImageAdapter extends WTListBaseAdapter {

		@Override
		protected View createItemView(int type) { 
			View itemView = inflater.inflate(R.layout.image_zoom, null);
			// Id 1000 marks the root so initItemView can find it through the view holder and store
			// the position tag that this listener reads back.
			itemView.setId(1000);
			itemView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					onListItemClick((Integer)v.getTag());
				} 
			});
			return itemView;
		}

		@Override
		protected void initItemView(int position, int type, WTViewHolder viewHolder) { 
			//配置itemview
			viewHolder.findViewById(1000).setTag(new Integer(position)); 
			Map<String, Object> image  = getRecords().get(position);
			final ImageView imageView = (ImageView) viewHolder.findViewById(R.id.photo); 
			final ProgressBar progress = (ProgressBar) viewHolder.findViewById(R.id.progress);  
		    //加载显示图片
			String url = image.get("imageUrl").toString();
			
			// The slider's current size is passed to the loader; before the slider has been laid
			// out, both values are 0.
			int width = viewFlow.getWidth();
			int height = viewFlow.getHeight();
			
			// The spinner is shown on every bind and hidden only when the bitmap arrives in the
			// handler.
			progress.setVisibility(View.VISIBLE);
			
			imageLoader.loadImage(
					 url,
					 new ImageLoaderHandler(null, url, width, height){
						 @Override
						 protected boolean handleImageLoaded(Bitmap bitmap, Message msg) {
							 imageView.destroyDrawingCache();
							 imageView.setImageDrawable(new BitmapDrawable(bitmap));
							 progress.setVisibility(View.GONE);
							 return true;
						 }
						}
					);
		}

		@Override
		protected void initItemViewHolder(View itemView, int type, WTViewHolder viewHolder) {
			// The root, photo and progress views are registered so that initItemView can look them
			// up by id 1000, R.id.photo and R.id.progress.
			viewHolder.holderView(itemView);
			viewHolder.holderView(itemView.findViewById(R.id.photo));
			viewHolder.holderView(itemView.findViewById(R.id.progress));
		}
	}

}
