/*
 * Builds the pop-up balloon shown over a map marker. The constructor creates an inner
 * LinearLayout, calls setupView to inflate the balloon layout into it and find the title and
 * snippet views, then adds it at wrap-content size. setData shows that layout again and fills it
 * through setBalloonData. setupView runs inside the constructor, so any subclass field it assigns
 * must have no initializer, or that initializer would reset it.
 */
package com.welsafen.googlemap.mapitem;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;
import com.welsafen.R;

public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {
	
	private LinearLayout layout;
	private TextView title;
	private TextView snippet;
	
	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		
		super(context);
		
		// Bottom padding lifts the content by balloonBottomOffset pixels.
		setPadding(-2, 0, 10, balloonBottomOffset);
		
		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);
		
		setupView(context, layout);
		
		FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		addView(layout, params);
		
	}

	/**
	 * 允许进一步的定制
	 * 
	 * @param context
	 * @param parent
	 */
	protected void setupView(Context context, final ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.map_balloon_overlay, parent);
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
	}
	
	public void setData(Item item) {
		
		layout.setVisibility(VISIBLE);
		setBalloonData(item, layout);
		
	}
	
	/**
	 * 将数据应用到布局上
	 * 
	 * @param item
	 * @param parent
	 */
	protected void setBalloonData(Item item, ViewGroup parent) {
		
		// A null title is blanked and made INVISIBLE, so it keeps its space, while a missing
		// snippet is made GONE and takes none.
		if (item.getTitle() != null) {
			
			title.setVisibility(VISIBLE);
			String itemTitle = item.getTitle();
			title.setText(itemTitle);
			
		} else {
			
			title.setText("");
			title.setVisibility(View.INVISIBLE);
			
		}
				
		// The literal string "null" counts as a missing snippet too.
		if(item.getSnippet() != null && !item.getSnippet().equals("null")) {
			
			snippet.setText(item.getSnippet());		
			snippet.setVisibility(VISIBLE);
			
		} else {
			
			snippet.setVisibility(View.GONE);
			snippet.setText("");
			
		}
		
	}

}
