/*
 * Extends the balloon with a detail button and a sound button, using its own title and snippet
 * views in place of the parent's. setupView inflates the layout and wires three click listeners
 * that cast the context to GoogleMapBaseActivity, so the view must be created with that activity.
 * setBalloonData stores per-item data in the button tags, and the listeners read those tags when
 * tapped.
 */
package com.welsafen.googlemap.mapitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;
import com.welsafen.R;
import com.welsafen.googlemap.GoogleMapBaseActivity;

public class MapBalloonOverlayView<Item extends OverlayItem> extends BalloonOverlayView<OverlayItem> {
	/**
	 * These fields are assigned in setupView during the super constructor, which is why they have
	 * no initializers.
	 */
	private TextView title;
	private TextView snippet;
	private View detailButton;
	private View soundButton;
	private String soundUrl;
	
	public MapBalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context, balloonBottomOffset);
	}
	
	@Override
	protected void setupView(Context context, final ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.map_balloon_overlay, parent);
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		
		// A tap on the balloon body hides it and, if the detail button holds an index tag, opens
		// that spot just as the detail button does.
		v.findViewById(R.id.balloon_inner_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				parent.setVisibility(View.GONE);
				
				if (detailButton != null && detailButton.getTag() != null) {
					((GoogleMapBaseActivity)getContext()).onSpotInfo((Integer)detailButton.getTag());
				}
			}
		});
		
		detailButton = v.findViewById(R.id.balloon_detail);
		detailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				parent.setVisibility(View.GONE);
				
				((GoogleMapBaseActivity)getContext()).onSpotInfo((Integer)v.getTag());
			}
		});
		
		soundButton = v.findViewById(R.id.balloon_sound);
		soundButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The tag is the array {sound URL, title} that setBalloonData sets when it shows
				// this button.
				String[] arr = (String[])v.getTag();
				((GoogleMapBaseActivity)getContext()).onPlaySpotSound(arr[0], arr[1]);
			}
		});
	}
	
	@Override
	protected void setBalloonData(OverlayItem item, ViewGroup parent) {
		// Unlike the parent, this view never hides the title.
		title.setText(item.getTitle());
		
		if(item.getSnippet() != null && !item.getSnippet().equals("null")) {		
			snippet.setVisibility(View.VISIBLE);
			snippet.setText(item.getSnippet());
		} else {
			snippet.setVisibility(View.GONE);
		}
				
		// A plain OverlayItem has no sound or spot, so both buttons are hidden. Clearing the tag
		// stops a body tap from opening the previously shown spot.
		if (!(item instanceof MapOverlayItem)) {
			soundButton.setVisibility(View.GONE);
			detailButton.setVisibility(View.GONE);
			detailButton.setTag(null);
		} else {
			soundUrl = ((MapOverlayItem)item).getSoundURL();
			if (soundUrl == null || soundUrl.contentEquals("null")) {
				soundButton.setVisibility(View.GONE);
			} else {
				soundButton.setVisibility(View.VISIBLE);
				soundButton.setTag(new String[]{soundUrl, item.getTitle()});
			}

			// A spot id of 0 or less, which is also the default when the spot map has no spotId,
			// shows no detail button. The tag holds the item's index, not its spot id.
			if (((MapOverlayItem)item).getSpotId() <= 0) {
				detailButton.setVisibility(View.GONE);
				detailButton.setTag(null);
			} else {
				detailButton.setVisibility(View.VISIBLE);
				detailButton.setTag(new Integer(((MapOverlayItem)item).getIndex()));
			}
		}
	}
}
