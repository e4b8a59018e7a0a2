package com.velnenor.cs.ma.client.core.osgi;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.core.CoreErrorCodes;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

/**
 * Helper to start Emma-specific bundles.
 * <p>
 * Bundles to start the Ema-way is based on custom header(s) and this instance provides methods to
 * start such bundles.
 * <p>
 * Note: it is assumed that target platform handles resolve etc.
 */
public final class EmmaBundleStarter {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** Ema-specific header with start level */
    static final String EMMA_START_LEVEL_HEADER = "Emma-StartLevel";

    /** Value when no start level is available */
    static final int NO_START_LEVEL = -1;

    private EmmaBundleStarter() {
        // block instantiation
    }

    /**
     * Find and start bundles related with Ema.
     */
    public static void startBundles() {
        // Throws NullPointerException if that bundle is absent or has no context (not yet
        // started).
        final Bundle[] bundles =
                Platform.getBundle("com.velnenor.cs.osgi").getBundleContext().getBundles();
        final List<Bundle> bundlesToStart = new LinkedList<>();
        for (final Bundle b : bundles) {
            final int state = b.getState();
            final String symName = b.getSymbolicName();
            aLogger.trace("Considering bundle: " + b + ";name:" + symName + ";state:0x"
                    + Integer.toHexString(state));
            // Only bundles with a valid header are considered; a header of exactly -1 is treated
            // as missing.
            if (getEmmaStartLevel(b) != NO_START_LEVEL) {
                // Bundles already STARTING or ACTIVE fall through both branches and are neither
                // warned about nor restarted.
                if (state == Bundle.INSTALLED) {
                    // oops
                    aLogger.warn(CoreErrorCodes.EC_A7_000, "Could not resolve bundle: " + symName);
                } else if (state == Bundle.RESOLVED) {
                    // all is well
                    bundlesToStart.add(b);
                }
            }
        }
        // Hands over a mutable list because the overload sorts it in place.
        startBundles(bundlesToStart);
    }

    /**
     * Start the specified bundles.
     *
     * @param bundles to start, not <code>null</code>
     */
    public static void startBundles(List<Bundle> bundles) {
        // sort per start level
        sortBasedOnStartLevel(bundles);
        // try start
        for (final Bundle b : bundles) {
            final String symName = b.getSymbolicName();
            final int level = getEmmaStartLevel(b);

            aLogger.info("Starting bundle: " + symName + "@level:" + level);
            try {
                // Transient start leaves the persistent autostart setting unchanged, so the bundle
                // is not started again automatically after a framework restart.
                b.start(Bundle.START_TRANSIENT);
            } catch (final BundleException e) {
                // One failure is logged and the loop goes on, so later bundles still start even if
                // an earlier level failed.
                aLogger.error(CoreErrorCodes.EC_A7_001, "Start failed for: " + symName, e);
            }
        }
    }

    /**
     * Sort a list of bundles based on the Ema-specific start level header.
     *
     * @param bundles not <code>null</code>
     */
    static void sortBasedOnStartLevel(List<Bundle> bundles) {
        Collections.sort(bundles, new Comparator<Bundle>() {
            @Override
            public int compare(Bundle o1, Bundle o2) {
                // Subtraction gives ascending order; header values of opposite sign near the int
                // limits could overflow and invert the result.
                return getEmmaStartLevel(o1) - getEmmaStartLevel(o2);
            }
        });
    }

    /**
     * Get the Emma-specific start level of the given bundle.
     *
     * @param bundle to get value from, not <code>null</code>
     * @return value or {@link #NO_START_LEVEL} if not available
     */
    static int getEmmaStartLevel(Bundle bundle) {
        final Object obj = bundle.getHeaders().get(EMMA_START_LEVEL_HEADER);
        if (obj != null) {
            try {
                // The header value is trimmed by nothing, so " 5" fails parsing and the bundle
                // counts as having no start level.
                return Integer.valueOf(Integer.parseInt((String)obj));
            } catch (final NumberFormatException e) {
                // Logged on every lookup, so a bad header is reported each time the level is read,
                // including repeatedly while sorting.
                aLogger.error(CoreErrorCodes.EC_A7_002, "Invalid syntax", e);
            }
        }
        // fail value
        return NO_START_LEVEL;
    }
}
