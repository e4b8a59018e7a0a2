package com.velnenor.swup.ecs.tracking.api.xml;

import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingReceiver;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Representation for connected device tracking
 *
 * <pre>
 * {@literal
 * <clientinfo>
 *     <installationid>2c979dbb-2e65-47c9-91b6-47383e3f5574</installationid>
 *     <bundles>
 *         <bundle>
 *             <name>com.velnenor.swup.esc.audit</name> <version>1.0.0.201304041237</version>
 *         </bundle>
 *     </bundles>
 *     <ueclientid>SWUPCLIENT_FLASHTOOL</ueclientid>
 *     <ueclientversion>1320</ueclientversion>
 *     <coreversion>13.0.3.r29</coreversion>
 *     <clientid>SWUPCLIENTID</clientid>
 *     <serverconfiguration>ws-eur</serverconfiguration>
 *     <loginname>anonymous</loginname>
 *     <locale>en</locale>
 *     <timezone>Europe/Berlin</timezone>
 *     <timezoneoffset>1320829200_000</timezoneoffset>
 * </clientinfo>
 * }
 * </pre>
 */
@XmlRootElement(name = "clientinfo")
public class ClientInfoRepresentation implements TrackingReceiver {

    /**
     * Class holding information about a bundle
     */
    @XmlRootElement
    public static class BundleRepresentation {
        private String aBundleName;
        private String aBundleVersion;

        /**
         * Returns the name of the bundle
         *
         * @return The name of the bundle
         */
        @XmlElement(name = "name")
        public String getName() {
            return aBundleName;
        }

        /**
         * Sets the name of the bundle
         *
         * @param iBundleName
         *        The name of the bundle
         */
        public void setName(String iBundleName) {
            aBundleName = iBundleName;
        }

        /**
         * Returns the version of the bundle.
         *
         * @return The version of the bundle
         */
        @XmlElement(name = "version")
        public String getVersion() {
            return aBundleVersion;
        }

        /**
         * Sets the version of the bundle
         *
         * @param iBundleVersion
         *        The version of the bundle
         */
        public void setVersion(String iBundleVersion) {
            aBundleVersion = iBundleVersion;
        }
    }

    /**
     * Class to collect a list of BundleRepresentations objects
     */
    @XmlRootElement
    public static class BundlesRepresentation {
        /**
         * Starts as an empty list, so a new instance writes an empty element rather than omitting
         * it.
         */
        private List<BundleRepresentation> aBundles = new ArrayList<BundleRepresentation>();

        /**
         * Returns the list of bundle representations.
         *
         * @return The list of bundle representations
         */
        @XmlElement(name = "bundle")
        public List<BundleRepresentation> getBundles() {
            // With JAXB, each entry becomes its own repeated bundle element directly under
            // bundles. The live list is returned, so callers can add to it in place.
            return aBundles;
        }

        /**
         * Sets the list of bundle representations.
         *
         * @param iBundles
         *            The list of bundle representations
         */
        public void setBundles(List<BundleRepresentation> iBundles) {
            // A null list replaces the default empty one, and the element is then left out of the
            // output.
            aBundles = iBundles;
        }
    }

    /**
     * The installation id
     */
    private String aInstallationId;

    /**
     * The bundles used in the PC Client
     */
    private BundlesRepresentation aClientInfoBundles =
            new BundlesRepresentation();

    /**
     * The used client id in the PC Client
     */
    private String aUEClientId;

    /**
     * The used client version in the PC Client
     */
    private String aUEClientVersion;

    /**
     * The core version used in the PC Client
     */
    private String aCoreVersion;

    /**
     * The ECS client id
     */
    private String aClientId;

    /**
     * Created eagerly, so serverconfiguration is present even if no setter is called.
     */
    private ServerConfigurationRepresentation aServerConfiguration =
            new ServerConfigurationRepresentation();

    /**
     * User credentials
     */
    private String aLoginName;
    private String aLocale;
    private String aTimeZone;
    /**
     * A primitive long defaults to 0, so timezoneoffset is always written, as 0 when unset. It
     * cannot be told apart from a real zero offset.
     */
    private long aTimeZoneOffset;

    /**
     * Returns the installation id.
     *
     * @return The installation id
     */
    @XmlElement(name = "installationid")
    public String getInstallationId() {
        return aInstallationId;
    }

    /**
     * Sets the installation id.
     *
     * @param iInstallationId
     *            The installation id
     */
    public void setInstallationId(String iInstallationId) {
        aInstallationId = iInstallationId;
    }

    /**
     * Returns the list of bundles used in the PC Client.
     *
     * @return The list of bundles used in the PC Client
     */
    @XmlElement(name = "bundles")
    public BundlesRepresentation getBundles() {
        // Returns the live holder object; changes made through it show up in the serialized
        // output.
        return aClientInfoBundles;
    }

    /**
     * Sets the list of bundles used in the PC Client.
     *
     * @param iClientInfoBundles
     *            The list of bundles used in the PC Client
     */
    public void setBundles(BundlesRepresentation iClientInfoBundles) {
        // Passing null drops the bundles element from the output.
        aClientInfoBundles = iClientInfoBundles;
    }

    /**
     * Returns the used client id in the PC Client.
     *
     * @return The used client id in the PC Client
     */
    @XmlElement(name = "ueclientid")
    public String getUEClientId() {
        return aUEClientId;
    }

    /**
     * Sets the used client id in the PC Client
     *
     * @param iUEClientId
     *            The used client id in the PC Client
     */
    public void setUEClientId(String iUEClientId) {
        aUEClientId = iUEClientId;
    }

    /**
     * Returns the used client version in the PC Client.
     *
     * @return The used client version in the PC Client
     */
    @XmlElement(name = "ueclientversion")
    public String getUEClientVersion() {
        return aUEClientVersion;
    }

    /**
     * Sets the used client version in the PC Client.
     *
     * @param iUEClientVersion
     *            The used client version used in the PC Client
     */
    public void setUEClientVersion(String iUEClientVersion) {
        aUEClientVersion = iUEClientVersion;
    }

    /**
     * Returns the core version used in the PC Client.
     *
     * @return The core version used in the PC Client
     */
    @XmlElement(name = "coreversion")
    public String getCoreVersion() {
        return aCoreVersion;
    }

    /**
     * Sets the core version used in the PC Client.
     *
     * @param iCoreVersion
     *            The core version used in the PC Client
     */
    public void setCoreVersion(String iCoreVersion) {
        aCoreVersion = iCoreVersion;
    }

    /**
     * Returns the ECS clientId.
     *
     * @return The ECS clientId
     */
    @XmlElement(name = "clientid")
    public String getClientId() {
        return aClientId;
    }

    /**
     * Sets the ECS clientId.
     *
     * @param iClientId
     *            The ECS clientId
     */
    public void setClientId(String iClientId) {
        aClientId = iClientId;
    }

    /**
     * Returns the ECS server configuration.
     *
     * @return The ECS server configuration
     */
    @XmlElement(name = "serverconfiguration")
    public ServerConfigurationRepresentation getServerConfiguration() {
        return aServerConfiguration;
    }

    /**
     * Sets the ECS server configuration.
     *
     * @param iServerConfiguration
     *            The ECS server configuration.
     */
    public void setServerConfiguration(ServerConfigurationRepresentation iServerConfiguration) {
        // Passing null drops the serverconfiguration element from the output.
        aServerConfiguration = iServerConfiguration;
    }

    /**
     * Returns the login name used in the PC Client
     *
     * @return The login name used in the PC Client
     */
    @XmlElement(name = "loginname")
    public String getLoginName() {
        return aLoginName;
    }

    /**
     * Sets the login name used in the PC Client
     *
     * @param iLoginName
     *            The login name used in the PC Client
     */
    public void setLoginName(String iLoginName) {
        aLoginName = iLoginName;
    }

    /**
     * Returns the locale, eg. <code>en</code> for English.
     *
     * @return The locale, eg. <code>en</code> for English.
     */
    @XmlElement(name = "locale")
    public String getLocale() {
        return aLocale;
    }

    /**
     * Sets the locale, eg. <code>en</code> for English, of the PC Client.
     *
     * @param iLocale
     *            The locale used in the PC Client
     */
    public void setLocale(String iLocale) {
        aLocale = iLocale;
    }

    /**
     * Returns the time zone of the PC Client, eg. <code>Europe/Stockholm</code>
     *
     * @return The time zone, eg. <code>Europe/Stockholm</code>
     */
    @XmlElement(name = "timezone")
    public String getTimezone() {
        return aTimeZone;
    }

    /**
     * Sets the time zone of the PC Client.
     *
     * @param iTimeZone
     *            The time zone
     */
    public void setTimezone(String iTimeZone) {
        aTimeZone = iTimeZone;
    }

    /**
     * Returns the time zone offset of the PC Client. The value is in
     * milliseconds.
     *
     * @return The time zone offset, in milliseconds
     */
    @XmlElement(name = "timezoneoffset")
    public long getTimezoneOffset() {
        return aTimeZoneOffset;
    }

    /**
     * Sets the time zone offset of the PC Client. The value should be in
     * milliseconds.
     *
     * @param iTimeZoneOffset
     *            The time zone offset, in milliseconds
     */
    public void setTimezoneOffset(long iTimeZoneOffset) {
        aTimeZoneOffset = iTimeZoneOffset;
    }

    /**
     * Always declines the event, so the parent keeps offering it to the later siblings.
     */
    @Override
    public boolean populate(TrackingEvent iEvent) {
        // Returning false means this object claims no event, and its fields change only through
        // the setters.
        return false;
    }
}
