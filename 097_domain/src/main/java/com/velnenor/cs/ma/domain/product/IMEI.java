package com.velnenor.cs.ma.domain.product;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.checksum.LuhnChecksum;
import com.velnenor.cs.ma.domain.device.DeviceID;

import java.io.UnsupportedEncodingException;

/**
 * An IMEI is 15 digits long and consists of 8-digit TAC part (Type Allocation Code), 6-digit
 * SNR part (Serial/number/Reference) and 1 digit Luhn check sum. The check digit may be left out.
 */
public final class IMEI implements DeviceID<TAC8> {

    /**
     * Used only to report failures in createImeiIfValid.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * A 14-character IMEI is accepted and its check digit is computed. A 15th character, if
     * present, must match it.
     */
    private static final int MIN_LENGTH = 14; //excluding checkdigit
    private static final int MAX_LENGTH = 15;

    private final String aImei;

    /**
     * This is always the computed digit, never the input's, and is kept because aImei drops the
     * 15th character.
     */
    private int aCheckDigit;

    private final TAC8 aTac8;

    /**
     * Create an instance of the IMEI class from the given string.
     *
     * @param pImei The IMEI as a string.
     *
     * @throws IllegalArgumentException If the given IMEI has invalid format.
     */
    public IMEI(String pImei) throws IllegalArgumentException {
        // Length is validated before the check digit is computed, because substring(0, 14) needs
        // at least 14 characters. Null is also rejected here.
        validLength(pImei);
        // The check digit is computed before validFormat, so non-digit input reaches LuhnChecksum
        // first. Its exceptions propagate unchanged unless it throws UnsupportedEncodingException.
        aCheckDigit = calcualteCheckDigit(pImei);
        validFormat(pImei);
        // The stored value excludes the check digit, so "...X" with and without a valid 15th digit
        // produce equal IMEIs.
        aImei = pImei.substring(0, MIN_LENGTH);
        // The first 8 digits form the TAC.
        aTac8 = new TAC8(aImei.substring(0, 8));
    }

    @Override
    public TAC8 getModelIdentifier() {
        return aTac8;
    }

    @Override
    public String toString() {
        return toStringWithCheckDigit();
    }

    /**
     * Hashes only the 14 digits, which is consistent with equals ignoring the check digit.
     */
    @Override
    public int hashCode() {
        final int vPrime = 31;
        int vResult = 1;
        vResult = vPrime * vResult + aImei.hashCode();
        return vResult;
    }

    @Override
    public boolean equals(Object pObj) {
        if (this == pObj) {
            return true;
        }
        if (pObj == null) {
            return false;
        }
        if (getClass() != pObj.getClass()) {
            return false;
        }
        IMEI vOther = (IMEI) pObj;
        if (!aImei.equals(vOther.aImei)) {
            return false;
        }
        return true;
    }

    private int calcualteCheckDigit(String pImei) throws IllegalArgumentException {
        try {
            return LuhnChecksum.calculateCheckDigit(pImei.substring(0, MIN_LENGTH));
        } catch (UnsupportedEncodingException pEx) {
            throw new IllegalArgumentException("IMEI has invalid format", pEx);
        }
    }

    private static void validLength(String pImei) throws IllegalArgumentException {
        if (pImei == null) {
            throw new IllegalArgumentException("imei cannot be null");
        }
        if (pImei.length() < MIN_LENGTH) { //14 to handle IMEI with missing check digit
            throw new IllegalArgumentException("imei must be at least 14 characters long and less than 16 (Length: " +
                    pImei.length() + ")");
        }
        if (pImei.length() > MAX_LENGTH) {
            throw new IllegalArgumentException("imei must be at least 14 characters long and less than 16 (Length: " +
                    pImei.length() + ")");
        }
    }

    private void validFormat(String pImei) throws IllegalArgumentException {
        // Digits only. Length is already 14 or 15 from validLength.
        if (!pImei.matches("^\\d+$")) {
            throw new IllegalArgumentException("imei contains invalid characters, only numbers allowed (" + pImei + ")");
        }
        if (pImei.length() == MAX_LENGTH) {

            int vCalcualteCheckDigit = calcualteCheckDigit(pImei.substring(0, MIN_LENGTH));

            // Character.digit compares the 15th digit numerically against the computed Luhn digit.
            if (Character.digit(pImei.charAt(14), 10) != vCalcualteCheckDigit) {
                throw new IllegalArgumentException("imei contains invalid check digit (" + pImei.substring(14, 15) +
                        ")");
            }
        }
    }

    /**
     * Converts to String with check digit
     *
     */
    @Override
    public String toStringWithCheckDigit() {
        // Appends the int digit, so the result is always 15 characters.
        return aImei + aCheckDigit;
    }

    /**
     * Converts to String without check digit
     *
     */
    @Override
    public String toStringWithoutCheckDigit() {
        return aImei;
    }

    /**
     * Factory that creates IMEI domain object If supplied String does not validate
     *
     * @param pImei The string representation of the IMEI to create
     * @return IMEI domain object instance or <code>null</code> if the input is invalid
     */
    public static IMEI createImeiIfValid(String pImei) {
        // Any exception is swallowed, including runtime ones from the checksum, and turned into
        // null.
        try {
            return new IMEI(pImei);
        } catch (Exception pEx) {
            aLogger.debug("Failed to create IMEI from string");
            aLogger.trace(pEx);
        }
        return null;
    }
}
