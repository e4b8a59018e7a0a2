/*
 * Wraps a prepared statement so that string, long and boolean parameters are encrypted with the
 * StringCrypter and bound as strings. Every result set it hands back is wrapped in a
 * DecryptingResultSet, which reverses that encoding on read.
 */
package com.velnenor.cs.ma.fc.localdb.sql;

import com.velnenor.cs.ma.fc.localdb.crypto.StringCrypter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Random;

public class CryptoPreparedStatemenet extends AbstractPreparedStatementDelegate {
    /**
     * Seeded from the clock and used only to fill the boolean padding.
     */
    private final Random random = new Random(System.currentTimeMillis());
    private final StringCrypter stringCrypter;

    CryptoPreparedStatemenet(PreparedStatement statement, StringCrypter stringCrypter) {
        super(statement);
        this.stringCrypter = stringCrypter;
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        ResultSet rs = aStatement.executeQuery();
        return new DecryptingResultSet(rs, stringCrypter);
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        // Upper-casing with the English locale keeps the SQL text independent of the default
        // locale.
        ResultSet rs = aStatement.executeQuery(sql.toUpperCase(Locale.ENGLISH));
        return new DecryptingResultSet(rs, stringCrypter);
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        ResultSet rs = aStatement.getResultSet();
        return new DecryptingResultSet(rs, stringCrypter);
    }

    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        // First char carries the flag, the rest is random padding
        char[] randomStuff = new char[12];
        for(int i = 1; i < randomStuff.length; i++) {
            // nextInt(96) yields 0..95, so each padding char has a code from 32 (space) to 127.
            // Slot 0 is left free for the flag.
            randomStuff[i] = (char) ((int) ' ' + random.nextInt(96));
        }
        randomStuff[0] = x ? 'T' : 'F';
        String str = stringCrypter.encrypt(new String(randomStuff));
        // The flag is bound as a string, and equal flags carry different random padding, so their
        // plaintexts differ.
        aStatement.setString(parameterIndex, str);
    }

    @Override
    public void setLong(int parameterIndex, long x) throws SQLException {
        // For example, 42 is encrypted as the text "42", which DecryptingResultSet.getLong
        // decrypts and parses back.
        String str = stringCrypter.encrypt(Long.toString(x));
        aStatement.setString(parameterIndex, str);
    }

    @Override
    public void setString(int parameterIndex, String x) throws SQLException {
        String encryptedValue = stringCrypter.encrypt(x);
        aStatement.setString(parameterIndex, encryptedValue);
    }
}
