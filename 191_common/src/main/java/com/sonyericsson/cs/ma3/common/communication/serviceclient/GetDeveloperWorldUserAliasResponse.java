package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;

/**
 * Response to a {@link GetDeveloperWorldUserAliasRequest}.
 */
public class GetDeveloperWorldUserAliasResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /**
     * Status of the Developer World alias of the user.
     */
    public enum Status {
        /** The user has an alias. */
        OK,
        /** The user has no alias. */
        NO_ALIAS,
        /** The alias could not be read. */
        FAILED
    }

    /** The Developer World alias of the user, <code>null</code> if none. */
    private final String aUserAlias;

    /** The status of the alias. */
    private final Status aStatus;

    /**
     * Creates the response.
     *
     * @param pUserAlias the Developer World alias of the user, <code>null</code> if none
     * @param pStatus the status of the alias
     */
    public GetDeveloperWorldUserAliasResponse(String pUserAlias, Status pStatus) {
        aUserAlias = pUserAlias;
        aStatus = pStatus;
    }

    /**
     * Gets the Developer World alias of the user.
     *
     * @return the alias, <code>null</code> if none
     */
    public String getUserAlias() {
        return aUserAlias;
    }

    /**
     * Gets the status of the alias.
     *
     * @return the status
     */
    public Status getStatus() {
        return aStatus;
    }
}
