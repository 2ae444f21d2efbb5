package garviro.somfy.com.xunburden.pull;

import android.app.Activity;

import garviro.somfy.com.xunburden.pull.listeners.OnRefreshListener;

/**
 * Builder that sets up a {@link PullToRefreshLayout}:
 * <pre>
 * ActionBarPullToRefresh.from(activity)
 *         .allChildrenArePullable()
 *         .listener(listener)
 *         .setup(pullToRefreshLayout);
 * </pre>
 */
public class ActionBarPullToRefresh {

	public static SetupWizard from(Activity activity) {
		return new SetupWizard(activity);
	}

	public static final class SetupWizard {
		private final Activity mActivity;
		private boolean mAllChildrenArePullable;
		private OnRefreshListener mOnRefreshListener;

		private SetupWizard(Activity activity) {
			mActivity = activity;
		}

		/**
		 * Every child the layout holds at setup time may start a pull.
		 */
		public SetupWizard allChildrenArePullable() {
			mAllChildrenArePullable = true;
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			mOnRefreshListener = listener;
			return this;
		}

		public void setup(PullToRefreshLayout pullToRefreshLayout) {
			// Before setup, so the progress bar setup adds is not pullable.
			if (mAllChildrenArePullable) {
				pullToRefreshLayout.addAllChildrenAsPullable();
			}
			pullToRefreshLayout.setup(mActivity, mOnRefreshListener);
		}
	}
}
