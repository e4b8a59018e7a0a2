package com.velnenor.cs.ma3.serviceclient.core.communication.call;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.EditUserRegistrationInfoRequest;
import com.sonyericsson.cs.ma3.common.communication.common.EditUserRegistrationInfoResponse;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.data.client.DataUserRegistrationInfo;

/**
 * Edits Registration Info using the Service Client API by sending an
 * EditUserRegistrationInfoRequest to the server
 *
 */
public class EditUserRegistrationInfoCall extends ServerCall_ServiceClient {

    /**
     * One info object per call, filled once by the constructor and sent unchanged by every
     * getRequest.
     */
    private DataUserRegistrationInfo aDataUserRegistrationInfo = new DataUserRegistrationInfo();

    /**
     * Instantiates an EditUserRegistrationInfoCall instance.
     *
     * @param aFirstName
     *            user's first name
     * @param aLastName
     *            user's last name
     * @param aUserName
     *            the user name
     * @param aPassWord
     *            user's password
     * @param aEmail
     *            user's email
     * @param aOfficePhone
     *            office phone number
     * @param aMobilePhone
     *            mobile phone number
     * @param aTitle
     *            user's title
     * @param aUserType
     *            user's user type
     * @param aCompany
     *            user's company
     * @param aStreetAddress
     *            user's street address
     * @param aZipCode
     *            user's zip code
     * @param aCity
     *            user's city
     * @param aStateCode
     *            user's state
     * @param aCountryCode
     *            user's country
     * @param aBuilding
     *            user's building
     * @param aUserDescription
     *            user's description
     * @param aLastUpdated
     *            user's last updated timestamp
     */
    public EditUserRegistrationInfoCall(String aFirstName, String aLastName, String aUserName, byte[] aPassWord, String aEmail,
            String aOfficePhone, String aMobilePhone, String aTitle, long aUserType, String aCompany, String aStreetAddress,
            String aZipCode, String aCity, long aStateCode, long aCountryCode, String aBuilding, String aUserDescription, long aLastUpdated) {
        // Each argument is copied into the info object as given; no value is checked here, so
        // nulls and zero codes are sent as they are.
        aDataUserRegistrationInfo.setFirstName(aFirstName);
        aDataUserRegistrationInfo.setLastName(aLastName);
        aDataUserRegistrationInfo.setUserName(aUserName);
        // The password byte array is passed on by reference, so changes made by the caller after
        // construction may reach the request.
        aDataUserRegistrationInfo.setPassword(aPassWord);
        aDataUserRegistrationInfo.setEmail(aEmail);
        aDataUserRegistrationInfo.setOfficePhone(aOfficePhone);
        aDataUserRegistrationInfo.setMobilePhone(aMobilePhone);
        aDataUserRegistrationInfo.setTitle(aTitle);
        aDataUserRegistrationInfo.setUserType(aUserType);
        aDataUserRegistrationInfo.setCompany(aCompany);
        aDataUserRegistrationInfo.setStreet(aStreetAddress);
        aDataUserRegistrationInfo.setZipCode(aZipCode);
        aDataUserRegistrationInfo.setCity(aCity);
        // State and country are numeric codes here, not names.
        aDataUserRegistrationInfo.setState(aStateCode);
        aDataUserRegistrationInfo.setCountry(aCountryCode);
        aDataUserRegistrationInfo.setBuilding(aBuilding);
        aDataUserRegistrationInfo.setUserDescription(aUserDescription);
        // The last-updated timestamp is passed through unchanged for the server to use.
        aDataUserRegistrationInfo.setLastUpdated(aLastUpdated);
    }

    @Override
    public ClientRequest getRequest() {
        return new EditUserRegistrationInfoRequest(aDataUserRegistrationInfo);
    }

    @Override
    public String handleResponse(ServerResponse response) {
        // The response carries nothing the client reads; its type alone marks success.
        if (response instanceof EditUserRegistrationInfoResponse) {
            return null;
        }
        return handleWrongResponse(response);
    }
}
