/*
 * Maps client details to a JAXB clientInfo XML element and back. Callers fill the five string
 * fields through setters. When marshalling, JAXB reads the annotated getters and writes the
 * elements in the fixed propOrder, adding a constant container version that callers cannot set.
 */
package com.velnenor.swup.rca.api.xml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The propOrder entries are JAXB property names taken from the getters, not the a-prefixed fields,
 * so renaming a getter means updating this list or JAXB rejects the mapping.
 */
@XmlRootElement(name = "clientInfo")
@XmlType( propOrder = {
        "containerVersion",
        "clientName",
        "clientVersion",
        "clientUser",
        "clientInternalIpAddress",
        "clientTime" } )

/**
 * Constitutes a representation of the client information.
 */
public class ClientInfoRepresentation {

    // There is no field or setter behind this property, so every marshalled clientInfo carries
    // this same value.
    private static final String RCA_CONTAINER_VERSION = "1.0";
    // These fields stay null until set, and JAXB leaves out the element of a null property when
    // marshalling.
    private String aClientName;
    private String aClientVersion;
    private String aClientUser;
    private String aClientInternalIpAddress;
    private String aClientTime;

    @XmlElement(name = "containerVersion")
    public String getContainerVersion() {
        return RCA_CONTAINER_VERSION;
    }

    @XmlElement(name = "clientName")
    public String getClientName() {
        return aClientName;
    }

    public void setClientName(String clientName) {
        aClientName = clientName;
    }

    @XmlElement(name = "clientVersion")
    public String getClientVersion() {
        return aClientVersion;
    }

    public void setClientVersion(String clientVersion) {
        aClientVersion = clientVersion;
    }

    @XmlElement(name = "clientUser")
    public String getClientUser() {
        return aClientUser;
    }

    public void setClientUser(String clientUser) {
        aClientUser = clientUser;
    }

    @XmlElement(name = "clientInternalIpAddress")
    public String getClientInternalIpAddress() {
        return aClientInternalIpAddress;
    }

    public void setClientInternalIpAddress(String clientInternalIpAddress) {
        aClientInternalIpAddress = clientInternalIpAddress;
    }

    // The time is kept as free text, and no format is checked here.
    @XmlElement(name = "clientTime")
    public String getClientTime() {
        return aClientTime;
    }

    public void setClientTime(String clientTime) {
        aClientTime = clientTime;
    }
}
