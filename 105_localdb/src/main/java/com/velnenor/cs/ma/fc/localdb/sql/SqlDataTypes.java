/*
 * Column type strings for table definitions; each NOT NULL variant appends that constraint to its
 * base type.
 */
package com.velnenor.cs.ma.fc.localdb.sql;

public interface SqlDataTypes {
    public static final String INTEGER_IDENTITY_PRIMARY_KEY = "INTEGER" +
            " IDENTITY PRIMARY KEY";

    public static final String INTEGER = "INTEGER";

    public static final String INTEGER_NOT_NULL = INTEGER +
            " NOT NULL";

    public static final String VARCHAR = "VARCHAR";

    public static final String VARCHAR_NOT_NULL = VARCHAR +
            " NOT NULL";
}
