/*
 * Keeps one record type both as a Bmob server object and as a row of the local SQLite table
 * tbl_garviro, which is reached through Frame.getInstance().getDB(). saveLocal chooses between
 * UPDATE and INSERT by calling isItemExist, which may fill mId from a row with the same uuid.
 * After an INSERT, saveLocal takes the table's largest id through GetRowID. The static readers
 * build fresh objects from rows in four ways: by uuid, by the mark flag, by an owner equal to the
 * current UserProfile uuid, or all rows ordered by date. Two count queries sit beside them. No
 * reader sets mId, so objects they return carry id 0, and a later saveLocal finds their row again
 * through the uuid lookup.
 */
package garviro.somfy.com.xunburden.data;

import android.database.Cursor;

import cn.bmob.v3.BmobObject;

import com.quavovia.Frame;
import com.quavovia.UserProfile;

import java.util.ArrayList;

public class GarviroData extends BmobObject {

    public static final String TABLE_NAME = "tbl_garviro";
    public static final String SERVER_TABLE_NAME = "GarviroData";

    public static final long LOCAL = 0;
    public static final long SERVER = 1;

    /**
     * Local row id. A value of 0 or less means the row is not yet known here, and isItemExist then
     * looks it up by uuid. Any positive value is taken as an existing row.
     */
    private long mId;
    private String mUuid;
    private long mDate;
    private long mCommentNum;
    private long mPraiseNum;
    private long mPraise;
    /**
     * getMarkData and getMarkNum select only rows where this column equals 1.
     */
    private long mMark;
    private long mComeFrom;
    private String mMessage;
    private String mDescription;
    private String mCity;
    /**
     * getMyList and getMyListNum compare this column with the current user's UserProfile uuid.
     */
    private String mOwner;
    private String mReceiver;

    /**
     * Points the Bmob object at the server table GarviroData. Local storage uses the separate
     * TABLE_NAME.
     */
    public GarviroData() {
        this.setTableName(SERVER_TABLE_NAME);
    }

    public void setId(long id) {
        mId = id;
    }
    public long getId() {
        return mId;
    }

    public void setUuid(String uuid) {
        mUuid = uuid;
    }
    public String getUuid() {
        return mUuid;
    }
    public void setDate(long date) {
        mDate = date;
    }
    public long getDate() {
        return mDate;
    }

    public void setCommentNum(long num) {
        mCommentNum = num;
    }
    public long getCommentNum() {
        return mCommentNum;
    }

    public void setPraiseNum(long num) {
        mPraiseNum = num;
    }
    public long getPraiseNum() {
        return mPraiseNum;
    }

    public void setMark(long mark) {
        mMark = mark;
    }
    public long getMark() {
        return mMark;
    }

    public void setMessage(String message) {
        mMessage = message;
    }
    public String getMessage() {
        return mMessage;
    }

    public void setDescription(String description) {
        mDescription = description;
    }
    public String getDescription() {
        return mDescription;
    }

    public void setComeFrom(long come) {
        mComeFrom = come;
    }
    public long getComeFrom() {
        return mComeFrom;
    }

    public void setCity(String city) {
        mCity = city;
    }
    public String getCity() {
        return mCity;
    }

    public void setOwner(String owner) {
        mOwner = owner;
    }
    public String getOwner() {
        return mOwner;
    }

    public void setReceiver(String receiver) {
        mReceiver = receiver;
    }
    public String getReceiver() {
        return mReceiver;
    }

    public void setPraise(long praise) {
        mPraise = praise;
    }
    public long getPraise() {
        return mPraise;
    }

    // Doubles single quotes so a value can be embedded in an SQL string literal
    private static String escapeSql(String value) {
        // A null value passes through as null. For example, O'Neil becomes O''Neil, so the quote
        // stays inside the SQL literal and does not end it.
        return value == null ? null : value.replace("'", "''");
    }

    public void saveLocal() {
        // isItemExist must run first, because it may set mId from a uuid match. The UPDATE's WHERE
        // id = ? depends on that id.
        if (isItemExist()) {
            // Every column except id is written back, so fields left at their defaults overwrite
            // the stored values. Values go as parameters, so a field never set is stored as NULL.
            String sql = String.format("UPDATE %s SET mDate = ?, mCommentNum = ?, mPraiseNum = ?, mMark = ?, mComeFrom = ?, mMessage = ?, mDescription = ?, mUuid= ?, mCity = ?, mOwner = ?, mPraise = ?, mReceiver = ?  WHERE id = ?",
                    TABLE_NAME);
            Frame.getInstance().getDB().execSQL(sql, new Object[]{getDate(), getCommentNum(), getPraiseNum(), getMark(), getComeFrom(), getMessage(), getDescription(), getUuid(), getCity(), getOwner(), getPraise(), getReceiver(), getId()});
        } else {
            String sql = String.format("INSERT INTO %s (mDate, mCommentNum, mPraiseNum, mMark, mComeFrom, mMessage, mDescription, mUuid, mCity, mOwner, mPraise, mReceiver) VALUES (?, ?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?)",
                    TABLE_NAME);
            Frame.getInstance().getDB().execSQL(sql, new Object[]{getDate(), getCommentNum(), getPraiseNum(), getMark(), getComeFrom(), getMessage(), getDescription(), getUuid(), getCity(), getOwner(), getPraise(), getReceiver()});
            // The largest id in the table is taken as the id of the row just inserted. From then
            // on, this object saves by UPDATE.
            this.setId(GetRowID(TABLE_NAME));
        }
    }

    /**
     * Returns true either for a positive id, with no query run, or when a row with this uuid
     * exists. In the second case it also copies that row's id into mId. Only the first matching
     * row is used.
     */
    protected boolean isItemExist() {
        boolean bExist = false;
        if (getId() <= 0) {
            Cursor cursor = null;
            try {
                // The uuid is placed straight into the statement, so escapeSql is what keeps a
                // quote inside the value from breaking the literal.
                String strSQL = String.format("select id from %s where mUuid = '%s'", TABLE_NAME, escapeSql(getUuid()));

                cursor = Frame.getInstance().getDB().rawQuery(strSQL, null);
                if (cursor != null && cursor.moveToFirst()) {
                    this.setId(cursor.getLong(0));
                    bExist = true;
                }
            } finally {
                if (null != cursor)
                    cursor.close();
            }
        } else {
            // Any positive id counts as existing without checking the table. A saveLocal on such
            // an object then runs UPDATE, even if no row has that id.
            bExist = true;
        }
        return bExist;
    }

    /**
     * Returns -1 for a null or empty table name, or when the query gives no row. Otherwise it
     * returns max(id) as read by getLong. The table name is concatenated without escaping.
     */
    static public int GetRowID(String strTableName) {
        int nRet = -1;
        if (null != strTableName && strTableName.length() > 0) {
            Cursor cursor = null;
            String selectTable = "select max(id) from " + strTableName;
            try {
                cursor = Frame.getInstance().getDB().rawQuery(selectTable, null);
                if (cursor != null && cursor.moveToNext()) {
                    // The long result is cast to int, so ids above the int range would not come
                    // back unchanged.
                    nRet = (int) cursor.getLong(0);
                }
            } finally {
                if (null != cursor)
                    cursor.close();
            }
        }
        return nRet;
    }

    /**
     * Looks up by uuid, not by local id. Returns null when no row matches, and the first row when
     * several do. Id and receiver are not read back, so they keep their defaults.
     */
    static public GarviroData getGarviroDataById(String uuid) {
        String sql = "select * from tbl_garviro where mUuid='" + escapeSql(uuid) + "'";
        Cursor cursor = null;
        GarviroData data = null;
        try {
            cursor = Frame.getInstance().getDB().rawQuery(sql, null);
            // moveToFirst returns false on an empty result, which leaves data as null.
            if (cursor != null && cursor.moveToFirst()) {
                data = new GarviroData();
                data.setDate(cursor.getLong(cursor.getColumnIndexOrThrow("mDate")));
                data.setCommentNum(cursor.getLong(cursor.getColumnIndexOrThrow("mCommentNum")));
                data.setPraiseNum(cursor.getLong(cursor.getColumnIndexOrThrow("mPraiseNum")));
                data.setMark(cursor.getLong(cursor.getColumnIndexOrThrow("mMark")));
                data.setComeFrom(cursor.getLong(cursor.getColumnIndexOrThrow("mComeFrom")));
                data.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("mMessage")));
                data.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("mDescription")));
                data.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("mUuid")));
                data.setCity(cursor.getString(cursor.getColumnIndexOrThrow("mCity")));
                data.setOwner(cursor.getString(cursor.getColumnIndexOrThrow("mOwner")));
                data.setPraise(cursor.getLong(cursor.getColumnIndexOrThrow("mPraise")));
            }
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return data;
    }

    static public ArrayList<GarviroData> getTotalData() {
        // Largest mDate comes first. The method returns an empty list, never null, when the table
        // has no rows.
        String sql = "select * from tbl_garviro order by mDate desc";
        Cursor cursor = null;
        ArrayList<GarviroData> datas = new ArrayList<GarviroData>();
        GarviroData data;
        try {
            cursor = Frame.getInstance().getDB().rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The loop runs getCount times, starting from the first row, and advances with
                // moveToNext at the end of each pass. A table with 3 rows therefore gives 3
                // objects, in query order.
                for (int i = 0; i < cursor.getCount(); ++i) {
                    data = new GarviroData();
                    data.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("mMessage")));
                    data.setDate(cursor.getLong(cursor.getColumnIndexOrThrow("mDate")));
                    data.setCommentNum(cursor.getLong(cursor.getColumnIndexOrThrow("mCommentNum")));
                    data.setPraiseNum(cursor.getLong(cursor.getColumnIndexOrThrow("mPraiseNum")));
                    data.setMark(cursor.getLong(cursor.getColumnIndexOrThrow("mMark")));
                    data.setComeFrom(cursor.getLong(cursor.getColumnIndexOrThrow("mComeFrom")));
                    data.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("mMessage")));
                    data.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("mDescription")));
                    data.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("mUuid")));
                    data.setCity(cursor.getString(cursor.getColumnIndexOrThrow("mCity")));
                    data.setOwner(cursor.getString(cursor.getColumnIndexOrThrow("mOwner")));
                    // praise is read here. Id and receiver are not, so saving an item again goes
                    // through the uuid lookup in isItemExist.
                    data.setPraise(cursor.getLong(cursor.getColumnIndexOrThrow("mPraise")));
                    datas.add(data);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return datas;
    }

    static public ArrayList<GarviroData> getMarkData() {
        // No ORDER BY, so the list comes back in whatever order the database returns. Rows with
        // any mark value other than 1 are left out.
        String sql = "select * from tbl_garviro where mMark=1";
        Cursor cursor = null;
        ArrayList<GarviroData> datas = new ArrayList<GarviroData>();
        GarviroData data;
        try {
            cursor = Frame.getInstance().getDB().rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Same cursor walk as getTotalData. Praise, receiver and id are not filled, so
                // they keep their defaults of 0 or null.
                for (int i = 0; i < cursor.getCount(); ++i) {
                    data = new GarviroData();
                    data.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("mMessage")));
                    data.setDate(cursor.getLong(cursor.getColumnIndexOrThrow("mDate")));
                    data.setCommentNum(cursor.getLong(cursor.getColumnIndexOrThrow("mCommentNum")));
                    data.setPraiseNum(cursor.getLong(cursor.getColumnIndexOrThrow("mPraiseNum")));
                    data.setMark(cursor.getLong(cursor.getColumnIndexOrThrow("mMark")));
                    data.setComeFrom(cursor.getLong(cursor.getColumnIndexOrThrow("mComeFrom")));
                    data.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("mMessage")));
                    data.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("mDescription")));
                    data.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("mUuid")));
                    data.setCity(cursor.getString(cursor.getColumnIndexOrThrow("mCity")));
                    data.setOwner(cursor.getString(cursor.getColumnIndexOrThrow("mOwner")));
                    datas.add(data);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return datas;
    }

    /**
     * Returns rows whose owner equals UserProfile.get(KEY_UUID), in no set order. The id, praise
     * and receiver are not read back.
     */
    static public ArrayList<GarviroData> getMyList() {
        String uuid = UserProfile.get(UserProfile.KEY_UUID);
        // The owner filter uses the same escapeSql quoting as the uuid lookups.
        String sql = "select * from tbl_garviro where mOwner='" + escapeSql(uuid) + "'";
        Cursor cursor = null;
        ArrayList<GarviroData> datas = new ArrayList<GarviroData>();
        GarviroData data;
        try {
            cursor = Frame.getInstance().getDB().rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); ++i) {
                    data = new GarviroData();
                    data.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("mMessage")));
                    data.setDate(cursor.getLong(cursor.getColumnIndexOrThrow("mDate")));
                    data.setCommentNum(cursor.getLong(cursor.getColumnIndexOrThrow("mCommentNum")));
                    data.setPraiseNum(cursor.getLong(cursor.getColumnIndexOrThrow("mPraiseNum")));
                    data.setMark(cursor.getLong(cursor.getColumnIndexOrThrow("mMark")));
                    data.setComeFrom(cursor.getLong(cursor.getColumnIndexOrThrow("mComeFrom")));
                    data.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("mMessage")));
                    data.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("mDescription")));
                    data.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("mUuid")));
                    data.setCity(cursor.getString(cursor.getColumnIndexOrThrow("mCity")));
                    data.setOwner(cursor.getString(cursor.getColumnIndexOrThrow("mOwner")));
                    datas.add(data);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return datas;
    }

    static public long getMarkNum() {
        // count(*) with the alias num always yields exactly one row, even when nothing matches.
        // The value is then 0.
        String sql = "select count(*) as num from tbl_garviro where mMark=1";
        Cursor cursor = null;
        try {
            cursor = Frame.getInstance().getDB().rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex finds the column by its alias num. With one row per count query,
                // this return is the normal path.
                return cursor.getLong(cursor.getColumnIndex("num"));
            }
        } finally {
            if (null != cursor)
                cursor.close();
        }
        // Reached only when the cursor is null or has no first row.
        return 0;
    }

    /**
     * Counts rows owned by UserProfile.get(KEY_UUID), using the same filter as getMyList, so the
     * count matches that list's size.
     */
    static public long getMyListNum() {
        String uuid = UserProfile.get(UserProfile.KEY_UUID);
        // Same owner filter as getMyList. The value comes from a separate query, so rows written
        // between the two calls can make them differ.
        String sql = "select count(*) as num from tbl_garviro where mOwner='" + escapeSql(uuid) + "'";
        Cursor cursor = null;
        try {
            cursor = Frame.getInstance().getDB().rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The count is read through the num alias, just as in getMarkNum.
                return cursor.getLong(cursor.getColumnIndex("num"));
            }
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return 0;
    }
}
