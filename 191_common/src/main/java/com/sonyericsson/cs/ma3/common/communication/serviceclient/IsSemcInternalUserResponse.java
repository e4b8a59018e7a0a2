package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;

/**
 * Response to an {@link IsSemcInternalUserRequest}.
 */
public class IsSemcInternalUserResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** Whether the user is an internal user. */
    private final boolean aSemcInternalUser;

    /** The alias of the user. */
    private final String aUserAlias;

    /**
     * Creates the response.
     *
     * @param pSemcInternalUser whether the user is an internal user
     * @param pUserAlias the alias of the user
     */
    public IsSemcInternalUserResponse(boolean pSemcInternalUser, String pUserAlias) {
        aSemcInternalUser = pSemcInternalUser;
        aUserAlias = pUserAlias;
    }

    /**
     * Gets whether the user is an internal user.
     *
     * @return whether the user is an internal user
     */
    public boolean isSemcInternalUser() {
        return aSemcInternalUser;
    }

    /**
     * Gets the alias of the user.
     *
     * @return the alias of the user
     */
    public String getUserAlias() {
        return aUserAlias;
    }
}
