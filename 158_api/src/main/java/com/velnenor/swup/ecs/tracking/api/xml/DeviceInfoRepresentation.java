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
 * <deviceinfo>
 *     <deviceid>123456789012345</deviceid>
 *     <modelobjectname>com.sonyericsson.msmnch_R_BRA_DS</modelobjectname>
 *     <model>LT26i</model>
 *     <customizationid>BRA/DS/CMB</customizationid>
 *     <customizationrevision>R2E</customizationrevision>
 *     <swid>yarra_DS</swid>
 *     <swver>10.3.2.B.2.305</swver>
 *     <buildvariant>DS</buildvariant>
 *     <securitystate>locked</securitystate>
 *     <securitystatekey />
 *     <securitystatetype>1</securitystatetype>
 *     <deviceidentifiers>
 *         <identifier>
 *             <name>serial</name>
 *             <value>123456789012345</value>
 *         </identifier>
 *     </deviceidentifiers>
 *     <calculatedidentifiers>
 *         <identifier>
 *             <name>deviceid</name>
 *             <value>123456789012345</value>
 *         </identifier>
 *     </calculatedidentifiers>
 *     <usedidentifiers>
 *         <identifier>
 *             <name>deviceid</name>
 *             <value>12345</value>
 *         </identifier>
 *     </usedidentifiers>
 *     <kddiproductidbefore>123456789</kddiproductidbefore>
 *     <batterylevelidentification>50</batterylevelidentification>
 *     <batterylevelpreflash>65</batterylevelpreflash>
 *     <memorydeviceinfo>HYNIX HAR002 xxMB 'this is MMC Hardware revision'</memorydeviceinfo>
 * </deviceinfo>
 * }
 * </pre>
 */
@XmlRootElement(name = "deviceinfo")
public class DeviceInfoRepresentation implements TrackingReceiver {

    /**
     * Class holding information about an identifier
     */
    @XmlRootElement(name = "identifier")
    public static class IdentifierRepresentation {

        /**
         * Shared by all three identifier lists; each list writes its entries as repeated
         * identifier elements.
         */
        private String aName;
        private String aValue;

        /**
         * Returns the identifier name
         *
         * @return The identifier name
         */
        @XmlElement(name = "name")
        public String getName() {
            return aName;
        }

        /**
         * Set the identifier name
         *
         * @param iName
         *            The identifier name
         */
        public void setName(String iName) {
            aName = iName;
        }

        /**
         * Return the identifier value
         *
         * @return The identifier value
         */
        @XmlElement(name = "value")
        public String getValue() {
            return aValue;
        }

        /**
         * Set the identifier value
         *
         * @param iValue
         *            The identifier value
         */
        public void setValue(String iValue) {
            aValue = iValue;
        }
    }

    /**
     * Class to collect a list of IdentifierRepresentations objects
     */
    @XmlRootElement
    public static class CalculatedIdentifiersRepresentation {
        /**
         * Starts as an empty list, so calculatedidentifiers is written as an empty element until
         * entries are added.
         */
        private List<IdentifierRepresentation> aCalculatedIdentifiers =
                new ArrayList<IdentifierRepresentation>();

        /**
         * Returns the list of calculated identifier representations
         *
         * @return The list of calculated identifier representations
         */
        @XmlElement(name = "identifier")
        public List<IdentifierRepresentation> getCalculatedIdentifiers() {
            // Returns the live list; callers add entries to it directly.
            return aCalculatedIdentifiers;
        }

        /**
         * Set the list of calculated identifier representations
         *
         * @param iCalculatedIdentifiers
         *            The list of calculated identifier representations
         */
        public void setCalculatedIdentifiers(List<IdentifierRepresentation> iCalculatedIdentifiers) {
            // A null list removes the calculatedidentifiers element from the output.
            aCalculatedIdentifiers = iCalculatedIdentifiers;
        }
    }

    /**
     * Class to collect a list of IdentifierRepresentations objects
     */
    @XmlRootElement
    public static class DeviceIdentifiersRepresentation {
        /**
         * Starts as an empty list; deviceidentifiers is written as an empty element when nothing
         * is added.
         */
        private List<IdentifierRepresentation> aDeviceIdentifiers =
                new ArrayList<IdentifierRepresentation>();

        /**
         * Returns the list of device identifiers
         *
         * @return The list of device identifiers
         */
        @XmlElement(name = "identifier")
        public List<IdentifierRepresentation> getDeviceIdentifiers() {
            // Returns the live list; callers add entries to it directly.
            return aDeviceIdentifiers;
        }

        /**
         * Set the list of device identifiers
         *
         * @param iDeviceIdentifiers
         *            The list of device identifiers
         */
        public void setDeviceIdentifiers(List<IdentifierRepresentation> iDeviceIdentifiers) {
            // A null list removes the deviceidentifiers element from the output.
            aDeviceIdentifiers = iDeviceIdentifiers;
        }
    }

    /**
     * Class to collect a list of IdentifierRepresentations objects
     */
    @XmlRootElement
    public static class UsedIdentifiersRepresentation {
        /**
         * Starts as an empty list; usedidentifiers is written as an empty element when nothing is
         * added.
         */
        private List<IdentifierRepresentation> aUsedIdentifiers =
                new ArrayList<IdentifierRepresentation>();

        /**
         * Returns the list of used identifiers
         *
         * @return The list of used identifiers
         */
        @XmlElement(name = "identifier")
        public List<IdentifierRepresentation> getUsedIdentifiers() {
            // Returns the live list; callers add entries to it directly.
            return aUsedIdentifiers;
        }

        /**
         * Set the list of used identifiers
         *
         * @param iUsedIdentifiers
         *            The list of used identifiers
         */
        public void setUsedIdentifiers(List<IdentifierRepresentation> iUsedIdentifiers) {
            // A null list removes the usedidentifiers element from the output.
            aUsedIdentifiers = iUsedIdentifiers;
        }
    }

    /**
     * The device IMEI
     */
    private String aDeviceId;

    /**
     * The ESC target (modelobjectname) that was used for this update
     */
    private String aModelObjectName;

    /**
     * Model of the device
     */
    private String aModel;

    /**
     * Customization identifier of the device
     */
    private String aCustomizationId;

    /**
     * Customization revision
     */
    private String aCustomizationRevision;

    /**
     * Software ID
     */
    private String aSWId;

    /**
     * Software version
     */
    private String aSWVer;

    /**
     * Build variant, i.e. DS, eng, userdebug often referred to as LT (low
     * tester)
     */
    private String aBuildVariant;

    /**
     * Security state right before flash
     */
    private String aSecurityState;

    /**
     * Security key
     */
    private String aSecurityStateKey;

    /**
     * Security state type
     */
    private String aSecurityStateType;

    /**
     * List of device identifiers
     */
    private DeviceIdentifiersRepresentation aDeviceIdentifiers =
            new DeviceIdentifiersRepresentation();

    /**
     * List of calculated identifiers
     */
    private CalculatedIdentifiersRepresentation aCalculatedIdentifiers =
            new CalculatedIdentifiersRepresentation();

    /**
     * List of used identifiers
     */
    private UsedIdentifiersRepresentation aUsedIdentifiers =
            new UsedIdentifiersRepresentation();

    /**
     * KDDI specific information
     * <p/>
     * The KDDI ProductID of the device before an update (if applicable)
     */
    private String aOriginalKDDIProductID;

    /**
     * Battery level update identification, in order to see if the battery has
     * affected the update
     */
    private String aBatteryLevelIdentification;

    /**
     * Battery level pre flash state in order to see if the battery has affected
     * the update
     */
    private String aBatteryLevelPreFlash;

    /**
     * Details about memory, if available, such as eMMC, UFS, eSD
     */
    private String aMemoryDeviceInfo;

    /**
     * SPC of the device
     */
    private String aSpc;

    /**
     * Android version of the device
     */
    private String aAndroidVersion;

    /**
     * Vbmeta of the device
     */
    private String aVbmeta;

    /**
     * NFC firmware of the device
     */
    private String aNFCFirmware;

    /**
     * IPS serial number of the device
     */
    private String aIpsSN;

    /**
     * Returns the device IMEI
     *
     * @return The device IMEI
     */
    @XmlElement(name = "deviceid")
    public String getDeviceId() {
        // Stored as text, so leading zeros and the exact length are kept as given.
        return aDeviceId;
    }

    /**
     * Sets the device IMEI
     *
     * @param iDeviceId
     *            The device IMEI
     */
    public void setDeviceId(String iDeviceId) {
        aDeviceId = iDeviceId;
    }

    /**
     * Returns the ESC target (modelobjectname) that was used for this update
     *
     * @return The ESC target (modelobjectname) that was used for this update
     */
    @XmlElement(name = "modelobjectname")
    public String getModelObjectName() {
        return aModelObjectName;
    }

    /**
     * Sets the ESC target (modelobjectname) that was used
     * for this update
     *
     * @param iModelObjectName
     *            ESC target (modelobjectname) that was used for
     *            this update
     */
    public void setModelObjectName(String iModelObjectName) {
        aModelObjectName = iModelObjectName;
    }

    /**
     * Returns the model name
     *
     * @return The model name
     */
    @XmlElement(name = "model")
    public String getModel() {
        return aModel;
    }

    /**
     * Sets the model name
     *
     * @param iModel
     *            The model name
     */
    public void setModel(String iModel) {
        aModel = iModel;
    }

    /**
     * Returns the customization identifier
     *
     * @return The customization identifier
     */
    @XmlElement(name = "customizationid")
    public String getCustomizationId() {
        return aCustomizationId;
    }

    /**
     * Sets the customization identifier
     *
     * @param iCustomizationId
     *            The customization identifier
     */
    public void setCustomizationId(String iCustomizationId) {
        aCustomizationId = iCustomizationId;
    }

    /**
     * Returns the customization revision
     *
     * @return The customization revision
     */
    @XmlElement(name = "customizationrevision")
    public String getCustomizationRevision() {
        return aCustomizationRevision;
    }

    /**
     * Sets the customization revision
     *
     * @param iCustomizationRevision
     *            The customization revision
     */
    public void setCustomizationRevision(String iCustomizationRevision) {
        aCustomizationRevision = iCustomizationRevision;
    }

    /**
     * Returns the software id
     *
     * @return The software id
     */
    @XmlElement(name = "swid")
    public String getSwId() {
        return aSWId;
    }

    /**
     * Sets the software id
     *
     * @param iSWId
     *            The software id
     */
    public void setSwId(String iSWId) {
        aSWId = iSWId;
    }

    /**
     * Returns the software version
     *
     * @return The software version
     */
    @XmlElement(name = "swver")
    public String getSWVer() {
        return aSWVer;
    }

    /**
     * Sets the software version
     *
     * @param iSWVer
     *            The software version
     */
    public void setSWVer(String iSWVer) {
        aSWVer = iSWVer;
    }

    /**
     * Returns the build variant, i.e. DS, eng, userdebug often referred to as LT (low tester)
     *
     * @return The build variant
     */
    @XmlElement(name = "buildvariant")
    public String getBuildVariant() {
        return aBuildVariant;
    }

    /**
     * Sets the build variant, i.e. DS, eng, userdebug often referred to as LT (low tester)
     *
     * @param iBuildVariant
     *            The build variant
     */
    public void setBuildVariant(String iBuildVariant) {
        aBuildVariant = iBuildVariant;
    }

    /**
     * Returns the security state
     *
     * @return The security state
     */
    @XmlElement(name = "securitystate")
    public String getSecurityState() {
        return aSecurityState;
    }

    /**
     * Sets the security state
     *
     * @param iSecurityState
     *            The secuirty state
     */
    public void setSecurityState(String iSecurityState) {
        aSecurityState = iSecurityState;
    }

    /**
     * Returns the security state key
     *
     * @return The security state key
     */
    @XmlElement(name = "securitystatekey")
    public String getSecurityStateKey() {
        // A null key is left out of the output. An empty string is written as an empty
        // securitystatekey element.
        return aSecurityStateKey;
    }

    /**
     * Sets the security state key
     *
     * @param iSecurityStateKey
     *            The security state key
     */
    public void setSecurityStateKey(String iSecurityStateKey) {
        aSecurityStateKey = iSecurityStateKey;
    }

    /**
     * Returns the security state type
     *
     * @return The security state type
     */
    @XmlElement(name = "securitystatetype")
    public String getSecurityStateType() {
        // Kept as a string, so a value such as "1" is passed on without any numeric check.
        return aSecurityStateType;
    }

    /**
     * Sets the security state type
     *
     * @param aSecurityStateType
     *            The security state type to set.
     */
    public void setSecurityStateType(String aSecurityStateType) {
        // The parameter shares the field's name, so the explicit "this" is needed. Without it the
        // assignment would only set the parameter.
        this.aSecurityStateType = aSecurityStateType;
    }

    /**
     * Returns the device identifiers
     *
     * @return The device identifiers
     */
    @XmlElement(name = "deviceidentifiers")
    public DeviceIdentifiersRepresentation getDeviceIdentifiers() {
        // Returns the live holder object; changes made through it show up in the serialized
        // output.
        return aDeviceIdentifiers;
    }

    /**
     * Sets the device identifiers
     *
     * @param iDeviceIdentifiers
     *            The device identifiers
     */
    public void setDeviceIdentifiers(DeviceIdentifiersRepresentation iDeviceIdentifiers) {
        // Passing null drops the deviceidentifiers element from the output.
        aDeviceIdentifiers = iDeviceIdentifiers;
    }

    /**
     * Returns the calculated identifiers
     *
     * @return The calculated identifiers
     */
    @XmlElement(name = "calculatedidentifiers")
    public CalculatedIdentifiersRepresentation getCalculatedIdentifiers() {
        return aCalculatedIdentifiers;
    }

    /**
     * Sets the calculated identifiers
     *
     * @param iCalculatedIdentifiers
     *            The calculated identifiers
     */
    public void setCalculatedIdentifiers(CalculatedIdentifiersRepresentation iCalculatedIdentifiers) {
        // Passing null drops the calculatedidentifiers element from the output.
        aCalculatedIdentifiers = iCalculatedIdentifiers;
    }

    /**
     * Returns the used identifiers
     *
     * @return The used identifiers
     */
    @XmlElement(name = "usedidentifiers")
    public UsedIdentifiersRepresentation getUsedIdentifiers() {
        return aUsedIdentifiers;
    }

    /**
     * Sets the used identifiers
     *
     * @param iUsedIdentifiers
     *            The used identifiers
     */
    public void setUsedIdentifiers(UsedIdentifiersRepresentation iUsedIdentifiers) {
        // Passing null drops the usedidentifiers element from the output.
        aUsedIdentifiers = iUsedIdentifiers;
    }

    /**
     * Returns the original KDDI productID before flash
     *
     * @return The original KDDI productID before flash
     */
    @XmlElement(name = "kddiproductidbefore")
    public String getOriginalKDDIProductID() {
        // Empty unless set; the XML element is then left out.
        return aOriginalKDDIProductID;
    }

    /**
     * Sets the original KDDI productID before flash
     *
     * @param iOriginalKDDIProductID
     *            The original KDDI productID before flash
     */
    public void setOriginalKDDIProductID(String iOriginalKDDIProductID) {
        aOriginalKDDIProductID = iOriginalKDDIProductID;
    }

    /**
     * Sets battery level identification
     *
     * @param iBatteryLevelIdentification
     *            battery level identification
     */
    public void setBatteryLevelIdentification(String iBatteryLevelIdentification) {
        // Kept as a string, so a value such as "50" is passed on without any range check.
        aBatteryLevelIdentification = iBatteryLevelIdentification;
    }

    /**
     * Returns battery level identification
     *
     * @return battery level identification
     */
    @XmlElement(name = "batterylevelidentification")
    public String getBatteryLevelIdentification() {
        return aBatteryLevelIdentification;
    }

    /**
     * Sets battery level before flash
     *
     * @param iBatteryLevelPreFlash
     *            battery level before flash
     */
    public void setBatteryLevelPreFlash(String iBatteryLevelPreFlash) {
        // Kept as a string with no numeric parsing, so any text is accepted.
        aBatteryLevelPreFlash = iBatteryLevelPreFlash;
    }

    /**
     * Returns battery level before flash
     *
     * @return battery level before flash
     */
    @XmlElement(name = "batterylevelpreflash")
    public String getBatteryLevelPreFlash() {
        return aBatteryLevelPreFlash;
    }

    /**
     * Sets memory device information about the storage hardware.
     *
     * @param iMemoryDeviceInfo the memory device info
     */
    public void setMemoryDeviceInfo(String iMemoryDeviceInfo) {
        // Free text with no enforced format; it is written exactly as given.
        aMemoryDeviceInfo = iMemoryDeviceInfo;
    }

    /**
     * Returns additional memory device information
     *
     * @return Information about the storage memory
     */
    @XmlElement(name = "memorydeviceinfo")
    public String getMemoryDeviceInfo() {
        return aMemoryDeviceInfo;
    }

    /**
     * Returns the SPC
     *
     * @return The SPC
     */
    @XmlElement(name = "spc")
    public String getSpc() {
        return aSpc;
    }

    /**
     * Sets the SPC
     *
     * @param iSpc
     *            The SPC
     */
    public void setSpc(String iSpc) {
        aSpc = iSpc;
    }

    /**
     * Returns the Android version
     *
     * @return The Android version
     */
    @XmlElement(name = "androidversion")
    public String getAndroidVersion() {
        return aAndroidVersion;
    }

    /**
     * Sets the Android version
     *
     * @param iAndroidVersion
     *            The Android version
     */
    public void setAndroidVersion(String iAndroidVersion) {
        aAndroidVersion = iAndroidVersion;
    }

    /**
     * Returns the vbmeta
     *
     * @return The vbmeta
     */
    @XmlElement(name = "vbmeta")
    public String getVbmeta() {
        return aVbmeta;
    }

    /**
     * Sets the vbmeta
     *
     * @param iVbmeta
     *            The vbmeta
     */
    public void setVbmeta(String iVbmeta) {
        aVbmeta = iVbmeta;
    }

    /**
     * Returns the NFC firmware
     *
     * @return The NFC firmware
     */
    @XmlElement(name = "nfcfirmware")
    public String getNFCFirmware() {
        return aNFCFirmware;
    }

    /**
     * Sets the NFC firmware
     *
     * @param iNFCFirmware
     *            The NFC firmware
     */
    public void setNFCFirmware(String iNFCFirmware) {
        aNFCFirmware = iNFCFirmware;
    }

    /**
     * Returns the IPS serial number
     *
     * @return The IPS serial number
     */
    @XmlElement(name = "ipssn")
    public String getIpsSN() {
        return aIpsSN;
    }

    /**
     * Sets the IPS serial number
     *
     * @param iIpsSN
     *            The IPS serial number
     */
    public void setIpsSN(String iIpsSN) {
        aIpsSN = iIpsSN;
    }

    /**
     * Always declines the event, so this section changes only through its setters.
     */
    @Override
    public boolean populate(TrackingEvent iEvent) {
        // Returning false lets the parent offer the event to the update, connection and execution
        // sections next.
        return false;
    }
}
