/*
 * Hosts a stack of BaseFragments in one container, where only the top fragment is shown and the
 * ones below are hidden. addFragment pushes a fragment onto mPopStack and adds it over the
 * previous top, which it hides. removeTopFragment pops the top and shows the new top. When a
 * request code was set through addFragmentForResult, it also passes the popped fragment's result
 * code and data to the new top through onArticleSelected. The back key pops fragments while more
 * than one is stacked; otherwise it asks for a second press before the default back handling runs.
 */
package garviro.somfy.com.xunburden.iframe;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;

import com.quavovia.Frame;
import com.quavovia.PackageInfomation;

import java.util.Stack;

import garviro.somfy.com.xunburden.R;

public abstract class BaseActivity extends ActionBarActivity implements
		BaseFragment.OnHeadLienSelectedListener {

	/**
	 * Mirrors the fragments added to the container, in order; the last element is the one on
	 * screen.
	 */
	protected Stack<BaseFragment> mPopStack = new Stack<BaseFragment>();
	/**
	 * Subclasses return the id of the view that holds the stacked fragments.
	 */
	public abstract int getFragmentContainer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Frame.setAppContext(this);
		PackageInfomation.getAppUpdateType();
	}

	public void addFragment(BaseFragment fragment, int enter, int exit) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		BaseFragment beforeFragment = null;
		if (mPopStack.size() > 0) {
			beforeFragment = mPopStack.peek();
		}
		mPopStack.add(fragment);
		fragmentTransaction.setCustomAnimations(enter, exit);
		if (beforeFragment != null) {
			// Hiding rather than removing keeps the previous fragment and its views, ready for
			// removeTopFragment to show them again.
			fragmentTransaction.hide(beforeFragment);
		}
		fragmentTransaction.add(getFragmentContainer(), fragment);
		// Commits even after the activity state is saved, so such a transaction may not be
		// restored with the activity.
		fragmentTransaction.commitAllowingStateLoss();
	}

	public void addFragment(BaseFragment fragment) {
		addFragment(fragment, R.anim.push_left_in, R.anim.push_left_out);
	}

	public void reset(){
		
	}

	public void addFragmentForResult(BaseFragment fragment,
			int requestCode, int enter, int exit) {
		fragment.setRequestCode(requestCode);
		addFragment(fragment, enter, exit);
	}

	public void addFragmentForResult(BaseFragment fragment,
			int requestCode) {
		fragment.setRequestCode(requestCode);
		addFragment(fragment, R.anim.push_left_in, R.anim.push_left_out);
	}
	
	public void removeTopFragment(int enter, int exit) {
		// With one fragment or none left, nothing is popped; the activity sets RESULT_OK and
		// finishes instead.
		if (mPopStack != null && mPopStack.size() > 1) {
			final BaseFragment top = mPopStack.pop();
			Fragment topAfter = null;
			if (mPopStack.size() > 0) {
				topAfter = mPopStack.peek();
			}
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();

			fragmentTransaction.setCustomAnimations(enter, exit);
			fragmentTransaction.remove(top);
			if (topAfter != null) {
				fragmentTransaction.show(topAfter);
			}
			fragmentTransaction.commitAllowingStateLoss();
			// The result goes out only after the transaction is committed. A fragment added
			// without a request code keeps -2 and sends nothing back.
			if (top.getRequestCode() != BaseFragment.NO_RETURN_REQUEST_CODE) {
				onArticleSelected(top.getRequestCode(), top.getResultCode(),
						top.getResultData());
			}
		} else {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	public void removeTopFragment() {
		removeTopFragment(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Whole seconds since the epoch of the last back press that showed the exit prompt; zero until
	 * the first prompt.
	 */
	private long mLastClickTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back with more than one fragment goes to the top fragment. Back on the last fragment takes
		// the double-press path below; any other key goes straight to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && mPopStack != null
				&& mPopStack.size() > 1){
			ret = mPopStack.peek().onKeyDown(keyCode, event);
		}else {
			long nowSeconds = System.currentTimeMillis() / 1000;
			// Example: a first press at second 100 prompts and stores 100. A press at 102 gives a
			// gap of 2, which is not above 2, so super handles it. A press at 103 prompts again.
			if (keyCode == KeyEvent.KEYCODE_BACK && nowSeconds - mLastClickTime > 2) {
				Frame.getInstance().toastPrompt("再按一次退出程序");
				mLastClickTime = nowSeconds;
				ret = false;
			}else{
				ret = super.onKeyDown(keyCode, event);
			}
		}
		return ret;
	}

	@Override
	public void onArticleSelected(final int requestCode, final int resultCode,
			final Bundle data) {
		if (mPopStack == null || mPopStack.size() == 0) {
			return;
		}
		// The top is read when the runnable runs, after removeTopFragment has popped, so the
		// fragment under the removed one receives the result.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPopStack.peek().onFragmentResult(requestCode, resultCode, data);
			}
		});
	}
	
	/**
	 * Returns the live stack, not a copy, so callers that change it also change what
	 * removeTopFragment and onKeyDown see.
	 */
	public Stack<BaseFragment> getPop(){
		return mPopStack;
	}
}
