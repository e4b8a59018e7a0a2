package com.velnenor.cs.ma3.serviceclient.core.login;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.velnenor.cs.ma3.serviceclient.core.communication.RegistrationCommunicator;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.NewPasswordCall;

/**
 * Asks the server to send a new password to a user, and keeps count of the failed requests so
 * that the user can be stopped once the number of attempts the server allows is used up.
 */
public final class NewPasswordHelper {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * The failed requests since the application started.
     */
    private static int aFailedAttempts = 0;

    /**
     * The maximum number of attempts given by the server in its last answer; 0 until the server
     * has answered, which sets no limit.
     */
    private static int aMaxNumberOfAttempts = 0;

    private NewPasswordHelper() {
        // hide constructor
    }

    /**
     * Sends a request for a new password for the user to the server. Never throws to the caller:
     * the server's result code is returned as the error code, a server error as
     * {@link NewPasswordOpResult#ERROR_CODE_SERVER_ERROR} and an exception as
     * {@link NewPasswordOpResult#ERROR_CODE_EXCEPTION}.
     *
     * @param pUserName the user that asks for a new password
     * @param pEmail the e-mail address registered for the user
     * @return the outcome of the request
     */
    public static synchronized NewPasswordOpResult sendNewPasswordRequest(String pUserName, String pEmail) {
        NewPasswordCall vCall = new NewPasswordCall(pUserName, pEmail);
        NewPasswordOpResult vResult;
        try {
            aLogger.debug("Sending new password request to server");
            ServerResponse vResponse = RegistrationCommunicator.generalHandler(vCall);
            String vErrorMessage = vCall.handleResponse(vResponse);
            if (vErrorMessage == null) {
                aMaxNumberOfAttempts = vCall.getMaxNumberOfAttempts();
                int vResultCode = vCall.getResultCode();
                vResult = new NewPasswordOpResult(vResultCode == UserOperationResult.ERROR_CODE_ALL_OK,
                        vResultCode);
            } else {
                aLogger.debug("New password request failed: " + vErrorMessage);
                vResult = new NewPasswordOpResult(false, NewPasswordOpResult.ERROR_CODE_SERVER_ERROR);
            }
        } catch (Exception e) {
            aLogger.error("Error requesting a new password for user name: " + pUserName, e);
            vResult = new NewPasswordOpResult(false, NewPasswordOpResult.ERROR_CODE_EXCEPTION);
        }

        if (!vResult.isSuccessful()) {
            aFailedAttempts++;
        }
        return vResult;
    }

    /**
     * Checks if the user may request a new password again.
     *
     * @return false once the failed requests reach the maximum number of attempts the server gave
     */
    public static synchronized boolean isAllowedToTry() {
        return aMaxNumberOfAttempts <= 0 || aFailedAttempts < aMaxNumberOfAttempts;
    }

    /**
     * The outcome of a new password request. On an answer from the server the error code is the
     * server's result code, where {@link #ERROR_CODE_USER_NOT_REGISTERED} tells that no user with
     * that name and e-mail address is registered.
     */
    public static final class NewPasswordOpResult extends UserOperationResult {

        public static final int ERROR_CODE_USER_NOT_REGISTERED = 1;
        public static final int ERROR_CODE_SERVER_ERROR = 2;
        public static final int ERROR_CODE_EXCEPTION = 3;

        NewPasswordOpResult(boolean pOperationSuccessful, int pErrorCode) {
            super(pOperationSuccessful, pErrorCode);
        }
    }
}
