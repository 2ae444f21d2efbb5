package com.quavovia.multimedia;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;

/**
 * One image file on disk: its path, the listeners waiting for it and, once decoded, its bitmap.
 */
public class FileStorage {
	private final String mPath;
	private final ArrayList<MultimediaRepository.DecodeListener> mListeners = new ArrayList<MultimediaRepository.DecodeListener>();
	private Bitmap mBitmap;

	/**
	 * @param listener may be null when nobody waits for the bitmap.
	 */
	public FileStorage(String path, MultimediaRepository.DecodeListener listener) {
		mPath = path;
		addListener(listener);
	}

	public String getPath() {
		return mPath;
	}

	public boolean isFileExist() {
		return new File(mPath).isFile();
	}

	public synchronized Bitmap getBitmap() {
		return mBitmap;
	}

	synchronized void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public synchronized void addListener(MultimediaRepository.DecodeListener listener) {
		if (listener != null) {
			mListeners.add(listener);
		}
	}

	/**
	 * Hands the bitmap (null when decoding failed) to every listener once, in the order they were
	 * added.
	 */
	public void callback() {
		ArrayList<MultimediaRepository.DecodeListener> listeners;
		Bitmap bitmap;
		synchronized (this) {
			listeners = new ArrayList<MultimediaRepository.DecodeListener>(mListeners);
			mListeners.clear();
			bitmap = mBitmap;
		}
		for (MultimediaRepository.DecodeListener listener : listeners) {
			listener.onFinish(bitmap);
		}
	}
}
