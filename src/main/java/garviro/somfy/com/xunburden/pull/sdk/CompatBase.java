package garviro.somfy.com.xunburden.pull.sdk;

import android.view.View;

class CompatBase {

	/**
	 * Does nothing here, so the view keeps its current alpha.
	 */
	static void setAlpha(View view, float alpha) {
		// NOOP -- Animation on View not supported
	}

	static void postOnAnimation(View view, Runnable runnable) {
		// Animation on View not supported, so post with a short delay instead.
		view.postDelayed(runnable, 10);
	}

}
