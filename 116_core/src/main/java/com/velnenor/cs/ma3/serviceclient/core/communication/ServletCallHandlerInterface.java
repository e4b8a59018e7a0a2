package com.velnenor.cs.ma3.serviceclient.core.communication;

import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.ServerCall_ServiceClient;

/**
 * Default functionality required by all instances that are responsible for sending servlet calls.
 */
public interface ServletCallHandlerInterface {

    /**
     * @param serverCalls Calls to be handled.
     * @return Error messages for calls.
     * @throws Ma3ServerException if some error occur with server communication.
     */
    String[] handleCalls(ServerCall_ServiceClient[] serverCalls) throws Ma3ServerException;

    /**
     * @param serverCall Call to be handled.
     * @return Error message for call.
     * @throws Ma3ServerException if some error occur with server communication.
     */
    String handleCall(ServerCall_ServiceClient serverCall) throws Ma3ServerException;

}
