/*
 * Shows a fixed five-row menu of related features, each with an icon and title. A tap opens the
 * matching screen, with each class looked up through `WTClassReflex.Class` and the named class as
 * fallback. When the activity sits inside a parent activity, the back key is handed to that
 * parent.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.adapter.WTListBaseAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.WTClassReflex;

public class RelatedHomeActivity extends WTBaseListActivity
{
	WTListBaseAdapter adapter = new RelatedListAdapter();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle("相关");
		showRightNaviButton(null,false);
		
		listView.setAdapter(adapter);
	}
	
	public class RelatedListAdapter extends WTListBaseAdapter
	{
		@Override
		public int getCount()
		{
			// The row count must match the cases in `initItemView` and the indexes in
			// `onListItemClick`.
			return 5;
		}
		
		@Override
		protected View createItemView(int type)
		{
			return inflater.inflate(R.layout.icon_title, null);
		}
		
		@Override
		protected void initItemView(int position, int type, WTViewHolder viewHolder)
		{
			ImageView icon = (ImageView)viewHolder.findViewById(R.id.image);
			TextView title = (TextView)viewHolder.findViewById(R.id.title);
			switch (position)
			{
			case 0:
				icon.setBackgroundResource(R.drawable.related_icon1);
				title.setText("景区天气");
				break;
			case 1:
				icon.setBackgroundResource(R.drawable.related_icon2);
				title.setText("景区公告");
				break;
			case 2:
				icon.setBackgroundResource(R.drawable.related_icon6);
				title.setText("游客满意度");
				break;
			case 3:
				icon.setBackgroundResource(R.drawable.related_icon5);
				title.setText("明信片");
				break;
			// Only position 4 reaches here, since `getCount` returns 5.
			default:
				icon.setBackgroundResource(R.drawable.related_icon4);
				title.setText("搜索");
				break;
			}
		}
		
		@Override
		protected void initItemViewHolder(View itemView, int type, WTViewHolder viewHolder)
		{
			viewHolder.holderView(itemView.findViewById(R.id.image));
			viewHolder.holderView(itemView.findViewById(R.id.title));
		};
	}
	
	@Override
	protected void onListItemClick(int index)
	{
		// Index order follows `initItemView`: weather, notices, satisfaction, postcard, search.
		if (index==0){
			startActivity(new Intent(this,WTClassReflex.Class("ZoneWeatherActivity",ZoneWeatherActivity.class)));
		}
		else if (1==index){
			startActivity(new Intent(this,WTClassReflex.Class("ZonePlacardActivity",ZonePlacardActivity.class)));
		}
		else if (2==index){
			startActivity(new Intent(this,WTClassReflex.Class("SatisfactionEditActivity",SatisfactionEditActivity.class)));
		}
		else if (3==index){
			startActivity(new Intent(this,WTClassReflex.Class("PostcardHomeActivity",PostcardHomeActivity.class)));
		}
		else if (4==index){
			startActivity(new Intent(this,WTClassReflex.Class("SearchHomeActivity",SearchHomeActivity.class)));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Inside a parent activity, back is delegated to it and its result returned; otherwise the
		// default handling applies.
		if (keyCode==KeyEvent.KEYCODE_BACK && null!=getParent())
		{
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
}
