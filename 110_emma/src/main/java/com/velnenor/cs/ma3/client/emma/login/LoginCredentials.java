package com.velnenor.cs.ma3.client.emma.login;

/**
 * Container for user names and passwords for login to Enterprise AP.
 */
public class LoginCredentials {
    private final String aUserName;
    private final String aPassword;

    /**
     * Instantiates a new LoginCredentials with the given credentials.
     *
     * @param pUserName
     *            the user name
     * @param pPassword
     *            the password
     */
    public LoginCredentials(String pUserName, String pPassword) {
        // A null user name or password becomes an empty string, so the getters never return null.
        aUserName = pUserName == null ? "" : pUserName;
        aPassword = pPassword == null ? "" : pPassword;
    }


    /**
     * @return the user name
     */
    protected String getUserName() {
        return aUserName;
    }


    /**
     * @return the password
     */
    protected String getPassword() {
        return aPassword;
    }
}
