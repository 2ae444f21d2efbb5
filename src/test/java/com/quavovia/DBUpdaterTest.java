/*
 * Checks that DBUpdater runs only the version blocks of an update XML that are newer than the
 * version stored in UserProfile, and that the update shipped with the app leaves a current
 * database unchanged. The first test passes an in-memory document to the private parseDbUpdate;
 * its steps are plain SQL, an insert filled from a query's rows, and a call to a static method.
 * Each test begins with FrameTest.newProcess.
 */
package com.quavovia;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Node;

@RunWith(RobolectricTestRunner.class)
public class DBUpdaterTest {

	/**
	 * In the second sqlExec, each row of the nested sqlQuery fills '%s' and %s in retColume order,
	 * aj as a String and ai as a Long, so the row (5, 'ann') gives values ('ann', 5). The 1.2.8
	 * block would store 'old' under profile key 20.
	 */
	private static final String XML = "<db>"
			+ "<version ver-code='1.2.8'><sqlExec sql=\"insert into TN (ai, aj) values (20, 'old')\"/></version>"
			+ "<version ver-code='1.2.10'>\n"
			+ "  <sqlExec sql='create table T (name text, n integer)'/>\n"
			+ "  <sqlExec sql=\"insert into T (name, n) values ('%s', %s)\">\n"
			+ "    <sqlQuery sql='select aj, ai from TN where ai in (5, 6) order by ai'>\n"
			+ "      <retColume type='String'>aj</retColume><retColume type='Long'>ai</retColume>\n"
			+ "    </sqlQuery>\n"
			+ "  </sqlExec>\n"
			+ "  <fun class='com.quavovia.DBUpdaterTest' method='mark'>"
			+ "<param type='android.database.sqlite.SQLiteDatabase'>db</param><param type='java.lang.String'>by fun</param></fun>\n"
			+ "</version></db>";

	/** Called by the fun step of XML. */
	public static void mark(SQLiteDatabase db, String value) {
		// The fun step reaches this method by class and method name; the assertion on T shows it
		// runs on the database being updated.
		db.execSQL("insert into T (name, n) values (?, -1)", new Object[] { value });
	}

	@Before
	public void setUp() throws Exception {
		// Gives each test a fresh Frame and GlobalInfo, so no stored version or open database
		// carries over.
		FrameTest.newProcess();
	}

	@Test
	public void runsTheVersionsNewerThanTheStoredOne() throws Exception {
		SQLiteDatabase db = Frame.getInstance().getDB();
		// The stored 1.2.9 lies between the two blocks. Keys 5 and 6 are the rows the nested query
		// selects.
		UserProfile.put(UserProfile.KEY_VERSION, "1.2.9");
		UserProfile.put(5, "ann");
		UserProfile.put(6, "bob");

		Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(XML.getBytes("UTF-8"))).getDocumentElement();
		// parseDbUpdate is private, so it is reached through reflection and handed the document's
		// root db element.
		Method parse = DBUpdater.class.getDeclaredMethod("parseDbUpdate", Node.class);
		parse.setAccessible(true);
		parse.invoke(new DBUpdater(db), root);

		// 1.2.8 (128) is older than 1.2.9 (129) and skipped; 1.2.10 (1210) is newer.
		assertEquals(null, UserProfile.get(20));
		// The query rows come first, ordered by ai, and mark's row comes last.
		assertEquals("ann:5,bob:6,by fun:-1", FrameTest.queryString(db,
				"select group_concat(name || ':' || n) from (select * from T order by rowid)"));
		assertEquals("1.2.10", FrameTest.queryString(db, "select version from TBL_DBINFO"));
	}

	@Test
	public void theShippedUpdateLeavesACurrentDatabaseAlone() {
		SQLiteDatabase db = Frame.getInstance().getDB();
		// A block that ran would write its own version here, so an unchanged 'shipped' shows that
		// no block ran.
		db.execSQL("update TBL_DBINFO set version = 'shipped'");
		new DBUpdater(db).updateDb();
		assertEquals("shipped", FrameTest.queryString(db, "select version from TBL_DBINFO"));
	}
}
