/*
 * Supplies a grid with nine fixed menu cells, each an icon button over a text label, built from
 * maps that hold a drawable id under "icon" and the label under "text". initAdapter must run
 * before the grid asks for anything, since it sets the inflater, caches the screen width and fills
 * the list that getCount reads. getView sizes each icon from that width, tags it with its position
 * and sends taps to the hosting activity's onGridMenuItemClicked.
 */
package com.welsafen.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.activitys.GridMenuActivity;
import com.welsafen.uikit.WTToolkit;
import com.welsafen.views.WTImageButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 网格菜单适配器
 * 
 * 功能包括：GridView中图标的载入
 * 
 */
public class GridMenuAdapter extends BaseAdapter {
	protected Activity activity;

	protected LayoutInflater inflater;
	
	//存储菜单项的数组
	protected ArrayList<Map<String, Object>> menuList;

	protected int width;
	
	protected int itemViewBg;
	//init adapter,need to call this function when use adapter
	public void initAdapter(Activity _activity){
		this.activity = _activity;
		this.inflater = LayoutInflater.from(this.activity);
		//menu items
		menuList = new ArrayList<Map<String, Object>>();

		// Read once here and reused for every cell; a 1080 px wide screen gives 1080 / 5 = 216 px
		// square icons in getView.
		width = WTToolkit.getScreenWidth(_activity);

		//载入图标
		//navigate
		{
			// getView casts "icon" back to Integer and "text" to String, so any other value type
			// under these keys throws when the cell is drawn.
			Map<String,Object> item = new HashMap<String, Object>();
			item.put("icon", new Integer(R.drawable.grid_icon1));
			item.put("text", "导航");
			menuList.add(item);
		}
		//scenic
		{
			Map<String,Object> item = new HashMap<String, Object>();
			item.put("icon", new Integer(R.drawable.grid_icon2));
			item.put("text", "景点");
			menuList.add(item);
		}
		//fun
		{
			Map<String,Object> item = new HashMap<String, Object>();
			item.put("icon", new Integer(R.drawable.grid_icon3));
			item.put("text", "游玩推荐");
			menuList.add(item);
		}
		//offer->preorder
		{
			Map<String,Object> item = new HashMap<String, Object>();
			item.put("icon", new Integer(R.drawable.grid_icon4));
			item.put("text", "优惠预订");
			menuList.add(item);
		}
		//images
		{
			Map<String,Object> item = new HashMap<String, Object>();
			item.put("icon", new Integer(R.drawable.grid_icon5));
			item.put("text", "图片");
			menuList.add(item);
		}
		//service
		{
			Map<String,Object> item = new HashMap<String, Object>();
			item.put("icon", new Integer(R.drawable.grid_icon6));
			item.put("text", "客服");
			menuList.add(item);
		}
		//life
		{
			Map<String,Object> item = new HashMap<String, Object>();
			item.put("icon", new Integer(R.drawable.grid_icon7));
			item.put("text", "购物娱乐");
			menuList.add(item);
		}
		//food
		{
			Map<String,Object> item = new HashMap<String, Object>();
			item.put("icon", new Integer(R.drawable.grid_icon8));
			item.put("text", "美食");
			menuList.add(item);
		}
		//relative
		{
			Map<String,Object> item = new HashMap<String, Object>();
			item.put("icon", new Integer(R.drawable.grid_icon9));
			item.put("text", "相关");
			menuList.add(item);
		}
	}
	
	@Override
	public int getCount() {
		return menuList.size();
	}

	@Override
	public Object getItem(int position) {
		return menuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	//get item view
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		if (convertView != null) {
			itemView = convertView;
		} else {
			// Recycled views keep their old icon, tag and background, so every per-position
			// setting below is reapplied on both paths.
			itemView = inflater.inflate(R.layout.gridmenuactivity_item, null);
		}
		// Stays 0 until setItemViewBg is called, and a resource id of 0 clears the cell
		// background.
		itemView.setBackgroundResource(itemViewBg);
		
		Map<String, Object> menuData = menuList.get(position);
		int itemWidth = width / 5;
		WTImageButton menuIcon = (WTImageButton)itemView.findViewById(R.id.menu_iconImg);
		menuIcon.getLayoutParams().width = itemWidth;
		menuIcon.getLayoutParams().height = itemWidth;
		
		TextView menuLabelText = (TextView)itemView.findViewById(R.id.menu_labelTv);
		
		// The single shared listener has no other way to tell cells apart, so the position travels
		// on the button's tag.
		menuIcon.setTag(new Integer(position));
		
		WTImageButton.setButtonFocusChanged(menuIcon);
		menuIcon.setOnClickListener(mOnClickListener);
		
		//fill data
		menuIcon.setBackgroundResource((Integer)(menuData.get("icon")));
		menuLabelText.setText(((String)(menuData.get("text"))));
		
		return itemView;
	}
	View.OnClickListener   mOnClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			// The hosting activity must be a GridMenuActivity, or the cast on the next line throws
			// on every tap.
			int position = ((Integer)v.getTag()).intValue();
			((GridMenuActivity)activity).onGridMenuItemClicked(position);
		}
	};
	
	public Activity getActivity() {
		return this.activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 获取菜单列表
	 * @return
	 */
	public ArrayList<Map<String, Object>> getMenuList() {
		return this.menuList;
	}

	/**
	 * 设置菜单列表
	 * @param menuList
	 */
	public void setMenuList(ArrayList<Map<String, Object>> menuList) {
		// No refresh is triggered here; the grid reads the new list on its next getCount or
		// getView.
		this.menuList = menuList;
	}

	public int getItemViewBg() {
		return itemViewBg;
	}

	public void setItemViewBg(int itemViewBg) {
		this.itemViewBg = itemViewBg;
		// Cells already on screen only pick up the new background once the grid rebuilds them
		// after this notification.
		this.notifyDataSetChanged();
	}
}
