package com.sonyericsson.cs.ma3.common.communication.common;

import java.io.Serializable;

/**
 * Base class of all requests that the client sends to the server. Requests are serialized (see
 * {@link com.sonyericsson.cs.ma3.common.communication.coding.ObjectCoder}) and answered by the
 * server with one {@link ServerResponse} each.
 */
public abstract class ClientRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Suffix of the request class names, not part of the procedure name. */
    private static final String REQUEST_SUFFIX = "Request";

    /** The server context (servlet) that handles this request. */
    private final ServerContext aServerContext;

    /** The authentication of the sender; set just before the request is sent. */
    private ServiceClientAuthentication aAuthentication;

    /**
     * Creates a request handled by the service client servlet.
     */
    protected ClientRequest() {
        this(ServerContext.SERVICE_CLIENT);
    }

    /**
     * Creates a request handled by the given server context.
     *
     * @param pServerContext the server context handling the request
     */
    protected ClientRequest(ServerContext pServerContext) {
        aServerContext = pServerContext;
    }

    /**
     * Gets the server context (servlet) that handles this request.
     *
     * @return the server context
     */
    public ServerContext getServerContext() {
        return aServerContext;
    }

    /**
     * Gets the name of the server procedure that this request calls: the class name without the
     * "Request" suffix, e.g. "GetFile" for a GetFileRequest.
     *
     * @return the procedure name
     */
    public String getProcedureName() {
        String vName = getClass().getSimpleName();
        if (vName.endsWith(REQUEST_SUFFIX) && vName.length() > REQUEST_SUFFIX.length()) {
            vName = vName.substring(0, vName.length() - REQUEST_SUFFIX.length());
        }
        return vName;
    }

    /**
     * Gets the authentication sent with this request.
     *
     * @return the authentication, <code>null</code> if not set
     */
    public ServiceClientAuthentication getAuthentication() {
        return aAuthentication;
    }

    /**
     * Sets the authentication sent with this request.
     *
     * @param pAuthentication the authentication
     */
    public void setAuthentication(ServiceClientAuthentication pAuthentication) {
        aAuthentication = pAuthentication;
    }
}
