package com.sonyericsson.cs.ma3.common.communication.userregistration;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerContext;
import com.sonyericsson.cs.ma3.common.data.client.DataUserRegistrationInfo;

/**
 * Registers a new user on the server.
 */
public class RegistrationRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The registration information of the new user. */
    private final DataUserRegistrationInfo aRegistrationInfo;

    /**
     * Creates the request.
     *
     * @param pRegistrationInfo the registration information of the new user
     */
    public RegistrationRequest(DataUserRegistrationInfo pRegistrationInfo) {
        super(ServerContext.USER_REGISTRATION);
        aRegistrationInfo = pRegistrationInfo;
    }

    /**
     * Gets the registration information of the new user.
     *
     * @return the registration information of the new user
     */
    public DataUserRegistrationInfo getRegistrationInfo() {
        return aRegistrationInfo;
    }
}
