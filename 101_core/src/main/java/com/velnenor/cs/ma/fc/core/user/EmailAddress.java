/*
 * Wraps an email address string that passed validation. The constructor runs isValid first, so an
 * instance never holds an address that failed the check, and a null address throws before any
 * field is set.
 */
package com.velnenor.cs.ma.fc.core.user;

import com.sonyericsson.cs.ma3.common.logic.UserInformationValidator;

public class EmailAddress {

    private final String aEmailAddress;

    public static final int EMAIL_ADDRESS_CONSTANT = 2;

    /**
     * @param aEmailAddress must be a valid email address
     */
    public EmailAddress(String aEmailAddress) {
        if (isValid(aEmailAddress)) {
            this.aEmailAddress = aEmailAddress;
        }
        else {
            throw new IllegalArgumentException("Email address is not valid");
        }
    }

    /**
     * Null input throws IllegalArgumentException instead of returning false. Any other string goes
     * to a new validator with field code EMAIL_ADDRESS_CONSTANT, which alone decides the result.
     */
    public static boolean isValid(String aEmailAddress) {
        if (aEmailAddress == null) {
            throw new IllegalArgumentException("Password can not be null");
        }
        UserInformationValidator validator = new UserInformationValidator();
        return validator.isFieldValid(EMAIL_ADDRESS_CONSTANT, aEmailAddress);
    }

    public static String getValidationInformation() {
        return "<html>Please enter a valid email address to the store. This email address will be used to send validation information for login and for further communication with Acme Devices.</html>";
    }

    public String getEmailAddress() {
        return aEmailAddress;
    };
    
    @Override
    public String toString() {
        return aEmailAddress;
    }
}
