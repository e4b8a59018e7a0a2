package com.velnenor.swup.ecs.tracking.api.xml;

import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingReceiver;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "environmentinfo")
public class EnviromentInfoRepresentation implements TrackingReceiver{

    private String aHardwareId;
    private String aCPUArchitecture;
    /**
     * RAM size is a long, so values beyond the int range serialize without truncation.
     */
    private long aRamSize;
    private int aCpuCores;
    private String aOs;
    private String aOsVersion;
    private String aJavaVersion;

    /**
     * @return the hardwareId
     */
    @XmlElement(name = "hardwareid")
    public String getHardwareId() {
        // The XML tag is "hardwareid" in lower case, as every element name in this package is.
        return this.aHardwareId;
    }

    /**
     * @param aHardwareId the hardwareId to set
     */
    public void setHardwareId(final String aHardwareId) {
        this.aHardwareId = aHardwareId;
    }

    /**
     * @return the cpuArchitecture
     */
    @XmlElement(name = "cpuarchitecture")
    public String getCpuArchitecture() {
        return aCPUArchitecture;
    }

    /**
     * @param aCPUArchitecture the cpuArchitecture to set
     */
    public void setCpuArchitecture(final String aCPUArchitecture) {
        this.aCPUArchitecture = aCPUArchitecture;
    }

    /**
     * @return the ramSize
     */
    @XmlElement(name = "ram")
    public long getRam() {
        return aRamSize;
    }

    /**
     * @param aRamSize the ramSize to set
     */
    public void setRam(final long aRamSize) {
        this.aRamSize = aRamSize;
    }

    /**
     * @return the cpuCores
     */
    @XmlElement(name = "cpucores")
    public int getCpuCores() {
        return aCpuCores;
    }

    /**
     * @param aCpuCores the cpuCores to set
     */
    public void setCpuCores(final int aCpuCores) {
        this.aCpuCores = aCpuCores;
    }

    /**
     * @return the operating system
     */
    @XmlElement(name = "os")
    public String getOs() {
        return aOs;
    }

    /**
     * @param aOs the operating system to set
     */
    public void setOs(final String aOs) {
        this.aOs = aOs;
    }

    /**
     * @return the operating system version
     */
    @XmlElement(name = "osversion")
    public String getOsVersion() {
        return aOsVersion;
    }

    /**
     * @param aOsVersion the operating system version to set
     */
    public void setOsVersion(final String aOsVersion) {
        this.aOsVersion = aOsVersion;
    }

    /**
     * @return the javaVersion
     */
    @XmlElement(name = "javaversion")
    public String getJavaVersion() {
        return aJavaVersion;
    }

    /**
     * @param aJavaVersion the javaVersion to set
     */
    public void setJavaVersion(final String aJavaVersion) {
        this.aJavaVersion = aJavaVersion;
    }

    /**
     * {@inheritDoc}
     * @see com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingReceiver#populate(com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingEvent)
     */
    @Override
    public boolean populate(TrackingEvent aTrackingEvent) {
        // This receiver takes no tracking event: it always returns false, so its fields change
        // only through the setters.
        return false;
    }
}
