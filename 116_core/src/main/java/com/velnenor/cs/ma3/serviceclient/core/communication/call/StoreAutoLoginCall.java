package com.velnenor.cs.ma3.serviceclient.core.communication.call;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.StoreAutoLoginRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.StoreAutoLoginResponse;
import com.sonyericsson.cs.ma3.common.security.ByteArrayKey;
import com.velnenor.cs.ma3.client.servercomm.ServerCall;

/**
 * The <code>StoreAutoLoginCall</code> class is responsible for storing auto login data (userId,
 * password, key).
 */
public class StoreAutoLoginCall extends ServerCall {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Both the hash and the key are sent as given with the request; nothing here hashes or checks
     * them.
     */
    private byte[] aPassword; // Hashed password
    private long aUserId;
    private ByteArrayKey aCryptKey;
    private int aResult;

    /**
     * Class constructor from userId, password (hashed) and a key
     *
     * @param userId user id
     * @param passwordHash hashed password
     * @param key key sent with the request
     */
    public StoreAutoLoginCall(long userId, byte[] passwordHash, ByteArrayKey key) {
        aUserId = userId;
        aPassword = passwordHash;
        aCryptKey = key;
    }

    @Override
    public ClientRequest getRequest() {
        // Generate request
        return new StoreAutoLoginRequest(aUserId, aPassword, aCryptKey);
    }

    @Override
    public String handleResponse(ServerResponse response) {
        if (response instanceof StoreAutoLoginResponse) {
            // Save result
            aLogger.debug("Received StoreAutoLoginResponse from server.");
            // Stays 0 until a StoreAutoLoginResponse has been handled, so 0 cannot be told apart
            // from no answer at all.
            aResult = ((StoreAutoLoginResponse) response).getResult();
        } else {
            // This class extends ServerCall directly, so the service client error mapping is not
            // used here.
            return handleWrongResponse(response);
        }
        // Null means the response was of the right type, not that the server stored the data;
        // callers must look at getResult().
        return null;
    }

    /**
     * Get the result received from the server.
     *
     * @return result code received from server
     */
    public int getResult() {
        return aResult;
    }
}
