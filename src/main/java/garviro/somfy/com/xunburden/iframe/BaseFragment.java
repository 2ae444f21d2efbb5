/*
 * Base for fragments stacked by BaseActivity: it inflates the subclass's layout, calls initUI, and
 * forwards add, remove and for-result calls to the host activity. A fragment opened for a result
 * stores a request code. Before it is removed, it can set a result code and data, which the
 * activity hands to the fragment below through onFragmentResult.
 */
package garviro.somfy.com.xunburden.iframe;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavovia.util.Helper;

public abstract class BaseFragment extends Fragment {

	public static final int RESULT_OK = 1;
	public static final int CANCEL_RESULT_CODE = Activity.RESULT_CANCELED;
	/**
	 * Request code meaning nothing is sent back when this fragment is removed.
	 */
	public static final int NO_RETURN_REQUEST_CODE = -2;

	protected View mBaseView;
	protected OnHeadLienSelectedListener mCallBack;

	/**
	 * The result stays cancelled unless setResultCode is called before removal.
	 */
	protected int mResultCode = CANCEL_RESULT_CODE;
	protected int mRequestCode = NO_RETURN_REQUEST_CODE;

	protected Bundle mResultData;
	protected Bundle mRequestData;

	public void setResultCode(int result) {
		this.mResultCode = result;
	}

	public int getResultCode() {
		return mResultCode;
	}

	public void setRequestCode(int requestCode) {
		mRequestCode = requestCode;
	}

	public int getRequestCode() {
		return mRequestCode;
	}

	public void setResultData(Bundle resultData) {
		mResultData = resultData;
	}

	public Bundle getResultData() {
		return mResultData;
	}

	public void setRequestData(Bundle request) {
		mRequestData = request;
	}

	public Bundle getRequestData() {
		return mRequestData;
	}

	/**
	 * Searches only the inflated root, so it works from initUI onward, once onCreateView has set
	 * mBaseView.
	 */
	public View findViewById(int resId) {
		return mBaseView.findViewById(resId);
	}

	/**
	 * Hides the keyboard first, then pops whatever fragment is on top of the activity's stack.
	 */
	public void remove() {
		hideSoftInput();
		getBaseActivity().removeTopFragment();
	}

	public void add(BaseFragment fragment, int enter, int exit) {
		getBaseActivity().addFragment(fragment, enter, exit);
	}

	public void add(BaseFragment fragment) {
		getBaseActivity().addFragment(fragment);
	}

	public void addFragmentForResult(BaseFragment fragment,
			int requestCode, int enter, int exit) {
		 getBaseActivity().addFragmentForResult(fragment, requestCode,
				enter, exit);
	}

	public void addFragmentForResult(BaseFragment fragment,
			int requestCode) {
		getBaseActivity().addFragmentForResult(fragment, requestCode);
	}

	public BaseActivity getBaseActivity() {
		// The host activity must be a BaseActivity, or this cast fails.
		return (BaseActivity) getActivity();
	}

	public interface OnHeadLienSelectedListener {
		public void onArticleSelected(int requestCode, int resultCode,
				Bundle data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mBaseView is assigned before initUI runs, so subclasses can call findViewById inside
		// initUI.
		mBaseView = inflater.inflate(getRootLayoutId(), null);
		initUI();

		return mBaseView;
	}

	public void onFragmentResult(int requestCode, int resultCode, Bundle data) {

	}

	protected abstract int getRootLayoutId();

	protected abstract void initUI();

	public void hideSoftInput() {
		Helper.hideSoftInput(getBaseActivity());
	}

	/**
	 * The activity calls this for back when more than one fragment is stacked. It returns true for
	 * every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			getBaseActivity().removeTopFragment();
		}
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Lets subclasses add their own items through onCreateOptionsMenu.
		setHasOptionsMenu(true);
	}
}
