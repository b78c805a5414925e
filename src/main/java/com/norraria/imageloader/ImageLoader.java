/*
 * Each start call records the URL for its view, then queues a task that runs load and sends the
 * handler one message, loaded or failed. The message carries the URL in its data so stale results
 * can be told apart. load tries the key's memory cache, then the disk file, then a download. It
 * decodes with a sample size, shrinks the result with fit and stores it. All keys share one disk
 * directory, so a URL fetched under one key is found on disk under another.
 */
package com.norraria.imageloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.norraria.cachefu.ImageCache;

/**
 * Loads images by URL on a small worker pool: memory cache of the given cache key, else the disk
 * copy, else a download; the bitmap is scaled down to fit width x height and delivered on the
 * main thread through an ImageLoaderHandler.
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";

	// Downloaded images, shared by all cache keys.
	private static final File DISK_DIR = new File(System.getProperty("java.io.tmpdir"), "imagecache");

	// Three workers; idle ones end after a while.
	private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	static {
		// Core and maximum are both three, so without this the three threads would never end. The
		// unbounded queue makes extra loads wait instead of being rejected.
		executor.allowCoreThreadTimeOut(true);
	}

	/**
	 * Guarded by the class lock of the two synchronized methods below.
	 */
	private static final Map<String, ImageCache> caches = new HashMap<String, ImageCache>();

	// The URL last started for each ImageView (main thread only): a late image for a recycled
	// list row does not replace the newer one.
	private static final Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();

	public static void start(String cacheKey, String imageUrl, ImageView imageView, int width, int height) {
		start(cacheKey, imageUrl, imageView, null, null, width, height);
	}

	public static void start(String cacheKey, String imageUrl, ImageView imageView, Drawable dummyDrawable,
			Drawable errorDrawable, int width, int height) {
		start(cacheKey, imageUrl, new ImageLoaderHandler(imageView, imageUrl, width, height), dummyDrawable,
				errorDrawable);
	}

	public static void start(String cacheKey, String imageUrl, ImageLoaderHandler handler) {
		start(cacheKey, imageUrl, handler, null, null);
	}

	// dummyDrawable shows on the handler's ImageView while loading, errorDrawable if the load fails.
	public static void start(String cacheKey, final String imageUrl, final ImageLoaderHandler handler,
			Drawable dummyDrawable, final Drawable errorDrawable) {
		// start must be called on the main thread, since it writes viewUrls and sets the view's
		// drawable.
		if (handler.imageView != null) {
			viewUrls.put(handler.imageView, imageUrl);
			if (dummyDrawable != null) {
				handler.imageView.setImageDrawable(dummyDrawable);
			}
		}
		final ImageCache cache = getImageCache(cacheKey);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Message msg;
				try {
					Bitmap bitmap = load(cache, imageUrl, handler.width, handler.height);
					msg = handler.obtainMessage(ImageLoaderHandler.IMAGE_LOADED, bitmap);
				} catch (IOException e) {
					Log.w(TAG, "loading " + imageUrl + " failed: " + e);
					// errorDrawable may be null; the handler then leaves the view unchanged.
					msg = handler.obtainMessage(ImageLoaderHandler.IMAGE_FAILED, errorDrawable);
				}
				// The URL that isCurrent compares with the view's latest one.
				msg.getData().putString("url", imageUrl);
				msg.sendToTarget();
			}
		});
	}

	// The memory cache of one cache key, made on first use.
	public static synchronized ImageCache getImageCache(String cacheKey) {
		ImageCache cache = caches.get(cacheKey);
		if (cache == null) {
			cache = new ImageCache(DISK_DIR);
			caches.put(cacheKey, cache);
		}
		return cache;
	}

	public static synchronized void removeImageCache(String cacheKey) {
		// Drops only the key's memory cache. Disk files stay, and loads already queued still store
		// into the old cache object.
		caches.remove(cacheKey);
	}

	static boolean isCurrent(ImageView imageView, String imageUrl) {
		String current = viewUrls.get(imageView);
		// A view never registered through start accepts every result.
		return current == null || current.equals(imageUrl);
	}

	private static Bitmap load(ImageCache cache, String imageUrl, int width, int height) throws IOException {
		Bitmap bitmap = cache.get(imageUrl);
		if (bitmap != null) {
			// Returned as stored, whatever width and height this call asks for.
			return bitmap;
		}
		File file = cache.getFile(imageUrl);
		if (!file.exists()) {
			download(imageUrl, file);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (width > 0 && height > 0) {
			// The first pass reads only the size. The second decodes with a sample size for a
			// pixel budget of width*height. Example: a 2000x1500 file with limits 200x150 gives a
			// budget of 30000 and a factor of 10, and fit then trims whatever the decoder returns
			// to 200x150.
			opts.inJustDecodeBounds = true;
			decode(file, opts);
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = ImageCache.computeInitialSampleSize(opts, -1, width * height);
		}
		bitmap = decode(file, opts);
		if (bitmap == null) {
			// The file holds no decodable image; deleting it lets a later call download again.
			file.delete();
			throw new IOException("not an image");
		}
		bitmap = fit(bitmap, width, height);
		cache.put(imageUrl, bitmap);
		return bitmap;
	}

	private static Bitmap decode(File file, BitmapFactory.Options opts) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	// Scales down, keeping the aspect ratio, until the bitmap fits width x height.
	private static Bitmap fit(Bitmap bitmap, int width, int height) {
		float scale = 1f;
		if (width > 0) {
			// A side of 0 or less leaves that side unbounded, and the scale never exceeds 1.
			// Example: 800x600 into 400x400 gives min(1, 0.5, 0.667) = 0.5, so 400x300.
			scale = Math.min(scale, (float) width / bitmap.getWidth());
		}
		if (height > 0) {
			scale = Math.min(scale, (float) height / bitmap.getHeight());
		}
		if (scale >= 1f) {
			return bitmap;
		}
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	private static void download(String imageUrl, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
		try {
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status);
			}
			// Written aside first, so a broken download never looks like a cached image.
			File part = File.createTempFile("img", ".part", file.getParentFile());
			// part gets a unique name in the target's own directory, so parallel loads of one URL
			// never write the same file and the rename stays within one directory.
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			if (!part.renameTo(file)) {
				part.delete();
				throw new IOException("cannot store " + file);
			}
		} finally {
			conn.disconnect();
		}
	}
}
