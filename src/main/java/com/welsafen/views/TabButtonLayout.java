/*
 * Makes a RelativeLayout act as one tab button: select and deSelect swap its background, text
 * colour and icon drawable between a default and a highlighted look. registerTextView and
 * registerIconView record the default look and set the highlighted one; until they are called,
 * only the background changes. As a touch listener it shows the highlighted look while pressed,
 * but only when the registered TabBarLayout does not report this tab as selected, so
 * registerTabBar must come before any touch.
 */
package com.welsafen.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsafen.R;

public class TabButtonLayout extends RelativeLayout implements
	View.OnTouchListener
{

    private TabBarLayout tabBar;
    private TextView text = null;
    private ImageView icon = null;

    private int background = R.drawable.bg_tab_button;
    private int textColorDefault = 0;
    private int textColorHighlighted = 0;
    private Drawable iconDrawableDefault = null;
    private Drawable iconDrawableHighlighted = null;

    public TabButtonLayout(Context c)
    {
	super(c);
    }

    public TabButtonLayout(Context c, AttributeSet attributeSet)
    {
	super(c, attributeSet);
    }

    public TabButtonLayout(Context c, AttributeSet attributeSet, int style)
    {
	super(c, attributeSet, style);
    }

    public void registerTabBar(TabBarLayout bar)
    {
	tabBar = bar;
    }

    /**
     * The child at index is cast to TextView, so it must be one; an index with no child leaves the
     * text state as it was.
     */
    public void registerTextView(int index)
    {
	View v = this.getChildAt(index);
	if (v != null)
	{
	    text = (TextView) this.getChildAt(index);
	    textColorDefault = text.getCurrentTextColor();
	    // Each ARGB channel is doubled, at most 0xFF. For example, 0x40FFFFFF becomes 0x80FFFFFF.
	    textColorHighlighted = highlight(textColorDefault);
	}
    }

    public void registerTextView(TextView textv)
    {
	text = textv;
	textColorDefault = text.getCurrentTextColor();
	textColorHighlighted = highlight(textColorDefault);
    }

    /**
     * Channels from 128 upward saturate, so white text stays white and only darker colours visibly
     * change.
     */
    private static int highlight(int color)
    {
	return Color.argb(Math.min(Color.alpha(color) * 2, 0xFF), Math.min(Color.red(color) * 2, 0xFF),
		Math.min(Color.green(color) * 2, 0xFF), Math.min(Color.blue(color) * 2, 0xFF));
    }

    /**
     * The current drawable of iconView becomes the default, and the highlighted drawable is loaded
     * once from the resource id.
     */
    public void registerIconView(ImageView iconView, int highlightedDrawable)
    {
	icon = iconView;
	iconDrawableDefault = iconView.getDrawable();
	iconDrawableHighlighted = this.getResources().getDrawable(
		highlightedDrawable);
    }

    private void changeTextColor(int color)
    {
	if (text != null)
	{
	    text.setTextColor(color);
	}
    }

    /**
     * A null drawable is skipped, so an icon with no default drawable keeps showing the
     * highlighted one after release.
     */
    private void changeIconDrawable(Drawable drawable)
    {
	if (icon != null && drawable != null)
	{
	    icon.setImageDrawable(drawable);
	}
    }

    public void deSelect()
    {
	this.setBackgroundResource(0);
	changeTextColor(textColorDefault);
	changeIconDrawable(iconDrawableDefault);
    }

    public void select()
    {
	this.setBackgroundResource(background);
	changeTextColor(textColorHighlighted);
	changeIconDrawable(iconDrawableHighlighted);
    }

    private void onTouchChangeBackground(MotionEvent event)
    {
	int motion = event.getAction();
	if (motion == MotionEvent.ACTION_DOWN)
	{
	    this.setBackgroundResource(background);
	    changeTextColor(textColorHighlighted);
	    changeIconDrawable(iconDrawableHighlighted);
	} else if (motion == MotionEvent.ACTION_UP
		|| motion == MotionEvent.ACTION_CANCEL
		|| motion == MotionEvent.ACTION_OUTSIDE)
	{
	    this.setBackgroundResource(0);
	    changeTextColor(textColorDefault);
	    changeIconDrawable(iconDrawableDefault);
	}
    }

    /**
     * Returning false leaves the event to the view's own handling, such as click listeners.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
	if (!tabBar.isSelected(this))
	{
	    onTouchChangeBackground(event);
	}

	return false;
    }
}
