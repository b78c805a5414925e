/*
 * Shows one image through a single Matrix that touch gestures change. onTouchEvent feeds the scale
 * detector first and the gesture detector only when no pinch is under way; both end in zoomBy,
 * fitImage or a direct translate of the matrix, and zoom holds the factor above the fitted size.
 * Any new drawable or view size goes through fitImage, which resets zoom. setImageBitmap(String)
 * remembers the URL it asked for, so a slow earlier load cannot replace a later image.
 */
package com.welsafen.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norraria.imageloader.ImageLoaderHandler;
import com.welsafen.uikit.WTImageLoader;

/**
 * Full-screen image viewer. setImageBitmap(String) loads a server URL through WTImageLoader while
 * the progress bar shows. The image is fitted to the view; pinch zooms (1x to 4x), double tap
 * toggles 2x, drag pans a zoomed image, and a single tap shows or hides the header view.
 */
public class PZSImageGalleryView extends ImageView
{
    private static final float MAX_ZOOM = 4f;

    private WTImageLoader imageLoader = new WTImageLoader();
    private View headerView;
    private ProgressBar progress;
    private String currentUrl;

    private Matrix matrix = new Matrix();
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PZSImageGalleryView(Context context)
    {
	super(context);
	init();
    }

    public PZSImageGalleryView(Context context, AttributeSet attrs)
    {
	super(context, attrs);
	init();
    }

    private void init()
    {
	setScaleType(ScaleType.MATRIX);
	scaleDetector = new ScaleGestureDetector(getContext(),
		new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
		    @Override
		    public boolean onScale(ScaleGestureDetector d)
		    {
			zoomBy(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
			return true;
		    }
		});
	gestureDetector = new GestureDetector(getContext(),
		new GestureDetector.SimpleOnGestureListener()
		{
		    @Override
		    public boolean onDoubleTap(MotionEvent e)
		    {
			// From 3x, say, one double tap goes straight back to the fit rather than to 2x.
			if (zoom > 1f)
			{
			    fitImage();
			} else
			{
			    zoomBy(2f, e.getX(), e.getY());
			}
			return true;
		    }

		    @Override
		    public boolean onSingleTapConfirmed(MotionEvent e)
		    {
			if (headerView != null)
			{
			    headerView.setVisibility(headerView.getVisibility() == View.VISIBLE
				    ? View.INVISIBLE : View.VISIBLE);
			}
			return true;
		    }

		    @Override
		    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy)
		    {
			// dx and dy run from the current point back to the previous one, so translating by
			// their negatives moves the image with the finger; a fitted image never pans.
			if (zoom > 1f)
			{
			    matrix.postTranslate(-dx, -dy);
			    setImageMatrix(matrix);
			}
			return true;
		    }
		});
    }

    public void setHeaderView(View header)
    {
	headerView = header;
    }

    public void setProgress(ProgressBar progressBar)
    {
	progress = progressBar;
    }

    /**
     * Loads url (relative to the server, as WTImageLoader takes it). Only the latest requested
     * URL is shown; a null URL clears the image.
     */
    public void setImageBitmap(String url)
    {
	currentUrl = url;
	if (url == null)
	{
	    setImageDrawable(null);
	    showProgress(false);
	    return;
	}
	showProgress(true);
	int w = getResources().getDisplayMetrics().widthPixels;
	int h = getResources().getDisplayMetrics().heightPixels;
	final String requested = url;
	imageLoader.loadImage(url, new ImageLoaderHandler(null, url, w, h)
	{
	    @Override
	    protected boolean handleImageLoaded(Bitmap bitmap, Message msg)
	    {
		// If another URL was requested while this one loaded, the bitmap is dropped here.
		if (requested.equals(currentUrl))
		{
		    setImageBitmap(bitmap);
		}
		return true;
	    }

	    @Override
	    public void handleMessage(Message msg)
	    {
		// Loaded or failed: either way the wait is over.
		super.handleMessage(msg);
		// Only the latest request hides the progress bar, so it stays up while a newer image is
		// still loading.
		if (requested.equals(currentUrl))
		{
		    showProgress(false);
		}
	    }
	});
    }

    private void showProgress(boolean show)
    {
	if (progress != null)
	{
	    progress.setVisibility(show ? View.VISIBLE : View.GONE);
	}
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
	super.setImageDrawable(drawable);
	fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
	super.onSizeChanged(w, h, oldw, oldh);
	fitImage();
    }

    /**
     * Centres the image at the largest size that fits, and resets the zoom.
     */
    private void fitImage()
    {
	zoom = 1f;
	Drawable d = getDrawable();
	// The constructor of ImageView may get here before matrix exists.
	if (matrix == null || d == null || getWidth() == 0
		|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
	{
	    return;
	}
	float dw = d.getIntrinsicWidth();
	float dh = d.getIntrinsicHeight();
	// Example: view 1080×1920, image 800×600: s = min(1.35, 3.2) = 1.35, giving 1080×810, shifted
	// down (1920 − 810) / 2 = 555 px.
	float s = Math.min(getWidth() / dw, getHeight() / dh);
	matrix.setScale(s, s);
	matrix.postTranslate((getWidth() - dw * s) / 2, (getHeight() - dh * s) / 2);
	setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float x, float y)
    {
	// Example: zoom 3 and factor 1.5 gives 4.5, clamped to 4, so the matrix scales by 4/3 about
	// the focus. Pinching in from 1.2 by 0.5 clamps to 1 and calls fitImage, which also drops any
	// pan.
	float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
	if (target == 1f)
	{
	    fitImage();
	    return;
	}
	matrix.postScale(target / zoom, target / zoom, x, y);
	zoom = target;
	setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
	scaleDetector.onTouchEvent(event);
	// While two fingers pinch, taps and drags are not passed on, so a pinch does not also pan or
	// count as a tap.
	if (!scaleDetector.isInProgress())
	{
	    gestureDetector.onTouchEvent(event);
	}
	return true;
    }
}
