// Stand-in for the youmi SDK's ToastQueue (net.youmi.android.core.common.system): shows queued
// toasts on the main thread one after another, each once the one before has had its time.
package net.youmi.android.core.common.system;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.util.LinkedList;

public class ToastQueue implements Handler.Callback {
	private static final int MSG_NEXT = 1;
	private static ToastQueue sInstance;
	private final LinkedList<Toast> mQueue = new LinkedList<Toast>();
	private final Handler mHandler = new Handler(Looper.getMainLooper(), this);

	public static synchronized ToastQueue getInstance() {
		if (sInstance == null) {
			sInstance = new ToastQueue();
		}
		return sInstance;
	}

	public void enqueue(final Toast toast) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mQueue.add(toast);
				// A pending MSG_NEXT means a toast is still showing.
				if (!mHandler.hasMessages(MSG_NEXT)) {
					showNext();
				}
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		showNext();
		return true;
	}

	private void showNext() {
		Toast toast = mQueue.poll();
		if (toast != null) {
			toast.show();
			mHandler.sendEmptyMessageDelayed(MSG_NEXT, toast.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000);
		}
	}
}
