/*
 * Holds one draft message both as a Bmob object tied to the server table and as a row of the local
 * SQLite table, reached through Frame's database. saveLocal writes the instance's ten fields keyed
 * by uuid, and asks findId whether to UPDATE or INSERT. The static readers rebuild instances
 * through fromCursor, which reads columns by name, so the column order in the table does not
 * matter. Every local lookup matches on mUuid, so the uuid must be set before saveLocal. Each
 * cursor is closed in a finally block, even when a read throws.
 */
package garviro.somfy.com.xunburden.data;

import android.database.Cursor;

import cn.bmob.v3.BmobObject;

import com.quavovia.Frame;

import java.util.ArrayList;

/**
 * A message kept as a draft: held in the local SQLite table TABLE_NAME, and fetched from the Bmob
 * server table SERVER_TABLE_NAME by the draft list's refresh.
 */
public class DraftData extends BmobObject {

    public static final String TABLE_NAME = "tbl_draft";
    public static final String SERVER_TABLE_NAME = "DraftData";

    private String mUuid;
    private long mDate;
    private long mCommentNum;
    private long mPraiseNum;
    private long mPraise;
    private long mMark;
    private long mComeFrom;
    private String mMessage;
    private String mOwner;
    private String mReceiver;

    /**
     * Every instance, including those built by fromCursor, is bound to SERVER_TABLE_NAME.
     */
    public DraftData() {
        this.setTableName(SERVER_TABLE_NAME);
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

    public long getCommentNum() {
        return mCommentNum;
    }

    public void setPraiseNum(long num) {
        mPraiseNum = num;
    }
    public long getPraiseNum() {
        return mPraiseNum;
    }

    public void setPraise(long praise) {
        mPraise = praise;
    }
    public long getPraise() {
        return mPraise;
    }

    public void setMark(long mark) {
        mMark = mark;
    }
    public long getMark() {
        return mMark;
    }

    public void setComeFrom(long come) {
        mComeFrom = come;
    }

    public void setMessage(String message) {
        mMessage = message;
    }
    public String getMessage() {
        return mMessage;
    }

    public void setOwner(String owner) {
        mOwner = owner;
    }

    public void setReceiver(String receiver) {
        mReceiver = receiver;
    }
    public String getReceiver() {
        return mReceiver;
    }

    /**
     * Updates the draft's row, found by uuid, or inserts a new one, so one uuid keeps one row.
     */
    public void saveLocal() {
        // The values follow the exact column order of both statements below, with mUuid eighth;
        // reordering them would write fields into the wrong columns.
        Object[] values = new Object[]{mDate, mCommentNum, mPraiseNum, mPraise, mMark, mComeFrom, mMessage, mUuid, mOwner, mReceiver};
        // Looking up first means a second save of uuid "a" updates that row in place instead of
        // adding another.
        long id = findId(mUuid);
        // An id of 0 is findId's answer for no matching row.
        if (id > 0) {
            // UPDATE needs one more bind argument than INSERT: the eleven-slot array copies the
            // ten values and puts the row id last, for the trailing WHERE id = ?.
            Object[] args = new Object[values.length + 1];
            System.arraycopy(values, 0, args, 0, values.length);
            args[values.length] = id;
            // mUuid is rewritten with the value the row was found by, so it stays unchanged.
            Frame.getInstance().getDB().execSQL("UPDATE " + TABLE_NAME + " SET mDate = ?, mCommentNum = ?, mPraiseNum = ?, mPraise = ?, mMark = ?, mComeFrom = ?, mMessage = ?, mUuid = ?, mOwner = ?, mReceiver = ? WHERE id = ?", args);
        } else {
            Frame.getInstance().getDB().execSQL("INSERT INTO " + TABLE_NAME + " (mDate, mCommentNum, mPraiseNum, mPraise, mMark, mComeFrom, mMessage, mUuid, mOwner, mReceiver) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", values);
        }
    }

    /**
     * The id of the row with this uuid, or 0 when there is none.
     */
    private static long findId(String uuid) {
        Cursor cursor = null;
        try {
            cursor = Frame.getInstance().getDB().rawQuery("select id from " + TABLE_NAME + " where mUuid = ?", new String[]{uuid});
            // When several rows share the uuid, only the first one returned is used.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return 0;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a column, so
     * callers must select every column, as select * does.
     */
    private static DraftData fromCursor(Cursor cursor) {
        DraftData data = new DraftData();
        // Fields are assigned directly because mCommentNum has no setter.
        data.mUuid = cursor.getString(cursor.getColumnIndexOrThrow("mUuid"));
        data.mDate = cursor.getLong(cursor.getColumnIndexOrThrow("mDate"));
        data.mCommentNum = cursor.getLong(cursor.getColumnIndexOrThrow("mCommentNum"));
        data.mPraiseNum = cursor.getLong(cursor.getColumnIndexOrThrow("mPraiseNum"));
        data.mPraise = cursor.getLong(cursor.getColumnIndexOrThrow("mPraise"));
        data.mMark = cursor.getLong(cursor.getColumnIndexOrThrow("mMark"));
        data.mComeFrom = cursor.getLong(cursor.getColumnIndexOrThrow("mComeFrom"));
        data.mMessage = cursor.getString(cursor.getColumnIndexOrThrow("mMessage"));
        data.mOwner = cursor.getString(cursor.getColumnIndexOrThrow("mOwner"));
        data.mReceiver = cursor.getString(cursor.getColumnIndexOrThrow("mReceiver"));
        return data;
    }

    /**
     * Every draft, newest mDate first; an empty list when there are none.
     */
    static public ArrayList<DraftData> getTotalData() {
        ArrayList<DraftData> datas = new ArrayList<DraftData>();
        Cursor cursor = null;
        try {
            // For equal mDate values, the row with the higher id comes first.
            cursor = Frame.getInstance().getDB().rawQuery("select * from " + TABLE_NAME + " order by mDate desc, id desc", null);
            // A null cursor yields an empty list instead of an exception.
            while (cursor != null && cursor.moveToNext()) {
                datas.add(fromCursor(cursor));
            }
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return datas;
    }

    /**
     * Looks the draft up by its uuid; null when no row matches.
     */
    static public DraftData getDraftDataById(String uuid) {
        Cursor cursor = null;
        try {
            cursor = Frame.getInstance().getDB().rawQuery("select * from " + TABLE_NAME + " where mUuid = ?", new String[]{uuid});
            // moveToFirst is false on an empty result, which leads to the null return below.
            if (cursor != null && cursor.moveToFirst()) {
                return fromCursor(cursor);
            }
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return null;
    }

    /**
     * Deletes the draft with this uuid.
     */
    static public void delDraftData(String uuid) {
        // Removes every row with this uuid; a uuid without a row changes nothing.
        Frame.getInstance().getDB().execSQL("delete from " + TABLE_NAME + " where mUuid = ?", new Object[]{uuid});
    }

    /**
     * The number of drafts, the size getTotalData gives.
     */
    static public long getDraftNum() {
        Cursor cursor = null;
        try {
            // count(*) without GROUP BY returns exactly one row, so the fallback 0 is reached only
            // when no cursor comes back.
            cursor = Frame.getInstance().getDB().rawQuery("select count(*) from " + TABLE_NAME, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return 0;
    }
}
