package garviro.somfy.com.xunburden.pull;

import android.app.Activity;
import android.content.Context;

/**
 * Delegate to supply environmental values/instances.
 *
 */
public interface EnvironmentDelegate {

	/**
	 * @param activity
	 *            in which PullToRefresh is used.
	 * @return the {@link Context} that LayoutInflater should use or null which
	 *         causes the PullToRefresh to use the Context of the Activity.
	 */
	public Context getContextForInflater(Activity activity);

}
