package com.sonyericsson.cs.ma3.common.logic;

import java.util.regex.Pattern;

/**
 * Validates the user information entered when registering or editing a user, field by field. The
 * field types are the constants of this class.
 */
public class UserInformationValidator {

    /** A user name: 5 to 10 characters, only a-z, A-Z and 0-9. */
    public static final int FIELD_USER_NAME = 1;

    /** An e-mail address: 5 to 100 characters with a "@" and a domain. */
    public static final int FIELD_EMAIL_ADDRESS = 2;

    /** A password, see {@link #isPasswordValid(String, String)}. */
    public static final int FIELD_PASSWORD = 3;

    /** A mandatory text, e.g. a name, company, street or city: 1 to 50 characters. */
    public static final int FIELD_TEXT = 4;

    /** A description: 0 to 500 characters. */
    public static final int FIELD_DESCRIPTION = 6;

    /** A zip code: 1 to 20 characters. */
    public static final int FIELD_ZIP_CODE = 8;

    /** A phone number: 0 to 50 characters. */
    public static final int FIELD_PHONE = 9;

    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 30;
    private static final int TEXT_MAX_LENGTH = 50;
    private static final int DESCRIPTION_MAX_LENGTH = 500;
    private static final int ZIP_CODE_MAX_LENGTH = 20;
    private static final int PHONE_MAX_LENGTH = 50;
    private static final int EMAIL_MIN_LENGTH = 5;
    private static final int EMAIL_MAX_LENGTH = 100;

    private static final Pattern USER_NAME_PATTERN = Pattern.compile("[a-zA-Z0-9]{5,10}");
    private static final Pattern EMAIL_PATTERN = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern LETTER_PATTERN = Pattern.compile(".*\\p{L}.*");
    private static final Pattern DIGIT_PATTERN = Pattern.compile(".*[0-9].*");

    /**
     * Checks the content of a field.
     *
     * @param pFieldType the type of the field, one of the FIELD_ constants
     * @param pContent the content of the field
     * @return true if the content is valid for the field type; false for <code>null</code> content
     *         or an unknown field type
     */
    public boolean isFieldValid(int pFieldType, String pContent) {
        if (pContent == null) {
            return false;
        }
        switch (pFieldType) {
        case FIELD_USER_NAME:
            return USER_NAME_PATTERN.matcher(pContent).matches();
        case FIELD_EMAIL_ADDRESS:
            return pContent.length() >= EMAIL_MIN_LENGTH && pContent.length() <= EMAIL_MAX_LENGTH
                    && EMAIL_PATTERN.matcher(pContent).matches();
        case FIELD_PASSWORD:
            return isPasswordValid(pContent, null);
        case FIELD_TEXT:
            return isLengthValid(pContent.trim(), 1, TEXT_MAX_LENGTH);
        case FIELD_DESCRIPTION:
            return isLengthValid(pContent, 0, DESCRIPTION_MAX_LENGTH);
        case FIELD_ZIP_CODE:
            return isLengthValid(pContent.trim(), 1, ZIP_CODE_MAX_LENGTH);
        case FIELD_PHONE:
            return isLengthValid(pContent, 0, PHONE_MAX_LENGTH);
        default:
            return false;
        }
    }

    /**
     * Checks a password: 6 to 30 characters, at least one letter and one digit, the first three
     * characters not all the same, and not the same as the user name (ignoring case).
     *
     * @param pPassword the password
     * @param pUserName the user name, or <code>null</code> to skip the user name check
     * @return true if the password is valid; false for a <code>null</code> password
     */
    public boolean isPasswordValid(String pPassword, String pUserName) {
        if (pPassword == null) {
            return false;
        }
        if (!isLengthValid(pPassword, PASSWORD_MIN_LENGTH, PASSWORD_MAX_LENGTH)) {
            return false;
        }
        if (!LETTER_PATTERN.matcher(pPassword).matches() || !DIGIT_PATTERN.matcher(pPassword).matches()) {
            return false;
        }
        if (pPassword.charAt(0) == pPassword.charAt(1) && pPassword.charAt(1) == pPassword.charAt(2)) {
            return false;
        }
        if (pUserName != null && pPassword.equalsIgnoreCase(pUserName)) {
            return false;
        }
        return true;
    }

    /**
     * Checks that the length of a text is within the limits (both inclusive).
     */
    private static boolean isLengthValid(String pText, int pMinLength, int pMaxLength) {
        return pText.length() >= pMinLength && pText.length() <= pMaxLength;
    }
}
