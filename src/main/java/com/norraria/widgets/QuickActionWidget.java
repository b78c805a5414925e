/*
 * Subclasses own the layout: they read quickActions in show and call onQuickActionClicked for a
 * tap. The listener is optional.
 */
package com.norraria.widgets;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup offering QuickActions next to an anchor view; a tap reports the action's position to
 * the listener and closes the popup.
 */
public abstract class QuickActionWidget extends PopupWindow {

	public interface OnQuickActionClickListener {
		void onQuickActionClicked(QuickActionWidget widget, int position);
	}

	/**
	 * The index in this list is the position reported to the listener.
	 */
	protected final List<QuickAction> quickActions = new ArrayList<QuickAction>();
	private OnQuickActionClickListener listener;

	public QuickActionWidget(Context context) {
		super(context);
	}

	/**
	 * Duplicates are kept; insertion order decides the position.
	 */
	public void addQuickAction(QuickAction action) {
		quickActions.add(action);
	}

	public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
		this.listener = listener;
	}

	public abstract void show(View anchor);

	// Subclasses call this when the action at position is tapped.
	protected void onQuickActionClicked(int position) {
		if (listener != null) {
			listener.onQuickActionClicked(this, position);
		}
		// Closes even when no listener is set.
		dismiss();
	}
}
