/*
 * Maps phone identity, RAM, memory device and boot identifiers to a JAXB systemInfo XML element,
 * with upper-case element names set on each getter and each value held as a plain string.
 */
package com.velnenor.swup.rca.api.xml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Constitutes a representation of the system information containing a PHONE_ID and RAM_INFO.
 */
@XmlRootElement(name = "systemInfo")
public class SystemInfoRepresentation {

    /**
     * Each value is null until its setter runs, and JAXB omits null elements when marshalling.
     */
    private String aPhoneId;
    private String aRamInfo;
    private String aMemDevs;
    private String aBootId;

    @XmlElement(name = "PHONE_ID")
    public String getPhoneId() {
        return aPhoneId;
    }

    public void setPhoneId(String phoneId) {
        aPhoneId = phoneId;
    }

    @XmlElement(name = "RAM_INFO")
    public String getRamInfo() {
        return aRamInfo;
    }

    public void setRamInfo(String ramInfo) {
        aRamInfo = ramInfo;
    }

    @XmlElement(name = "MEMDEVS")
    public String getMemDevs() {
        return aMemDevs;
    }

    public void setMemDevs(String memDevs) {
        aMemDevs = memDevs;
    }

    @XmlElement(name = "BOOT_ID")
    public String getBootId() {
        return aBootId;
    }

    public void setBootId(String bootId) {
        aBootId = bootId;
    }
}
