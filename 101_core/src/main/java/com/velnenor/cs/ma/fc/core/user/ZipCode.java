/*
 * Holds a postal code that passed validation, where an empty string counts as valid.
 */
package com.velnenor.cs.ma.fc.core.user;

import com.sonyericsson.cs.ma3.common.logic.UserInformationValidator;

public class ZipCode {

    private final String aZipCode;
    public static final int ZIP_CODE_CONSTANT = 8;

    /**
     * @param aZipCode may not be null.
     */
    public ZipCode(String aZipCode) {
        if (isValid(aZipCode)) {
            this.aZipCode = aZipCode;
        }
        else {
            throw new IllegalArgumentException("Zipcode is not valid");
        }
    }

    public static boolean isValid(String aPostalCode) {
        // An empty zip code is accepted
        boolean valid = true;
        // Empty input skips the validator and stays valid. Null input throws NullPointerException
        // from this equals call.
        if (!aPostalCode.equals("")) {
            UserInformationValidator validator = new UserInformationValidator();
            valid = validator.isFieldValid(ZIP_CODE_CONSTANT, aPostalCode);
        }
        return valid;
    }
    
    public String getZipCode() {
        return aZipCode;
    }
}
