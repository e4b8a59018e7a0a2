package com.velnenor.cs.ma.fc.localdb;

import com.velnenor.cs.ma.domain.EnumSerializer;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * An enum deserializer that reads enum values from DB.
 *
 */
public class DbEnumDeserializer {

    private final ResultSet aResultSet;

    /**
     * Creates a new DB {@link ResultSet} enum deserializer.
     *
     * @param aResultSet
     *            - the result set to read data from.
     */
    public DbEnumDeserializer(ResultSet aResultSet) {
        this.aResultSet = aResultSet;
    }

    /**
     * Deserializes an enum value.
     *
     * @param aColumnName - the name of the DB column to read from.
     * @param aEnumClass - the enum class.
     * @param <E> - the enum type.
     * @return the deserialized enum value.
     * @throws SQLException if deserialization fails.
     */
    public <E extends Enum<E>> E deSerialize(String aColumnName, Class<E> aEnumClass) throws SQLException {
        return deSerialize(aResultSet, aColumnName, aEnumClass);
    }

    /**
     * Deserializes an enum value.
     *
     * @param aResultSet - the result set to read data from (the active/current row).
     * @param aColumnName - the name of the DB column to read from.
     * @param aEnumClass - the enum class.
     * @param <E> - the enum type.
     * @return the deserialized enum value.
     * @throws SQLException if deserialization fails.
     */
    public static <E extends Enum<E>> E deSerialize(ResultSet aResultSet, String aColumnName, Class<E> aEnumClass)
            throws SQLException {
        // Reads the column of the current row as a string; the cursor must already be positioned
        // on a row.
        return EnumSerializer.deSerialize(aEnumClass, aResultSet.getString(aColumnName));
    }
}
