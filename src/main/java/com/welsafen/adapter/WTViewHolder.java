/*
 * Keeps a row's child views in a SparseArray keyed by id, so each is registered once and then
 * fetched by id.
 */
package com.welsafen.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Holds a row's child views by id, so a recycled row does not search its view tree again.
 */
public class WTViewHolder {
	private SparseArray<View> views = new SparseArray<View>();

	/** Registers a child view under its id. A null (id missing from this layout) is skipped. */
	public void holderView(View view) {
		if (view != null) {
			// A later view with the same id replaces the earlier one.
			views.put(view.getId(), view);
		}
	}

	/** The registered view with this id, or null. */
	public View findViewById(int id) {
		return views.get(id);
	}
}
