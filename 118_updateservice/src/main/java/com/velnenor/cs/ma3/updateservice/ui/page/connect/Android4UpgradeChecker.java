package com.velnenor.cs.ma3.updateservice.ui.page.connect;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.cs.ma.domain.sw.version.AndroidSoftwareVersion;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;
import com.velnenor.cs.ma3.updateservice.internal.UpdateServiceErrorCodes;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Checks if an upgrade is a Platform 4 upgrade.
 */
class Android4UpgradeChecker {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    // Platform 4 is defined by the literal x.y.A._.___._:            e.g. 4.0.A.0.0           - 4.999.999.Z.999.9999
    // Platform 4.1 ICS is defined by the literal x.y.A._.___._:      e.g. 4.1.A.0.0           - --
    private static final AndroidSoftwareVersion LABEL_PLATFORM4_MIN = AndroidSoftwareVersion.parse("4.0.A.0.0");
    /**
     * Upper bound of the platform 4 range, written with very large numbers so any 4.x label is
     * counted as platform 4.
     */
    private static final AndroidSoftwareVersion LABEL_PLATFORM4_MAX = AndroidSoftwareVersion.parse("4.999.999.Z.999.9999");
    /**
     * An upgrade counts only when it crosses this limit: the current version is below 4.1.A.0.0
     * and the new one is at or above it.
     */
    private static final AndroidSoftwareVersion LABEL_PLATFORM4_ICS_MIN = AndroidSoftwareVersion.parse("4.1.A.0.0");

    // Product names of the devices checked against the platform 6 limit
    private ArrayList<String> aPlatform6ProductNames = new ArrayList<String>(
            Arrays.asList("MT27","ST25","ST27"));
    private static final AndroidSoftwareVersion LABEL_PLATFORM6_ICS_MIN = AndroidSoftwareVersion.parse("6.1.A.0.0");

    private final DeviceUnitDescriptor aDeviceUnitDescriptor;
    private final SoftwareComponent aCurrentAppSWComp;

    /**
     * Initiate with needed data.
     *
     * @param pDeviceUnitDescriptor a class with device description
     * @param pCurrentAppSWComp a class with app software component details
     */
    Android4UpgradeChecker(DeviceUnitDescriptor pDeviceUnitDescriptor, SoftwareComponent pCurrentAppSWComp) {
        aDeviceUnitDescriptor = pDeviceUnitDescriptor;
        aCurrentAppSWComp = pCurrentAppSWComp;
    }

    /**
     * Check if the version from service is an Android upgrade which should trigger a special dialog.
     * <ul>
     * <li>If the current version is on platform 4, i.e between 4.0.A.0.0 - 4.999.999.Z.999.9999,
     * the current version must be below 4.1.A.0.0 and the new version at least 4.1.A.0.0,</li>
     * <li>otherwise the device must be one of the listed products, the current version must be below
     * 6.1.A.0.0 and the new version at least 6.1.A.0.0.</li>
     * </ul>
     * @param pVersionFromService version from service (new version to set)
     * @return true when upgrade should trigger a dialog with Android warning information.
     */
    boolean isAndroid4Upgrade(String pVersionFromService) {
        // Returns null when the phone version is missing or cannot be parsed; in that case no
        // dialog is shown.
        AndroidSoftwareVersion curVersion = getCurrentAndroidSoftwareVersion();
        if (curVersion != null) {
            if (isPlatform4(curVersion)) {
                // Notify user if upgrade to platform 4.1 or later
                return isAndroid4Upgrade(curVersion, LABEL_PLATFORM4_ICS_MIN, pVersionFromService);
            } else if (this.aDeviceUnitDescriptor != null) {
                Product product = aDeviceUnitDescriptor.getMatchingProduct().orElse(null);
                // Stays empty when no product matches, and an empty name is never in the list, so
                // the result is false.
                String productName = "";
                if (product != null) {
                    productName = product.getProductName();
                }
                if (aPlatform6ProductNames.contains(productName)) {
                    // Notify user if upgrade to 6.1 or later
                    return isAndroid4Upgrade(curVersion, LABEL_PLATFORM6_ICS_MIN, pVersionFromService);
                }
            }
        }
        return false;
    }

    private boolean isAndroid4Upgrade(AndroidSoftwareVersion pCurVersion,
                                       AndroidSoftwareVersion pLimitVersion,
                                       String pVersionFromService) {
        // Example with limit 4.1.A.0.0: current 4.0.A.2.5 goes on to the next check, while current
        // 4.1.A.0.3 returns false here.
        if (pCurVersion.compareTo(pLimitVersion) >= 0) {
            // If current version is already at or after the limit -> no notification
            return false;
        }

        // An invalid or unparsable version from the service gives false and only logs an error, so
        // no dialog is shown for a bad version string.
        if (AndroidSoftwareVersion.isValidString(pVersionFromService)) {
            try {
                return (AndroidSoftwareVersion.parse(pVersionFromService).compareTo(pLimitVersion) >= 0);
            } catch (IllegalArgumentException e) {
                aLogger.error(UpdateServiceErrorCodes.EC_B6_00C,
                       "Failed to parse Android software version from service: "
                               + pVersionFromService + ": " + e.getMessage(), e);
            }
        }

        return false;
    }

    private AndroidSoftwareVersion getCurrentAndroidSoftwareVersion() {
        String curSWVersionOnPhone = null;

        if (aCurrentAppSWComp != null) {
            curSWVersionOnPhone = aCurrentAppSWComp.getVersion();
        }

        if (AndroidSoftwareVersion.isValidString(curSWVersionOnPhone)) {
            try {
                return AndroidSoftwareVersion.parse(curSWVersionOnPhone);
            } catch (IllegalArgumentException e) {
                aLogger.error(UpdateServiceErrorCodes.EC_B6_00D,
                        "Failed to parse Android software version from phone:"
                                + curSWVersionOnPhone + ": " + e.getMessage(), e);
            }
        }

        return null;
    }

    private boolean isPlatform4(AndroidSoftwareVersion pCurVersion) {
        // Both bounds are inclusive.
        return (pCurVersion.compareTo(LABEL_PLATFORM4_MIN) >= 0
                && pCurVersion.compareTo(LABEL_PLATFORM4_MAX) <= 0);
    }
}
