/*
 * Draws one dot per child of the ViewFlow given to setViewFlow, all sized and spaced from a single
 * radius, with styling read once from XML attributes in init. The flow invalidates this view on
 * every scroll and re-lays it out when its pages are rebuilt. onDraw turns the flow's scrollX into
 * a fractional page position, so the indicator keeps no page state of its own.
 */
package com.welsafen.viewflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welsafen.R;

/**
 * One circle per page of its ViewFlow. The filled active circle follows the flow's scroll, so it
 * slides from page to page while the flow moves.
 */
public class CircleFlowIndicator extends View
{
    private float radius;
    private boolean centered;
    private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewFlow viewFlow;

    public CircleFlowIndicator(Context context)
    {
	super(context);
	init(null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs)
    {
	super(context, attrs);
	init(attrs);
    }

    private void init(AttributeSet attrs)
    {
	TypedArray a = getContext().obtainStyledAttributes(attrs,
		R.styleable.CircleFlowIndicator);
	activePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_activeColor,
		0xFFFFFFFF));
	activePaint.setStyle(Paint.Style.FILL);
	inactivePaint.setColor(a.getColor(
		R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF));
	// inactiveType: 0 stroke (default), 1 fill
	inactivePaint.setStyle(a.getInt(R.styleable.CircleFlowIndicator_inactiveType, 0) == 1
		? Paint.Style.FILL : Paint.Style.STROKE);
	// The default radius is 4dp in pixels, for example 12 px at density 3.
	radius = a.getDimension(R.styleable.CircleFlowIndicator_radius,
		4 * getResources().getDisplayMetrics().density);
	centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
	a.recycle();
    }

    void setViewFlow(ViewFlow flow)
    {
	viewFlow = flow;
	requestLayout();
	invalidate();
    }

    private int pageCount()
    {
	return viewFlow == null ? 0 : viewFlow.getChildCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
	// Circles are 2r wide with r between them.
	int count = pageCount();
	// Example: 3 pages with radius 4 give 3*3*4 - 4 = 32, which is three 8 px circles plus two 4
	// px gaps. The max keeps zero pages at 0, and the +1 covers the float-to-int truncation.
	int w = (int) (getPaddingLeft() + getPaddingRight()
		+ Math.max(0, count * 3 * radius - radius)) + 1;
	int h = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius) + 1;
	setMeasuredDimension(resolveSize(w, widthMeasureSpec),
		resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
	super.onDraw(canvas);
	int count = pageCount();
	if (count == 0)
	{
	    return;
	}
	float spacing = 3 * radius;
	float left = getPaddingLeft() + radius;
	if (centered)
	{
	    // Centres the row: width 100, 3 pages and radius 4 give (100 - 32) / 2 + 4 = 38, so the
	    // circles span 34 to 66.
	    left = (getWidth() - (count * spacing - radius)) / 2 + radius;
	}
	float cy = getPaddingTop() + radius;
	for (int i = 0; i < count; i++)
	{
	    canvas.drawCircle(left + i * spacing, cy, radius, inactivePaint);
	}
	int flowWidth = viewFlow.getWidth();
	// Gives the fraction of pages scrolled: scrollX 540 at flow width 360 is 1.5, which puts the
	// active circle halfway between the second and third dots. A zero width, before the flow is
	// laid out, pins it to the first dot.
	float position = flowWidth == 0 ? 0 : (float) viewFlow.getScrollX() / flowWidth;
	canvas.drawCircle(left + position * spacing, cy, radius, activePaint);
    }
}
