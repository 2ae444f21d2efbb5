package garviro.somfy.com.xunburden.pull;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import garviro.somfy.com.xunburden.R;
import garviro.somfy.com.xunburden.pull.listeners.OnRefreshListener;
import garviro.somfy.com.xunburden.pull.viewdelegates.ViewDelegate;

/**
 * Frame around a list: a downward pull that starts on a pullable child which is at its top shows
 * a header with the pull's progress; once pulled half the layout's height it starts a refresh,
 * calls {@link OnRefreshListener#onRefreshStarted(View)} once and shows the refreshing header
 * until {@link #setRefreshComplete()}. Set up through {@link ActionBarPullToRefresh}.
 */
public class PullToRefreshLayout extends FrameLayout {

	/**
	 * Part of the layout's height a pull must cover to start a refresh.
	 */
	private static final float REFRESH_SCROLL_DISTANCE = 0.5f;

	/**
	 * A list is ready when its first row is shown in full (or it has none).
	 */
	private static final ViewDelegate ABS_LIST_VIEW_DELEGATE = new ViewDelegate() {
		@Override
		public boolean isReadyForPull(View view, float x, float y) {
			AbsListView list = (AbsListView) view;
			if (list.getCount() == 0) {
				return true;
			}
			if (list.getFirstVisiblePosition() == 0) {
				View firstChild = list.getChildAt(0);
				return firstChild == null || firstChild.getTop() >= list.getPaddingTop();
			}
			return false;
		}
	};

	/**
	 * Any other view is ready when it is not scrolled down.
	 */
	private static final ViewDelegate SCROLL_Y_DELEGATE = new ViewDelegate() {
		@Override
		public boolean isReadyForPull(View view, float x, float y) {
			return view.getScrollY() <= 0;
		}
	};

	private final ArrayList<View> mPullableViews = new ArrayList<View>();
	private final int mTouchSlop;

	private OnRefreshListener mOnRefreshListener;
	private View mHeaderView;
	private TextView mHeaderText;
	private ProgressBar mHeaderProgress;

	private View mViewBeingDragged;
	private float mInitialMotionY;
	private float mPullBeginY;
	private boolean mIsBeingDragged;
	private boolean mIsRefreshing;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Adds the hidden header on top of the children and keeps the listener.
	 */
	void setup(Activity activity, OnRefreshListener listener) {
		mOnRefreshListener = listener;
		if (mHeaderView == null) {
			mHeaderView = LayoutInflater.from(activity).inflate(R.layout.ptr_header, this, false);
			mHeaderText = (TextView) mHeaderView.findViewById(R.id.ptr_text);
			mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.ptr_progress);
			mHeaderView.setVisibility(View.GONE);
			addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, Gravity.TOP));
		}
	}

	void addAllChildrenAsPullable() {
		for (int i = 0, count = getChildCount(); i < count; i++) {
			View child = getChildAt(i);
			if (child != mHeaderView && !mPullableViews.contains(child)) {
				mPullableViews.add(child);
			}
		}
	}

	public boolean isRefreshing() {
		return mIsRefreshing;
	}

	/**
	 * Ends the refresh and hides the header.
	 */
	public void setRefreshComplete() {
		mIsRefreshing = false;
		resetTouch();
		if (mHeaderView != null) {
			mHeaderView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mIsRefreshing) {
			return false;
		}
		handleTouch(event);
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mIsRefreshing) {
			return false;
		}
		handleTouch(event);
		// Keep the gesture when it may still become a pull.
		return mViewBeingDragged != null;
	}

	private void handleTouch(MotionEvent event) {
		final float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				resetTouch();
				View view = getPullableViewAt(x, y);
				if (view != null && getDelegate(view).isReadyForPull(view, x, y)) {
					mViewBeingDragged = view;
					mInitialMotionY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mViewBeingDragged == null) {
					break;
				}
				if (!mIsBeingDragged) {
					final float dy = y - mInitialMotionY;
					if (dy > mTouchSlop && getDelegate(mViewBeingDragged).isReadyForPull(mViewBeingDragged, x, y)) {
						mIsBeingDragged = true;
						mPullBeginY = y;
					} else if (dy < -mTouchSlop) {
						// An upward move is the child's own scroll.
						resetTouch();
					}
				} else {
					onPull(y);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged && !mIsRefreshing) {
					mHeaderView.setVisibility(View.GONE);
				}
				resetTouch();
				break;
		}
	}

	private void onPull(float y) {
		final float needed = getHeight() * REFRESH_SCROLL_DISTANCE;
		final float pulled = y - mPullBeginY;
		if (pulled <= 0) {
			mHeaderView.setVisibility(View.GONE);
			return;
		}
		if (pulled >= needed) {
			startRefresh(mViewBeingDragged);
			return;
		}
		mHeaderText.setText(R.string.pull_to_refresh);
		mHeaderProgress.setIndeterminate(false);
		mHeaderProgress.setMax(100);
		mHeaderProgress.setProgress((int) (100 * pulled / needed));
		mHeaderView.setVisibility(View.VISIBLE);
	}

	private void startRefresh(View view) {
		mIsRefreshing = true;
		resetTouch();
		mHeaderText.setText(R.string.refreshing);
		mHeaderProgress.setIndeterminate(true);
		mHeaderView.setVisibility(View.VISIBLE);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefreshStarted(view);
		}
	}

	private void resetTouch() {
		mViewBeingDragged = null;
		mIsBeingDragged = false;
	}

	private View getPullableViewAt(float x, float y) {
		for (View view : mPullableViews) {
			if (view.getVisibility() == View.VISIBLE && x >= view.getLeft() && x < view.getRight()
					&& y >= view.getTop() && y < view.getBottom()) {
				return view;
			}
		}
		return null;
	}

	private static ViewDelegate getDelegate(View view) {
		return view instanceof AbsListView ? ABS_LIST_VIEW_DELEGATE : SCROLL_Y_DELEGATE;
	}
}
