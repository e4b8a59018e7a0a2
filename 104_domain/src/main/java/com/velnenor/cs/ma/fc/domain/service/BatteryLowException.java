/*
 * Service failure raised for low battery, carrying the reported battery level as a string
 * alongside the usual message and optional cause.
 */
package com.velnenor.cs.ma.fc.domain.service;

public class BatteryLowException extends ServiceFailedException {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as the raw string passed to the constructor.
     */
    private final String aBatteryLevel;

    /**
     * @param pBatteryLevel
     */
    public BatteryLowException(String pBatteryLevel, String pMessage, Throwable pCause) {
        super(pMessage, pCause);
        aBatteryLevel = pBatteryLevel;

    }

    /**
     * @param pBatteryLevel
     */
    public BatteryLowException(String pBatteryLevel, String pMessage) {
        super(pMessage);
        aBatteryLevel = pBatteryLevel;
    }

    /**
     * @return the batteryLevel
     */
    public String getBatteryLevel() {
        return aBatteryLevel;
    }
}
