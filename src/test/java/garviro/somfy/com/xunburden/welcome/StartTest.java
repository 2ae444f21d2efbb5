/*
 * Starts the app from its launch activity and follows the intent it sends. It checks that the main
 * activity shows the feed fragment under its title and that the database file exists. It then
 * walks the visible view tree and prints each non-empty text for reading in the test output; that
 * part asserts nothing.
 */
package garviro.somfy.com.xunburden.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavovia.Frame;
import com.quavovia.FrameTest;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import garviro.somfy.com.xunburden.GarviroToMe;
import garviro.somfy.com.xunburden.MyActivity;
import garviro.somfy.com.xunburden.R;

/**
 * Starts the app as its launcher does: Welcome opens MyActivity and finishes, and MyActivity shows
 * the feed over the database copied from the shipped asset. Prints what the opened screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void newProcess() throws Exception {
		FrameTest.newProcess();
	}

	@Test
	public void welcomeOpensTheFeed() {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		// Welcome starts the next activity during its own setup; the captured intent is used to
		// build MyActivity as the system would.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MyActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		MyActivity activity = Robolectric.buildActivity(MyActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GarviroToMe);
		assertEquals("世界广场", activity.getSupportActionBar().getTitle().toString());
		// The database path must name a real file by the time the feed is shown.
		assertTrue(new File(Frame.getDatabasePath()).isFile());

		StringBuilder screen = new StringBuilder("Title: ").append(activity.getSupportActionBar().getTitle());
		collectTexts(activity.findViewById(R.id.container), screen);
		System.out.println(screen);
	}

	/**
	 * Walks depth first in child order. A hidden view skips its whole subtree, and a TextView with
	 * text is recorded without looking inside.
	 */
	private static void collectTexts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("\n  ").append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), out);
			}
		}
	}
}
