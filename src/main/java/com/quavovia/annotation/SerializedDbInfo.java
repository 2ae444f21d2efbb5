/*
 * Declares an annotation that can only be put on fields and is kept at runtime, so reflection can
 * read each field's data type and column name.
 */
package com.quavovia.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 필드 컬럼 태그
 */
// 标记需要解析的字段（只能用于属性），运行时可通过反射读取
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializedDbInfo {
    /**
     * Neither element has a default, so every use of the annotation must set both dataType and
     * colName.
     */
    String dataType();
    String colName();
}
// 属性dataType是代表数据类型，colName是代表数据库字段的名字
