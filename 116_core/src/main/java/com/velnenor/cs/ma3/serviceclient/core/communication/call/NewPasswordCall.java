package com.velnenor.cs.ma3.serviceclient.core.communication.call;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.NewPasswordRequest;
import com.sonyericsson.cs.ma3.common.communication.common.NewPasswordResponse;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;

/**
 * Call that is responsible to generate a new password.
 */
public class NewPasswordCall extends ServerCall_ServiceClient {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private String aUserID;
    private String aUserMailAddress;
    private int aMaxNumberOfAttempts; // Maximum number of password attempts
    private int aResultCode;

    /**
     * Create a new NewPasswordCall object
     *
     * @param aUserID userID to request new password
     * @param aUserMailAddress mail address
     */
    public NewPasswordCall(String aUserID, String aUserMailAddress) {
        this.aUserID = aUserID;
        this.aUserMailAddress = aUserMailAddress;
    }

    @Override
    public ClientRequest getRequest() {
        // Generate request
        return new NewPasswordRequest(aUserID, aUserMailAddress);
    }

    @Override
    public String handleResponse(ServerResponse response) {
        if (response instanceof NewPasswordResponse) {
            // Save result
            aLogger.debug("Received NewPasswordResponse");
            // The server's user message code is kept as the result code; callers read it through
            // getResultCode().
            aResultCode = ((NewPasswordResponse) response).getUserMessage();
            // Stays 0 until a NewPasswordResponse has been handled, so a caller must not read it
            // before a successful response.
            aMaxNumberOfAttempts = ((NewPasswordResponse) response).getMaxNumberOfAttempts();
        } else {
            // Any other response type is turned into a user-facing error text, and both fields
            // keep their previous values.
            return handleWrongResponse(response);
        }
        // A null return means success; any non-null string is an error message for the caller.
        return null;
    }

    /**
     * Get the maximum number of wrong password attempts, before the account is locked by server
     *
     * @return the maximum number of wrong password attempts allowed
     */
    public int getMaxNumberOfAttempts() {
        return aMaxNumberOfAttempts;
    }

    /**
     * The result code when sending a new password e-mail.
     * <p>
     * See {@link NewPasswordResponse#getUserMessage()} for possible values.
     *
     * @return result code received from server
     */
    public int getResultCode() {
        return aResultCode;
    }
}
