/*
 * Base for list adapters that use the view-holder pattern over a list of maps. The base class
 * answers count and item lookups from its records. Subclasses build the item view, bind its child
 * views into a WTViewHolder, and fill those views for each position. getView creates and tags a
 * holder only when no view is recycled, and otherwise reads the holder back from tag key
 * R.string.listItemTag. There is a single view type unless a subclass overrides getItemViewType,
 * and then getViewTypeCount must grow to match.
 */
package com.welsafen.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welsafen.R;

import java.util.ArrayList;
import java.util.Map;

/**
* <pre>
* 类名称：WTListBaseAdapter  
* 功能描述：列表适配器基类
* </pre>
*/
abstract public class WTListBaseAdapter extends BaseAdapter {
	protected static final int DEFAULT_ITEMVIEW_TYPE = 0;
	protected static final int DEFAULT_ITEMVIEW_TYPE_MAXCOUNT = 1;
	
	private ArrayList<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
	
	public int getCount() {
		return records.size();
	}

	public Object getItem(int position) {
		return records.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returning false makes the list ask isEnabled for each position, so subclasses can disable
	 * single rows by overriding it.
	 */
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	public boolean isEnabled(int position) {
		return true;
	}
	
	public int getItemViewType(int position) {
		return DEFAULT_ITEMVIEW_TYPE;
	}
	
	public int getViewTypeCount() {
		return DEFAULT_ITEMVIEW_TYPE_MAXCOUNT;
	}
	
	abstract protected View createItemView(int type);
	
	// finds the item's child views and stores them in the holder
	abstract protected void initItemViewHolder(View view, int type, WTViewHolder holder);
	
	// fills the holder's views with the data at the given position
	abstract protected void initItemView(int position, int type, WTViewHolder holder);

	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// Exceptions from the subclass hooks are printed and swallowed; if createItemView throws,
		// convertView stays null and null is returned.
		try {
			if (convertView == null) {
				WTViewHolder holder = new WTViewHolder();
				convertView = createItemView(type);
				initItemViewHolder(convertView, type, holder);
				convertView.setTag(R.string.listItemTag, holder);	
				initItemView(position, type, holder);
			} else {
				initItemView(position, type, (WTViewHolder)convertView.getTag(R.string.listItemTag));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	public ArrayList<Map<String, Object>> getRecords() {
		return records;
	}

	public void setRecords(ArrayList<Map<String, Object>> records) {
		// The list only sees the new records on its next layout or after notifyDataSetChanged.
		this.records = records;
	}

	
	
}
