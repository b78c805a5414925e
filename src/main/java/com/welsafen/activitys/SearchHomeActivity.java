/*
 * Hosts three search screens as child activities inside a swipeable ViewFlow, with a three-button
 * segmented control above it. onCreate replaces the content container with the page layout,
 * attaches AlbumViewAdapter and a circle indicator, and registers this activity as listener on
 * both controls. A swipe reaches onSwitched, which moves the segmented highlight. A segment tap
 * reaches onSegmentedSwitch, which snaps the flow to that page. The two stay in step because both
 * use the same position index, 0 to 2.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.welsafen.R;
import com.welsafen.adapter.WTListBaseAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.viewflow.CircleFlowIndicator;
import com.welsafen.viewflow.ViewFlow;
import com.welsafen.views.SegmentedControl;

import java.util.ArrayList;

public class SearchHomeActivity  extends WTBaseActivityGroup implements ViewFlow.ViewSwitchListener,SegmentedControl.OnSegmentedSwitched {
    private ViewFlow viewFlow;
    AlbumViewAdapter adapter = null;
    SegmentedControl segmentedControl;
    LinearLayout bodyView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.list_activity_layout);
       findViewById(R.id.rightBtn).setVisibility(View.INVISIBLE);
       
	   segmentedControl = (SegmentedControl)this.findViewById(R.id.segmented);
	   
	   ArrayList<String> list = new ArrayList<String>();
	   
	   // Button order must match the page order in createItemView (0 spots, 1 users, 2 discounts),
	   // since both listeners pass the same index across.
	   list.add("景点");
	   list.add("驴友");
	   list.add("优惠");
	   
	   segmentedControl.setButtonTitles(list);
	   segmentedControl.setVisibility(View.VISIBLE);
	   segmentedControl.setOnSegmentedSwitchedListener(this);

       this.findViewById(R.id.TitleText).setVisibility(View.INVISIBLE);
       
       this.bodyView = (LinearLayout)findViewById(R.id.contentContainer);
       // The container is emptied first so only the page layout remains; inflate with a root
       // attaches the layout and returns the root, so the lookups below search the container.
       this.bodyView.removeAllViews();
       View v = this.inflater.inflate(R.layout.page_circle_layout, this.bodyView);
       
       viewFlow = (ViewFlow)v.findViewById(R.id.viewflow);

       adapter = new AlbumViewAdapter();
       
       viewFlow.setAdapter(adapter);

       CircleFlowIndicator indic = (CircleFlowIndicator) v.findViewById(R.id.viewflowindic);
       viewFlow.setFlowIndicator(indic);
       viewFlow.setOnViewSwitchListener(this);
    }
    
    public class AlbumViewAdapter extends WTListBaseAdapter{
        @Override
        public int getViewTypeCount() {
            // With the position used as the view type, each of the three pages gets its own type,
            // so the adapter never treats one page's view as reusable for another.
            return 3;
        }
        
        @Override
        public int getItemViewType(int position) {
            return position;
        }
        
        @Override
        protected View createItemView(int type){
            View v = null;
            if(type == 0){
                Intent intent = new Intent(inflater.getContext(), WTClassReflex.Class("SearchSpotListActivity",SearchSpotListActivity.class));
                intent.putExtra("layout", R.layout.list_layout);
                v = getLocalActivityManager().startActivity("SearchSpotListActivity", intent).getDecorView();
            }else if(1 == type){
                Intent intent = new Intent(inflater.getContext(), WTClassReflex.Class("SearchUsersActivity",SearchUsersActivity.class));
                intent.putExtra("layout", R.layout.list_layout);
                
                v = getLocalActivityManager().startActivity("SearchUsersActivity", intent).getDecorView();
            }else{
                Intent intent = new Intent(inflater.getContext(), WTClassReflex.Class("SearchDiscountActivity",SearchDiscountActivity.class));
                intent.putExtra("layout", R.layout.list_layout);
                
                v = getLocalActivityManager().startActivity("SearchDiscountActivity", intent).getDecorView();
            }
            return v;
        }
        
        @Override
        protected void initItemView(int index, int type, WTViewHolder holder){
            
        }
        
        @Override
        protected void initItemViewHolder(View v, int type, WTViewHolder holder){
            
        }
       
        public int getCount() {
            return 3;
        }
    }

    
    
    
	@Override
	public void onSwitched(View view, int position) {
        // Echoes the swiped page index to the segmented control so the highlighted button follows
        // the swipe.
        this.segmentedControl.notifyChange(position, false);
	}
	@Override
	public void onSegmentedSwitch(int position) {
        this.viewFlow.snap2Screen(position);
	}
}
