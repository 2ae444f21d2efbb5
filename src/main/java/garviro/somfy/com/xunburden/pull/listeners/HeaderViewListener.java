package garviro.somfy.com.xunburden.pull.listeners;

import android.view.View;

/**
 * Interface definition for a callback to be invoked when a footer header View state changes.
 *
 */
public interface HeaderViewListener {

	/**
	 * The only state values passed to onStateChanged.
	 */
	int STATE_VISIBLE = 0;
	int STATE_MINIMIZED = 1;
	int STATE_HIDDEN = 2;

	void onStateChanged(View v, int state);

}
