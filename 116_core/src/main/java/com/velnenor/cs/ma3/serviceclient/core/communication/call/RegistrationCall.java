/*
 * Builds a registration request from the stored registration info and turns the server's reply
 * into an error string, where a null result means the registration succeeded. The reply's user id
 * doubles as a status: a positive id means success, -9 and -1 map to fixed messages, and any other
 * zero or negative value gives a generic message with the number appended.
 */
package com.velnenor.cs.ma3.serviceclient.core.communication.call;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.userregistration.RegistrationRequest;
import com.sonyericsson.cs.ma3.common.communication.userregistration.RegistrationResponse;
import com.sonyericsson.cs.ma3.common.data.client.DataUserRegistrationInfo;
import com.velnenor.cs.ma3.client.servercomm.ServerCall;

public class RegistrationCall extends ServerCall {
    private DataUserRegistrationInfo aRegInfo;

    public RegistrationCall(DataUserRegistrationInfo regInfo) {
        aRegInfo = regInfo;
    }

    @Override
    public ClientRequest getRequest() {
        return new RegistrationRequest(aRegInfo);
    }

    @Override
    public String handleResponse(ServerResponse response) {
        if (response instanceof RegistrationResponse) {
            // The id is cast to int so that it can drive the switch below.
            final int userId = (int) ((RegistrationResponse) response).getUserId();
            switch (userId) {
                case -9:
                    // ERROR CODE FROM registrationinformation rules
                    return "PASSWORD_ALREADY_USED";

                case -1:
                    // NOT UNIQUE USER ID
                    return "NOT UNIQUE";

                default:
                    if (userId > 0) {
                        return null;
                    } else {
                        // For example, a user id of 0 gives "UNRECOGNIZED ERROR0", with no space
                        // before the number.
                        return "UNRECOGNIZED ERROR" + userId;
                    }
            }
        } else {
            return handleWrongResponse(response);
        }
    }
}
