package garviro.somfy.com.xunburden.pull.listeners;

import android.view.View;

/**
 * Interface definition for a callback to be invoked when a view is being
 * refreshed.
 */
public interface OnRefreshListener {

	/**
	 * Called when a refresh is started.
	 * 
	 * @param refreshView - View that initiated the refresh
	 */
	public void onRefreshStarted(View refreshView);

}
