/*
 * Finds every bundle known to the framework through the context of the bundle
 * "com.velnenor.cs.osgi", keeps those that declare an integer Emma-StartLevel header and are in
 * the RESOLVED state, sorts them by ascending level and starts each one transiently. A bundle with
 * a level that is still only INSTALLED is logged as unresolvable and skipped. A failed start is
 * logged, and the loop goes on to the next bundle.
 */
package com.velnenor.cs.ma.client.core.osgi;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.core.CoreErrorCodes;

import java.util.Dictionary;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

/**
 * Starts the bundles that declare an Emma start level, in start level order.
 */
public final class EmmaBundleStarter  {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    static final String EMMA_START_LEVEL_HEADER = "Emma-StartLevel";
    /**
     * Returned when the header is absent or not a parsable integer; a header that literally says
     * "-1" is treated the same way.
     */
    static final int NO_START_LEVEL = -1;

    private EmmaBundleStarter() {
    }

    /**
     * Starts all resolved installed bundles that declare an Emma start level.
     *
     */
    public static void startBundles() {
        Bundle vBundle = Platform.getBundle("com.velnenor.cs.osgi");
        BundleContext vBundleContext = vBundle.getBundleContext();
        Bundle[] vInstalledBundles = vBundleContext.getBundles();
        List<Bundle> vStartLevelBundleList = new LinkedList<Bundle>();

        for (Bundle vInstalledBundle : vInstalledBundles) {
            int vState = vInstalledBundle.getState();
            String vSymbolicName = vInstalledBundle.getSymbolicName();
            aLogger.trace("Considering bundle: "
                            + vInstalledBundle
                            + ";name:" + vSymbolicName
                            + ";state:0x"
                            + Integer.toHexString(vState));
            if (getEmmaStartLevel(vInstalledBundle) != NO_START_LEVEL) {
                if (vState == Bundle.INSTALLED) {
                    aLogger.warn(CoreErrorCodes.EC_A7_000, "Could not resolve bundle: " + vSymbolicName);
                } else if (vState == Bundle.RESOLVED) {
                    // Only RESOLVED bundles are queued; an ACTIVE bundle already runs, and other
                    // states are ignored.
                    vStartLevelBundleList.add(vInstalledBundle);
                } // else it's state is something else, don't care (e.g. ACTIVE, uninstalled etc)
            }
        }

        startBundles(vStartLevelBundleList);
    }

    /**
     * Try to start the given bundle list.
     *
     * @param pBundleList list of bundles that should be started
     */
    public static void startBundles(List<Bundle> pBundleList) {
        // Sorts the caller's list in place, so the list passed in is reordered.
        sortBasedOnStartLevel(pBundleList);
        for (Bundle vBundle : pBundleList) {
            String vSymbolicName = vBundle.getSymbolicName();
            int vLevel = getEmmaStartLevel(vBundle);
            aLogger.info("Starting bundle: " + vSymbolicName + "@level:" + vLevel);
            try {
                // With START_TRANSIENT the start is not recorded persistently, so the bundle is
                // not auto-started on the next framework launch just because of this call.
                vBundle.start(Bundle.START_TRANSIENT);
            } catch (BundleException pEx) {
                aLogger.error(CoreErrorCodes.EC_A7_001, "Start failed for: " + vSymbolicName, pEx);
            }
        }
    }

    static void sortBasedOnStartLevel(List<Bundle> pBundleList) {
        pBundleList.sort((pFirst, pSecond) -> {
                int vFirstLevel = getEmmaStartLevel(pFirst);
                int vSecondLevel = getEmmaStartLevel(pSecond);
                // Gives ascending order: levels 5 and 2 return 3, so level 2 starts first;
                // List.sort is stable, so equal levels keep their scan order.
                return vFirstLevel - vSecondLevel;
        });
    }

    static int getEmmaStartLevel(Bundle pBundle) {
        @SuppressWarnings("rawtypes")
        Dictionary vHeaders = pBundle.getHeaders();
        Object vObject = vHeaders.get(EMMA_START_LEVEL_HEADER);
        if (vObject != null) {
            try {
                // The header value is cast to String before parsing; a value such as "abc" logs
                // EC_A7_002 and yields NO_START_LEVEL.
                return Integer.parseInt((String)vObject);
            } catch (NumberFormatException vEx) {
                aLogger.error(CoreErrorCodes.EC_A7_002, "Invalid syntax", vEx);
                return NO_START_LEVEL;
            }
        } else {
            return NO_START_LEVEL;
        }
    }
}
