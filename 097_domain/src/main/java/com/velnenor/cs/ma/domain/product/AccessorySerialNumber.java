package com.velnenor.cs.ma.domain.product;

/**
 * Sony Accessory Serial Number is 15 characters long, all upper case, corresponding to following pattern.
 * <br>
 *
 * <pre>
 *  First numeral is the least two numbers at calendar year      1 - 2
 *  Second numeral is week of product                            3 - 4
 *  Third numeral is supplier site                               5 - 6
 *  Forth numeral is product code or production line number      7
 *  Serial running number                                        8 - 13
 *  Check sum                                                    14 - 15
 * </pre>
 */
public class AccessorySerialNumber {

    /**
     * Once set, this always holds exactly 15 characters with no lowercase letters, because the
     * constructor accepts only values that pass isValid.
     */
    private final String aSerialNumber;

    /**
     * Set accessory serial number
     *
     * @param pSerialNbr The Accessory Serial Number to set
     * @throws IllegalArgumentException If serial number is not valid
     */
    public AccessorySerialNumber(String pSerialNbr) throws IllegalArgumentException {
        // Validity here is only length and case. Digits, week range and checksum are not checked.
        if (isValid(pSerialNbr)) {
            aSerialNumber = pSerialNbr;
        } else {
            throw new IllegalArgumentException("Invalid accessory serial number: " + pSerialNbr);
        }
    }

    /**
     * Factory that creates Accessory Serial Number domain object If supplied String does not validate
     *
     * @param pSerialNbr The string representation of the Accessory Serial Number to create
     * @return AccessorySerialNumber domain object instance or <code>null</code> if the input is invalid
     */
    public static AccessorySerialNumber createAccessorySerialNumber(String pSerialNbr) {
        // Calls isValid before the constructor so an invalid input gives null instead of an
        // exception.
        if (isValid(pSerialNbr)) {
            return new AccessorySerialNumber(pSerialNbr);
        } else {
            return null;
        }
    }

    public String getAsString() {
        return aSerialNumber;
    }

    @Override
    public String toString() {
        return getAsString();
    }

    /**
     * Each getter below relies on the fixed length of 15. For example, "1234AB5678901CD" gives
     * year "12", week "34", site "AB", product "5", running "678901", checksum "CD".
     */
    public String getYear() {
        return aSerialNumber.substring(0, 2);
    }

    public String getWeekOfProduct() {
        return aSerialNumber.substring(2, 4);
    }

    public String getSupplierSiteNumber() {
        return aSerialNumber.substring(4, 6);
    }

    public String getProductCodeOrProductionLine() {
        return aSerialNumber.substring(6, 7);
    }

    public String getSerialRunningNumber() {
        // Characters 8 to 13, one-based, are the six-character running number.
        return aSerialNumber.substring(7, 13);
    }

    public String getCheckSum() {
        return aSerialNumber.substring(13, 15);
    }

    /**
     * Validates the supplied string as a valid Accessory Serial Number
     *
     * @param pStringRepOfAccSerialNbr supplied string
     * @return true if input is a valid Accessory Serial Number
     */
    public static boolean isValid(String pStringRepOfAccSerialNbr) {
        // Null and any length other than 15 are rejected first, so the substring getters can never
        // go out of range.
        if (pStringRepOfAccSerialNbr == null || pStringRepOfAccSerialNbr.length() != 15) {
            return false;
        } else {
            // Anything unchanged by upper-casing passes, so digits, punctuation and spaces are all
            // accepted here.
            if (pStringRepOfAccSerialNbr.toUpperCase().equals(pStringRepOfAccSerialNbr)) {
                return true;
            }
            return false;
        }
    }
}
