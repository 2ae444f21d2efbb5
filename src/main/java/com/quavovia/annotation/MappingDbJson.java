package com.quavovia.annotation;

/**
 * 데이터베이스 컬럼명과 json 키의 대응
 */
public class MappingDbJson {
    public String mDbColName;      //데이터베이스 컬럼명
    public String mJsonColName;    //json 키 값

    /**
     * Pairs one database column name with its JSON key.
     */
    public MappingDbJson(String colName, String jsonKey) {
        mDbColName = colName;
        mJsonColName = jsonKey;
    }
}
