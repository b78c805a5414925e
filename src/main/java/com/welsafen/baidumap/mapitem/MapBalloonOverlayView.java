/*
 * A map balloon that shows a marker's title and snippet, plus optional sound and detail buttons.
 * setupView is called from the parent constructor: it inflates the layout, keeps its own view
 * references and wires click handlers. setBalloonData then sets each button's visibility and tag
 * for the current item. Clicking a button hides the balloon and passes the button's tag to the
 * hosting BaiduMapBaseActivity, so the context must be that activity.
 */
package com.welsafen.baidumap.mapitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.OverlayItem;
import com.welsafen.R;
import com.welsafen.baidumap.BaiduMapBaseActivity;

public class MapBalloonOverlayView<Item extends OverlayItem> extends
		BalloonOverlayView<OverlayItem> {

	/**
	 * These references are filled by setupView during the parent constructor, so they are set
	 * before any setBalloonData call.
	 */
	private TextView snippet;

	private TextView title;

	private View detailButton;

	private View soundButton;

	private String soundUrl;

	public MapBalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context, balloonBottomOffset);
	}
	
	@Override
	protected void setupView(Context context, final ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.map_balloon_overlay, parent);

		this.title = (TextView) v.findViewById(R.id.balloon_item_title);
		this.snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);

		// Tapping anywhere in the balloon body hides it and opens the detail view, but only when
		// the detail button currently holds an index tag.
		v.findViewById(R.id.balloon_inner_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						parent.setVisibility(View.GONE);
						if (detailButton != null && detailButton.getTag() != null)
							((BaiduMapBaseActivity) getContext())
									.onSpotInfo((Integer) detailButton.getTag());
					}
				});

		detailButton = v.findViewById(R.id.balloon_detail);

		detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parent.setVisibility(View.GONE);
				((BaiduMapBaseActivity) getContext()).onSpotInfo((Integer) v
						.getTag());
			}
		});

		soundButton = v.findViewById(R.id.balloon_sound);

		soundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the two-element array set in setBalloonData: the sound URL, then the
				// item title.
				String[] info = (String[]) v.getTag();
				((BaiduMapBaseActivity) getContext()).onPlaySpotSound(info[0],
						info[1]);
			}
		});

	}

	@Override
	protected void setBalloonData(OverlayItem item, ViewGroup parent) {
		// Bind the data to the View objects

		this.title.setText(item.getTitle());
		if (item.getSnippet() != null && !item.getSnippet().equals("null")) {
			this.snippet.setVisibility(View.VISIBLE);
			this.snippet.setText(item.getSnippet());
		} else
			this.snippet.setVisibility(View.GONE);

		// Plain OverlayItems carry no sound or spot data, so both buttons are hidden and the
		// detail tag is cleared. That stops a body tap from reusing an earlier item's index.
		if (item instanceof MapOverlayItem == false)
		{			
			soundButton.setVisibility(View.GONE);
			detailButton.setVisibility(View.GONE);
			detailButton.setTag(null);
		} else {

			soundUrl = ((MapOverlayItem) item).getSoundURL();
			
			// 音乐按钮 
			if (soundUrl != null && !soundUrl.contentEquals("null")) {
				soundButton.setVisibility(View.VISIBLE);
				soundButton.setTag(new String[] { soundUrl, item.getTitle() });
			} else
				soundButton.setVisibility(View.GONE);
			
			// A spot id of 0 or below (0 is the MapOverlayItem default) means there is no detail
			// page.
			if (((MapOverlayItem)item).getSpotId() <= 0) {
				detailButton.setVisibility(View.GONE);
				detailButton.setTag(null);
			} else {// 详细按钮
				detailButton.setVisibility(View.VISIBLE);
				// The tag holds the item's list index, not its spot id, and onSpotInfo receives
				// that index.
				detailButton.setTag(new Integer(((MapOverlayItem) item).getIndex()));
			}
		}

	}
}
