package com.velnenor.cs.ma.fc.core.login;

/**
 * Contains the necessary data (user name and email address) for the user to be able
 * to retrieve/send a requested password.
 */
public class PasswordRequestData {

    private String aUserName;
    private String aEmailAddress;

    /**
     * @param pUserName the user name
     * @param pEmailAddress the email address
     */
    public PasswordRequestData(String pUserName, String pEmailAddress) {
        // Neither value is checked, so either may be null; both can also be replaced later through
        // the setters.
        aUserName = pUserName;
        aEmailAddress = pEmailAddress;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        // The field can change after construction, so holders of this object may see a different
        // user name.
        aUserName = userName;
    }

    /**
     * @return the user name
     */
    public String getUserName() {
        return aUserName;
    }

    /**
     * @return the email address
     */
    public String getEmailAddress() {
        return aEmailAddress;
    }

    /**
     * @param emailAddress the emailAddress to set
     */
    public void setEmailAddress(String emailAddress) {
        aEmailAddress = emailAddress;
    }
}
