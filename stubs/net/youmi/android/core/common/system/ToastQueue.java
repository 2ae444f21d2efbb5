// Stand-in for the youmi SDK's ToastQueue (net.youmi.android.core.common.system): a plain
// replacement that shows each toast on the main thread.
package net.youmi.android.core.common.system;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastQueue {
	private static ToastQueue sInstance;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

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
				toast.show();
			}
		});
	}
}
