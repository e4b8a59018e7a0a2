package com.sonyericsson.cs.ma3.common.communication.common;

import com.sonyericsson.cs.ma3.common.data.client.DataUserRegistrationInfo;

/**
 * Sends changed registration information of the logged in user to the server.
 */
public class EditUserRegistrationInfoRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The changed registration information. */
    private final DataUserRegistrationInfo aUserRegistrationInfo;

    /**
     * Creates the request.
     *
     * @param pUserRegistrationInfo the changed registration information
     */
    public EditUserRegistrationInfoRequest(DataUserRegistrationInfo pUserRegistrationInfo) {
        aUserRegistrationInfo = pUserRegistrationInfo;
    }

    /**
     * Gets the changed registration information.
     *
     * @return the changed registration information
     */
    public DataUserRegistrationInfo getUserRegistrationInfo() {
        return aUserRegistrationInfo;
    }
}
