package garviro.somfy.com.xunburden.pull;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;

import garviro.somfy.com.xunburden.pull.listeners.OnRefreshListener;

/**
 * Frame around a list: a downward pull of half the layout's height, begun on a pullable child
 * that is at its top, starts a refresh. It shows a progress bar and calls
 * {@link OnRefreshListener#onRefreshStarted(View)} once; {@link #setRefreshComplete()} hides the
 * bar again. Set up through {@link ActionBarPullToRefresh}.
 */
public class PullToRefreshLayout extends FrameLayout {

	/**
	 * Part of the layout's height a pull must cover to start a refresh.
	 */
	private static final float REFRESH_SCROLL_DISTANCE = 0.5f;

	private final ArrayList<View> mPullableViews = new ArrayList<View>();
	private final int mTouchSlop;

	private OnRefreshListener mOnRefreshListener;
	private ProgressBar mProgressView;

	private View mPulledView;
	private float mInitialMotionY;
	private boolean mIsBeingDragged;
	private boolean mIsRefreshing;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Adds the hidden progress bar on top of the children and keeps the listener.
	 */
	void setup(Activity activity, OnRefreshListener listener) {
		mOnRefreshListener = listener;
		mProgressView = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		mProgressView.setIndeterminate(true);
		mProgressView.setVisibility(View.GONE);
		addView(mProgressView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	void addAllChildrenAsPullable() {
		for (int i = 0; i < getChildCount(); i++) {
			mPullableViews.add(getChildAt(i));
		}
	}

	/**
	 * Ends the refresh and hides the progress bar.
	 */
	public void setRefreshComplete() {
		mIsRefreshing = false;
		mProgressView.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		handleTouch(event);
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		handleTouch(event);
		// Keeps a gesture that may still become a pull.
		return mPulledView != null;
	}

	private void handleTouch(MotionEvent event) {
		if (mIsRefreshing) {
			return;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mPulledView = getPullableViewAt(event.getX(), event.getY());
				mInitialMotionY = event.getY();
				mIsBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mPulledView == null) {
					break;
				}
				final float dy = event.getY() - mInitialMotionY;
				if (dy >= getHeight() * REFRESH_SCROLL_DISTANCE) {
					startRefresh();
				} else if (dy > mTouchSlop) {
					// A downward move takes the gesture from the child before it scrolls.
					mIsBeingDragged = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mPulledView = null;
				mIsBeingDragged = false;
				break;
		}
	}

	private void startRefresh() {
		View view = mPulledView;
		mPulledView = null;
		mIsBeingDragged = false;
		mIsRefreshing = true;
		mProgressView.setVisibility(View.VISIBLE);
		mOnRefreshListener.onRefreshStarted(view);
	}

	/**
	 * The shown pullable child under the point, if it is scrolled to its top.
	 */
	private View getPullableViewAt(float x, float y) {
		for (View view : mPullableViews) {
			if (view.getVisibility() == View.VISIBLE && x >= view.getLeft() && x < view.getRight()
					&& y >= view.getTop() && y < view.getBottom()) {
				return view.canScrollVertically(-1) ? null : view;
			}
		}
		return null;
	}
}
