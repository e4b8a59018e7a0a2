package com.sonyericsson.cs.ma3.common.communication.userregistration;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerContext;

/**
 * Asks the server for the static data needed to register a user (user types, countries
 * and their states).
 */
public class GetStaticDataRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The type of the client asking. */
    private final int aClientType;

    /**
     * Creates the request.
     *
     * @param pClientType the type of the client asking
     */
    public GetStaticDataRequest(int pClientType) {
        super(ServerContext.USER_REGISTRATION);
        aClientType = pClientType;
    }

    /**
     * Gets the type of the client asking.
     *
     * @return the type of the client asking
     */
    public int getClientType() {
        return aClientType;
    }
}
