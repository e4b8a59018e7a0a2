package com.velnenor.cs.device.io.generic.servicelogic;

/**
 * This interface provide utilities methods for handling services tracking module
 */
public interface TrackingUtil {

    /**
     * stores app sw tracking info
     *
     * @param appSwID : app sw id
     * @param appSwVersion : app sw version
     */
    @Deprecated
    void storeAppSwTrackingAfter(String appSwID, String appSwVersion);

    /**
     * stores CDF tracking info
     *
     * @param cdfID : CDF id
     * @param cdfVersion : CDF version
     */
    @Deprecated
    void storeCdfTrackingAfter(String cdfID, String cdfVersion);
}
