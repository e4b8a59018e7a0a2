/*
 * Holds the values gathered for statistics during one identification. All values are fixed at
 * construction except the platform-specific identifiers, which start empty and can be replaced
 * later through the setter.
 */
package com.velnenor.cs.device.io.generic.identification;

import com.velnenor.cs.ma.domain.identifier.Identifier;

import java.util.Collection;
import java.util.Collections;

/**
 * Tracking information gathered during an identification.
 */
public class GenericIdentificationTracking {

    private final String aImei;
    private final String aModel;
    private final String aMSN;
    private final String aCdf;
    private final String aCdfVer;
    private final String aSw;
    private final String aSwVer;
    private final String aMemDevs;
    private final String aBatteryLevel;
    /**
     * Not final and not set by the constructor; it stays an empty immutable list until
     * setPlatformSpecificIdentifiers is called.
     */
    private Collection<Identifier> aPlatformSpecificIdentifiers;

    /**
     * Parameter order differs from field order: software name and version come before the CDA
     * pair, which is stored in the aCdf fields, so callers must pass arguments in this order.
     */
    public GenericIdentificationTracking(String pImei, String pModel, String pMSN, String pSw,String pSwVer, String pCDA,
            String pCDAVer, String pMemDevs, String pBatteryLevel) {
        aImei = pImei;
        aModel = pModel;
        aMSN = pMSN;
        aSw = pSw;
        aSwVer = pSwVer;
        aCdf = pCDA;
        aCdfVer = pCDAVer;
        aMemDevs = pMemDevs;
        aBatteryLevel = pBatteryLevel;
        aPlatformSpecificIdentifiers = Collections.emptyList();
    }

    public String getImei() {
        return aImei;
    }

    public String getModel() {
        return aModel;
    }

    public String getMSN() {
        return aMSN;
    }

    public String getSw() {
        return aSw;
    }

    public String getSwVer() {
        return aSwVer;
    }

    public String getCdf() {
        return aCdf;
    }

    public String getCdfVer() {
        return aCdfVer;
    }

    public String getMemoryDeviceInfo() {
        return aMemDevs;
    }

    public String getBatteryLevel() {
        return aBatteryLevel;
    }

    public Collection<Identifier> getPlatformSpecificIdentifiers() {
        return aPlatformSpecificIdentifiers;
    }

    public void setPlatformSpecificIdentifiers(Collection<Identifier> pPlatformSpecificIdentifiers) {
        // Stores the given collection itself, so later changes the caller makes to it show through
        // the getter.
        this.aPlatformSpecificIdentifiers = pPlatformSpecificIdentifiers;
    }

    @Override
    public String toString() {
        StringBuilder vStringBuilder = new StringBuilder();
        // The summary leaves out model, MSN and platform-specific identifiers; null fields print
        // as the text null.
        vStringBuilder.append("Statistic for IMEI: ")
                .append(aImei)
                .append(" CDA: ")
                .append(aCdf)
                .append(" ver ")
                .append(aCdfVer)
                .append(" CXC: ")
                .append(aSw)
                .append(" ")
                .append(aSwVer)
                .append(" MEMDEVS: ")
                .append(aMemDevs)
                .append(" Battery level: ")
                .append(aBatteryLevel);
        return vStringBuilder.toString();
    }
}
