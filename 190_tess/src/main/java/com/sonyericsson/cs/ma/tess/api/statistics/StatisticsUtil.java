package com.sonyericsson.cs.ma.tess.api.statistics;

/**
 * Stores the software of the device before and after a service in the statistics of the service
 * execution.
 */
public interface StatisticsUtil {

    /**
     * The software components of a device that statistics are stored for.
     */
    public enum SoftwareComponent {
        /**
         * The main (application) software.
         */
        SW1
    }

    /**
     * Stores the software the device had before the service.
     *
     * @param pComponent
     *            the software component
     * @param pId
     *            the software id
     * @param pVersion
     *            the software version
     */
    void storeSoftwareBefore(SoftwareComponent pComponent, String pId, String pVersion);

    /**
     * Stores the software the device has after the service.
     *
     * @param pComponent
     *            the software component
     * @param pId
     *            the software id
     * @param pVersion
     *            the software version
     */
    void storeSoftwareAfter(SoftwareComponent pComponent, String pId, String pVersion);
}
