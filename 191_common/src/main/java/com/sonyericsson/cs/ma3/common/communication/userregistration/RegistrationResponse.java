package com.sonyericsson.cs.ma3.common.communication.userregistration;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;

/**
 * Response to a {@link RegistrationRequest}.
 */
public class RegistrationResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The id of the new user; negative on failure (-1 not unique, -9 password already used). */
    private final long aUserId;

    /**
     * Creates the response.
     *
     * @param pUserId the id of the new user; negative on failure (-1 not unique, -9 password already used)
     */
    public RegistrationResponse(long pUserId) {
        aUserId = pUserId;
    }

    /**
     * Gets the id of the new user; negative on failure (-1 not unique, -9 password already used).
     *
     * @return the id of the new user; negative on failure (-1 not unique, -9 password already used)
     */
    public long getUserId() {
        return aUserId;
    }
}
