/*
 * Shows one local specialty product fetched by the productId passed in the launching intent, as a
 * sectioned list. requestActivityData posts the request, and onResponsSuccess gathers the photo
 * URLs into the record and refreshes the adapter. The adapter then calls back through the delegate
 * methods to learn the sections, rows and view types, and to bind each row. Section 0 holds a
 * photo gallery row and a detail row. A second section listing recommended spots appears only when
 * the record has some, and tapping one opens that spot's detail screen.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norraria.imageloader.ImageLoaderHandler;
import com.norraria.widgets.PageIndicator;
import com.welsafen.R;
import com.welsafen.adapter.SectionListAdapter;
import com.welsafen.adapter.WTListBaseAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.views.RefreshableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the SectionListAdapter delegate, so all row counts, view types and bindings are answered
 * from the record map stored in the inherited resData.
 */
public class SpecialtyInfoActivity extends WTBaseListActivity  implements SectionListAdapter.SectionListAdapterAdapterDelegate {

 
	
	Gallery gallery;
	RelativeLayout galleryPageLayout;
	SectionListAdapter adapter = new SectionListAdapter();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.showRightNaviButton(null, false);
		this.setTitle("特产详情");
	    // The request is posted before the list and adapter are wired, so the response handler
	    // relies on them being ready by the time it runs.
	    this.requestActivityData();
	    
	    listView = (RefreshableListView)findViewById(android.R.id.list);
	    listView.setTextFilterEnabled(true);
	    listView.setRefreshable(false);
	    
	    // The delegate must be set before the list first asks the adapter for rows.
	    adapter.delegate = this;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter.itemClickListener);
		
		galleryPageLayout = (RelativeLayout)inflater.inflate(R.layout.gallery_paged_layout,null);
	}
	
	protected void requestActivityData(){
		
		Map<String,Object> params = new HashMap<String,Object>();
		// The extra arrives as a string, such as the one SpecialtyListActivity puts.
		// Integer.parseInt throws NumberFormatException if it is absent or not numeric.
		int productId = Integer.parseInt(this.getIntent().getStringExtra("productId"));
		params.put("localProductId", new Integer(productId));
		this.postRequest(0, "mobile/Localproductmobile/getLocalProductById", params);
		
	}
	
	@Override
	protected void onResponsSuccess(int actionTag, Map<String, Object> resData) {
		// The main photo comes first, then each entry of productPhotolist. A main photo plus two
		// list photos gives three URLs, three gallery pages and three indicator dots.
		ArrayList<String> photoUrls = new ArrayList<String>();
		Map<String,Object> specInfo = this.getRecordMap();
		
		if(specInfo.containsKey("productPhotoUrl")){
			photoUrls.add(specInfo.get("productPhotoUrl").toString());
		}
		
		if(specInfo.containsKey("productPhotolist")){
			ArrayList<Map<String,String>> photoList = (ArrayList<Map<String,String>>)specInfo.get("productPhotolist");
			for(Map<String, String> map:photoList){
				photoUrls.add(map.get("productPhotoUrl"));
			}
			
		}
		
		// The list is written back into the record so getPhotoUrls and the gallery adapter can
		// read it on every bind.
		specInfo.put("photoUrls", photoUrls);
		
		adapter.notifyDataSetChanged();
	}
	
	
	private 	Map<String,Object> getRecordMap(){
		return resData==null?null:(Map<String,Object>)resData.get("record");
	}
	
	private 	ArrayList<Map<String,Object>> getRecommendSpots(){
		
		Map<String,Object> records = getRecordMap();
		return records==null?null:(ArrayList<Map<String,Object>>)records.get("recommendSpot");
	}
	private  ArrayList<String>	 getPhotoUrls(){
		
		Map<String,Object> records = getRecordMap();
		return records==null?null:(ArrayList<String>)records.get("photoUrls");
	}

	/**
	 * Feeds the gallery with one page per URL in the record's photoUrls list, loading each image
	 * asynchronously.
	 */
	public class ImageAdapter extends WTListBaseAdapter {

		public int getCount() {
			return SpecialtyInfoActivity.this.getPhotoUrls() != null ? SpecialtyInfoActivity.this.getPhotoUrls().size() : 0;
		}

		@Override
		protected View createItemView(int type) {
			
			View view = inflater.inflate(R.layout.imageview, null);
			view.setClickable(false);
		 	ImageView imageView = (ImageView)view.findViewById(R.id.image);
			imageView.setClickable(false);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			imageView.setLayoutParams(lp);
		   
			return view;
		}

		protected void initItemView(int position, int type,
				 WTViewHolder viewHolder) {
			
			
			final ImageView imageView = (ImageView)viewHolder.findViewById(R.id.image);
			
			// The gallery's layout width and height are passed to the loader as the maximum decode
			// size.
			int imgMaxWidth =  SpecialtyInfoActivity.this.gallery.getLayoutParams().width;
			int imgMaxHeight =  SpecialtyInfoActivity.this.gallery.getLayoutParams().height;
			
			final String url = getPhotoUrls().get(position);
			 Log.i("--url--", url);
			 final ProgressBar progress = (ProgressBar)viewHolder.findViewById(R.id.progress);
			 
			 // The spinner stays visible until the loader's callback sets the bitmap and hides it.
			 progress.setVisibility(View.VISIBLE);
			 
			imageLoader.loadImage(url, new ImageLoaderHandler(null,url,imgMaxWidth,imgMaxHeight) {
				 protected boolean handleImageLoaded(Bitmap bitmap, Message msg) {
		                imageView.destroyDrawingCache();
		                imageView.setImageDrawable(new BitmapDrawable(bitmap));
		                progress.setVisibility(View.GONE);
		                return true;
		            }
		         
		    		});
			
          
		}
		
		protected void initItemViewHolder(View itemView, int type, WTViewHolder viewHolder) {
			viewHolder.holderView(itemView.findViewById(R.id.image));
		    viewHolder.holderView(itemView.findViewById(R.id.progress));
			
		}
		
	}
	
	@Override
	public int sectionCount() {
		int sectionCount = 0;
		if(this.getRecordMap() != null){
			if(getRecommendSpots() != null && getRecommendSpots().size() > 0){
				sectionCount++;
			}
			
			sectionCount++;
		}
		return sectionCount;
	}

	@Override
	public int rowsInSection(int section) {
		// Section 0 always has exactly two rows: gallery and detail.
		return section == 0?2:(getRecommendSpots() != null?getRecommendSpots().size():0);
	}

	@Override
	public boolean hasSectionTitle(int section) {
		return section > 0;
	}

	@Override
	public void initViewForRowAtIndexPath(SectionListAdapter.IndexPath indexPath,
			int type, WTViewHolder viewHolder) {
		if(indexPath.section == 0) {
			if (indexPath.row == 0) {
				pictureShowCell(viewHolder);
			}else{
				detailShowCell(viewHolder);
			}
		}else {
			businessSpotsCell(indexPath.row, viewHolder);
		}
		
	}

	/**
	 * Only rows in the spot section open a new screen. The spot's id is passed as a string extra
	 * named spotId.
	 */
	@Override
	public void itemSelectedAtIndexPath(SectionListAdapter.IndexPath indexPath) {
		if(indexPath.section >= 1){
			Map<String,Object> record = getRecommendSpots().get(indexPath.row);
			Intent intent = new Intent();
			intent.setClass(SpecialtyInfoActivity.this, WTClassReflex.Class("SpotInfoActivity", SpotInfoActivity.class));
			
			intent.putExtra("spotId",record.get("spotId").toString());
		
			startActivity(intent);
		}
		
	}
	
	@Override
	public boolean isNoneSelected(SectionListAdapter.IndexPath indexPath) {
		// Keeps the gallery row from reacting as a selectable item.
		return indexPath.section ==0 && indexPath.row ==0;
	}
	
	private void businessSpotsCell(int row,WTViewHolder viewHolder){
		TextView title = (TextView)viewHolder.findViewById(R.id.title);
		title.setText(this.getRecommendSpots().get(row).get("spotName").toString());
	}
	
	
	private void detailShowCell(WTViewHolder viewHolder){
		TextView title = (TextView)viewHolder.findViewById(R.id.specialtyName);
		TextView unit = (TextView)viewHolder.findViewById(R.id.unit);
		TextView detail = (TextView)viewHolder.findViewById(R.id.detail);
		title.setText(this.getRecordMap().get("productName").toString());
		unit.setText(this.getRecordMap().get("avgPrice").toString());
		detail.setText(this.getRecordMap().get("description").toString());
	}
	
	/**
	 * Remembers the gallery page across rebinds, because pictureShowCell builds a new ImageAdapter
	 * each time the row is bound.
	 */
	int activeIndex = 0;
	
	private void pictureShowCell(WTViewHolder viewHolder){
		gallery = (Gallery)viewHolder.findViewById(R.id.gallery);
		gallery.setAdapter(new ImageAdapter());
		gallery.setFadingEdgeLength(0);
		gallery.setSpacing(0);
		gallery.setSelection(activeIndex);
		
		final PageIndicator pageIndicator = (PageIndicator) viewHolder.findViewById(R.id.pageIndicator);

		if(getPhotoUrls() != null){
			pageIndicator.setDotCount(getPhotoUrls().size());	
		}
		
		if (getPhotoUrls().size() <= 1) {
			pageIndicator.setVisibility(View.GONE);
		} else {
			pageIndicator.setVisibility(View.VISIBLE);
		}
		// Each page change moves the indicator dot and records the position for the next rebind.
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				pageIndicator.setActiveDot(position);
				activeIndex = position;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			
			}
		});
	}
     

	@Override
	public int getViewTypeCount() {
		return 4;
	}
	@Override
	public int getItemViewType(SectionListAdapter.IndexPath ip) {
		// A negative row marks a section header and maps to type 0. Section 0 maps row 0 to type 1
		// (gallery) and row 1 to type 2 (detail), and every other section's rows map to type 3.
		return ip.row < 0?0:(ip.section==0?(ip.row==0 ? 1 : 2):3);
	}

	@Override
	public View viewForType(int type) {
		// Each layout here must match the type numbering in getItemViewType and the views
		// registered in initViewHolder.
		return type == 0?inflater.inflate(R.layout.section_header, null):
			(1==type?inflater.inflate(R.layout.gallery_paged_layout, null):
				(2==type?inflater.inflate(R.layout.specialty_detail_layout, null):inflater.inflate(R.layout.title_value, null))); 
	}
	@Override
	public void initViewHolder(int type, View itemView,
			WTViewHolder viewHolder) {
		// Registers the views that the bind methods later look up through the holder by the same
		// ids.
		if(type==0){
			viewHolder.holderView(itemView.findViewById(R.id.text));	
		}else if(1==type)
		{
			viewHolder.holderView(itemView.findViewById(R.id.gallery));
			viewHolder.holderView(itemView.findViewById(R.id.pageIndicator));
		}else if(2==type)
		{
			viewHolder.holderView(itemView.findViewById(R.id.specialtyName));
			viewHolder.holderView(itemView.findViewById(R.id.unit));
			viewHolder.holderView(itemView.findViewById(R.id.detail));
		}else
		{
			viewHolder.holderView(itemView.findViewById(R.id.title));
		}
	}
	@Override
	public void initViewForHeaderInSection(int section, int type, WTViewHolder viewHolder) {
		TextView title = (TextView)viewHolder.findViewById(R.id.text);
		// Opaque ARGB colour for the header text, which is the same fixed title for every section.
		title.setTextColor(0xff8B0100);
		title.setText("推荐商家");
	}

}
