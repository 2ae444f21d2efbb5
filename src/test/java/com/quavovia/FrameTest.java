/*
 * Tests Frame's database lifecycle: the file lives in the app's data directory and is created by
 * the first getDB with version 1 and an empty tbl_garviro. A later start keeps the file and its
 * data, and reset(true) clears the profile while the database still reports version 1. newProcess
 * and queryString are helpers that the other com.quavovia tests share.
 */
package com.quavovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {

	/**
	 * Drops what a process keeps in Frame and GlobalInfo, as at a new start, and hands Frame this
	 * test's application.
	 */
	public static void newProcess() throws Exception {
		// The open database is closed before self is dropped, because once self is null nothing
		// can reach it to close it.
		Field db = Frame.class.getDeclaredField("myDb");
		db.setAccessible(true);
		Field self = Frame.class.getDeclaredField("self");
		self.setAccessible(true);
		if (self.get(null) != null && db.get(self.get(null)) != null) {
			((SQLiteDatabase) db.get(self.get(null))).close();
		}
		// set(null, null) works only on static fields. A name that does not exist throws
		// NoSuchFieldException and fails the calling test.
		for (String name : new String[] { "self", "APP_DATA_PATH", "DB_FILE_PATH", "mToast" }) {
			Field field = Frame.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		GlobalInfo.reset();
		// Runs after GlobalInfo.reset, so the next getInstance builds everything from this test's
		// application.
		Frame.setAppContext(RuntimeEnvironment.getApplication());
	}

	/**
	 * Returns the first column of the first row as text, or null when there are no rows. The
	 * cursor is closed even when getString throws.
	 */
	static String queryString(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Before
	public void setUp() throws Exception {
		newProcess();
	}

	@Test
	public void firstStartCopiesTheAssetLaterStartUpdatesResetCopiesAgain() throws Exception {
		File file = new File(Frame.getDatabasePath());
		// The file sits directly in the data directory and is absent until the first getDB.
		assertEquals(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, file.getParent());
		assertFalse(file.exists());

		SQLiteDatabase db = Frame.getInstance().getDB();
		assertTrue(file.isFile());
		assertEquals("1", queryString(db, "select version from TBL_DBINFO"));
		assertEquals("0", queryString(db, "select count(*) from tbl_garviro"));

		// A later start keeps the file and runs update_db.xml: its version 1 is newer than 0.
		UserProfile.put(UserProfile.KEY_VERSION, "0");
		UserProfile.put(UserProfile.KEY_USER_NAME, "13800000000");
		// Writing 'old' means the result can be "1" again only if update_db.xml runs on the kept
		// file.
		db.execSQL("update TBL_DBINFO set version = 'old'");
		newProcess();
		db = Frame.getInstance().getDB();
		assertEquals("1", queryString(db, "select version from TBL_DBINFO"));
		assertEquals("13800000000", UserProfile.get(UserProfile.KEY_USER_NAME));

		// reset(true) drops the stored user name, yet the database it leaves still reports version
		// 1.
		Frame.getInstance().reset(true);
		assertNull(UserProfile.get(UserProfile.KEY_USER_NAME));
		assertEquals("1", queryString(Frame.getInstance().getDB(), "select version from TBL_DBINFO"));
	}
}
