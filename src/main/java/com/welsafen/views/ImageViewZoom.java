/*
 * The ImageView made in init is the first child, so later children draw above it, and its scale
 * and pivot are the whole zoom state. Both detectors see every touch in dispatchTouchEvent before
 * the children do. Each detector calls zoomTo, which clamps the scale and fixes the pivot.
 */
package com.welsafen.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Frame whose bottom layer is an image fitted to its size; views added with addView lie on top.
 * Pinch zooms the image (1x to 4x) and double tap toggles 2x, wherever the touch lands.
 */
public class ImageViewZoom extends FrameLayout
{
    private static final float MAX_ZOOM = 4f;

    private ImageView image;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ImageViewZoom(Context context)
    {
	super(context);
	init();
    }

    public ImageViewZoom(Context context, AttributeSet attrs)
    {
	super(context, attrs);
	init();
    }

    private void init()
    {
	image = new ImageView(getContext());
	image.setScaleType(ImageView.ScaleType.FIT_CENTER);
	addView(image, new LayoutParams(LayoutParams.MATCH_PARENT,
		LayoutParams.MATCH_PARENT));

	scaleDetector = new ScaleGestureDetector(getContext(),
		new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
		    @Override
		    public boolean onScale(ScaleGestureDetector d)
		    {
			// Scales relative to the current scale: 3x times a factor of 1.5 asks for 4.5, which
			// zoomTo clamps to 4.
			zoomTo(image.getScaleX() * d.getScaleFactor(), d.getFocusX(),
				d.getFocusY());
			return true;
		    }
		});
	gestureDetector = new GestureDetector(getContext(),
		new GestureDetector.SimpleOnGestureListener()
		{
		    @Override
		    public boolean onDoubleTap(MotionEvent e)
		    {
			// Any zoom above 1 returns to 1; at 1 it doubles around the tap point.
			zoomTo(image.getScaleX() > 1f ? 1f : 2f, e.getX(), e.getY());
			return true;
		    }
		});
    }

    public void setImageBitmap(Bitmap bitmap)
    {
	image.setImageBitmap(bitmap);
	// A new bitmap always starts unzoomed.
	zoomTo(1f, 0, 0);
    }

    private void zoomTo(float scale, float x, float y)
    {
	scale = Math.max(1f, Math.min(MAX_ZOOM, scale));
	// The zoom centre is fixed when zooming starts, so the image does not jump.
	if (image.getScaleX() == 1f)
	{
	    image.setPivotX(x);
	    image.setPivotY(y);
	}
	image.setScaleX(scale);
	image.setScaleY(scale);
    }

    /**
     * Gestures are read before the children get the event, so views on top do not block them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
	scaleDetector.onTouchEvent(ev);
	gestureDetector.onTouchEvent(ev);
	super.dispatchTouchEvent(ev);
	// Always true, so this view keeps receiving the gesture even when no child handles it.
	return true;
    }
}
