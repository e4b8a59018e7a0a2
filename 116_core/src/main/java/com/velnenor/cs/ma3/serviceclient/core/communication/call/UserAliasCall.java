package com.velnenor.cs.ma3.serviceclient.core.communication.call;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.UserAliasRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.UserAliasResponse;

public class UserAliasCall extends ServerCall_ServiceClient {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * These fields stay null, and the result stays 0, until a UserAliasResponse has been handled.
     */
    private byte[] aPassword;
    private byte[] aKey;
    private int aResult;
    private String aUserAlias;
    private String aUserName;

    /**
     * Create a new UserAliasCall object
     *
     * @param aUserAlias user alias to look up
     */
    public UserAliasCall(String aUserAlias) {
        this.aUserAlias = aUserAlias;
    }

    @Override
    public ClientRequest getRequest() {
        // Generate request
        return new UserAliasRequest(aUserAlias);
    }

    @Override
    public String handleResponse(ServerResponse response) {
        if (response instanceof UserAliasResponse) {
            // Save result
            aLogger.debug("Received UserAliasResponse");
            // All four values are overwritten together, so after a valid response they always come
            // from the same answer.
            aUserName = ((UserAliasResponse) response).getUserName();
            aPassword = ((UserAliasResponse) response).getPassword();
            aKey = ((UserAliasResponse) response).getKey();
            aResult = ((UserAliasResponse) response).getResult();
        } else {
            // Any other response type leaves the earlier values untouched and returns an error
            // text.
            return handleWrongResponse(response);
        }
        return null;
    }

    /**
     * Get the user name from the response
     *
     * @return the user name
     */
    public String getUserName() {
        return aUserName;
    }

    /**
     * Get the password from the response
     *
     * @return the password
     */
    public byte[] getPassword() {
        // Returns the array held by the call, not a copy.
        return aPassword;
    }

    /**
     * Get the key from the response
     *
     * @return the key
     */
    public byte[] getKey() {
        return aKey;
    }

    /**
     * Get the result from the response
     *
     * @return the result
     */
    public int getResult() {
        return aResult;
    }
}
