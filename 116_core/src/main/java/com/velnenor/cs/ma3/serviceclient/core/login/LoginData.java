package com.velnenor.cs.ma3.serviceclient.core.login;

/**
 * The user name and password to log in with, as given by the server for a user alias.
 */
public class LoginData {

    private final String aUserName;

    private final char[] aPassword;

    /**
     * Creates the login data.
     * 
     * @param userName
     *            the user name
     * @param password
     *            the password
     */
    public LoginData(String userName, char[] password) {
        aUserName = userName;
        aPassword = password;
    }

    /**
     * @return the user name
     */
    public String getUserName() {
        return aUserName;
    }

    /**
     * @return the password
     */
    public char[] getPassword() {
        return aPassword;
    }
}
