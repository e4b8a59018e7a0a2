/*
 * Wraps a result set so that values written by CryptoPreparedStatemenet read back as plain values.
 * getString decrypts the column text, and getBoolean decrypts it and checks the flag character.
 * getLong decrypts and parses string columns but accepts unencrypted Integer or Long columns as
 * they are. The column index and column label variants share the same private helpers.
 */
package com.velnenor.cs.ma.fc.localdb.sql;

import com.velnenor.cs.ma.fc.localdb.crypto.StringCrypter;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DecryptingResultSet extends AbstractResultSetDelegate {

    /**
     * Returned by getLong when the column is SQL NULL, so NULL and a stored 0 read the same here.
     */
    private static final int LONG_VALUE_FOR_NULL = 0;
    private static final boolean BOOLEAN_VALUE_FOR_NULL = false;

    private final StringCrypter stringCrypter;

    public DecryptingResultSet(ResultSet resultSet, StringCrypter stringCrypter)
            throws SQLException {
        super(resultSet);

        this.stringCrypter = stringCrypter;
    }

    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        String value = aResultSet.getString(columnIndex);

        return decryptBoolean(value);
    }

    @Override
    public boolean getBoolean(String columnLabel) throws SQLException {
        String value = aResultSet.getString(columnLabel);

        return decryptBoolean(value);
    }

    @Override
    public long getLong(int columnIndex) throws SQLException {
        // getObject is used rather than getString so that unencrypted integer columns arrive as
        // Integer or Long and skip decryption.
        Object value = aResultSet.getObject(columnIndex);

        return getLongValue(value);
    }

    @Override
    public long getLong(String columnLabel) throws SQLException {
        Object value = aResultSet.getObject(columnLabel);

        return getLongValue(value);
    }

    @Override
    public String getString(int columnIndex) throws SQLException {
        String value = aResultSet.getString(columnIndex);

        return stringCrypter.decrypt(value);
    }

    @Override
    public String getString(String columnLabel) throws SQLException {
        String value = aResultSet.getString(columnLabel);

        return stringCrypter.decrypt(value);
    }

    private long getLongValue(Object value) throws SQLException {
        // Encrypted longs are stored as text, so they are decrypted and then parsed. Decrypted
        // text that is not a valid long becomes an SQLException.
        if (value instanceof String) {
            String encryptedValue = (String) value;
            String longStr = stringCrypter.decrypt(encryptedValue);
            try {
                return Long.parseLong(longStr);
            } catch (NumberFormatException nfe) {
                throw new SQLException("Failed to parse long from String object");
            }
        }
        else if (value == null) {
            return LONG_VALUE_FOR_NULL;
        }
        else if (value instanceof Integer) {
            return (Integer) value;
        }
        else if (value instanceof Long) {
            return (Long) value;
        }
        else {
            // Any other type, such as BigDecimal, is rejected rather than converted.
            throw new SQLException("Got an unexpected data type when attempting to read long: "
                    + value.getClass().getName());
        }
    }

    private boolean decryptBoolean(String value) {
        if (value == null) {
            return BOOLEAN_VALUE_FOR_NULL;
        }
        String decryptedValue = stringCrypter.decrypt(value);
        // Only the first decrypted char matters: 'T' means true, and the rest is the padding
        // setBoolean added.
        return decryptedValue.startsWith("T");
    }
}
