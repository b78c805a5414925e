/*
 * Builds full image URLs from relative paths by prefixing WTSettings.DEF_URL, starts each load
 * through ImageLoader under a cache key that belongs to this instance alone, and records every URL
 * it starts so that this loader's images can later be evicted from the shared memory cache. Every
 * loadImage overload follows the same path: drop null input or the literal string "null", strip
 * one leading slash, start the load, then record the URL. removeMemoryImageCatch evicts the
 * recorded URLs, and finalize does the same and then drops the whole cache key once the loader is
 * collected.
 */
package com.welsafen.uikit;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.norraria.imageloader.ImageLoader;
import com.norraria.imageloader.ImageLoaderHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class WTImageLoader{
	/**
	 * Each key and its value are the same full URL, so the map works as a set: loading the same
	 * URL twice records it once, and removeMemoryImageCatch walks the values.
	 */
	HashMap<String, String> imageUrlMap = new HashMap<String, String>();	
	/**
	 * Set once in the constructor and passed to every ImageLoader call from this instance, which
	 * groups its images under one cache entry.
	 */
	String cacheKey ;	
	/**
	 * Static and shared by all instances; the constructor increments it and uses it as the key
	 * suffix.
	 */
	private static int loaderCount = 0;

	public WTImageLoader() {
		// Two loaders created within the same second get keys that share the timestamp but end in
		// "#1" and "#2".
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 同一秒内创建的加载器也各用各的缓存
		cacheKey = format.format(new Date()) + "#" + (++loaderCount);
	}
	
	public void loadImage(String imageUrl, ImageView targetView){
		if (imageUrl == null || targetView == null || imageUrl.equals("null"))
			return;
		
		// The layout sizes are passed through unchanged as the requested size, so MATCH_PARENT or
		// WRAP_CONTENT arrive as their negative constants.
		int width = targetView.getLayoutParams().width;
		int height = targetView.getLayoutParams().height;

		String fullImageUrl ;
		// DEF_URL ends with a slash, so one leading slash is removed: "/img/a.jpg" becomes DEF_URL
		// + "img/a.jpg" instead of a path with a double slash.
		if (imageUrl.startsWith("/")) {
			fullImageUrl = WTSettings.DEF_URL + imageUrl.substring(1);
			ImageLoader.start(cacheKey, fullImageUrl, targetView, width, height);
		} else {
			fullImageUrl = WTSettings.DEF_URL + imageUrl;
			ImageLoader.start(cacheKey, fullImageUrl, targetView,width,height);
		}
		// The URL is recorded after the load starts, so removeMemoryImageCatch can later evict it
		// from this loader's cache.
		imageUrlMap.put(fullImageUrl, fullImageUrl);
	}
	
	/**
	 * When isUsedExistServerUrl is true, imageUrl is used unchanged as a complete URL, whether or
	 * not it starts with a slash.
	 */
	public void loadImage(String imageUrl, ImageView targetView, Boolean isUsedExistServerUrl){
		if (imageUrl == null || targetView == null || imageUrl.equals("null"))
			return;
		
		int width = targetView.getLayoutParams().width;
		int height = targetView.getLayoutParams().height;

		String fullImageUrl ;
		if (imageUrl.startsWith("/")) {
			fullImageUrl = isUsedExistServerUrl?imageUrl:WTSettings.DEF_URL + imageUrl.substring(1);
			ImageLoader.start(cacheKey, fullImageUrl, targetView, width, height);
		} else {
			fullImageUrl = isUsedExistServerUrl?imageUrl:WTSettings.DEF_URL + imageUrl;
			ImageLoader.start(cacheKey, fullImageUrl, targetView,width,height);
		}
		imageUrlMap.put(fullImageUrl, fullImageUrl);
	}
	
	/**
	 * Unlike the other view overload, bad input is not ignored silently: the view gets
	 * errorDrawable as its background, unless the view itself is null.
	 */
	public void loadImage(String imageUrl, ImageView targetView,Drawable dummyDrawable, Drawable errorDrawable){
		if (imageUrl == null || targetView == null || imageUrl.equals("null")){
			if (targetView != null)
				targetView.setBackgroundDrawable(errorDrawable);
			return;
		}
		
		
		int width = targetView.getLayoutParams().width;
		int height = targetView.getLayoutParams().height;

		String fullImageUrl ;
		if (imageUrl.startsWith("/")) {
			fullImageUrl = WTSettings.DEF_URL + imageUrl.substring(1);
			ImageLoader.start(cacheKey, fullImageUrl, targetView, dummyDrawable, errorDrawable,width, height);
		} else {
			fullImageUrl = WTSettings.DEF_URL + imageUrl;
			ImageLoader.start(cacheKey, fullImageUrl, targetView,dummyDrawable, errorDrawable,width,height);
		}
		imageUrlMap.put(fullImageUrl, fullImageUrl);		
	}	
	
	/**
	 * No view is involved here, so no size is passed, and the result is delivered through the
	 * handler.
	 */
	public void loadImage(String imageUrl, ImageLoaderHandler handler){
		if (imageUrl == null || imageUrl.equals("null"))
			return;
		
		String fullImageUrl ;
		if (imageUrl.startsWith("/")) {
			fullImageUrl = WTSettings.DEF_URL + imageUrl.substring(1);
			ImageLoader.start(cacheKey, fullImageUrl, handler);
		} else {
			fullImageUrl = WTSettings.DEF_URL + imageUrl;
			ImageLoader.start(cacheKey, fullImageUrl, handler);
		}
		imageUrlMap.put(fullImageUrl, fullImageUrl);
	}
	
	public void loadImage(String imageUrl, ImageLoaderHandler handler, Drawable dummyDrawable, Drawable errorDrawable){
		if (imageUrl == null || imageUrl.equals("null"))
			return;
		
		String fullImageUrl ;
		if (imageUrl.startsWith("/")) {
			fullImageUrl = WTSettings.DEF_URL + imageUrl.substring(1);
			ImageLoader.start(cacheKey, fullImageUrl, handler,dummyDrawable,errorDrawable);
		} else {
			fullImageUrl = WTSettings.DEF_URL + imageUrl;
			ImageLoader.start(cacheKey, fullImageUrl, handler,dummyDrawable,errorDrawable);
		}
		imageUrlMap.put(fullImageUrl, fullImageUrl);
	}	
	
	//移除本加载器在内存缓存中的图片<不关闭ImageLoader队列,ImageLoader支持指定cacheKey>
	public void removeMemoryImageCatch(){
		// With nothing recorded the method does nothing, so it requests no garbage collection.
		if (imageUrlMap.size() > 0) {
			for (String key : imageUrlMap.values()) {			
				// Entries are removed only from this loader's cache key, so images loaded by other
				// WTImageLoader instances stay cached.
				ImageLoader.getImageCache(cacheKey).remove(key);
			}
			// Clearing the map keeps a later call, such as the one in finalize, from evicting the
			// same URLs again.
			imageUrlMap.clear();
			System.gc();
		}		
	}

	@Override
	protected void finalize() throws Throwable {
		// Runs when the collector finalizes this loader: the recorded images are evicted first,
		// and then the cache under this key is removed as a whole.
		Log.i("-remove image catchKey-", cacheKey);
		removeMemoryImageCatch();
		ImageLoader.removeImageCache(cacheKey);
		super.finalize();
	}
}
