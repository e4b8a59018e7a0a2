/*
 * JAXB section giving a server's host, port and service path, written as serverconfiguration
 * inside clientinfo. The host and path are omitted while null.
 */
package com.velnenor.cs.ess.tracking.xml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "serverconfiguration")
public class ServerConfigurationRepresentation {

    private String aHost;

    /**
     * A primitive int, so the port defaults to 0 and is always written, even when no port was set.
     */
    private int aPort;

    private String aServicepath;

    @XmlElement(name = "host")
    public String getHost() {
        return aHost;
    }

    public void setHost(String aHost) {
        this.aHost = aHost;
    }

    @XmlElement(name = "port")
    public int getPort() {
        return aPort;
    }

    public void setPort(int aPort) {
        this.aPort = aPort;
    }

    @XmlElement(name = "servicepath")
    public String getServicepath() {
        return aServicepath;
    }

    public void setServicepath(String aServicepath) {
        this.aServicepath = aServicepath;
    }
}
