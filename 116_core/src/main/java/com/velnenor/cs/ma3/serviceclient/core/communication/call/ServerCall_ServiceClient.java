package com.velnenor.cs.ma3.serviceclient.core.communication.call;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.common.ErrorResponse;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.velnenor.cs.ma3.client.servercomm.ServerCall;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreMessages;

/**
 * Abstract class used for all requests sent from the service client to the server
 */
public abstract class ServerCall_ServiceClient extends ServerCall {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    @Override
    public String handleWrongResponse(ServerResponse response) {
        // An ErrorResponse carries the server's own message and code, and both are stored on the
        // call for later use.
        if (response instanceof ErrorResponse) {// General error response
            aLogger.error(CoreErrorCodes.EC_A3_012,
                    "Received an error response from server: "
                            + ((ErrorResponse) response).getMessage() + ", with errorcode: "
                            + ((ErrorResponse) response).getErrorCode());
            setErrorMessage(((ErrorResponse) response).getMessage());
            setErrorCode(((ErrorResponse) response).getErrorCode());
        } else {
            aLogger.error(CoreErrorCodes.EC_A3_01A, "Received an unexpected response from server.");
            setErrorMessage("An unexpected response was received from server!");
            // -102 marks a response of an unexpected type; it is not matched in
            // getSystemErrorMessage, so it gets the general message with advice appended.
            setErrorCode(-102);
        }
        // The stored code and message are read back here, so the setters above must run first.
        return getSystemErrorMessage(getErrorCode(), getErrorMessage());
    }

    /**
     * Get a suitable system error message based on the errorCode, and errorMessage received from
     * the server.
     *
     * @param errorCode error code received from the server
     * @param errorMessage error message received from the server
     * @return suitable system error message.
     */
    protected String getSystemErrorMessage(int errorCode, String errorMessage) {
        switch (errorCode) {
            // DATABASE
            case -1:
                return CoreMessages.DATABASE_ERROR_OBJECT_NOT_UNIQUE;
            case -3:
                return CoreMessages.DATABASE_ERROR_NO_OBJECT;
            case -4:
                return addGenericUserAdvice(CoreMessages.DATABASE_ERROR_GENERAL);
            case -9:
                return CoreMessages.DATABASE_ERROR_PASSWORD_USED;
            // -2 and -110 both map to access denied.
            case -2:
            case -110:
                return CoreMessages.DATABASE_ERROR_ACCESS_DENIED;
            case -5:
                return CoreMessages.DATABASE_ERROR_UPDATED_RECORD;
            case -6:
                return CoreMessages.DATABASE_ERROR_OBJECT_LOCKED;
            case -7:
                return CoreMessages.DATABASE_ERROR_OBJECT_NOT_LOCKED;
            case -8:
                return CoreMessages.DATABASE_ERROR_OBJECT_LOCKED_BY_OTHER;

            // SERVER COMMUNICATION
            case -111:
                // Error message is provided by server at lower level
                return errorMessage;
            // Unlisted codes, -102 included, fall through to the general error with the user
            // advice appended.
            case -113:
                return CoreMessages.ServerCall_ServerError;

            default:
                return addGenericUserAdvice(CoreMessages.ERROR_GENERAL);
        }
    }

    /**
     * Add a consistent ending to all error messages.
     *
     * @param msg error message
     * @return modified system message.
     */
    private String addGenericUserAdvice(String msg) {
        // Example: "X" becomes "X\n\n" + advice + ".\n" + logfile hint + ")".
        msg += "\n\n" + CoreMessages.ERROR_USER_ADVICE + ".";
        msg += "\n" + CoreMessages.ERROR_SEE_LOGFILE + ")";
        return msg;
    }
}
