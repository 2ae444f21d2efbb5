/*
 * Opens MyActivity under Robolectric and checks which ad views each section adds. Section 2 shows
 * a dialog only the first time in the process and appends an AdView, while sections 6, 7 and 8
 * append a DiyBanner; the static first-time flag is set back before each test.
 */
package garviro.somfy.com.xunburden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import net.youmi.android.banner.AdView;
import net.youmi.android.diy.banner.DiyBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdHooksTest {
	private MyActivity activity;

	@Before
	public void setUp() {
		// Static, so it outlives earlier tests in this JVM.
		MyActivity.sIsFirst = true;
	}

	/**
	 * Idling the main looper runs whatever the section change posted, before the checks.
	 */
	private void open(int section) {
		activity.onSectionAttached(section);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The checks look at the last child, where the ad view ends up.
	 */
	private static Object lastChild(ViewGroup group) {
		return group.getChildAt(group.getChildCount() - 1);
	}

	@Test
	public void personCenterShowsItsSpotOncePerProcessAndAddsABanner() {
		activity = Robolectric.buildActivity(MyActivity.class).setup().get();
		open(2);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(lastChild((ViewGroup) activity.findViewById(R.id.adLayout)) instanceof AdView);

		open(1);
		open(2);
		// Returning to section 2 shows no second dialog, but an AdView is still the last child.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(lastChild((ViewGroup) activity.findViewById(R.id.adLayout)) instanceof AdView);
	}

	@Test
	public void myListMarkListAndDraftsAddADiyBanner() {
		activity = Robolectric.buildActivity(MyActivity.class).setup().get();
		for (int section : new int[]{6, 7, 8}) {
			open(section);
			// These sections use the container R.id.AdLayout, which is distinct from R.id.adLayout
			// above.
			assertTrue("section " + section, lastChild((ViewGroup) activity.findViewById(R.id.AdLayout)) instanceof DiyBanner);
		}
	}
}
