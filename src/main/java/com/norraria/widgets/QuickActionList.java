/*
 * The popup content is rebuilt on every show from the current quickActions, so actions added since
 * the last show appear. Each row's click reports its index to onQuickActionClicked, which closes
 * the popup.
 */
package com.norraria.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The quick actions as a vertical list in a popup, centred under the anchor view.
 */
public class QuickActionList extends QuickActionWidget {

	public QuickActionList(Context context) {
		super(context);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable with a background, so a touch outside or Back closes it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xF0303030));
	}

	@Override
	public void show(View anchor) {
		Context context = anchor.getContext();
		// 12dp in pixels; rows use it as padding, and half of it as the gap between icon and text.
		int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < quickActions.size(); i++) {
			QuickAction action = quickActions.get(i);
			TextView item = new TextView(context);
			item.setText(action.title);
			item.setTextColor(Color.WHITE);
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			item.setCompoundDrawablesWithIntrinsicBounds(action.drawable, null, null, null);
			item.setCompoundDrawablePadding(padding / 2);
			item.setPadding(padding, padding, padding, padding);
			item.setBackgroundResource(android.R.drawable.list_selector_background);
			// Captured per row, so each listener reports its own index.
			final int position = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onQuickActionClicked(position);
				}
			});
			list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		setContentView(list);
		// Measured before showing, so its width is known for centring.
		list.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// Example: a 200 px anchor and a 300 px list give an x offset of -50, so the list
		// overhangs both sides equally.
		showAsDropDown(anchor, (anchor.getWidth() - list.getMeasuredWidth()) / 2, 0);
	}
}
