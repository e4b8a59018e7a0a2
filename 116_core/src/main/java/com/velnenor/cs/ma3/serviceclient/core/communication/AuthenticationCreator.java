package com.velnenor.cs.ma3.serviceclient.core.communication;

import com.sonyericsson.cs.ma3.common.communication.common.ErrorResponse;
import com.sonyericsson.cs.ma3.common.communication.common.ServiceClientAuthentication;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;

/**
 * Generates new authentication either by new session id, or by logging in a new session.
 */
class AuthenticationCreator {

    /**
     * User session properties where to retrieve session information from.
     */
    private final SessionProperties aSessionProps;

    /**
     * Keeps track if a user has already login but been denied access to server.
     */
    private boolean aUserHasBeenDeniedAccess;

    /**
     * Indicates if we're already busy getting a new sessionId, and thus are not allowed to kick off another login request.
     */
    private boolean aIsAlreadyBusy;

    /** To login the user (rebuild the session id). */
    private OnlineRelogin aReloginer;


    /**
     * Creates a new authentication generator with the reference to the SessionProperties from which
     * the session Id is to be retrieved from in case it wasn't passed in already.
     *
     * @param aSessionProps
     *            User session properties
     */
    AuthenticationCreator(SessionProperties aSessionProps) {
        this.aSessionProps = aSessionProps;
        aIsAlreadyBusy = false;
    }

    /**
     * Returns the current session id, or a new one obtained by logging in the user again.
     *
     * @return A session id
     *
     * @throws Ma3ServerException
     *             when unable to create a new session id, i.e. unable to login
     */
    synchronized byte[] getNewSessionId() throws Ma3ServerException {
        // Another thread may have logged in while this one waited for the lock, so an id that now
        // exists is returned without a new login.
        byte[] sessionId = aSessionProps.getSessionId();
        if (sessionId != null) {
            return sessionId;
        }

        // With no reloginer there is no logged-in user to log in again.
        if (aReloginer == null) {
            throw new Ma3ServerException("User has not logged in.", -104);
        }

        // Because the method is synchronized, the busy flag can only be set here when the relogin
        // calls back into this method on the same thread. A denial is never cleared in this class,
        // so every later call fails here without contacting the server.
        if (aUserHasBeenDeniedAccess || aIsAlreadyBusy) {
            throw new Ma3ServerException(
                    "User has already been denied access to server.", -104);
        }

        aIsAlreadyBusy = true;
        boolean loginAttempted;
        // The finally block resets the busy flag even when the relogin throws, so one failed
        // attempt does not block the next.
        try {
            loginAttempted = aReloginer.reloginCurrentUser();
        } finally {
            aIsAlreadyBusy = false;
        }

        if (loginAttempted) {
            return aSessionProps.getSessionId();
        } else {
            // A false result counts as a permanent denial, and all later calls fail at the check
            // above.
            aUserHasBeenDeniedAccess = true;
            throw new Ma3ServerException(
                    "Failed to re-login the user.", -104);
        }
    }

    /**
     * Updates internal session information, i.e. may clear session ID if
     * appropriate.
     *
     * @param aErrorResponse
     *            Server response describing why the content couldn't be
     *            accessed
     *
     * @return <code>true</code> if the session was cleared or no session id was set,
     *         <code>false</code> if session info wasn't cleared and was set before, meaning that we should assume the content is not available from now
     */
    boolean updateUnauthenticatedStatus(ErrorResponse aErrorResponse) {
        boolean statusUpdated;
        // Error code -106 clears the session, so the next authentication triggers a relogin. Any
        // other error counts as updated only when no id was set.
        if (aErrorResponse.getErrorCode() == -106) {
            aSessionProps.clearSessionId();
            statusUpdated = true;
        } else {
            statusUpdated = !aSessionProps.isSessionIdSet();
        }
        return statusUpdated;
    }

    /**
     * Creates a new authentication, logging in the user again if no session id is set.
     *
     * @return A new authentication
     *
     * @throws Ma3ServerException
     *             when unable to create a new session id, i.e. unable to login
     */
    ServiceClientAuthentication createAuthentication() throws Ma3ServerException {
        // This path takes no lock when an id already exists. getNewSessionId checks again under
        // the lock.
        byte[] sessionId = aSessionProps.getSessionId();
        if (sessionId == null) {
            sessionId = getNewSessionId();
        }
        return new ServiceClientAuthentication(sessionId);
    }

    /**
     * Sets the warden which will take care of logging in the user again when necessary.
     *
     * @param aReloginWarden
     *            Session manager that will take care of re-login the user
     */
    synchronized void setReloginer(OnlineRelogin aReloginWarden) {
        this.aReloginer = aReloginWarden;
    }

}
