/*
 * Hosts three copies of DestZoneListActivity as swipeable pages under a three-button segmented
 * control, one page per sort order. Each page is an embedded activity started through the local
 * activity manager, and that activity's decor view becomes the page view. Swiping selects the
 * matching segment through onSwitched, and tapping a segment snaps the flow to that page through
 * onSegmentedSwitch, so both controls stay on the same index.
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

public class DestZoneListHomeActivity extends WTBaseActivityGroup 
								implements ViewFlow.ViewSwitchListener, SegmentedControl.OnSegmentedSwitched
{
	LinearLayout bodyView;
	
	SegmentedControl segmentedControl;
	private ViewFlow viewFlow;
	AlbumViewAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.list_activity_layout);
		findViewById(R.id.rightBtn).setVisibility(View.INVISIBLE);
		segmentedControl = (SegmentedControl) findViewById(R.id.segmented);
		ArrayList<String> buttons = new ArrayList<String>();
		buttons.add("按推荐");
		buttons.add("按距离");
		buttons.add("按名称");
		segmentedControl.setButtonTitles(buttons);
		segmentedControl.setVisibility(View.VISIBLE);
		segmentedControl.setOnSegmentedSwitchedListener(this);
		findViewById(R.id.TitleText).setVisibility(View.INVISIBLE);
		
		bodyView = (LinearLayout)findViewById(R.id.contentContainer);
		// The container is emptied before the paging layout is inflated into it, so only the view
		// flow and its circle indicator remain.
		bodyView.removeAllViews();
		View rootView = inflater.inflate(R.layout.page_circle_layout, bodyView);
		viewFlow = (ViewFlow) rootView.findViewById(R.id.viewflow);
		viewFlow.setAdapter(adapter = new AlbumViewAdapter());
		CircleFlowIndicator indic = (CircleFlowIndicator) rootView.findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setOnViewSwitchListener(this);
	}
	
	
	@Override
	public void onSwitched(View view, int position)
	{
		// Pages and segments share indexes 0 to 2, in the order the button titles were added.
		segmentedControl.notifyChange(position, false);
	}

	
	@Override
	public void onSegmentedSwitch(int index)
	{
		viewFlow.snap2Screen(index);
	}

	
	public class AlbumViewAdapter extends WTListBaseAdapter
	{
		@Override
		public int getCount() 
		{
			// There are exactly three pages, one for each segment title. Each position is also its
			// own view type, so a page view is never reused at another position.
			return 3;
		}
		
		
		@Override
		public int getItemViewType(int position)
		{
			return position;
		}
		
		
		@Override
		public int getViewTypeCount()
		{
			return 3;
		}
		
		
		@Override
		protected View createItemView(int type)
		{
			View v = null;
			// The sortType extra differs per page. Page 0 sends 1 (recommendation order), page 1
			// sends nothing so the list falls back to 0 (distance order), and page 2 sends 2,
			// which the list treats as star order. The ids "DestZoneListActivity1" to "3" keep the
			// three embedded activities apart.
			if(type == 0) // 按推荐
			{
				Intent intent = new Intent(inflater.getContext(), WTClassReflex.Class("DestZoneListActivity", DestZoneListActivity.class));
				intent.putExtra("layout", R.layout.list_layout);
				intent.putExtra("sortType", 1);   // 推荐
				v = getLocalActivityManager().startActivity(String.format("DestZoneListActivity%d", type + 1), intent).getDecorView();
			}
			else if(1 == type) // 按距离
			{
				Intent intent = new Intent(inflater.getContext(), WTClassReflex.Class("DestZoneListActivity", DestZoneListActivity.class));
				intent.putExtra("layout", R.layout.list_layout);
				v = getLocalActivityManager().startActivity(String.format("DestZoneListActivity%d", type + 1), intent).getDecorView();
			}
			else // 按名称
			{
				Intent intent = new Intent(inflater.getContext(), WTClassReflex.Class("DestZoneListActivity", DestZoneListActivity.class));
				intent.putExtra("layout", R.layout.list_layout);
				intent.putExtra("sortType", 2);   // 星级
				v = getLocalActivityManager().startActivity(String.format("DestZoneListActivity%d", type + 1), intent).getDecorView();
			}
			
			return v;
		}

		
		/**
		 * There is nothing to bind here; the embedded activities fill their own views.
		 */
		@Override
		protected void initItemView(int position, int type, WTViewHolder viewHolder)
		{
			
		}

		
		
		@Override
		protected void initItemViewHolder(View itemView, int type,
				WTViewHolder viewHolder) 
		{
			
		}
	}
}
