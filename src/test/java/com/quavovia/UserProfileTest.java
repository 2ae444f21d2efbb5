/*
 * Tests UserProfile as a typed key-value store kept in table TN, with rows keyed by ai. It also
 * tests two things built on that store: GlobalInfo's uid and user check, and PackageInfomation's
 * new-install, no-change and update detection. Each test starts from a fresh process state through
 * FrameTest.newProcess.
 */
package com.quavovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

	@Before
	public void setUp() throws Exception {
		FrameTest.newProcess();
	}

	@Test
	public void storesEachTypedValueOncePerKey() {
		// Each put stores one value per key. The second put on key 16 replaces "it's", quote and
		// all, and the count query checks that one row remains.
		UserProfile.put(10, (byte) 7);
		UserProfile.put(11, (short) -300);
		UserProfile.put(12, 70000);
		UserProfile.put(13, 1L << 40);
		UserProfile.put(14, 1.5f);
		UserProfile.put(15, 2.25d);
		UserProfile.put(16, "it's");
		UserProfile.put(16, "new");

		// The type of the default picks how the stored text is read back. 1L << 40 is
		// 1099511627776, which only fits in a long.
		assertEquals(7, UserProfile.get(10, (byte) 0));
		assertEquals(-300, UserProfile.get(11, (short) 0));
		assertEquals(70000, UserProfile.get(12, 0));
		assertEquals(1L << 40, UserProfile.get(13, 0L));
		assertEquals(1.5f, UserProfile.get(14, 0f), 0f);
		assertEquals(2.25d, UserProfile.get(15, 0d), 0d);
		assertEquals("new", UserProfile.get(16));
		assertEquals("1", FrameTest.queryString(Frame.getInstance().getDB(), "select count(*) from TN where ai = 16"));
	}

	@Test
	public void missingOrEmptyValuesGiveTheDefault() {
		assertNull(UserProfile.get(20));
		// A missing key gives null from the plain get and the default from a typed get.
		assertEquals(5, UserProfile.get(20, 5));
		// Empty text counts as missing for numeric reads, so both defaults come back.
		UserProfile.put(21, "");
		assertEquals(9L, UserProfile.get(21, 9L));
		assertEquals(0.5d, UserProfile.get(21, 0.5d), 0d);
		UserProfile.put(22, "abc");
		// Text that is not a number throws NumberFormatException instead of returning the default.
		try {
			UserProfile.get(22, 1);
			throw new AssertionError("text that is no number must not pass as one");
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void globalInfoKeepsItsUuidAndKnowsTheUserByKey5() {
		String uid = GlobalInfo.getInstance().getUid();
		// The uid is 32 lowercase hex digits and is stored under KEY_UUID.
		assertTrue(uid.matches("[0-9a-f]{32}"));
		assertEquals(uid, UserProfile.get(UserProfile.KEY_UUID));
		assertFalse(GlobalInfo.getInstance().isValidUser());

		// reset does not make a new uid: the stored one comes back.
		GlobalInfo.reset();
		assertEquals(uid, GlobalInfo.getInstance().getUid());

		// A stored user name counts only after init() reads the profile again.
		UserProfile.put(UserProfile.KEY_USER_NAME, "13800000000");
		GlobalInfo.getInstance().init();
		assertTrue(GlobalInfo.getInstance().isValidUser());
		assertEquals("13800000000", GlobalInfo.getInstance().getValidUserName());
	}

	@Test
	public void appUpdateTypeIsNewInstallThenNoChangeThenUpdate() {
		// The first call reports a new install and the second reports no change, so the first call
		// stores the current version.
		assertEquals(PackageInfomation.KEY_NEW_INSTALL, PackageInfomation.getAppUpdateType());
		assertEquals(PackageInfomation.KEY_NO_CHANGE, PackageInfomation.getAppUpdateType());

		Application app = RuntimeEnvironment.getApplication();
		// Changing the package's versionName makes the next call report an update and store "1.1".
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		assertEquals(PackageInfomation.KEY_UPDATE, PackageInfomation.getAppUpdateType());
		assertEquals(PackageInfomation.KEY_NO_CHANGE, PackageInfomation.getAppUpdateType());
		assertEquals("1.1", UserProfile.get(UserProfile.KEY_VERSION));
		// A stored "1.0.10" differs from the installed "1.1", so the result is an update again.
		UserProfile.put(UserProfile.KEY_VERSION, "1.0.10");
		assertEquals(PackageInfomation.KEY_UPDATE, PackageInfomation.getAppUpdateType());
	}
}
