package com.velnenor.cs.ma3.serviceclient.core.communication;

/**
 * An interface for doing a relogin (credentials check) of a user.
 */
public interface OnlineRelogin {
    /**
     * Tries to re-login the user. Performs any actual authentication in the server.
     *
     * @return true if a re-login was successful, false otherwise.
     */
    boolean reloginCurrentUser();
}
