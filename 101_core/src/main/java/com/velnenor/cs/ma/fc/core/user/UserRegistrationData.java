package com.velnenor.cs.ma.fc.core.user;

public class UserRegistrationData {

    private final UserName aUserName;
    private final Password aPwd;
    private final EmailAddress aEmail;
    
    // Can be null at registration
    private final String aCompanyName;
    private final Country aCountry;
    private final State aState;
    private final String aStreet;
    private final String aCityName;
    private final ZipCode aZipCode;
    private final String aFirstName;
    private final String aLastName;
    private final String aOfficePhone;
    private final String aMobilePhone;
    private final String aDescription;
    
    private final UserType aUserType;
    private final long aLastUpdated;

    /**
     * Minimum complete user registration data.
     * @param userName  may not be null.
     * @param email  may not be null.
     * @param pwd  may not be null.
     * @param companyName may be null.
     * @param country may be null.
     * @param state may be null.
     * @param street may be null.
     * @param cityName may be null.
     * @param zipCode may be null.
     * @param firstName may be null.
     * @param lastName may be null.
     * @param userType may be null.
     */
    public UserRegistrationData(UserName userName, Password pwd, EmailAddress email, String companyName, Country country,
                                State state, String street, String cityName, ZipCode zipCode, String firstName, String lastName,
                                UserType userType) {
        // Fills office phone, mobile phone and description with null and last updated with 0,
        // meaning no update time.
        this(userName, pwd, email, companyName, country, state, street, cityName, zipCode, firstName, 
                lastName, null, null, null, userType, 0);
    }

    /**
     *
     * @param aUserName may not be null.
     * @param aPwd may not be null.
     * @param aEmail may not be null.
     * @param aCompanyName may be null.
     * @param aCountry may be null.
     * @param aState may be null.
     * @param aStreet may be null.
     * @param aCityName may be null.
     * @param aZipCode may be null.
     * @param aFirstName may be null.
     * @param aLastName may be null.
     * @param aOfficePhone may be null.
     * @param aMobilePhone may be null.
     * @param aDescription may be null.
     * @param aUserType may be null.
     * @param aLastUpdated time of the last update.
     */
    public UserRegistrationData(UserName aUserName, Password aPwd, EmailAddress aEmail, String aCompanyName,
            Country aCountry, State aState, String aStreet, String aCityName,
            ZipCode aZipCode, String aFirstName, String aLastName,
            String aOfficePhone, String aMobilePhone, String aDescription, UserType aUserType, long aLastUpdated) {
        // No argument is checked here, so the documented non-null rules rest on the caller.
        this.aUserName = aUserName;
        this.aPwd = aPwd;
        this.aCountry = aCountry;
        this.aState = aState;
        this.aCityName = aCityName;
        this.aCompanyName = aCompanyName;
        this.aEmail = aEmail;
        this.aDescription = aDescription;
        this.aUserType = aUserType;
        this.aStreet = aStreet;
        this.aZipCode = aZipCode;
        this.aOfficePhone = aOfficePhone;
        this.aMobilePhone = aMobilePhone;
        this.aFirstName = aFirstName;
        this.aLastName = aLastName;
        this.aLastUpdated = aLastUpdated;
    }

    /**
     * @return the userName
     */
    public UserName getUserName() {
        return aUserName;
    }

    /**
     * @return the country
     */
    public Country getCountry() {
        return aCountry;
    }

    /**
     * @return the pwd
     */
    public Password getPwd() {
        return aPwd;
    }

    /**
     * @return the cityName
     */
    public String getCityName() {
        return aCityName;
    }

    /**
     * @return the companyName
     */
    public String getCompanyName() {
        return aCompanyName;
    }

    /**
     * @return the state
     */
    public State getState() {
        return aState;
    }

    /**
     * @return the email
     */
    public EmailAddress getEmail() {
        return aEmail;
    }

    /**
     * @return the zipCode
     */
    public ZipCode getZipCode() {
        return aZipCode;
    }

    /**
     * @return the street
     */
    public String getStreet() {
        return aStreet;
    }

    /**
     * @return the userType, may be null
     */
    public UserType getUserType() {
        return aUserType;
    }

    /**
     * @return the officePhone, may be null
     */
    public String getOfficePhone() {
        return aOfficePhone;
    }

    /**
     * @return the mobilePhone, may be null
     */
    public String getMobilePhone() {
        return aMobilePhone;
    }

    /**
     * @return the firstName, may be null
     */
    public String getFirstName() {
        return aFirstName;
    }

    /**
     * @return the lastName, may be null
     */
    public String getLastName() {
        return aLastName;
    }

    /**
     * @return the description, may be null
     */
    public String getDescription() {
        return aDescription;
    }

    /**
     * @return the lastUpdated
     */
    public long getLastUpdated() {
        return aLastUpdated;
    }

    /**
     * The password object is included in the output, so what gets printed depends on
     * Password.toString.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("RegistrationData [aCityName=");
        builder.append(aCityName);
        builder.append(", aCompanyName=");
        builder.append(aCompanyName);
        builder.append(", aCountry=");
        builder.append(aCountry);
        builder.append(", aDescription=");
        builder.append(aDescription);
        builder.append(", aEmail=");
        builder.append(aEmail);
        builder.append(", aFirstName=");
        builder.append(aFirstName);
        builder.append(", aLastName=");
        builder.append(aLastName);
        builder.append(", aMobilePhone=");
        builder.append(aMobilePhone);
        builder.append(", aOfficePhone=");
        builder.append(aOfficePhone);
        builder.append(", aPwd=");
        builder.append(aPwd);
        builder.append(", aState=");
        builder.append(aState);
        builder.append(", aStreet=");
        builder.append(aStreet);
        builder.append(", aUserName=");
        builder.append(aUserName);
        builder.append(", aUserType=");
        builder.append(aUserType);
        builder.append(", aZipCode=");
        builder.append(aZipCode);
        builder.append("]");
        return builder.toString();
    }
}
