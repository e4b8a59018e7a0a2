package com.velnenor.cs.ma.domain.product;

import com.velnenor.cs.ma.domain.device.ModelIdentifier;

/**
 * The TAC8 (Type Allocation Code) is defined in 3GPP TS 23.003. The Type Approval Code (TAC) is a capped number of 8
 * characters (only digits) that identifies the device the most detailed possible way.<br>
 * <br>
 * A hand held terminals (GSM phone, 3G phone, 4G phone, GSM module etc.) is assigned with an IMEI, which is a 15 bytes
 * value composed of 3 fields:
 * <ul>
 * <li>TAC: the first 8 digits (8 bytes)</li>
 * <li>SNR: the 6 next ones</li>
 * <li>a check bit digit</li>
 * </ul>
 * <p>
 * The TAC8 is sometimes referred to simply as 'TAC', 'Device TAC', 'model code' or 'MC'
 *
 */
public final class TAC8 implements ModelIdentifier {

    private static final String TAC8_NAME = "TAC8";

    /**
     * Exact length required by validInput; a TAC8 is always exactly 8 characters.
     */
    private static final int LENGTH = 8;

    private final String aTac8Number;

    /**
     * Constructor taking a TAC8 number to construct the object
     *
     * @param pTac8Number
     *            The TAC8 number
     *
     * @throws IllegalArgumentException
     *             If the TAC has incorrect length or if it is null.
     *
     */
    public TAC8(String pTac8Number) throws IllegalArgumentException {
        // Validation runs before assignment, so a constructed TAC8 always holds a non-null 8-digit
        // string.
        validInput(pTac8Number);

        aTac8Number = pTac8Number;
    }

    /**
     * Calculates the hash code using the TAC8 number.
     *
     * @return The TAC8 object hash code.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int vResult = 1;
        // The null branch cannot be reached after construction, because the constructor rejects
        // null; it only keeps hashCode consistent with equals.
        vResult = prime * vResult + (aTac8Number == null ? 0 : aTac8Number.hashCode());
        return vResult;
    }

    /**
     * Compares two TAC8 objects using their TAC8 number.
     *
     * @return <b>false</b> if the TAC8 objects are different, <b>true</b> if they have the same TAC8 number
     */
    @Override
    public boolean equals(Object pObj) {
        if (this == pObj) {
            return true;
        }
        if (pObj == null) {
            return false;
        }
        // Uses exact class comparison rather than instanceof; TAC8 is final, so subclasses cannot
        // occur.
        if (getClass() != pObj.getClass()) {
            return false;
        }
        TAC8 vOther = (TAC8) pObj;
        // aTac8Number is never null after construction, so only the else branch matters in
        // practice.
        if (aTac8Number == null) {
            if (vOther.aTac8Number != null) {
                return false;
            }
        } else if (!aTac8Number.equals(vOther.aTac8Number)) {
            return false;
        }
        return true;
    }

    /**
     * Validates the given TAC8 number.
     *
     * @param pTac TAC8 number
     * @throws IllegalArgumentException TAC8 number is
     *                 <ol>
     *                     <li>null</li>
     *                     <li>Incorrect length</li>
     *                     <li>Invalid characters (non digit)</li>
     *                 </ol>
     */
    private void validInput(String pTac) throws IllegalArgumentException {
        if (pTac == null) {
            throw new IllegalArgumentException("tac cannot be null");
        }

        // Length is checked before the digit pattern, so "1234567" fails on length and "1234567A"
        // fails on characters.
        if (pTac.length() != LENGTH) {
            throw new IllegalArgumentException("tac must be 8 characters long: " + pTac.length());
        }

        // \d is ASCII-only by default in Java regex, so only 0-9 pass; with the length check this
        // means exactly 8 ASCII digits, e.g. "35123456".
        if (!pTac.matches("^\\d+$")) {
            throw new IllegalArgumentException("tac contains invalid characters, only numbers allowed (" + pTac + ")");
        }
    }

    /**
     * @return The TAC8 number
     */
    @Override
    public String toString() {
        return getAsString();
    }

    @Override
    public String getTypeName() {
        return TAC8_NAME;
    }

    @Override
    public String getAsString() {
        return aTac8Number;
    }

    @Override
    public boolean isPrototype() {
        // Exact string match against the fixed prototype TAC set; leading zeros are significant,
        // so "00100300" matches but no numeric form would.
        return PrototypeModelIdentifiers.PROTOTYPE_TAC_NUMBERS.contains(aTac8Number);
    }

}
