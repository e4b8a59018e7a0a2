package com.sonyericsson.cs.ma3.common.data.client;

import java.io.Serializable;

/**
 * The registration information of a user, sent when a user registers or edits the registration.
 * State, country and user type are the ids of the server's static data.
 */
public class DataUserRegistrationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String aFirstName;
    private String aLastName;
    private String aUserName;
    /** The crypted password. */
    private byte[] aPassword;
    private String aEmail;
    private String aOfficePhone;
    private String aMobilePhone;
    private String aTitle;
    private long aUserType;
    private String aCompany;
    private String aStreet;
    private String aZipCode;
    private String aCity;
    private long aState;
    private long aCountry;
    private String aBuilding;
    private String aUserDescription;
    private long aLastUpdated;

    /**
     * Creates an empty registration information.
     */
    public DataUserRegistrationInfo() {
        // Filled in with the setters
    }

    public String getFirstName() {
        return aFirstName;
    }

    public void setFirstName(String pFirstName) {
        aFirstName = pFirstName;
    }

    public String getLastName() {
        return aLastName;
    }

    public void setLastName(String pLastName) {
        aLastName = pLastName;
    }

    public String getUserName() {
        return aUserName;
    }

    public void setUserName(String pUserName) {
        aUserName = pUserName;
    }

    /**
     * @return the crypted password
     */
    public byte[] getPassword() {
        return aPassword;
    }

    /**
     * @param pPassword the crypted password
     */
    public void setPassword(byte[] pPassword) {
        aPassword = pPassword;
    }

    public String getEmail() {
        return aEmail;
    }

    public void setEmail(String pEmail) {
        aEmail = pEmail;
    }

    public String getOfficePhone() {
        return aOfficePhone;
    }

    public void setOfficePhone(String pOfficePhone) {
        aOfficePhone = pOfficePhone;
    }

    public String getMobilePhone() {
        return aMobilePhone;
    }

    public void setMobilePhone(String pMobilePhone) {
        aMobilePhone = pMobilePhone;
    }

    public String getTitle() {
        return aTitle;
    }

    public void setTitle(String pTitle) {
        aTitle = pTitle;
    }

    public long getUserType() {
        return aUserType;
    }

    public void setUserType(long pUserType) {
        aUserType = pUserType;
    }

    public String getCompany() {
        return aCompany;
    }

    public void setCompany(String pCompany) {
        aCompany = pCompany;
    }

    public String getStreet() {
        return aStreet;
    }

    public void setStreet(String pStreet) {
        aStreet = pStreet;
    }

    public String getZipCode() {
        return aZipCode;
    }

    public void setZipCode(String pZipCode) {
        aZipCode = pZipCode;
    }

    public String getCity() {
        return aCity;
    }

    public void setCity(String pCity) {
        aCity = pCity;
    }

    public long getState() {
        return aState;
    }

    public void setState(long pState) {
        aState = pState;
    }

    public long getCountry() {
        return aCountry;
    }

    public void setCountry(long pCountry) {
        aCountry = pCountry;
    }

    public String getBuilding() {
        return aBuilding;
    }

    public void setBuilding(String pBuilding) {
        aBuilding = pBuilding;
    }

    public String getUserDescription() {
        return aUserDescription;
    }

    public void setUserDescription(String pUserDescription) {
        aUserDescription = pUserDescription;
    }

    public long getLastUpdated() {
        return aLastUpdated;
    }

    public void setLastUpdated(long pLastUpdated) {
        aLastUpdated = pLastUpdated;
    }
}
