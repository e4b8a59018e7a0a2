package com.velnenor.cs.ma.fc.core.user;

import java.util.List;
import java.util.regex.Pattern;

public class UserNameAndPasswordValidator {

    // Username is by definition 5-20 chars, no white space and no special characters
    private static final Pattern USER_NAME_PATTERN = Pattern.compile("[a-zA-Z0-9_]{5,20}");

    /**
     * Length 14 to 30 is counted in chars, so a character outside the Basic Multilingual Plane
     * counts as two.
     */
    private static final int PASSWORD_MINIMUM_LENGTH = 14;
    private static final int PASSWORD_MAXIMUM_LENGTH = 30;
    private static final int PASSWORD_MIN_CHARACTER_COMPLEXITY = 3;

    private static final Pattern CORRECT_LENGTH = Pattern.compile(
            ".{" + PASSWORD_MINIMUM_LENGTH + "," + PASSWORD_MAXIMUM_LENGTH + "}");
    /**
     * Star allows an empty match, but CORRECT_LENGTH already rejects empty input.
     */
    private static final Pattern NON_WHITESPACE = Pattern.compile("\\S*");
    // These rules are mandatory for any password
    private static final List<Pattern> MANDATORY_RULES = List.of(
            CORRECT_LENGTH,
            NON_WHITESPACE
    );

    // Pattern matching of certain rules can be forbidden (no match is allowed for a valid password)
    private static final List<Pattern> FORBIDDEN_RULES = List.of();

    /**
     * Dot does not match line terminators, so these optional rules fail on passwords containing
     * them; mandatory rules reject such input anyway.
     */
    private static final Pattern UPPER_ASCII = Pattern.compile(".*[A-Z]{1,}.*");
    private static final Pattern LOWER_ASCII = Pattern.compile(".*[a-z]{1,}.*");
    private static final Pattern DIGIT = Pattern.compile(".*[0-9]{1,}.*");
    /**
     * Space is excluded here, though NON_WHITESPACE already rejects spaces; any other
     * non-alphanumeric char counts, including non-ASCII letters.
     */
    private static final Pattern SPECIAL_CHAR = Pattern.compile(".*[^a-zA-Z0-9 ]{1,}.*");
    // These rules are optional, but at least PASSWORD_MIN_CHARACTER_COMPLEXITY of them must be
    // fulfilled by any valid password
    private static final List<Pattern> OPTIONAL_RULES = List.of(
            UPPER_ASCII,
            LOWER_ASCII,
            DIGIT,
            SPECIAL_CHAR
    );

    /* Prefix of local database user names, ignored when validating the user name */
    private static final String LOCAL_DB_USER = "db/"; //$NON-NLS-$

    /*
      Only alphanumeric characters and an underscore are valid user name characters,
      and the user name must be 5 to 20 characters long.
      See examples below.
      abcd : invalid, abcde : valid, abcdefghijklm : valid, zyxwe : valid
     */
    public static boolean isUserNameValid(String pUserName) {
        // Only the first "db/" is stripped, so "db/abcde" is valid but "db/" alone leaves an empty
        // name and fails; a null name throws NullPointerException.
        if (pUserName.startsWith(LOCAL_DB_USER)) {
            return USER_NAME_PATTERN.matcher(pUserName.replaceFirst(LOCAL_DB_USER, "")).matches();
        }
        return USER_NAME_PATTERN.matcher(pUserName).matches();

    }

    // All mandatory rules must be matched by the password, none of the forbidden rules may match,
    // and at least PASSWORD_MIN_CHARACTER_COMPLEXITY of the optional rules must match.
    public static boolean isPasswordValid(String pPassword) {
        // The MANDATORY_RULES must all match the password.
        boolean vValidPassword = MANDATORY_RULES.stream().allMatch(
                p -> p.matcher(pPassword).matches());
        // Later checks run only while the password is still valid, so mandatory failures
        // short-circuit.
        if(vValidPassword) {
            // None of the FORBIDDEN_RULES may match the password
            vValidPassword = FORBIDDEN_RULES.stream().noneMatch(
                    p -> p.matcher(pPassword).matches());
        }
        // Three of four classes are required: "abcdefghijklm1" fails with two, "Abcdefghijklm1"
        // passes with three.
        if(vValidPassword) {
            // Finally, at least PASSWORD_MIN_CHARACTER_COMPLEXITY of the OPTIONAL_RULES must be fulfilled
            vValidPassword = OPTIONAL_RULES.stream().filter(
                    p -> p.matcher(pPassword).matches()).count() >= PASSWORD_MIN_CHARACTER_COMPLEXITY;
        }
        return vValidPassword;
    }
}
