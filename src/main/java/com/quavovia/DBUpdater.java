/*
 * Upgrades the SQLite database from the update_db.xml asset. The constructor reads the current
 * version from the TN table, removes its dots and parses it into an integer. updateDb parses the
 * asset, takes the first db element and walks its version children in order. From the first
 * version whose ver-code exceeds that integer onward, each version runs in its own transaction,
 * and TBL_DBINFO is then given the new version. Inside a version, sqlExec children run statements,
 * optionally fed by the rows of a sqlQuery, and fun children call a static method by reflection.
 * Any exception stops the walk and is logged by updateDb, while versions already applied stay
 * committed.
 */
package com.quavovia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovia.util.Helper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 1、解析update_db.xml文件
 * 2、根据需要执行更新、查询或自定义函数
 */
public final class DBUpdater {

	private static final String LOG_TAG = "DBUpdater";
	// update_db.xml文件
	private static final String DB_CONFIG = "update_db.xml";
	//逻辑标签
	private static final String E_FUN_PARAM = "param";
	private static final String E_SQL_QUERY = "sqlQuery";
	private static final String E_SQL_EXEC = "sqlExec";
	private static final String E_FUN = "fun";
	private static final String E_DB = "db";
	private static final String E_VER = "version";
	private static final String E_RET_COL = "retColume";
	// 属性关键字
	private static final String KEY_DATA_TYPE = "data-type";
	private static final String KEY_COLUME_NAME = "colume-name";
	private static final String KEY_PARAM_TYPE = "param-type";
	private static final String KEY_PARAM_VALUE = "param-value";
	// 属性
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_SQL = "sql";
	private static final String ATTR_METHOD = "method";
	private static final String ATTR_CLASS = "class";
	private static final String ATTR_VER_CODE = "ver-code";
	
	/**
	 * Handle supplied by the caller; this class neither opens nor closes it.
	 */
	private SQLiteDatabase mDb;
	private int mDbVersion;

	public DBUpdater(SQLiteDatabase database) {
		this.mDb = database;
		getDbVersion();
		
		// When the stored version reads 10126 and sqlite_master has no object named
		// TBL_SMSREGEXBASIC, tbl_dbinfo is given version 1.0.1.24. The version is then read again
		// before any update runs.
		if (mDbVersion == 10126) {
			database.execSQL("update tbl_dbinfo set version = '1.0.1.24' where not exists (select name from sqlite_master where name = 'TBL_SMSREGEXBASIC')");
			getDbVersion();
		}
	}

	/**
	 * Exceptions of any kind are caught here and logged, including a missing asset, bad XML or a
	 * failing step, so callers see none of them. The stream is closed on every path.
	 */
	public void updateDb() {
		InputStream is = null;

		try {
			is = Frame.getAppContext().getAssets().open(DB_CONFIG);

			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();

			Document doc = builder.parse(is);
			// Only the first db element is used; any further ones are ignored.
			NodeList nodes = doc.getElementsByTagName(E_DB);
			if (nodes != null && nodes.getLength() > 0) {
				Node item = nodes.item(0);
				parseDbUpdate(item);
			}
		} catch (Exception e) {
			Frame.log(LOG_TAG, "update failed!", e);
			Frame.logFile(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 取当前数据库版本,去掉点后转为整数
	 */
	private void getDbVersion() {
		// Throws NumberFormatException if the text holds anything besides digits and dots, such as
		// letters. When TN has no row, the default '1' gives 1.
		String strVersion = getCurDBVersion(mDb);
		strVersion = strVersion.replace(".", ""); // 去掉.
		this.mDbVersion = Integer.parseInt(strVersion.trim());
	}

	private void parseDbUpdate(Node nodeUpdate) throws Exception {
		if (nodeUpdate == null || !isValidElement(nodeUpdate)) {
			return;
		}

		NodeList nodes = nodeUpdate.getChildNodes();

		SQLiteDatabase db = this.mDb;

		int size = nodes.getLength();

		boolean isNeedUpdate = false;
		// Versions are taken in document order, so the file must list them ascending. Once one
		// version needs an update, isNeedUpdate stays true and every later version runs without a
		// further comparison.
		for (int i = 0; i < size; ++i) {
			Node node = nodes.item(i);
			String name = node.getNodeName();
			if (E_VER.equalsIgnoreCase(name)) {
				if (!isValidElement(node)) {
					continue;
				}

				Element e = (Element) node;
				String versionCode = e.getAttribute(ATTR_VER_CODE);
				if (isNeedUpdate || isNeedUpdate(versionCode)) {// 如果需要更新，就执行XML中的所有步骤
					isNeedUpdate = true;
					try {
						// Each version commits alone. An exception skips setTransactionSuccessful,
						// so endTransaction rolls back only this version's steps; the exception
						// then leaves the loop, and earlier versions stay committed.
						db.beginTransaction(); // 事务控制
						parseVersionElement(e);
						// update dbinfo table
						db.execSQL(String.format("UPDATE TBL_DBINFO SET version = '%s'", versionCode));
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				}
			}
		}


	}

	/**
	 * 依据版本号，判断是否需要更新DB
	 */
	private boolean isNeedUpdate(String curVersion) {
		curVersion = curVersion.replace(".", ""); // 去掉.
		int version = Integer.parseInt(curVersion.trim());

		boolean result = false;

		if (version > this.mDbVersion) {
			result = true;
		}

		return result;
	}

	private void parseVersionElement(Element elemVer) throws Exception {
		if (elemVer == null) {
			return;
		}

		// Only sqlExec and fun children act, in document order; other elements and text nodes are
		// skipped.
		NodeList nodes = elemVer.getChildNodes();
		int size = nodes.getLength();

		for (int i = 0; i < size; ++i) {
			Node node = nodes.item(i);

			if (!isValidElement(node)) {
				continue;
			}

			Element e = (Element) node;

			String name = node.getNodeName();
			if (E_SQL_EXEC.equalsIgnoreCase(name)) {
				parseExecSql(e);
			} else if (E_FUN.equalsIgnoreCase(name)) {
				parseFun(e);
			}
		}
	}

	/**
	 * With no child element (text such as whitespace aside), the sql attribute runs as is.
	 * Otherwise the first child element decides: a fun child is called and nothing else runs;
	 * sqlQuery rows fill the sql attribute as a format string, one statement per row.
	 */
	private void parseExecSql(Element elemExecSql) throws Exception {
		if (elemExecSql == null) {
			return;
		}

		SQLiteDatabase db = this.mDb;

		String querySql = elemExecSql.getAttribute(ATTR_SQL);

		if (elemExecSql.hasChildNodes()) {
			NodeList nodes = elemExecSql.getChildNodes();
			Element elemQuery = null;
			int size = nodes.getLength();

			// 取第一个子节点
			for (int i = 0; i < size; ++i) {
				Node node = nodes.item(i);

				if (isValidElement(node)) {
					elemQuery = (Element) node;
					break;
				}
			}

			if (elemQuery == null) {
				db.execSQL(querySql);
				return;
			}

			ArrayList<ArrayList<Hashtable<Object, Object>>> queryResult = null;
			String name = elemQuery.getNodeName();
			// This name match is case-sensitive, unlike the equalsIgnoreCase checks in
			// parseVersionElement.
			if (E_SQL_QUERY.equals(name)) {
				queryResult = parseQuerySql(elemQuery);
			} else if (E_FUN.equals(name)) {
				parseFun(elemQuery);
			}

			// Also null after a fun child has run, or when the query found no rows, so nothing
			// further executes.
			if (queryResult == null) {
				return;
			}

			// Index 0 holds the retColume specs and index 1 the rows, as built by parseQuerySql.
			ArrayList<Hashtable<Object, Object>> columnSpecs = queryResult.get(0);
			ArrayList<Hashtable<Object, Object>> result = queryResult.get(1);

			if (columnSpecs == null || result == null) {
				return;
			}

			int count = columnSpecs.size();
			int resultSize = result.size();

			if (count == 0 || resultSize == 0) {
				return;
			}

			for (int i = 0; i < resultSize; i++) {
				Hashtable<Object, Object> record = result.get(i);
				Object[] recordArray = new Object[count];

				for (int j = 0; j < count; j++) {
					Hashtable<Object, Object> column = columnSpecs.get(j);
					Object colName = column.get(KEY_COLUME_NAME);
					// Values are placed in retColume order, so the n-th format argument of the sql
					// attribute gets the n-th listed column.
					recordArray[j] = record.get(colName);
				}

				String exeSql = null;

				// Only two or three columns build a statement; with one column, or more than
				// three, every row is skipped. For example, sql 'update t set a=%s where b=%s'
				// with columns x and y and a row {x=5, y=7} gives 'update t set a=5 where b=7'.
				if (count == 2) {
					exeSql = String.format(querySql, recordArray[0], recordArray[1]);
				} else if (count == 3) {
					exeSql = String.format(querySql, recordArray[0], recordArray[1], recordArray[2]);
				}

				// 当前仅支持 字符串，长整型
				if (exeSql != null) {
					db.execSQL(exeSql);
				}
			}

		} else {
			db.execSQL(querySql);
		}

	}

	/**
	 * Returns a two-element list: the column specs, built from the retColume children (text as
	 * column name, type attribute as data type), then one Hashtable per result row keyed by column
	 * name. Returns null when the element is not a sqlQuery, has no children, or the query yields
	 * no rows.
	 */
	private ArrayList<ArrayList<Hashtable<Object, Object>>> parseQuerySql(Element elemQuerySql) {
		if (elemQuerySql == null || !isValidElement(elemQuerySql)) {
			return null;
		}

		SQLiteDatabase db = this.mDb;

		NodeList nodes = elemQuerySql.getChildNodes();

		String name = elemQuerySql.getNodeName();
		if (nodes == null || nodes.getLength() == 0 || !E_SQL_QUERY.equalsIgnoreCase(name)) {
			return null;
		}

		ArrayList<ArrayList<Hashtable<Object, Object>>> queryResult = new ArrayList<ArrayList<Hashtable<Object, Object>>>(2);
		String querySql = elemQuerySql.getAttribute(ATTR_SQL);

		String dataType = null;
		String colName = null;

		// 获取查询返回的结果类型 和 结果名称
		int childCount = nodes.getLength();
		ArrayList<Hashtable<Object, Object>> columnSpecs = new ArrayList<Hashtable<Object, Object>>();
		for (int j = 0; j < childCount; ++j) {
			Node child = nodes.item(j);
			String nodeName = child.getNodeName();
			if (E_RET_COL.equalsIgnoreCase(nodeName)) {
				if (!isValidElement(child)) {
					continue;
				}

				Element elemRetCol = (Element) child;

				Hashtable<Object, Object> htItem = new Hashtable<Object, Object>();
				colName = Helper.getNodeValue(child);
				dataType = elemRetCol.getAttribute(ATTR_TYPE);

				htItem.put(KEY_COLUME_NAME, colName);
				htItem.put(KEY_DATA_TYPE, dataType);

				columnSpecs.add(htItem);
			}
		}

		queryResult.add(columnSpecs);

		if (querySql == null) {
			return null;
		}

		Cursor c = null;
		try {
			// Runs the sql attribute with no bind arguments.
			c = db.rawQuery(querySql, null);

			if (c == null || !c.moveToFirst()) {
				return null;
			}

			ArrayList<Hashtable<Object, Object>> result = new ArrayList<Hashtable<Object, Object>>();

			int count = columnSpecs.size();

			do {
				Hashtable<Object, Object> retItem = new Hashtable<Object, Object>();

				for (int i = 0; i < count; i++) {

					Hashtable<Object, Object> columnSpec = columnSpecs.get(i);

					colName = (String) columnSpec.get(KEY_COLUME_NAME);
					dataType = (String) columnSpec.get(KEY_DATA_TYPE);

					// Only String and Long types are read; a spec of any other type leaves that
					// column out of the row, so later formatting gets null for it.
					// getColumnIndexOrThrow throws IllegalArgumentException when the result lacks
					// the named column.
					if (dataType.equalsIgnoreCase("String")) {
						retItem.put(colName, c.getString(c.getColumnIndexOrThrow(colName)));
					} else if (dataType.equalsIgnoreCase("Long")) {
						retItem.put(colName, c.getLong(c.getColumnIndexOrThrow(colName)));
					}
				}

				result.add(retItem);
			} while (c.moveToNext());

			queryResult.add(result);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return queryResult;
	}

	/**
	 * Calls a public static method named by the class and method attributes, looked up by the
	 * class names in the type attributes of the first two param children. It is invoked with this
	 * database and the text of the second param, so the first type must accept SQLiteDatabase and
	 * the second a String. Fewer than two params throws IndexOutOfBoundsException; an unknown
	 * class or method throws, as does an instance method, since the target is null.
	 */
	private void parseFun(Element elemFun) throws Exception {
		if (elemFun == null) {
			return;
		}

		SQLiteDatabase db = this.mDb;

		// 获取class 名称，方法名称
		String className = elemFun.getAttribute(ATTR_CLASS);
		String funName = elemFun.getAttribute(ATTR_METHOD);

		// 获取参数
		String paramType = null;
		String paramValue = null;
		ArrayList<Hashtable<String, String>> paramList = new ArrayList<Hashtable<String, String>>();
		NodeList nodes = elemFun.getChildNodes();
		int count = nodes.getLength();
		for (int i = 0; i < count; ++i) {
			Node node = nodes.item(i);

			if (isValidElement(node)) {
				Element elemParam = (Element) node;
				String nodeName = elemParam.getNodeName();

				if (E_FUN_PARAM.equalsIgnoreCase(nodeName)) {
					paramType = elemParam.getAttribute(ATTR_TYPE);
					paramValue = Helper.getNodeValue(elemParam);

					Hashtable<String, String> param = new Hashtable<String, String>();
					param.put(KEY_PARAM_TYPE, paramType);
					param.put(KEY_PARAM_VALUE, paramValue);

					paramList.add(param);
				}
			}
		}
		

		// 执行反射
		/* 此处假定方法只接收2个参数：DB，传入参数 */
		String[] funParamValue = new String[] { paramList.get(0).get(KEY_PARAM_VALUE), paramList.get(1).get(KEY_PARAM_VALUE) };

		Class<?> c = Class.forName(className);
		Class<?> p1 = Class.forName(paramList.get(0).get(KEY_PARAM_TYPE));
		Class<?> p2 = Class.forName(paramList.get(1).get(KEY_PARAM_TYPE));
		Method m = c.getMethod(funName, p1, p2);

		m.invoke(null, db, funParamValue[1]);

	}

	/**
	 * True only for Element nodes, which filters out text, whitespace and comment nodes between
	 * tags.
	 */
	public static boolean isValidElement(Node item) {
		if (item == null || item.getNodeName() == null || !Element.class.isInstance(item)) {
			return false;
		}

		return true;
	}

	/**
	 * Falls back to '1' when the query returns no row; the cursor is closed on every path.
	 */
	private static String getCurDBVersion(SQLiteDatabase db) {
		String version = "1";

		Cursor c = null;

		try {
			// TN 表中 ai = '2' 的记录保存数据库版本
			c = db.rawQuery("select aj from TN where ai = '2'", null);
			if (c != null && c.moveToFirst()) {
				version = c.getString(0);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return version;
	}
}
