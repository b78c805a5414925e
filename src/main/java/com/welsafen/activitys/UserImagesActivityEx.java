/*
 * Shows the uploaded photos of the member whose id WTSettings holds, either one at a time in a
 * zoom view with previous/next toolbar buttons or as a thumbnail grid. The photos are paged in
 * from the server. requestActivityData posts a page request, and onResponsSuccess merges each
 * reply into the inherited resData. Its "record" list and "page" map back getRecords, getTotleRows
 * and getCurPage. A null gridView marks zoom mode, where each reply redraws the image at curIndex;
 * otherwise the grid's adapter is refreshed. Both modes ask for the next page once the shown
 * position comes within five of the last loaded record.
 */
package com.welsafen.activitys;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norraria.imageloader.ImageLoaderHandler;
import com.welsafen.R;
import com.welsafen.adapter.WTListBaseAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.WTSettings;
import com.welsafen.uikit.WTToolkit;
import com.welsafen.views.ImageViewZoom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户图片数据载入
 */
public class UserImagesActivityEx extends WTBaseActivity {

	/**
	 * Non-null only while the thumbnail grid is shown; onResponsSuccess uses this to choose
	 * between refreshing the grid and redrawing the zoomed image.
	 */
	private GridView gridView ;
	
	/**
	 * Position in getRecords of the image shown in the zoom view; a toolbar step changes it only
	 * in the load callback, not on the button press.
	 */
	int curIndex = 0 ;
	/**
	 * Direction of a pending previous/next step; the load callback applies it to curIndex once the
	 * new bitmap arrives and then resets it to Normal_IndexState.
	 */
	IndexState indexState = IndexState.Normal_IndexState ;
	enum IndexState{
		Normal_IndexState ,
		Left_IndexState ,
		Right_IndexState 
	} ;
	
	TextView subTitle ;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.list_activity_layout);
        
        findViewById(R.id.rightBtn).setVisibility(View.INVISIBLE) ;
        
        ((TextView)findViewById(R.id.TitleText)).setText("我的图片") ;
        
        // This is the same view as the title, so the "n of total" text set after each image load
        // replaces the title text.
        subTitle = ((TextView)findViewById(R.id.TitleText)) ;
        
        
        // Zoom mode is the starting layout, so the first reply reaches showZoomImageView through
        // onResponsSuccess and shows record 0.
        addZoomViewAndToolbar() ;
        
        
        // Before any reply getCurPage returns mCurPage, which starts at 1, so page 1 is asked for
        // first.
        requestActivityData(this.getCurPage());
    }
    
    private void addZoomViewAndToolbar(){
    	
    	subTitle.setVisibility(View.VISIBLE) ;
    	((TextView)findViewById(R.id.TitleText)).setText("我的图片") ;
    	
    	LinearLayout contentContainer = (LinearLayout)findViewById(R.id.contentContainer) ;
    	// Both layouts are built into the same container, so switching modes discards the views of
    	// the other mode.
    	contentContainer.removeAllViews() ;
    	
    	View imageView = inflater.inflate(R.layout.image_zoom1, null) ;
    	LinearLayout.LayoutParams liLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
    	contentContainer.addView(imageView,liLayoutParam);
    	
    	ImageViewZoom iv = (ImageViewZoom)findViewById(R.id.photo) ;
		iv.addView(inflater.inflate(R.layout.gridview, null)) ;
		
        View toolbar = inflater.inflate(R.layout.toolbar, null) ;
        toolbar.findViewById(R.id.leftToolBarButton).setOnClickListener(mNaviButtonOnClickListener) ;
        toolbar.findViewById(R.id.rightToolBarButton).setOnClickListener(mNaviButtonOnClickListener) ;
        
        contentContainer.addView(toolbar);
        
    	// Clearing the grid reference puts onResponsSuccess into zoom mode.
    	gridView = null ;
    }
    
    private void addGridView(){
    	subTitle.setVisibility(View.VISIBLE) ;
    	((TextView)findViewById(R.id.TitleText)).setText("缩略图") ;

    	LinearLayout contentContainer = (LinearLayout)findViewById(R.id.contentContainer) ;
    	contentContainer.removeAllViews() ;
    	
        View contentView = inflater.inflate(R.layout.gridview, null) ;
        contentContainer.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        
        
        gridView = (GridView)findViewById(R.id.gridView);
    	gridView.setBackgroundColor(0xFFFFFF);           
        gridView.setAdapter(new WTListBaseAdapter(){
			@Override
			public int getCount() {
				// Counts every row the server reports, not just the loaded ones, so the grid has
				// cells for records still to come.
				return getTotleRows() ;
			}
			
			@Override
			protected void initItemView(int position, int typeIndex,
					WTViewHolder viewHolder) {
		
				// 接近已载入记录末尾时请求下一页
				if(position >= getRecords().size()-5
						&& getTotleRows() > getRecords().size()){
					// Example: with 20 of 50 records loaded, positions 15 and up ask for page
					// getCurPage()+1 and return without setting an image.
					requestActivityData(getCurPage() + 1) ;
					return ;
				}
				Map<String, Object> item = getRecords().get(position);
				ImageView image = (ImageView)viewHolder.findViewById(R.id.image) ;
				// The address is photoPath and photoName joined with nothing between them, so any
				// separator has to be part of photoPath already.
				String imageUri = item.get("photoPath").toString() + item.get("photoName").toString() ;
				imageLoader.loadImage(imageUri, image) ;
			}
			
			
			@Override
			protected View createItemView(int typeIndex) {
				return inflater.inflate(R.layout.gridmenuactivity_item1, null) ;
			}
			
			@Override
			protected void initItemViewHolder(View itemView, int typeIndex,
					WTViewHolder selfItemViewHolder) {
				selfItemViewHolder.holderView(itemView.findViewById(R.id.image)) ;
			}
			
			
		}) ;
        
        gridView.setVerticalScrollBarEnabled(true);
        gridView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        gridView.setCacheColorHint(Color.TRANSPARENT);
        gridView.setVerticalScrollBarEnabled(false);
        
        // 设置item之间的间隔  
        int itemSpace = WTToolkit.dip2px(this, 20) ;  
        // 20 dp converted to pixels for this screen, used for both the column and the row gap.
        gridView.setHorizontalSpacing(itemSpace);
        gridView.setVerticalSpacing(itemSpace);
        
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));	       //整个列表滚动时无背影
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Cells past the loaded records have no image yet.
				if(position >= getRecords().size()){
					return ;
				}
				// A tap leaves no step pending, so the load callback keeps curIndex at the tapped
				// position.
				indexState = IndexState.Normal_IndexState ;
				curIndex = position ;
				
				addZoomViewAndToolbar() ;
				showZoomImageView(position) ;
			}
		}) ;
    }
    
    private void showZoomImageView(int position){
    	
    	int resRows = getRecords().size() ;
    	// With no records the activity shows a toast and closes instead of opening an empty zoom
    	// view.
    	if(resRows <= 0){
    		Toast.makeText(this, "亲，您还没上传过图片哩！", Toast.LENGTH_SHORT).show() ;
    		this.finish() ;
    	}
    	else{
    		final ImageViewZoom imageView = (ImageViewZoom)findViewById(R.id.photo) ;
    		final ProgressBar progress = (ProgressBar)findViewById(R.id.progress) ;
    		Map<String, Object> item = getRecords().get(position);
    		final String imageUri = item.get("photoPath").toString() + item.get("photoName").toString() ;

			int imageW = imageView.getLayoutParams().width ;
			int imageH = imageView.getLayoutParams().height ;
			
			int screenWidth = WTToolkit.getScreenWidth(this) ;
			int screenHeight = WTToolkit.getScreenHeight(this) ;
			
    		progress.setVisibility(View.VISIBLE) ;
			// The callback runs once the bitmap is ready, and all index, page look-ahead, toolbar
			// and subtitle updates happen inside it.
			imageLoader.loadImage(imageUri, new ImageLoaderHandler(null, imageUri, screenWidth, screenHeight) {  
		        @Override
		        protected boolean handleImageLoaded(Bitmap bitmap, Message msg) {  
		            imageView.setImageBitmap(bitmap);
		            progress.setVisibility(View.GONE) ;
		            
		            // curIndex moves only here, after the neighbouring image has loaded, so a
		            // second press before then still starts from the old index.
		            if(indexState == IndexState.Left_IndexState){
		            	curIndex -- ;
		            }
		            else if(indexState == IndexState.Right_IndexState){
		            	curIndex ++ ;
		            }
		            
		            // Same look-ahead as the grid: within five of the last loaded record, with
		            // more on the server, the next page is asked for.
		            if( curIndex >= getRecords().size()-5
							&& getTotleRows() > getRecords().size()){
						requestActivityData(getCurPage() + 1) ;
					}
		            
    				indexState = IndexState.Normal_IndexState ;

		            
		            if(findViewById(R.id.leftToolBarButton) != null ){
		            	if(curIndex <= 0){
		            		findViewById(R.id.leftToolBarButton).setEnabled(false) ;
		            	}
		            	else{
		            		findViewById(R.id.leftToolBarButton).setEnabled(true) ;
		            	}
		            }
		            if(findViewById(R.id.rightToolBarButton) != null ){
		            	// Right is disabled only at the last row the server reports; at the last
		            	// loaded row it stays enabled, and onOtherNaviButtonEvent ignores the
		            	// press until more records arrive.
		            	if(curIndex == getTotleRows() - 1){
		            		findViewById(R.id.rightToolBarButton).setEnabled(false) ;
		            	}
		            	else{
		            		findViewById(R.id.rightToolBarButton).setEnabled(true) ;
		            	}
		            }
		            
		            // Example: curIndex 0 with 30 rows gives "1 of 30" and a disabled left button.
		            subTitle.setText(String.format("%d of %d", curIndex+1,getTotleRows())) ;
		            
		            return true;
		        }  
		    });  
    	}
    }
	
    protected void requestActivityData(int curPage) {
    	
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("memberId", new Integer(WTSettings.instance().memberId())) ;
		params.put("nowPage", new Integer(curPage)) ;
		
		params.put("synchronous", new Integer(0)) ;
			 
		// Action tag 0 is the only one posted here, and onResponsSuccess does not look at it.
		postRequest(0, "mobile/Membermobile/getMemberPhotoListByMemberId", params) ;
    }
    
	//当请求完数据后在此方法对返回的数据resData进行处理
	@Override
	protected void onResponsSuccess(int actionTag, Map<String, Object> resData) {

		Log.i("--onResponsSuccess--", String.format("curpage=%d，rows=%d", getCurPage(),((ArrayList<Map<String, Object>>)resData.get("record")).size())) ;
		
		// The first response is kept whole. Later ones for a page past the held one replace the page
		// info, so nowPage and totalRows stay current, and append their records to the list held
		// inside resData; a page asked for again is dropped.
		if(this.resData == null){
			this.resData = resData ;
		}
		else if((Integer)((Map<String, Object>)resData.get("page")).get("nowPage") > getCurPage()){
			this.resData.put("page",resData.get("page")) ;
			getRecords().addAll((ArrayList<Map<String, Object>>)resData.get("record")) ;
		}
		
		// In grid mode the adapter gets the grown list. In zoom mode the image at curIndex is
		// redrawn. On the first reply that shows record 0, or closes the activity if there are no
		// records.
		if(gridView != null){
			WTListBaseAdapter adaper = (WTListBaseAdapter)gridView.getAdapter();
			adaper.setRecords(getRecords()) ;
			adaper.notifyDataSetChanged() ;
		}
		else{
			showZoomImageView(this.curIndex) ;
		}
	}

    @Override
    protected Boolean customManageResponsSuccess(){
    	return true ;
    }
 
    
	/**
	 * Returns the list held inside resData itself, so addAll in onResponsSuccess grows it in
	 * place; before the first reply a fresh empty list is returned and size checks read 0.
	 */
	public ArrayList<Map<String, Object>> getRecords(){
		if(resData == null){
			return new ArrayList<Map<String, Object>>() ;
		}
		
		return (ArrayList<Map<String, Object>>)resData.get("record") ;
	}
    
	/**
	 * Accepts totalRows as a String or an Integer: "42" and 42 both give 42. Gives 0 until a reply
	 * with a page map is held.
	 */
	protected int getTotleRows(){
		int rowCount = 0 ;
		if(resData != null 
				&& resData.containsKey("page")
				&& resData.get("page") != null){
			//获取总记录数
			Map<String, Object> page = (Map<String, Object>)resData.get("page") ;
			
			Object totalRows = page.get("totalRows") ;
			if(totalRows instanceof String){
				rowCount = Integer.parseInt(totalRows.toString()) ;
			}
			else{
				rowCount = ((Integer)totalRows).intValue() ;
			}
		}
		return rowCount ;
	}
	
	/**
	 * Reads totalPages as an Integer, or gives 0 when no page data is held.
	 */
	protected int getTotlePage(){
		int pageCounts = 0 ;
		if(resData != null 
				&& resData.containsKey("page")
				&& resData.get("page") != null){
			//获取总页数
			Map<String, Object> page = (Map<String, Object>)resData.get("page") ;
			pageCounts = (Integer)page.get("totalPages") ;
		}
		return pageCounts ;
	}

	/**
	 * Highest page number seen so far, starting at 1 so the first request asks for page 1.
	 */
	protected int mCurPage = 1 ;
	
	/**
	 * Never decreases. Example: with mCurPage 1 and a held nowPage of 3, it becomes and returns 3;
	 * with no page data getNewPage gives 0 and it stays 1.
	 */
	protected int getCurPage(){
		int curPage = getNewPage() ;
		
		if(curPage > mCurPage){
			mCurPage =  curPage ;
		}
		return mCurPage ;
	}
	
	private int getNewPage(){
		int curPage = 0 ;
		
		if(resData != null 
				&& resData.containsKey("page")
				&& resData.get("page") != null){
			//获取打的资料对应的页码
			Map<String, Object> page = (Map<String, Object>)resData.get("page") ;
			curPage = (Integer)page.get("nowPage") ;
		}
	
		return curPage ;
	}

	@Override
	protected void onOtherNaviButtonEvent(View btn) {
		
		if(btn.getId() == R.id.leftToolBarButton){
			// The left button is disabled at index 0 by the load callback; curIndex itself is
			// decremented only when the previous image has loaded.
			indexState = IndexState.Left_IndexState ;
			showZoomImageView(curIndex-1) ;
		}
		else if(btn.getId() == R.id.rightToolBarButton){
			// The next image may still be on its way with the next page.
			if(curIndex+1 < getRecords().size()){
				indexState = IndexState.Right_IndexState ;
				showZoomImageView(curIndex+1) ;
			}
		}
		else{
			// Any other navigation button switches to the thumbnail grid.
			addGridView() ;
		}
		
	}
}
