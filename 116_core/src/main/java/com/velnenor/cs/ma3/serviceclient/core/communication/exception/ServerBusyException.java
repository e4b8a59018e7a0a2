package com.velnenor.cs.ma3.serviceclient.core.communication.exception;

/**
 * Thrown when the server refuses a request because it is busy. The request may be sent again
 * later, so callers use it for rescheduling.
 * <p>
 * It is unchecked: the server communication methods declare it, but many callers only handle
 * {@link com.velnenor.cs.ma3.client.servercomm.Ma3ServerException}, and it is not one of those.
 */
public class ServerBusyException extends RuntimeException {

    /** The serial version UID */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new exception for a busy server.
     */
    public ServerBusyException() {
        super("Server busy");
    }
}
