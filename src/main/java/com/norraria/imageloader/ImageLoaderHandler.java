/*
 * ImageLoader sends one message per load to this handler. handleMessage unpacks it on the main
 * thread and first offers a bitmap to handleImageLoaded. Otherwise it sets the bitmap or the error
 * drawable on the view, but only while isCurrent still maps the view to the message's URL.
 */
package com.norraria.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

/**
 * Receives one image load from ImageLoader on the main thread. Subclasses override
 * handleImageLoaded; when it returns false the bitmap goes to the handler's ImageView, if any.
 */
public class ImageLoaderHandler extends Handler {

	static final int IMAGE_LOADED = 1;
	static final int IMAGE_FAILED = 2;

	final ImageView imageView;
	// Largest size of the delivered bitmap; 0 or less leaves that side unbounded.
	final int width;
	final int height;

	// imageUrl names the caller's image only: the URL fetched is the one given to ImageLoader.start.
	public ImageLoaderHandler(ImageView imageView, String imageUrl, int width, int height) {
		// Uses the main looper, so messages sent from loader threads are handled on the UI thread,
		// whoever creates the handler.
		super(Looper.getMainLooper());
		this.imageView = imageView;
		this.width = width;
		this.height = height;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == IMAGE_LOADED) {
			Bitmap bitmap = (Bitmap) msg.obj;
			// handleImageLoaded runs even for a stale URL; only the view update checks isCurrent.
			if (!handleImageLoaded(bitmap, msg) && imageView != null
					&& ImageLoader.isCurrent(imageView, msg.getData().getString("url"))) {
				imageView.setImageBitmap(bitmap);
			}
		} else if (msg.what == IMAGE_FAILED) {
			// obj is the error drawable passed to ImageLoader.start, or null.
			if (msg.obj != null && imageView != null
					&& ImageLoader.isCurrent(imageView, msg.getData().getString("url"))) {
				imageView.setImageDrawable((Drawable) msg.obj);
			}
		}
	}

	// Called with the loaded bitmap; return true when it has been handled here.
	protected boolean handleImageLoaded(Bitmap bitmap, Message msg) {
		// The default false lets the view receive the bitmap.
		return false;
	}
}
