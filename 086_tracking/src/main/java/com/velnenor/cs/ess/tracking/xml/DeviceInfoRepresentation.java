/*
 * JAXB section describing a device: ids, model, customization, software version, build variant,
 * security state, a warranty timestamp and three identifier lists. Scalar strings are omitted from
 * the output while null. The warranty timestamp is a primitive, so it is always written and is 0
 * when unset. The three lists start empty and are returned live, so callers append
 * IdentifierRepresentation entries to whichever list fits; each entry is written as a repeated
 * element named after its list.
 */
package com.velnenor.cs.ess.tracking.xml;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "deviceinfo")
public class DeviceInfoRepresentation {

    private String aDeviceId;

    private String aModelObjectName;

    private String aModel;

    private String aCustomizationId;

    private String aCustomizationRevision;

    private String aSWId;

    private String aSWVer;

    private String aBuildVariant;

    private String aSecurityState;

    private String aSecurityStateType;

    /**
     * A primitive long, so an unset warranty timestamp marshals as 0.
     */
    private long aWarrantyTimestamp;

    /**
     * The three lists share one entry type, and the chosen list decides the element name. For
     * example, an entry added to aCalculatedIdentifiers is written as a calculatedidentifiers
     * element holding name and value children.
     */
    private ArrayList<IdentifierRepresentation> aDeviceIdentifiers = new ArrayList<IdentifierRepresentation>();

    private ArrayList<IdentifierRepresentation> aCalculatedIdentifiers = new ArrayList<IdentifierRepresentation>();

    private ArrayList<IdentifierRepresentation> aUsedIdentifiers = new ArrayList<IdentifierRepresentation>();

    @XmlElement(name = "deviceid")
    public String getDeviceid() {
        return aDeviceId;
    }

    public void setDeviceid(String aDeviceId) {
        this.aDeviceId = aDeviceId;
    }

    @XmlElement(name = "modelobjectname")
    public String getModelobjectname() {
        return aModelObjectName;
    }

    public void setModelobjectname(String aModelObjectName) {
        this.aModelObjectName = aModelObjectName;
    }

    @XmlElement(name = "model")
    public String getModel() {
        return aModel;
    }

    public void setModel(String aModel) {
        this.aModel = aModel;
    }

    @XmlElement(name = "customizationid")
    public String getCustomizationid() {
        return aCustomizationId;
    }

    public void setCustomizationid(String aCustomizationId) {
        this.aCustomizationId = aCustomizationId;
    }

    @XmlElement(name = "customizationrevision")
    public String getCustomizationrevision() {
        return aCustomizationRevision;
    }

    public void setCustomizationrevision(String aCustomizationRevision) {
        this.aCustomizationRevision = aCustomizationRevision;
    }

    @XmlElement(name = "swid")
    public String getSwid() {
        return aSWId;
    }

    public void setSwid(String aSWId) {
        this.aSWId = aSWId;
    }

    /**
     * The getter and setter both use SWVer casing while the XML name is swver. The pair must keep
     * the same casing for JAXB to treat them as one property.
     */
    @XmlElement(name = "swver")
    public String getSWVer() {
        return aSWVer;
    }

    public void setSWVer(String aSWVer) {
        this.aSWVer = aSWVer;
    }

    @XmlElement(name = "buildvariant")
    public String getBuildvariant() {
        return aBuildVariant;
    }

    public void setBuildvariant(String aBuildVariant) {
        this.aBuildVariant = aBuildVariant;
    }

    @XmlElement(name = "securitystate")
    public String getSecuritystate() {
        return aSecurityState;
    }

    public void setSecuritystate(String aSecurityState) {
        this.aSecurityState = aSecurityState;
    }

    @XmlElement(name = "securitystatetype")
    public String getSecuritystatetype() {
        return aSecurityStateType;
    }

    public void setSecuritystatetype(String aSecurityStateType) {
        this.aSecurityStateType = aSecurityStateType;
    }

    @XmlElement(name = "warrantytimestamp")
    public long getWarrantytimestamp() {
        return aWarrantyTimestamp;
    }

    public void setWarrantytimestamp(long aWarrantyTimestamp) {
        this.aWarrantyTimestamp = aWarrantyTimestamp;
    }

    @XmlElement(name = "deviceidentifiers")
    public ArrayList<IdentifierRepresentation> getDeviceidentifiers() {
        return aDeviceIdentifiers;
    }

    /**
     * Stores the given list as is, so later changes to the caller's list show up in the report.
     * Passing null removes all deviceidentifiers elements.
     */
    public void setDeviceidentifiers(ArrayList<IdentifierRepresentation> aDeviceIdentifiers) {
        this.aDeviceIdentifiers = aDeviceIdentifiers;
    }

    @XmlElement(name = "calculatedidentifiers")
    public ArrayList<IdentifierRepresentation> getCalculatedidentifiers() {
        return aCalculatedIdentifiers;
    }

    public void setCalculatedidentifiers(ArrayList<IdentifierRepresentation> aCalculatedIdentifiers) {
        this.aCalculatedIdentifiers = aCalculatedIdentifiers;
    }

    @XmlElement(name = "usedidentifiers")
    public ArrayList<IdentifierRepresentation> getUsedidentifiers() {
        return aUsedIdentifiers;
    }

    public void setUsedidentifiers(ArrayList<IdentifierRepresentation> aUsedIdentifiers) {
        this.aUsedIdentifiers = aUsedIdentifiers;
    }

    /**
     * One name/value pair; both strings are optional and omitted while null.
     */
    @XmlRootElement
    public static class IdentifierRepresentation {

        private String aName;

        private String aValue;

        @XmlElement(name = "name")
        public String getName() {
            return aName;
        }

        public void setName(String aName) {
            this.aName = aName;
        }

        @XmlElement(name = "value")
        public String getValue() {
            return aValue;
        }

        public void setValue(String aValue) {
            this.aValue = aValue;
        }
    }
}
