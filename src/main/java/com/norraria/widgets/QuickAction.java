/*
 * A pair read by QuickActionList; a null drawable gives a row with text only.
 */
package com.norraria.widgets;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickActionWidget: an optional icon and a title.
 */
public class QuickAction {

	final Drawable drawable;
	final CharSequence title;

	public QuickAction(Drawable drawable, CharSequence title) {
		this.drawable = drawable;
		this.title = title;
	}
}
