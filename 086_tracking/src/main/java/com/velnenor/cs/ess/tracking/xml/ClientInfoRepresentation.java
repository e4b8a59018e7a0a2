/*
 * JAXB-bound record of the client side of a tracking report, written as the clientinfo element.
 * Each getter carries its XML element name, and the matching setter with the same casing lets JAXB
 * bind the pair as one property. The bundle list and the server configuration are created with the
 * object, so they are not null until a setter replaces them. The string fields stay null and are
 * left out of the output until they are set.
 */
package com.velnenor.cs.ess.tracking.xml;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "clientinfo")
public class ClientInfoRepresentation {

    private String aInstallationId;

    /**
     * getBundles returns this list itself, so callers add entries to it directly. There is no
     * wrapper element, so each entry is written as its own repeated bundles element.
     */
    private ArrayList<BundleInfoRepresentation> aBundles = new ArrayList<BundleInfoRepresentation>();

    private String aUEClientId;

    private String aUEClientVersion;

    private String aCoreVersion;

    private String aClientid;

    /**
     * Created with the object, so a report always holds a serverconfiguration element, which is
     * empty when nothing was filled in.
     */
    private ServerConfigurationRepresentation aServerConfiguration = new ServerConfigurationRepresentation();

    private String aLoginName;

    private String aLocale;

    private String aTimeZone;

    /**
     * A primitive, so it defaults to 0 and is always written; an unset offset cannot be told apart
     * from a real offset of 0.
     */
    private long aTimeZoneOffset;

    @XmlElement(name = "installationid")
    public String getInstallationid() {
        return aInstallationId;
    }

    public void setInstallationid(String aInstallationId) {
        this.aInstallationId = aInstallationId;
    }

    @XmlElement(name = "bundles")
    public ArrayList<BundleInfoRepresentation> getBundles() {
        return aBundles;
    }

    /**
     * Replaces the list reference without copying it. Passing null removes every bundles element
     * from the output.
     */
    public void setBundles(ArrayList<BundleInfoRepresentation> aBundles) {
        this.aBundles = aBundles;
    }

    @XmlElement(name = "ueclientid")
    public String getUeclientid() {
        return aUEClientId;
    }

    public void setUeclientid(String aUEClientId) {
        this.aUEClientId = aUEClientId;
    }

    @XmlElement(name = "ueclientversion")
    public String getUeclientversion() {
        return aUEClientVersion;
    }

    public void setUeclientversion(String aUEClientVersion) {
        this.aUEClientVersion = aUEClientVersion;
    }

    @XmlElement(name = "coreversion")
    public String getCoreversion() {
        return aCoreVersion;
    }

    public void setCoreversion(String aCoreVersion) {
        this.aCoreVersion = aCoreVersion;
    }

    @XmlElement(name = "clientid")
    public String getClientid() {
        return aClientid;
    }

    public void setClientid(String aClientid) {
        this.aClientid = aClientid;
    }

    @XmlElement(name = "serverconfiguration")
    public ServerConfigurationRepresentation getServerconfiguration() {
        return aServerConfiguration;
    }

    public void setServerconfiguration(ServerConfigurationRepresentation aServerConfiguration) {
        this.aServerConfiguration = aServerConfiguration;
    }

    @XmlElement(name = "loginname")
    public String getLoginname() {
        return aLoginName;
    }

    public void setLoginname(String aLoginName) {
        this.aLoginName = aLoginName;
    }

    @XmlElement(name = "locale")
    public String getLocale() {
        return aLocale;
    }

    public void setLocale(String aLocale) {
        this.aLocale = aLocale;
    }

    @XmlElement(name = "timezone")
    public String getTimezone() {
        return aTimeZone;
    }

    public void setTimezone(String aTimeZone) {
        this.aTimeZone = aTimeZone;
    }

    @XmlElement(name = "timezoneoffset")
    public long getTimezoneoffset() {
        return aTimeZoneOffset;
    }

    public void setTimezoneoffset(long aTimeZoneOffset) {
        this.aTimeZoneOffset = aTimeZoneOffset;
    }

    /**
     * Name and version of one bundle. Inside clientinfo each entry takes the bundles element name;
     * the default root name derived from the class applies only when an entry is marshalled on its
     * own.
     */
    @XmlRootElement
    public static class BundleInfoRepresentation {

        private String aBundleName;

        private String aBundleVersion;

        @XmlElement(name = "name")
        public String getName() {
            return aBundleName;
        }

        public void setName(String aBundleName) {
            this.aBundleName = aBundleName;
        }

        @XmlElement(name = "version")
        public String getVersion() {
            return aBundleVersion;
        }

        public void setVersion(String aBundleVersion) {
            this.aBundleVersion = aBundleVersion;
        }
    }
}
