/*
 * Receives a list dialog tap: the row index and its element.
 */
package com.norraria.dialogs;

/**
 * Callback of BetterActivityHelper.newListDialog: the index and the element that was tapped.
 */
public interface DialogClickListener {
	void onClick(int index, Object element);
}
