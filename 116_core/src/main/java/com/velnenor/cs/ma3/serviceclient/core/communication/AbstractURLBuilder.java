package com.velnenor.cs.ma3.serviceclient.core.communication;

/**
 * This class has primitive functions used by URL builder classes.
 */
abstract class AbstractURLBuilder {

    /** Part of the URLs built by this instance. The part includes protocol, host and port. */
    protected String aProtocolHostPort = "http://localhost";

    /**
     * Until setProtocolHostPort is called, every built URL starts with the default local address
     * above.
     */
    public AbstractURLBuilder() {
    }

    /**
     * Sets the part of the URLs built by this instance. The part includes protocol, host and port.
     *
     * @param aProtocolHostPort
     *            part of the URLs built by this instance
     */
    public void setProtocolHostPort(String aProtocolHostPort) {
        // Expected without a trailing slash, because the builders add one before the relative
        // part.
        this.aProtocolHostPort = aProtocolHostPort;
    }
}
