package com.velnenor.swup.ecs.tracking.api.xml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB bean for the "serverconfiguration" element. It does not implement TrackingReceiver, so
 * tracking events never fill it.
 */
@XmlRootElement(name = "serverconfiguration")
public class ServerConfigurationRepresentation {

    private String aHost;
    /**
     * The port is a primitive int, so an unset port is written as 0 rather than left out.
     */
    private int aPort;
    private String aServicepath;

    /**
     * @return the host
     */
    @XmlElement(name = "host")
    public String getHost() {
        return this.aHost;
    }

    /**
     * @param aHost the host to set
     */
    public void setHost(final String aHost) {
        this.aHost = aHost;
    }

    /**
     * @return the port
     */
    @XmlElement(name = "port")
    public int getPort() {
        return this.aPort;
    }

    /**
     * @param aPort the port to set
     */
    public void setPort(final int aPort) {
        this.aPort = aPort;
    }

    /**
     * @return the servicePath
     */
    @XmlElement(name = "servicepath")
    public String getServicePath() {
        return this.aServicepath;
    }

    /**
     * @param aServicepath the servicePath to set
     */
    public void setServicePath(final String aServicepath) {
        this.aServicepath = aServicepath;
    }
}
