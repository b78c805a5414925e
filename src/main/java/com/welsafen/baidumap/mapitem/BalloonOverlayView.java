package com.welsafen.baidumap.mapitem;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.OverlayItem;
import com.welsafen.R;

public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {
	private LinearLayout layout;
	private TextView title;
	private TextView snippet;

	/**
	 * Create a new BalloonOverlayView.
	 * 
	 * @param balloonBottomOffset
	 *            - the offset of the overlay map marker from the bottom of the
	 *            MapView.
	 */
	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);
		// Right padding is (offset - 10) / 2 and bottom padding is the full offset, e.g. offset 50
		// gives right 20, bottom 50. An offset below 10 makes the right padding negative.
		setPadding(0, 0, (balloonBottomOffset - 10) / 2, balloonBottomOffset);

		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);
		// setupView runs inside this constructor, before any subclass field initializers. A
		// subclass field set in setupView must have no initializer, or it is reset afterwards.
		setupView(context, layout);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		addView(layout, params);
	}

	/**
	 * Inflate the layout from XML and get references to its child views.
	 */
	protected void setupView(Context context, final ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.map_balloon_overlay, parent);

		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);

	}

	/**
	 * Sets the view data from a given overlay item.
	 * 
	 * @param item
	 *            - The overlay item containing the relevant view data (title
	 *            and snippet).
	 */
	public void setData(Item item) {
		// The layout is shown again here because a balloon click can set it to GONE.
		layout.setVisibility(VISIBLE);
		setBalloonData(item, layout);
	}

	/**
	 * Sets the view data from a given overlay item.
	 * 
	 * @param item
	 *            - The overlay item containing the relevant view data (title
	 *            and snippet).
	 */
	protected void setBalloonData(Item item, ViewGroup parent) {
		

        // A missing title stays INVISIBLE so it keeps its space. A missing snippet below is GONE
        // and takes none.
        if(item.getTitle()!=null){
			title.setVisibility(View.VISIBLE);
	        title.setText(item.getTitle());
        }else{
        	title.setText("");
        	title.setVisibility(View.INVISIBLE);
        }
        // The literal string "null" counts as a missing snippet.
        if(item.getSnippet()!=null && !item.getSnippet().equals("null"))
        {
	        snippet.setText(item.getSnippet());
	        snippet.setVisibility(View.VISIBLE);
        }else{
        	snippet.setVisibility(View.GONE);
        	snippet.setText("");
        }
		
		
	}
}
