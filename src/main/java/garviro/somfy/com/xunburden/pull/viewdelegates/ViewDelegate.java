package garviro.somfy.com.xunburden.pull.viewdelegates;

import android.view.View;

/**
 * Interface that has methods which gives information about the provided View.
 */
public interface ViewDelegate {

	/**
	 * 
	 * @param view - View to check
	 * @param x - X coordinate of the down-click event
	 * @param y - Y coordinate of the down-click event
	 * @return true if the View is ready for pull-to-refresh to begin
	 */
	public boolean isReadyForPull(View view, float x, float y);

}
