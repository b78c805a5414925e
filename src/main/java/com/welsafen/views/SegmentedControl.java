/*
 * Draws a row of titled segments on a rounded background, with a rounded thumb under the selected
 * one, and lets the user tap a segment or drag the thumb to choose it. onSizeChanged sizes the row
 * from the measured titles and centres it in the view. notifyChange clamps an index, moves the
 * thumb and tells the OnSegmentedSwitched listener. onTouchEvent turns gestures into these calls
 * through the mode field. Colours and text size come from styled attributes or the setters, which
 * change the paints directly.
 */
package com.welsafen.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welsafen.R;
import com.welsafen.uikit.WTToolkit;

import java.util.ArrayList;

public class SegmentedControl extends View
{
    public interface OnSegmentedSwitched
    {
	public void onSegmentedSwitch(int index);

    };

    /**
     * Called from notifyChange with the new index only when the index changes and the caller asks
     * for an event.
     */
    public OnSegmentedSwitched mListener;

    /* 相关高度 */
    private float mRoundRadio = 0;
    private float mRoundInnerRadio = 0;

    /**
     * Drag distance in pixels at which textSwitched turns true; onSizeChanged sets it to half the
     * average segment width, never below 2.
     */
    private float mMaxDistToSwitch = 0;

    /* 背景及拖拽 */
    private RectF mBound;// 未被选中范围矩形框
    private Paint mBkgPaint;
    private Paint mTextHighlightPaint;
    private int mTextHighlightColor = 0xFFFF7200;

    /* 文字颜色 */
    private int mTextColor = 0xFFA0A0A0;

    private int mBkgColor = 0xFFDCDCDC;
    private Paint mThumbPaint;

    private RectF mThumbBound;
    // 正在被拖拽的范围矩形框
    private int mThumbBkgColor = 0xFFFFFFFF;

    private Paint mTextPaint;
    private int mTextSize = 16;

    // 文字
    private ArrayList<String> mBtnTitles = new ArrayList<String>();
    private int mBtnNumber = 0;
    /**
     * NONE when idle or after the gesture left the control, PRESSED after a down on the thumb,
     * MOVE once that press has dragged.
     */
    int mode = NONE;

    static final int NONE = 0;
    static final int PRESSED = 1;
    static final int MOVE = 2;
    /**
     * Selected segment; onDraw highlights this title, and notifyChange keeps it within
     * 0..mBtnNumber-1.
     */
    private int mCurrentIndex = 0;
    private boolean textSwitched = false;

    private float mStartX = 0.0f;

    public SegmentedControl(Context context, AttributeSet attrs)
    {
	super(context, attrs);

	initComponents();

	// Attributes are read by position: 0 titles, 1 text colour, 2 highlight colour, 3 text size, 4
	// background colour, 5 thumb colour; a missing colour keeps the field default.
	final TypedArray a = context.obtainStyledAttributes(attrs,
		R.styleable.SegmentedControl);
	final CharSequence[] titles = a.getTextArray(0);
	if (titles != null)
	{
	    for (CharSequence ch : titles)
	    {
		mBtnTitles.add(ch.toString());
	    }
	}
	// Replaces the default count of two set by initComponents with the number of titles given.
	mBtnNumber = mBtnTitles.size();

	mTextColor = a.getColor(1, mTextColor);
	mTextPaint.setColor(mTextColor);

	mBkgColor = a.getColor(4, mBkgColor);
	mBkgPaint.setColor(mBkgColor);

	mThumbBkgColor = a.getColor(5, mThumbBkgColor);
	mThumbPaint.setColor(mThumbBkgColor);

	mTextHighlightColor = a.getColor(2, mTextHighlightColor);
	mTextHighlightPaint.setColor(mTextHighlightColor);

	// A size of 0, when the attribute is absent, keeps the middle_font size loaded in
	// initComponents.
	int txtSize = a.getDimensionPixelSize(3, 0);
	if (txtSize > 0)
	{
	    mTextSize = txtSize;
	    mTextPaint.setTextSize(mTextSize);
	    mTextHighlightPaint.setTextSize(mTextSize);
	}

	a.recycle();
    }

    public SegmentedControl(Context context)
    {
	super(context);

	initComponents();
    }

    /**
     * Both constructors call this first, because the attribute reads and setters that follow use
     * the paints created here.
     */
    private void initComponents()
    {
	mBound = new RectF();
	mThumbBound = new RectF();
	mTextSize = getContext().getResources().getDimensionPixelSize(
		R.dimen.middle_font);

	/* 背景画刷初始化 */
	mBkgPaint = new Paint();
	mBkgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	mBkgPaint.setAntiAlias(true);
	mBkgPaint.setColor(mBkgColor);

	/* 移动画刷初始化 */
	mThumbPaint = new Paint();
	mThumbPaint.setColor(mThumbBkgColor);// 默认白色背景
	mThumbPaint.setAntiAlias(true);
	mThumbPaint.setStyle(Paint.Style.FILL_AND_STROKE);

	/* 文字画刷初始化 */
	mTextPaint = new Paint();
	mTextPaint.setColor(mTextColor);
	mTextPaint.setAntiAlias(true);
	mTextPaint.setTextSize(mTextSize);

	mTextHighlightPaint = new Paint();
	mTextHighlightPaint.setColor(mTextHighlightColor);
	mTextHighlightPaint.setAntiAlias(true);
	mTextHighlightPaint.setTextSize(mTextSize);

	/* 其他 */
	mRoundRadio = WTToolkit.dip2px(getContext(), 10);
	mRoundInnerRadio = WTToolkit.dip2px(getContext(), 10);

	/* default 2 buttons */
	mBtnNumber = 2;
    }

    /**
     * The list itself is kept and the thumb is not moved; the row width is only measured again in
     * the next onSizeChanged.
     */
    public void setButtonTitles(ArrayList<String> titles)
    {
	mBtnTitles = titles;
	mBtnNumber = mBtnTitles.size();
    }

    /**
     * Like the other setters, this only changes a paint: it neither redraws nor measures again.
     */
    public void setFontSize(int txtSize)
    {
	this.mTextSize = txtSize;
	if (mTextPaint != null)
	{
	    mTextPaint.setTextSize(mTextSize);
	    mTextHighlightPaint.setTextSize(mTextSize);
	}
    }

    public void setTextColor(int color)
    {
	this.mTextColor = color;
	if (mTextPaint != null)
	{
	    mTextPaint.setColor(mTextColor);
	}
    }

    public void setTextHightlightColor(int color)
    {
	this.mTextHighlightColor = color;
	if (mTextHighlightPaint != null)
	{
	    mTextHighlightPaint.setColor(mTextHighlightColor);
	}
    }

    public void setBackgroundColor(int color)
    {
	this.mBkgColor = color;
	if (mBkgPaint != null)
	{
	    mBkgPaint.setColor(mBkgColor);// 默认背景
	}
    }

    public void setThumbBackColor(int color)
    {
	this.mThumbBkgColor = color;
	if (mThumbPaint != null)
	{
	    mThumbPaint.setColor(mThumbBkgColor);
	}
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
	super.onSizeChanged(w, h, oldw, oldh);
	float width = 0f;
	// Each segment gets its text width plus 14dp, at least 60dp; taking those as 14 and 60 pixels,
	// titles measuring 30px and 100px give 60 + 114 = 174px, and the row starts at (w - 174) / 2.
	float minWidth = WTToolkit.dip2px(getContext(), 60);

	for (String title : mBtnTitles)
	{
	    float txtWidth = mTextPaint.measureText(title)
		    + WTToolkit.dip2px(getContext(), 14);
	    if (txtWidth < minWidth)
	    {
		txtWidth = minWidth;
	    }
	    width += txtWidth;
	}
	mBound.set((w - width) / 2, 0, (w - width) / 2 + width, h);

	// With a 174px row and 2 segments this is 174 / 4 = 43.5.
	mMaxDistToSwitch = Math.max(width / (mBtnNumber * 2), 2);// 菜单宽度/菜单数
								 // * 1/2
	// The thumb stays under the current segment, also when it was chosen before the first layout.
	mThumbBound.set(1 + mBound.width() * mCurrentIndex / mBtnNumber + mBound.left, 1, (mBound.width() / mBtnNumber)
		+ mBound.width() * mCurrentIndex / mBtnNumber + mBound.left + 1 - 1, h - 1);// 初始化拖拽区
	invalidate();
    }

    public void setOnSegmentedSwitchedListener(OnSegmentedSwitched listener)
    {
	mListener = listener;
    }

    /**
     * The listener runs before mCurrentIndex is updated, so it can still read the old index. The
     * thumb is snapped to the segment at the clamped offset, starting 1px inside its left edge;
     * for example, a row 174px wide with 2 segments and offset 1 puts it at 88..174 past the row's
     * left edge.
     */
    public void notifyChange(int offset, boolean needPostEvent)
    {
	if (offset < 0)
	{
	    offset = 0;
	} else if (offset > mBtnNumber - 1)
	{
	    offset = mBtnNumber - 1;
	}

	if (mListener != null && mCurrentIndex != offset && needPostEvent)
	{
	    mListener.onSegmentedSwitch(offset);
	}
	float w = mBound.width();
	float h = mBound.height();
	mThumbBound.set(1 + w * offset / mBtnNumber + mBound.left, 1, w
		/ mBtnNumber + 1 + w * offset / mBtnNumber + mBound.left - 1,
		h - 1);// 初始化拖拽区
	mCurrentIndex = offset;
	invalidate();
    }

    public boolean onTouchEvent(MotionEvent event)
    {
	float currX = event.getX();
	float currY = event.getY();
	float dlt;
	// Masking drops the pointer-index bits; actions of a second finger match no case but are still
	// consumed by the final return.
	switch (event.getAction() & MotionEvent.ACTION_MASK)
	{
	// 第一个手指头按下事件
	case MotionEvent.ACTION_DOWN:
	{
	    // A down inside the row but off the thumb selects the tapped segment at once, index = n *
	    // (x - left) / width truncated; 100px into a 174px row of 2 gives 200 / 174 = 1.
	    if (mBound.contains(currX, currY) && !mThumbBound.contains(currX, currY))// 点击的区域不在滑块位置但是在边界区域内
	    {// 不需要触摸拖拽，只需要直接切换即可
		notifyChange((int) (mBtnNumber * (currX - mBound.left) / mBound.width()), true);
	    } else if (!mBound.contains(currX, currY))
	    {
		mode = NONE;
		// Returning false for a down outside the row means this view gets no more events from that
		// gesture.
		return false;
	    } else
	    {
		mode = PRESSED;
		// The press point and the segment under it are stored so that MOVE can shift the thumb
		// from that segment's start.
		mStartX = currX - mBound.left;
		mCurrentIndex = (int) (mBtnNumber * (currX - mBound.left) / mBound.width());// 根据比例来，且取整
	    }
	}
	    break;
	case MotionEvent.ACTION_UP:
	{
	    // Only a drag ends in a selection, taken from the segment under the point where the finger
	    // lifts.
	    if (mode == MOVE)
	    {
		mode = NONE;
		notifyChange((int) (mBtnNumber * (currX - mBound.left) / mBound.width()), true);
	    }
	}
	    break;
	case MotionEvent.ACTION_MOVE:
	{
	    if (mode == PRESSED || mode == MOVE)
	    {
		dlt = currX - mBound.left - mStartX;

		// Moves outside the row are skipped, leaving the thumb where it was last drawn.
		if (!(currX > mBound.left && currX < mBound.right))
		{
		    break;
		}

		// The thumb keeps one segment's width and is shifted from its starting segment by dlt,
		// then its edges are kept 1px inside the row; for example, index 0, 87px segments and dlt
		// 30 place it at 30..117 past the left edge.
		float newLeft = mCurrentIndex * mBound.width() / mBtnNumber + dlt + mBound.left;
		float newRight = mBound.width() / mBtnNumber + newLeft;
		mThumbBound.set(newLeft < mBound.left + 1 ? mBound.left + 1 : newLeft,// 左侧不能超出拖拽区
			1, newRight > mBound.right - 1 ? mBound.right - 1 : newRight,// 右侧不能超出拖拽区
			mBound.height() - 1);// 其余默认

		textSwitched = Math.abs(dlt) >= mMaxDistToSwitch;
		mode = MOVE;
		invalidate();
	    }
	}
	    break;
	case MotionEvent.ACTION_OUTSIDE:
	{
	    mode = NONE;
	}
	    break;
	// A parent took over the gesture: the thumb goes back under the current title.
	case MotionEvent.ACTION_CANCEL:
	{
	    mode = NONE;
	    notifyChange(mCurrentIndex, false);
	}
	    break;
	}
	return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
	super.onDraw(canvas);

	canvas.drawRoundRect(mBound, mRoundRadio, mRoundRadio, mBkgPaint);// 背景
	canvas.drawRoundRect(mThumbBound, mRoundInnerRadio, mRoundInnerRadio,
		mThumbPaint);// 背景上的填充

	Paint.FontMetricsInt fmi = mTextPaint.getFontMetricsInt();

	int index = 0;
	// Titles are centred in equal slices, each mBound.width() / mBtnNumber wide.
	float btnWidth = mBound.width() / mBtnNumber;// 各bar宽度
	// Centres the ascent-to-bottom box vertically; ascent is negative, so height 40, ascent -15
	// and bottom 4 give a baseline at (40 + 11) / 2 = 25.5.
	float textYPos = (mBound.height() - (fmi.bottom + fmi.ascent)) / 2f;// 高度方向居中

	// Titles are hidden while the thumb is dragged and come back once mode leaves MOVE.
	if (mode != MOVE)
	{
	    for (String title : mBtnTitles)
	    {
		float textWidth = mTextPaint.measureText(title);// 宽度
		float textXOrg = index * btnWidth + (btnWidth - textWidth) / 2f;// 居中位置，补空
		if (index != mCurrentIndex)
		{
		    canvas.drawText(title, mBound.left + textXOrg, textYPos,
			    mTextPaint);// 渐次画文字
		} else
		{
		    canvas.drawText(title, mBound.left + textXOrg, textYPos,
			    mTextHighlightPaint);// 渐次画文字
		}
		index++;
	    }
	}
    }
}
