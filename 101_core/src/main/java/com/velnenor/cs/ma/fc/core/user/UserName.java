package com.velnenor.cs.ma.fc.core.user;

/**
 * {@link UserName} class is immutable
 *
 */
public class UserName implements Comparable<UserName> {

    private final String aUserName;

    /**
     * Constructor
     *
     * @param pUserName String username
     */
    public UserName(String pUserName) {
        // Rejecting null keeps getName, toString and compareTo from ever returning or
        // dereferencing null.
        if (pUserName == null) {
            throw new IllegalArgumentException("Null not allowed");
        }
        aUserName = pUserName;
    }

    /**
     * Checks whether the given string is a valid user name.
     *
     * @param pUserName the user name to check
     * @return true if the user name is valid, false otherwise
     */
    public static boolean isValid(String pUserName) {
        return UserNameAndPasswordValidator.isUserNameValid(pUserName);
    }

    /**
     * @return user name as string
     */
    public String getName() {
        return aUserName;
    }

    /**
     * Compare the username
     *
     * @param pUserName The user name to compare with
     *
     * @return returns the result of comparing the user names as strings
     */
    @Override
    public int compareTo(UserName pUserName) {
        // Compares against toString of the other name, which is the raw string, so ordering is
        // plain case-sensitive String order; a null argument throws NullPointerException.
        return aUserName.compareTo(pUserName.toString());
    }

    /**
     * @return user name as string
     */
    @Override
    public String toString() {
        return aUserName;
    }
}
