/*
 * JAXB section describing the host environment: hardware id, CPU architecture and core count, RAM
 * size, operating system with version, and Java version. Its root name is environmentinfo, but
 * when nested in a tracking report the enclosing property's name is used instead.
 */
package com.velnenor.cs.ess.tracking.xml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "environmentinfo")
public class EnviromentInfoRepresentation {

    private String aHardwareId;

    private String aCPUArchitecture;

    /**
     * The RAM size and core count are primitives, so they are always written; an unset value
     * appears as 0.
     */
    private long aRamSize;

    private int aCPUCores;

    private String aOS;

    private String aOSVersion;

    private String aJavaVersion;

    @XmlElement(name = "hardwareid")
    public String getHardwareid() {
        return aHardwareId;
    }

    public void setHardwareid(String aHardwareId) {
        this.aHardwareId = aHardwareId;
    }

    @XmlElement(name = "cpuarchitecture")
    public String getCpuarchitecture() {
        return aCPUArchitecture;
    }

    public void setCpuarchitecture(String aCPUArchitecture) {
        this.aCPUArchitecture = aCPUArchitecture;
    }

    @XmlElement(name = "ram")
    public long getRam() {
        return aRamSize;
    }

    public void setRam(long aRamSize) {
        this.aRamSize = aRamSize;
    }

    @XmlElement(name = "cpucores")
    public int getCpucores() {
        return aCPUCores;
    }

    public void setCpucores(int aCPUCores) {
        this.aCPUCores = aCPUCores;
    }

    @XmlElement(name = "os")
    public String getOs() {
        return aOS;
    }

    public void setOs(String aOS) {
        this.aOS = aOS;
    }

    @XmlElement(name = "osversion")
    public String getOsversion() {
        return aOSVersion;
    }

    public void setOsversion(String aOSVersion) {
        this.aOSVersion = aOSVersion;
    }

    /**
     * Like the other strings here, the Java version is omitted from the XML while it is null.
     */
    @XmlElement(name = "javaversion")
    public String getJavaversion() {
        return aJavaVersion;
    }

    public void setJavaversion(String aJavaVersion) {
        this.aJavaVersion = aJavaVersion;
    }
}
