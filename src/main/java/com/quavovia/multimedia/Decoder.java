package com.quavovia.multimedia;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * The thread that decodes the files its pipe hands out, one at a time. It waits on the pipe while
 * the pipe is empty; whoever feeds the pipe calls notify on it. Listeners are called on the main
 * thread, so they may touch views.
 */
public class Decoder extends Thread {

	/**
	 * Where the decoder takes its work from and reports each finished file.
	 */
	public interface DecodePipe {
		/**
		 * @return the next file to decode, or null when there is none.
		 */
		public FileStorage getNextDecode();

		public void onDecodeFinish(FileStorage file);
	}

	private final DecodePipe mPipe;
	private final Handler mMainHandler;
	private volatile boolean mAborted;

	public Decoder(DecodePipe pipe) {
		super("Decoder");
		mPipe = pipe;
		mMainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Stops the thread; files still in the pipe are left undecoded.
	 */
	public void abort() {
		mAborted = true;
		interrupt();
	}

	@Override
	public void run() {
		while (!mAborted) {
			FileStorage file;
			synchronized (mPipe) {
				file = mPipe.getNextDecode();
				if (file == null) {
					try {
						mPipe.wait();
					} catch (InterruptedException e) {
						// abort() interrupts the wait
					}
					continue;
				}
			}
			decode(file);
		}
	}

	private void decode(final FileStorage file) {
		Bitmap bmp = BitmapCache.getInstance().getBitmap(file.getPath(), true);
		file.setBitmap(bmp);
		mPipe.onDecodeFinish(file);
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				file.callback();
			}
		});
	}
}
