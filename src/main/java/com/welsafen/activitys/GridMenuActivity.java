/*
 * Shows the main menu grid, sizes its spacing from the screen height, and opens a feature screen
 * for the tapped cell. The adapter is obtained through WTClassReflex and initialised with this
 * activity before it is attached. Most cells open inside the parent ZoneServicehomeActivity and a
 * few start on their own. Back is passed up to that parent. The title is rebuilt on every resume
 * from the default scene name, and the right icon button opens the destination zone list.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.welsafen.R;
import com.welsafen.adapter.GridMenuAdapter;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;
import com.welsafen.uikit.WTToolkit;
import com.welsafen.views.WTImageButton;

public class GridMenuActivity extends WTBaseActivity {

	private GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridmenuactivity);
		showRightNaviButton(null, false);
		setTitle("爱自游");
		int verticalSpacing_dip = 30;
		// The spacing is the screen height minus 400 px, divided by 8, with 30 dip as the floor. A
		// 1280 px screen gives 880 / 8 = 110 px. A 480 px screen gives 10 px, which is raised to
		// 30 dip (45 px at 1.5 density). The same value also pads the top of the grid.
		int verticalSpacing = WTToolkit.dip2px(this, verticalSpacing_dip);
		int gridViewHeight = WTToolkit.getScreenHeight(this) - 400;
		int diffY = gridViewHeight / 8;
		if(diffY <= verticalSpacing)
		{
			diffY = verticalSpacing;
		}
		
		GridMenuAdapter menuAdapter = (GridMenuAdapter)WTClassReflex.ClassObject("GridMenuAdapter", GridMenuAdapter.class);
		menuAdapter.initAdapter(this);
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(menuAdapter);
		gridView.setCacheColorHint(Color.TRANSPARENT);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setVerticalSpacing(diffY);
		gridView.setPadding(0, diffY, 0, 10);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setGravity(Gravity.CENTER_VERTICAL);
		
		WTImageButton iconButton = (WTImageButton) findViewById(R.id.rightBtn_icon);
		iconButton.setVisibility(View.VISIBLE);
		iconButton.setOnClickListener(mNaviButtonOnClickListener);
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Rebuilt on each resume, so the title follows any change to the default scene made while
		// this screen was paused.
		setTitle(String.format("%s%s", getString(R.string.app_name_dot), WTSettings.instance().defaultSenceName()));
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		Log.i("-----", "-----onPause-----");
	}
	
	@Override
	protected void onOtherNaviButtonEvent(View v)
	{
		startActivity(new Intent(this, WTClassReflex.Class("DestZoneListHomeActivity", DestZoneListHomeActivity.class)));
	}
	
	
	/**
	 * Opens the item's screen in the hosting ZoneServicehomeActivity, whose Back returns to the
	 * grid. 游玩推荐, 优惠预订 and 图片 don't hand Back to a parent, and the food and shopping lists
	 * need their spot types, so they start on their own.
	 */
	public void onGridMenuItemClicked(int index)
	{
		// Array positions match grid cell indexes. Entries 6 and 7 are null, so those cells reach
		// the spot list below: 6 for shopping and entertainment, 7 for food. An index outside 0 to
		// 8 throws ArrayIndexOutOfBoundsException.
		Class<?>[] screens = { WTClassReflex.Class("NaviHomeActivity", NaviHomeActivity.class),
				WTClassReflex.Class("SpotsHomeActivity", SpotsHomeActivity.class),
				WTClassReflex.Class("RecommendHomeActivity", RecommendHomeActivity.class),
				WTClassReflex.Class("DiscountOrdainHomeActivity", DOHomeActivity.class),
				WTClassReflex.Class("PhotosAlbumHomeActivity", PhotosAlbumHomeActivity.class),
				WTClassReflex.Class("ServiceHomeActivity", ServiceHomeActivity.class), null, null,
				WTClassReflex.Class("RelatedHomeActivity", RelatedHomeActivity.class) };
		if (index >= 2 && index <= 4) {
			startActivity(new Intent(this, screens[index]));
			return;
		}
		if (screens[index] != null) {
			((ZoneServicehomeActivity) getParent()).addActivity(screens[index].getSimpleName(), screens[index]);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("activity_title", index == 6 ? "购物娱乐" : "美食");
		bundle.putInt("zoneId", WTSettings.instance().defaultSenceId());
		// The types array chooses the spot categories the list loads: {4, 3} for index 6 and {2}
		// for any other index that reaches this point.
		bundle.putIntArray("types", index == 6 ? new int[] { 4, 3 } : new int[] { 2 });
		startActivity(new Intent(this, WTClassReflex.Class("SpotsListActivity", SpotsListActivity.class)).putExtras(bundle));
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// When there is a hosting parent, Back is handled there, so the grid is not simply
		// finished out of its container.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null)
		{
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
}
