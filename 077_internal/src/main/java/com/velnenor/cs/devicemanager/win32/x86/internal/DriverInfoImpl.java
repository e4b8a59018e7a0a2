package com.velnenor.cs.devicemanager.win32.x86.internal;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * driver info implementation
 *
 */
public class DriverInfoImpl {

    /**
     * type of driver info
     */
    private final int aDriverType;

    /**
     * description of the selected driver
     */
    private final String aDescription;

    /**
     * manufacturer name
     */
    private final String aMfgName;

    /**
     * name of the driver provider
     */
    private final String aProviderName;

    /**
     * driver date, in Java time
     */
    private final long aDriverDate;

    /**
     * driver version
     */
    private final int[] aDriverVersion;

    /**
     * INF file date
     */
    private final long aInfDate;

    /**
     * install section name
     */
    private final String aSectionName;

    /**
     * INF file name
     */
    private final String aInfFileName;

    /**
     * driver description
     */
    private final String aDrvDescription;

    /**
     * Constructor
     * @param aDriverType type of driver
     * @param aDescription description
     * @param aMfgName manufacturer name
     * @param aProviderName provider name
     * @param aDriverDate driver date
     * @param aDriverVersion driver version
     * @param aInfDate INF file date
     * @param aSectionName section name
     * @param aInfFileName INF file name
     * @param aDrvDescription driver description
     */
    public DriverInfoImpl(
            int aDriverType,
            String aDescription,
            String aMfgName,
            String aProviderName,
            long aDriverDate,
            int[] aDriverVersion,
            long aInfDate,
            String aSectionName,
            String aInfFileName,
            String aDrvDescription) {
        super();
        this.aDriverType = aDriverType;
        this.aDescription = aDescription;
        this.aMfgName = aMfgName;
        this.aProviderName = aProviderName;
        this.aDriverDate = aDriverDate;
        this.aDriverVersion = aDriverVersion;
        this.aInfDate = aInfDate;
        this.aSectionName = aSectionName;
        this.aInfFileName = aInfFileName;
        this.aDrvDescription = aDrvDescription;
    }

    @Override
    public String toString() {
        // The label says "GMT" but the time zone set below is CET, so the printed time is CET time
        // with a GMT label.
        DateFormat lFormatter = new SimpleDateFormat("d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        lFormatter.setTimeZone(TimeZone.getTimeZone("CET"));
        // Both dates are milliseconds since the Java epoch; 0 prints as "1 Jan 1970 01:00:00 GMT"
        // because CET is applied.
        String lDrvDate = lFormatter.format(new Date(aDriverDate));
        String lInfDate = lFormatter.format(new Date(aInfDate));

        String lRet;
        lRet = "Type of driver: " + aDriverType + ", ";
        lRet += "Description: " + aDescription + ", ";
        lRet += "Manufacturer name: " + aMfgName + ", ";
        lRet += "Driver provider name: " + aProviderName + ", ";
        lRet += "Driver date: " + lDrvDate;
        lRet += ", ";
        lRet += "Driver version: ";
        // Every part is followed by a dot, so {1, 2, 3, 4} prints as "1.2.3.4.". A null version
        // array throws NullPointerException here.
        for (int lDigit : aDriverVersion) {
            lRet += (lDigit + ".");
        }

        lRet += ", ";
        lRet += "INF file date: " + lInfDate + ", ";
        lRet += "INF install section name: " + aSectionName + ", ";
        lRet += "INF file name: " + aInfFileName + ", ";
        lRet += "Driver description: " + aDrvDescription;

        return lRet;
    }
}
