package com.velnenor.cs.ma3.serviceclient.core.communication.method;

import com.velnenor.cs.ma3.serviceclient.core.communication.call.ServerCall_ServiceClient;

/**
 * Base class for the server calls that a service method makes. A method call is sent by a
 * {@link com.velnenor.cs.ma3.serviceclient.core.communication.ServletCallHandlerInterface}, and
 * keeps the data of the response it handled for the method to read afterwards.
 */
public abstract class MethodCall extends ServerCall_ServiceClient {
}
