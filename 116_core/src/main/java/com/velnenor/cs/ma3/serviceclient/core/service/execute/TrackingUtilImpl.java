package com.velnenor.cs.ma3.serviceclient.core.service.execute;

import com.sonyericsson.cs.ma.tess.api.statistics.StatisticsUtil;
import com.velnenor.cs.device.io.generic.servicelogic.TrackingUtil;
import com.velnenor.cs.ma3.serviceclient.core.device.session.DeviceUnitSessionTracking;

/**
 * Utility allowing to set software and customization versions manually; as the statistics of an
 * execution it stores the software before and after the service.
 */
public class TrackingUtilImpl implements TrackingUtil, StatisticsUtil {

    private final DeviceUnitSessionTracking aTrackingStore;

    public TrackingUtilImpl(DeviceUnitSessionTracking aTrackingStore) {
        this.aTrackingStore = aTrackingStore;
    }

    /**
     * Records the application software seen after the update; a call with both values null leaves
     * the tracking untouched.
     */
    public void storeAppSwTrackingAfter(String swNumber, String swVersion) {
        storeSoftware(swNumber, swVersion, DeviceUpdateContext.AFTER);
    }

    /**
     * Records the software of the given component seen before the update.
     */
    @Override
    public void storeSoftwareBefore(SoftwareComponent pComponent, String pId, String pVersion) {
        storeSoftware(pId, pVersion, DeviceUpdateContext.BEFORE);
    }

    /**
     * Records the software of the given component seen after the update.
     */
    @Override
    public void storeSoftwareAfter(SoftwareComponent pComponent, String pId, String pVersion) {
        storeSoftware(pId, pVersion, DeviceUpdateContext.AFTER);
    }

    private void storeSoftware(String swNumber, String swVersion, DeviceUpdateContext context) {
        // A call is skipped only if both values are null; if one is given, the other may still be
        // written as null.
        if (swNumber != null || swVersion != null) {
            // Always writes to the info at index 1 for the given context.
            DeviceSoftwareInfo swInfo = aTrackingStore.getSwInfo(1, context);
            swInfo.setSwNumber(swNumber);
            swInfo.setSwVersion(swVersion);
        }
    }

    /**
     * Same rules as storeSoftware, but writes the customization info instead of the software info.
     */
    private void storeCustomization(String swNumber, String swVersion, DeviceUpdateContext context) {
        if (swNumber != null || swVersion != null) {
            DeviceSoftwareInfo cdfInfo = aTrackingStore.getCdfInfo(1, context);
            cdfInfo.setSwNumber(swNumber);
            cdfInfo.setSwVersion(swVersion);
        }
    }

    public void storeCdfTrackingAfter(String swNumber, String swVersion) {
        storeCustomization(swNumber, swVersion, DeviceUpdateContext.AFTER);
    }
}
