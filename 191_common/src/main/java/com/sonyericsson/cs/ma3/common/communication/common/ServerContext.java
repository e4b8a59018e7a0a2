package com.sonyericsson.cs.ma3.common.communication.common;

/**
 * The server side context (servlet) that a {@link ClientRequest} is sent to. The resource path is
 * relative to the server URL.
 */
public enum ServerContext {

    /** The servlet serving the service client requests. */
    SERVICE_CLIENT("app/emmaserver/ServiceClientDbServlet"),

    /** The servlet serving the user registration requests. */
    USER_REGISTRATION("app/emmaserver/UserRegistrationDbServlet");

    /** Path of the servlet, relative to the server URL. */
    private final String aResourcePath;

    /**
     * Creates a server context.
     *
     * @param pResourcePath path of the servlet, relative to the server URL
     */
    private ServerContext(String pResourcePath) {
        aResourcePath = pResourcePath;
    }

    /**
     * Gets the path of the servlet, relative to the server URL (no leading slash).
     *
     * @return the resource path
     */
    public String getResourcePath() {
        return aResourcePath;
    }
}
