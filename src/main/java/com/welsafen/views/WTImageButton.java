/*
 * The darkened look is a color filter that the static darken puts on the button's image, or on its
 * background. The two shared listeners call darken on press and on focus changes and keep no
 * state, so one pair serves every button.
 */
package com.welsafen.views;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * ImageButton that can be given a darkened look while pressed or focused (setButtonFocusChanged).
 * The image is darkened, or the background when there is no image.
 */
public class WTImageButton extends ImageButton
{
    /**
     * Shared by all buttons; it casts the view, so it must be attached only to WTImageButtons.
     */
    private static final OnTouchListener touchListener = new OnTouchListener()
    {
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
	    int action = event.getAction();
	    if (action == MotionEvent.ACTION_DOWN)
	    {
		darken((WTImageButton) v, true);
	    } else if (action == MotionEvent.ACTION_UP
		    || action == MotionEvent.ACTION_CANCEL)
	    {
		// Moving off the button leaves it dark until UP or CANCEL.
		darken((WTImageButton) v, false);
	    }
	    // False keeps the normal click handling.
	    return false;
	}
    };

    private static final OnFocusChangeListener focusListener = new OnFocusChangeListener()
    {
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
	    darken((WTImageButton) v, hasFocus);
	}
    };

    public WTImageButton(Context context)
    {
	super(context);
    }

    public WTImageButton(Context context, AttributeSet attrs)
    {
	super(context, attrs);
    }

    public static void setButtonFocusChanged(WTImageButton button)
    {
	// These calls replace any touch or focus listener the button already had.
	button.setOnTouchListener(touchListener);
	button.setOnFocusChangeListener(focusListener);
    }

    private static void darken(WTImageButton v, boolean dark)
    {
	Drawable d = v.getDrawable() != null ? v.getDrawable() : v.getBackground();
	// With neither an image nor a background there is nothing to darken.
	if (d == null)
	{
	    return;
	}
	// mutate() keeps the filter off other users of the same resource.
	d.mutate().setColorFilter(dark ? new ColorMatrixColorFilter(
		WTImageButtonEx.BT_SELECTED) : null);
	v.invalidate();
    }
}
