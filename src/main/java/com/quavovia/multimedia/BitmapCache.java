package com.quavovia.multimedia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

/**
 * The decoded bitmaps in memory, keyed by their path.
 * note: there should only has one instance in system.
 */
public class BitmapCache {
	private static BitmapCache self;

	private final HashMap<String, Bitmap> mCache = new HashMap<String, Bitmap>();

	private BitmapCache() {
	}

	public synchronized static BitmapCache getInstance() {
		if (self == null) {
			self = new BitmapCache();
		}
		return self;
	}

	/**
	 * The cached bitmap of url; without one and with autoDecode, the file at url is decoded and
	 * cached. Returns null when there is none or the file cannot be decoded.
	 */
	public Bitmap getBitmap(String url, boolean autoDecode) {
		synchronized (mCache) {
			Bitmap bmp = mCache.get(url);
			if (bmp != null || !autoDecode) {
				return bmp;
			}
		}

		Bitmap bmp = BitmapFactory.decodeFile(url);
		if (bmp != null) {
			cacheBitmap(url, bmp);
		}
		return bmp;
	}

	public void cacheBitmap(String url, Bitmap bitmap) {
		synchronized (mCache) {
			mCache.put(url, bitmap);
		}
	}

	public void deleteCache(String url) {
		synchronized (mCache) {
			mCache.remove(url);
		}
	}

	public boolean isEmpty() {
		synchronized (mCache) {
			return mCache.isEmpty();
		}
	}

	public void clearCache() {
		synchronized (mCache) {
			mCache.clear();
		}
	}
}
