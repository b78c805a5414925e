/*
 * Memory lookups go through synchronized get, put and remove on one HashMap, which keeps every
 * bitmap until it is removed. getFile turns a URL into its disk path by hashing it, so ImageLoader
 * can test for the download and write it there.
 */
package com.norraria.cachefu;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap cache keyed by image URL: decoded bitmaps in memory, the downloaded bytes on disk
 * (one file per URL in the cache directory, shared by all caches on that directory).
 */
public class ImageCache {

	private final Map<String, Bitmap> memory = new HashMap<String, Bitmap>();
	private final File diskDir;

	public ImageCache(File diskDir) {
		this.diskDir = diskDir;
	}

	public synchronized Bitmap get(String url) {
		return memory.get(url);
	}

	public synchronized void put(String url, Bitmap bitmap) {
		memory.put(url, bitmap);
	}

	// Drops the in-memory bitmap only; the disk copy stays for later loads.
	public synchronized Bitmap remove(String url) {
		return memory.remove(url);
	}

	// The disk file for the URL (it exists once the image has been downloaded).
	public File getFile(String url) {
		// Created on every call, so the directory exists before a download writes into it.
		diskDir.mkdirs();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// The MD5 of the UTF-8 URL, read as a positive number and printed as 32 hex digits
			// with leading zeros, so a URL always gets the same name.
			return new File(diskDir, String.format("%032x", new BigInteger(1, digest)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The inSampleSize for decoding an options.outWidth x options.outHeight image so that the
	 * result has at most maxNumOfPixels pixels, or (when only minSideLength is given) the largest
	 * one that keeps both sides at least minSideLength; -1 leaves a limit out.
	 * Example: 1000x800 with maxNumOfPixels 40000 gives 5.
	 */
	public static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// Smallest size that meets the pixel budget.
		int lowerBound = (maxNumOfPixels <= 0) ? 1
				: (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		// Largest size that keeps the shorter side at least minSideLength.
		int upperBound = (minSideLength <= 0) ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		// Example: 1000x800 with minSideLength 400 and maxNumOfPixels 40000 gives lowerBound 5 and
		// upperBound 2, so 5 is returned.
		if (upperBound < lowerBound) {
			// The limits conflict: the pixel budget wins.
			return Math.max(lowerBound, 1);
		}
		// Here both limits are absent, upperBound is 128 and lowerBound is 1.
		if (maxNumOfPixels <= 0 && minSideLength <= 0) {
			return 1;
		}
		if (minSideLength <= 0) {
			return Math.max(lowerBound, 1);
		}
		// Only minSideLength given: 1000x800 with minSideLength 100 gives min(10, 8) = 8.
		return Math.max(upperBound, 1);
	}
}
