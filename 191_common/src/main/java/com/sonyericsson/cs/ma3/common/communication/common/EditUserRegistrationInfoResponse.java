package com.sonyericsson.cs.ma3.common.communication.common;

/**
 * Response to an {@link EditUserRegistrationInfoRequest}: the information is stored.
 */
public class EditUserRegistrationInfoResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the response.
     */
    public EditUserRegistrationInfoResponse() {
        // Nothing to do
    }
}
