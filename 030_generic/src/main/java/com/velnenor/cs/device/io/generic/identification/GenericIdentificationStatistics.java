/*
 * Holds one set of device identification strings given to the constructor and returns each
 * unchanged through its getter, while toString builds a short one-line summary.
 */
package com.velnenor.cs.device.io.generic.identification;

public class GenericIdentificationStatistics {

    /**
     * Unlike the other fields this is not final, but no method reassigns it, so the null start
     * value is always overwritten by the constructor.
     */
    private String aImei = null;
    private String aMeid = null;
    private final String aModel;
    private final String aMSN;
    private final String aCDA;
    private final String aCDAVer;
    private final String aCXC;
    private final String aCXCVer;

    /**
     * CXC and its version come before CDA and its version here, unlike the field order, so callers
     * must pass them in this order; nulls are stored as given.
     */
    public GenericIdentificationStatistics(String aImei, String aMeid,
            String aModel, String aMSN, String aCXC, String aCXCVer,
            String aCDA, String aCDAVer) {
        this.aImei = aImei;
        this.aMeid = aMeid;
        this.aModel = aModel;
        this.aMSN = aMSN;
        this.aCXC = aCXC;
        this.aCXCVer = aCXCVer;
        this.aCDA = aCDA;
        this.aCDAVer = aCDAVer;
    }

    public String getImei() {
        return aImei;
    }

    public String getMeid() {
        return aMeid;
    }

    public String getModel() {
        return aModel;
    }

    public String getMSN() {
        return aMSN;
    }

    public String getCXC() {
        return aCXC;
    }

    public String getCXCVer() {
        return aCXCVer;
    }

    public String getCDA() {
        return aCDA;
    }

    public String getCDAVer() {
        return aCDAVer;
    }

    @Override
    public String toString() {
        // MEID, model and MSN are left out, and any null field appears as the text "null".
        return "Statistic for IMEI: " + aImei + " CDA: " + aCDA + " ver " +
        aCDAVer + " CXC: " + aCXC + " " + aCXCVer;
    }
}
