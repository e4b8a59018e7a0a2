/*
 * JAXB section holding the USB location and protocol of a device connection, written as
 * connectioninfo. Both strings stay null and are omitted until set.
 */
package com.velnenor.cs.ess.tracking.xml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "connectioninfo")
public class ConnectionInfoRepresentation {

    private String aUSBLocation;

    private String aProtocolName;

    @XmlElement(name = "usblocation")
    public String getUsblocation() {
        return aUSBLocation;
    }

    public void setUsblocation(String aUSBLocation) {
        this.aUSBLocation = aUSBLocation;
    }

    /**
     * The XML name is protocol although the field is aProtocolName, so any rename must keep this
     * annotation.
     */
    @XmlElement(name = "protocol")
    public String getProtocol() {
        return aProtocolName;
    }

    public void setProtocol(String aProtocolName) {
        this.aProtocolName = aProtocolName;
    }
}
