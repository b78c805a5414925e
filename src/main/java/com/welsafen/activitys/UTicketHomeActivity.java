/*
 * Hosts two swipeable pages, ticket orders and coupons, each the window of a child activity run
 * inside this activity group. onCreate fills the content container with a ViewFlow whose adapter
 * starts the matching child activity for each page. A two-button SegmentedControl stands in for
 * the title. The two listeners keep it and the ViewFlow on the same index: a swipe updates the
 * segment, and a segment tap snaps the flow.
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

public class UTicketHomeActivity extends WTBaseActivityGroup implements ViewFlow.ViewSwitchListener,SegmentedControl.OnSegmentedSwitched {
	LinearLayout bodyView;
	SegmentedControl segmentedControl;
	
	private ViewFlow viewFlow;
	AlbumViewAdapter adapter = null;
	   
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_activity_layout);
		findViewById(R.id.rightBtn).setVisibility(View.INVISIBLE);

		segmentedControl = (SegmentedControl)findViewById(R.id.segmented);
		ArrayList<String> buttons = new ArrayList<String>();
		buttons.add("票务订单");
		buttons.add("优惠券");
		segmentedControl.setButtonTitles(buttons);
		segmentedControl.setVisibility(View.VISIBLE);
		segmentedControl.setOnSegmentedSwitchedListener(this);
		
		findViewById(R.id.TitleText).setVisibility(View.INVISIBLE);
		bodyView = (LinearLayout)this.findViewById(R.id.contentContainer);
		bodyView.removeAllViews();
        // Inflating with bodyView as root attaches the layout and returns bodyView itself, so the
        // lookups below search the container.
        final View  rootView = inflater.inflate(R.layout.page_circle_layout, bodyView);
        
        viewFlow = (ViewFlow) rootView.findViewById(R.id.viewflow);
        adapter = new AlbumViewAdapter(); 
        viewFlow.setAdapter(adapter);
        CircleFlowIndicator indic = (CircleFlowIndicator) rootView.findViewById(R.id.viewflowindic);
        viewFlow.setFlowIndicator(indic);
        viewFlow.setOnViewSwitchListener(this);
	}

   
	@Override
	public void onSwitched(View view, int position) {
		segmentedControl.notifyChange(position, false);
	}
	
	@Override
	public void onSegmentedSwitch(int position) {
		viewFlow.snap2Screen(position);
	}

	
	
	public class AlbumViewAdapter extends WTListBaseAdapter{
		
		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Each page has its own view type, with two types in all, so the ticket page's view is
			// never reused for the coupon page.
			return position;
		}

		@Override
		public int getViewTypeCount() {		
			return getCount();
		}
		
		@Override
		protected View createItemView(int type) {
			View view = null;
			
			if (type == 0) {
				Intent intent = new Intent(UTicketHomeActivity.this.inflater.getContext(),
						WTClassReflex.Class("UserTicketsListActivity", UserTicketsListActivity.class));
				// The child gets R.layout.list_layout as its layout extra, and its window's decor
				// view becomes the page.
				intent.putExtra("layout", R.layout.list_layout);
				// The string is the child's id within the LocalActivityManager.
				view = UTicketHomeActivity.this.getLocalActivityManager()
						.startActivity("UserTicketsListActivity", intent).getDecorView();			
			}
			else {
				Intent intent = new Intent(UTicketHomeActivity.this.inflater.getContext(),
						WTClassReflex.Class("UserCouponListActivity", UserCouponListActivity.class));
				intent.putExtra("layout", R.layout.list_layout);
				view = UTicketHomeActivity.this.getLocalActivityManager()
						.startActivity("UserCouponListActivity", intent).getDecorView();				
			}
			return view;
		}

		@Override
		protected void initItemViewHolder(View cell, int type, WTViewHolder viewTag) {

		}

		@Override
		protected void initItemView(int position, int type, WTViewHolder tag) {

		}
	}
	
	

	
}
