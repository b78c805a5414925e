/*
 * Darkens an ImageButton while it is pressed or focused by putting a colour-matrix filter on its
 * image drawable, or on its background when it has no image. The two static listeners keep no
 * state of their own and are shared by every button they are attached to. setButtonFocusChanged
 * attaches both, and each constructor calls it on itself.
 */
package com.welsafen.views;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class WTImageButtonEx extends ImageButton
{
    /**
     * Subtracts 50 from red, green and blue and keeps alpha, clamped to 0 by the filter; pixel
     * (200, 120, 30) becomes (150, 70, 0).
     */
    public static final float BT_SELECTED[] = { 1, 0, 0, 0, -50, 0, 1, 0, 0,
	    -50, 0, 0, 1, 0, -50, 0, 0, 0, 1, 0 };

    /**
     * Identity matrix: colours come out as they went in, which undoes BT_SELECTED.
     */
    public static final float BT_NOT_SELECTED[] = { 1, 0, 0, 0, 0, 0, 1, 0, 0,
	    0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };

    public final static OnFocusChangeListener buttonOnFocusChangeListener = new OnFocusChangeListener()
    {

	@Override
	public void onFocusChange(View view, boolean hasFocus)
	{
	    ImageButton v = (ImageButton) view;

	    if (v.getDrawable() != null)
	    {
		if (hasFocus)
		{
		    // mutate() keeps the filter on this button's drawable rather than on state shared with
		    // other drawables from the same resource; setting the drawable again makes the change
		    // show.
		    v.getDrawable().mutate().setColorFilter(
			    new ColorMatrixColorFilter(BT_SELECTED));
		    v.setImageDrawable(v.getDrawable());
		} else
		{
		    v.getDrawable().mutate().setColorFilter(
			    new ColorMatrixColorFilter(BT_NOT_SELECTED));
		    v.setImageDrawable(v.getDrawable());
		}
	    } else
	    {
		// With no image drawable the background is tinted instead.
		if (hasFocus)
		{
		    v.getBackground().mutate().setColorFilter(
			    new ColorMatrixColorFilter(BT_SELECTED));
		    v.setBackgroundDrawable(v.getBackground());
		} else
		{
		    v.getBackground().mutate().setColorFilter(
			    new ColorMatrixColorFilter(BT_NOT_SELECTED));
		    v.setBackgroundDrawable(v.getBackground());
		}
	    }
	}
    };

    public final static OnTouchListener buttonOnTouchListener = new OnTouchListener()
    {

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
	    ImageButton v = (ImageButton) view;

	    // Only down, up and cancel change the tint, and moves keep it; false is returned so the
	    // button's click handling still runs.
	    if (event.getAction() == MotionEvent.ACTION_DOWN)
	    {
		if (v.getDrawable() != null)
		{
		    v.getDrawable().mutate().setColorFilter(
			    new ColorMatrixColorFilter(BT_SELECTED));
		    v.setImageDrawable(v.getDrawable());
		} else
		{
		    v.getBackground().mutate().setColorFilter(
			    new ColorMatrixColorFilter(BT_SELECTED));
		    v.setBackgroundDrawable(v.getBackground());
		}
	    } else if (event.getAction() == MotionEvent.ACTION_UP
		    || event.getAction() == MotionEvent.ACTION_CANCEL)
	    {
		if (v.getDrawable() != null)
		{
		    v.getDrawable().mutate().setColorFilter(
			    new ColorMatrixColorFilter(BT_NOT_SELECTED));
		    v.setImageDrawable(v.getDrawable());
		} else
		{
		    v.getBackground().mutate().setColorFilter(
			    new ColorMatrixColorFilter(BT_NOT_SELECTED));
		    v.setBackgroundDrawable(v.getBackground());
		}
	    }
	    return false;
	}
    };

    public WTImageButtonEx(Context context)
    {
	super(context);

	setButtonFocusChanged(this);
    }

    public WTImageButtonEx(Context context, AttributeSet attrs)
    {
	super(context, attrs);

	setButtonFocusChanged(this);
    }

    /**
     * It accepts any View, but both listeners cast it to ImageButton, so only ImageButton views
     * may be passed.
     */
    public static final void setButtonFocusChanged(View inView)
    {
	inView.setOnTouchListener(buttonOnTouchListener);
	inView.setOnFocusChangeListener(buttonOnFocusChangeListener);
    }
}
