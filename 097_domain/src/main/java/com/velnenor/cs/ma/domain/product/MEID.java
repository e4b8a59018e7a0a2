package com.velnenor.cs.ma.domain.product;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.checksum.LuhnChecksumBase16;
import com.velnenor.cs.ma.domain.device.DeviceID;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * An MEID is 14 HEX characters starting with [A-F], where the first 8 form the manufacturer code,
 * optionally followed by a Luhn check digit (HEX version).
 */
public final class MEID implements DeviceID<ManufacturerCode> {

    /**
     * Used only to report failures in createMeidIfValid.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final int MAX_LENGTH = 15;
    private static final int MIN_LENGTH = 14; //excluding checkdigit

    private final String aMeid;

    /**
     * The computed hex check digit, upper-cased so it compares equal to the upper-case-only input.
     */
    private String aCheckDigit;

    private final ManufacturerCode aManufacturerCode;

    /**
     * Create an instance of the MEID class from the given string.
     *
     * @param pMeid The MEID as a string.
     *
     * @throws IllegalArgumentException If the given MEID has invalid format.
     */
    public MEID(String pMeid) throws IllegalArgumentException {
        // Length is checked first so substring(0, 14) in the checksum cannot fail. Null is also
        // rejected.
        validLength(pMeid);
        // This runs before the hex format check, so the checksum sees unvalidated characters.
        aCheckDigit = calcualteCheckDigit(pMeid);
        validFormat(pMeid);
        // Keeps the 14 characters without the check digit. Equality and hashing use only these.
        aMeid = pMeid.substring(0, MIN_LENGTH);
        // The first 8 characters start with A-F from validFormat, which satisfies
        // ManufacturerCode's own checks.
        aManufacturerCode = new ManufacturerCode(aMeid.substring(0, 8));
    }

    @Override
    public ManufacturerCode getModelIdentifier() {
        return aManufacturerCode;
    }

    private String calcualteCheckDigit(String pMeid) throws IllegalArgumentException {
        try {
            String vCheckDigit = LuhnChecksumBase16.calculateCheckDigit(pMeid.substring(0, MIN_LENGTH));
            // Locale.ENGLISH keeps upper-casing independent of the default locale, so the
            // comparison in validFormat holds.
            return vCheckDigit.toUpperCase(Locale.ENGLISH);
        } catch (UnsupportedEncodingException pEx) {
            throw new IllegalArgumentException("MEID has invalid format", pEx);
        }
    }

    @Override
    public String toString() {
        // Unlike IMEI, toString omits the check digit.
        return toStringWithoutCheckDigit();
    }

    @Override
    public int hashCode() {
        final int vPrime = 31;
        int vResult = 1;
        vResult = vPrime * vResult + aMeid.hashCode();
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
        MEID vOther = (MEID) pObj;
        if (!aMeid.equals(vOther.aMeid)) {
            return false;
        }
        return true;
    }

    private static void validLength(String pMeid) throws IllegalArgumentException {
        if (pMeid == null) {
            throw new IllegalArgumentException("meid cannot be null");
        }
        if (pMeid.length() < MIN_LENGTH) {
            throw new IllegalArgumentException("meid must be at least 14 characters long and less than 16 (Length: " +
                    pMeid.length() + ")");
        }
        if (pMeid.length() > MAX_LENGTH) {
            throw new IllegalArgumentException("meid must be at least 14 characters long and less than 16 (Length: " +
                    pMeid.length() + ")");
        }
    }

    private void validFormat(String pMeid) throws IllegalArgumentException {
        // Only the first character needs to be A-F. The following match restricts the rest to
        // upper-case hex.
        if (!pMeid.matches("^([A-F]+).*$")) {
            throw new IllegalArgumentException("meid contains invalid start character, should be [A-F] (" + pMeid + ")");
        }
        // Lowercase hex is rejected, so callers must upper-case the input first.
        if (!pMeid.matches("^([A-F0-9]+)$")) { //Only HEX allowed
            throw new IllegalArgumentException("meid contains invalid characters, only HEX allowed (" + pMeid + ")");
        }
        if (pMeid.length() == MAX_LENGTH) { //Check MEID CheckDigit
            String vCalcualteCheckDigit = calcualteCheckDigit(pMeid.substring(0, MIN_LENGTH));
            // The comparison is a string comparison against the upper-cased computed digit.
            if (!pMeid.substring(14, 15).equals(vCalcualteCheckDigit)) {
                throw new IllegalArgumentException("meid contains invalid check digit (" + pMeid.substring(14, 15) +
                        ")");
            }
        }
    }

    /**
     * Factory that creates MEID domain object If supplied String does not validate
     *
     * @param pMeid The string representation of the MEID to create
     * @return MEID domain object instance or <code>null</code> if the input is invalid
     */
    public static MEID createMeidIfValid(String pMeid) {
        // Any exception becomes null, and the failure is logged at debug level.
        try {
            return new MEID(pMeid);
        } catch (Exception pEx) {
            aLogger.debug("Failed to create MEID from string");
            aLogger.trace(pEx);
        }
        return null;
    }

    /**
     * Converts to String with check digit
     *
     */
    @Override
    public String toStringWithCheckDigit() {
        return aMeid + aCheckDigit;
    }

    /**
     * Converts to String without check digit
     *
     */
    @Override
    public String toStringWithoutCheckDigit() {
        return aMeid;
    }

}
