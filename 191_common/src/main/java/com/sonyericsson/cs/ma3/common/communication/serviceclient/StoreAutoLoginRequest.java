package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.security.ByteArrayKey;

/**
 * Stores auto login data of a user on the server.
 */
public class StoreAutoLoginRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The id of the user. */
    private final long aUserId;

    /** The hashed password. */
    private final byte[] aPassword;

    /** The key of the password. */
    private final ByteArrayKey aKey;

    /**
     * Creates the request.
     *
     * @param pUserId the id of the user
     * @param pPassword the hashed password
     * @param pKey the key of the password
     */
    public StoreAutoLoginRequest(long pUserId, byte[] pPassword, ByteArrayKey pKey) {
        aUserId = pUserId;
        aPassword = pPassword;
        aKey = pKey;
    }

    /**
     * Gets the id of the user.
     *
     * @return the id of the user
     */
    public long getUserId() {
        return aUserId;
    }

    /**
     * Gets the hashed password.
     *
     * @return the hashed password
     */
    public byte[] getPassword() {
        return aPassword;
    }

    /**
     * Gets the key of the password.
     *
     * @return the key of the password
     */
    public ByteArrayKey getKey() {
        return aKey;
    }
}
