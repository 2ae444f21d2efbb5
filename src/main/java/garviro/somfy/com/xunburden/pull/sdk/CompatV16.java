/*
 * Posts the runnable to run on the view's next animation frame.
 */
package garviro.somfy.com.xunburden.pull.sdk;

import android.view.View;

class CompatV16 {

	static void postOnAnimation(View view, Runnable runnable) {
		view.postOnAnimation(runnable);
	}

}
