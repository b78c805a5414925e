/*
 * The circle path is rebuilt only in onSizeChanged, and onDraw applies it as a clip around
 * ImageView's own drawing.
 */
package com.welsafen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose content is clipped to the largest circle that fits inside its padding.
 */
public class RoundImageView extends ImageView
{
    private final Path clip = new Path();

    public RoundImageView(Context context)
    {
	super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs)
    {
	super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
	super.onSizeChanged(w, h, oldw, oldh);
	float cw = w - getPaddingLeft() - getPaddingRight();
	float ch = h - getPaddingTop() - getPaddingBottom();
	clip.reset();
	// Example: 100x80 with padding 10 gives an 80x60 content box, centre (50, 40) and radius 30.
	clip.addCircle(getPaddingLeft() + cw / 2, getPaddingTop() + ch / 2,
		Math.min(cw, ch) / 2, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
	int save = canvas.save();
	canvas.clipPath(clip);
	super.onDraw(canvas);
	// Restoring to the saved count removes the clip, so later drawing on this canvas is not cut.
	canvas.restoreToCount(save);
    }
}
