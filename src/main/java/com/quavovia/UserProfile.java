package com.quavovia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 描述：用户配置
 */
public class UserProfile {
    /**
     * Keys are stored as integers in FIELD_KEY; every value is stored as text and parsed back by
     * the typed getters.
     */
    public static final int KEY_SHOW_GUIDE = 1;
    public static final int KEY_VERSION = 2;
    public static final int KEY_UUID = 3;
    public static final int KEY_DOWN_LOAD = 4;
    public static final int KEY_USER_NAME = 5;
    public static final int KEY_USER_OID = 6;

    public static final String TABLE_NAME = "TN";
    public static final String FIELD_KEY = "ai";
    public static final String FIELD_VALUE = "aj";

    /**
     * 저장 컬럼의 추가
     * @param key 키 값
     * @param value 저장 값
     */
    public static void put(int key, byte value){
        put(key, Byte.toString(value));
    }

    /**
     * 저장 컬럼의 추가
     * @param key 키 값
     * @param value 저장 값
     */
    public static void put(int key, short value){
        put(key, Short.toString(value));
    }

    /**
     * 저장 컬럼의 추가
     * @param key 키 값
     * @param value 저장 값
     */
    public static void put(int key, int value){
        put(key, Integer.toString(value));
    }

    /**
     * 저장 컬럼의 추가
     * @param key 키 값
     * @param value 저장 값
     */
    public static void put(int key, long value){
        put(key, Long.toString(value));
    }

    /**
     * 저장 컬럼의 추가
     * @param key 키 값
     * @param value 저장 값
     */
    public static void put(int key, float value){
        put(key, Float.toString(value));
    }

    /**
     * 저장 컬럼의 추가
     * @param key 키 값
     * @param value 저장 값
     */
    public static void put(int key, double value){
        put(key, Double.toString(value));
    }

    /**
     * 저장 컬럼의 추가
     * @param key 키 값
     * @param value 저장 값
     */
    public static void put(int key, String value){
        // Uses the database held by the Frame singleton; the three-argument overload accepts
        // another database.
        Frame frame = Frame.getInstance();
        put(key, value, frame.getDB());
    }

    /**
     * 저장 컬럼의 추가
     * @param key 키 값
     * @param value 저장 값
     * @param db 저장 데이터베이스
     */
    public static void put(int key, String value, SQLiteDatabase db) {
        // Replace into deletes any row that conflicts on a unique key before inserting, so a
        // repeated put keeps one value per key when FIELD_KEY is unique.
        StringBuffer buffer = new StringBuffer();
        buffer.append("replace into ").append(TABLE_NAME).append('(')
                .append(FIELD_KEY).append(',')
                .append(FIELD_VALUE).append(')')
                .append(" values(?,?)");

        // 값은 바인딩으로 전달 (따옴표가 포함된 값도 안전하게 저장)
        db.execSQL(buffer.toString(), new Object[]{key, value});
    }

    /**
     * workspace 값 가져오기
     * @param key 색인 키워드
     * @param defaultVal 값이 없을 때의 기본값
     * @return byte
     */
    public static byte get(int key, byte defaultVal){
        // Missing and empty values fall back to defaultVal; any other non-numeric text throws
        // NumberFormatException.
        String value = get(key);
        return (value == null || value.length()==0) ? defaultVal : Byte.parseByte(value);
    }

    /**
     * workspace 값 가져오기
     * @param key 색인 키워드
     * @param defaultVal 값이 없을 때의 기본값
     * @return short
     */
    public static short get(int key, short defaultVal){
        String value = get(key);
        return (value == null || value.length()==0) ? defaultVal : Short.parseShort(value);
    }

    /**
     * workspace 값 가져오기
     * @param key 색인 키워드
     * @param defaultVal 값이 없을 때의 기본값
     * @return int
     */
    public static int get(int key, int defaultVal){
        String value = get(key);
        return (value == null || value.length()==0) ? defaultVal : Integer.parseInt(value);
    }

    /**
     * workspace 값 가져오기
     * @param key 색인 키워드
     * @param defaultVal 값이 없을 때의 기본값
     * @return long
     */
    public static long get(int key, long defaultVal){
        String value = get(key);
        return (value == null || value.length()==0) ? defaultVal : Long.parseLong(value);
    }

    /**
     * workspace 값 가져오기
     * @param key 색인 키워드
     * @param defaultVal 값이 없을 때의 기본값
     * @return float
     */
    public static float get(int key, float defaultVal){
        String value = get(key);
        return (value == null || value.length()==0) ? defaultVal : Float.parseFloat(value);
    }

    /**
     * workspace 값 가져오기
     * @param key 색인 키워드
     * @param defaultVal 값이 없을 때의 기본값
     * @return double
     */
    public static double get(int key, double defaultVal){
        String value = get(key);
        return (value == null || value.length()==0) ? defaultVal : Double.parseDouble(value);
    }

    /**
     * workspace에서 키에 대응하는 데이터를 가져오기
     * @param key 색인 키워드
     * @return 색인 데이터 값
     */
    public static String get(int key) {
        Frame frame = Frame.getInstance();
        return get(key, frame.getDB());
    }

    /**
     * workspace에서 키에 대응하는 데이터를 가져오기
     * @param key 색인 키워드
     * @param db 판독 분야
     * @return 색인 데이터 값
     */
    public static String get(int key, SQLiteDatabase db) {
        String value = null;
        Cursor cursor = null;

        try {
            StringBuffer buffer = new StringBuffer();
            // The key is an int, so appending it unquoted cannot break the statement.
            buffer.append("select ").append(FIELD_VALUE).append(" from ")
                    .append(TABLE_NAME).append(" where ")
                    .append(FIELD_KEY).append('=').append(key);

            cursor = db.rawQuery(buffer.toString(), null);

            // Only the first row is read; without a matching row the result stays null.
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
        } finally {
            // Closing in finally releases the cursor even when the query throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return value;
    }
}
