package com.velnenor.cs.ma.domain.product;

import com.velnenor.cs.ma.domain.device.ModelIdentifier;

/**
 * The Manufacturer Code (8 characters, starting with A-F) of an MEID.
 */
public final class ManufacturerCode implements ModelIdentifier {

    /**
     * The type name reported by getTypeName.
     */
    private final static String MANUFACTURER_CODE = "ManufacturerCode";

    private final String aManufacturerCode;

    /**
     * Create an instance of the Manufacturer Code class from the given string.
     *
     * @param pManufacturerCode A 8 char Manufacturer Code e.g. AABBCC00
     *
     * @throws IllegalArgumentException If the given manufacturer Code is null, not 8 chars long or not starting with [A-F]
     */
    public ManufacturerCode(String pManufacturerCode) throws IllegalArgumentException {
        validInput(pManufacturerCode);
        aManufacturerCode = pManufacturerCode;
    }

    @Override
    public String toString() {
        return getAsString();
    }

    @Override
    public int hashCode() {
        final int vPrime = 31;
        int vResult = 1;
        // The null branch cannot occur after construction, but it mirrors equals.
        vResult = vPrime * vResult + (aManufacturerCode == null ? 0 : aManufacturerCode.hashCode());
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
        ManufacturerCode vOther = (ManufacturerCode) pObj;
        if (aManufacturerCode == null) {
            if (vOther.aManufacturerCode != null) {
                return false;
            }
        } else if (!aManufacturerCode.equals(vOther.aManufacturerCode)) {
            return false;
        }
        return true;
    }

    /**
     * Check if input is valid (not null, 8 char long, and start with letter [A-F])
     *
     * @param pManufacturerCode String representation of the manufacturere code to validate
     * @throws IllegalArgumentException If the manufacturer code is not valid
     */
    private void validInput(String pManufacturerCode) throws IllegalArgumentException {
        if (pManufacturerCode == null) {
            throw new IllegalArgumentException("ManufacturerCode cannot be null");
        }
        // The length must be exactly 8.
        if (pManufacturerCode.length() != 8) {
            throw new IllegalArgumentException("ManufacturerCode must be 8 characters");
        }
        // Only the first character is checked. The remaining seven can be anything, lowercase
        // included.
        if (!pManufacturerCode.matches("^[A-F].*")) {
            throw new IllegalArgumentException("ManufacturerCode must start with chars A-F");
        }
    }

    @Override
    public String getAsString() {
        return aManufacturerCode;
    }

    @Override
    public String getTypeName() {
        return MANUFACTURER_CODE;
    }

    @Override
    public boolean isPrototype() {
        // An exact, case-sensitive lookup against the known prototype codes.
        return PrototypeModelIdentifiers.PROTOTYPE_MANUFACTURE_CODES.contains(aManufacturerCode);
    }

}
