package com.velnenor.swup.ma.client.bundle.update.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;

/**
 * Class for managing bundles.
 *
 */
public class BundleUpdateManager {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger(BundleUpdateManager.class.getSimpleName());
    private static final String JAR_SUFFIX = ".jar";

    /**
     * Gets the file object for the provided path string as an URI. The string should be encoded with UTF-8.
     * 
     * @param path the file location, as a URI
     * @return the file object based on provided path
     */
    static public File getFileFromUrl(String path) {
        File file = null;
        try {
            // The location is decoded first so escapes such as %20 become real characters, and
            // then every "file:" text is removed to leave a path.
            String uriDecoded = URLDecoder.decode(path, "UTF-8");
            file = new File(uriDecoded.replaceAll("file:", ""));
        } catch (UnsupportedEncodingException e) {
            aLogger.error("Failed to decode uri, trying to use input uri without decoding", e);
            // This fallback keeps any escapes as they are, so the path may not match the file on
            // disk.
            file = new File(path.replaceAll("file:", ""));
        }
        return file;
    }

    /**
     * Gets a list with all installed bundles in the current OSGi container.
     * @return A list of all installed bundles in the OSGi container.
     */
    public List<Bundle> listBundles() {
        List<Bundle> bundles = new ArrayList<Bundle>();
        bundles.addAll(Arrays.asList(getContext().getBundles()));
        return bundles;
    }

    /**
     * Finds a bundle by the symbolic name provided
     * 
     * @param bundleName Bundle to be found
     * @return Bundle reference to bundle if found, else null
     */
    Bundle findBundle(String bundleName) {
        Bundle bundleToFind = null;
        for (Bundle bundle : listBundles()) {
            // Returns the first match in the framework's bundle order, which is not always the
            // newest version.
            if (bundle.getSymbolicName().equals(bundleName)) {
                bundleToFind = bundle;
                break;
            }
        }
        return bundleToFind;
    }

    /**
     * Stops a bundle
     * 
     * @param bundle the bundle to stop
     * @throws BundleException
     *         Error during stopping of bundle
     */
    void stopBundle(Bundle bundle)
            throws BundleException {
        if (bundle == null) {
            return;
        }
        aLogger.info("*** Stopping Bundle: " + bundle.getSymbolicName());
        // Only active bundles are stopped; other states are left unchanged.
        if (bundle.getState() == Bundle.ACTIVE) {
            bundle.stop();
        }
    }

    /**
     * Stops a bundle
     * 
     * @param bundleSymbolicName The bundle symbolic name
     * @throws BundleException
     *         Error during stopping of bundle
     */
    public void stopBundle(String bundleSymbolicName)
            throws BundleException {
        Bundle bundle = findBundle(bundleSymbolicName);
        if (bundle != null) {
            stopBundle(bundle);
        }
    }

    /**
     * Starts a bundle
     * 
     * @param bundle the bundle to start
     * @throws BundleException
     *         Error during starting of bundle
     */
    void startBundle(Bundle bundle)
            throws BundleException {
        aLogger.info("*** Starting Bundle: " + bundle.getSymbolicName());
        // Only resolved or installed bundles are started, so calling this on an active bundle does
        // nothing.
        if (bundle.getState() == Bundle.RESOLVED || bundle.getState() == Bundle.INSTALLED) {
            bundle.start();
        }
    }

    /**
     * Starts a bundle
     * 
     * @param bundleSymbolicName The bundle symbolic name
     * @throws BundleException
     *         Error during starting of bundle
     */
    void startBundle(String bundleSymbolicName)
            throws BundleException {
        Bundle bundle = findBundle(bundleSymbolicName);
        if (bundle != null) {
            startBundle(bundle);
        }
    }

    /**
     * Removes a bundle from the container
     * 
     * @param bundle the bundle to uninstall
     * @throws BundleException Error during uninstalling the bundle
     */
    void uninstall(Bundle bundle) throws BundleException {
        // Active bundles are not uninstalled here, so callers stop a bundle first; a bundle left
        // starting or stopping stays installed.
        if (bundle.getState() == Bundle.INSTALLED || bundle.getState() == Bundle.RESOLVED) {
            aLogger.info("*** Uninstalling Bundle: " + bundle.getSymbolicName());
            bundle.uninstall();
        }
    }

    /**
     * Removes a bundle from the container
     * 
     * @param bundleName Name of the bundle to be uninstalled
     * @throws BundleException Error during uninstalling the bundle
     */
    void uninstall(String bundleName) throws BundleException {
        Bundle bundle = findBundle(bundleName);
        if (bundle != null) {
            uninstall(bundle);
        }
    }

    /**
     * For full uninstall of a bundle based on its symbolic name.
     * Uninstalls the bundle in the OSGi framework and deletes the bundle jar file(s). 
     * Both the bundle file retrieved with FileLocator and the file at the bundle location URL.
     * Will continue remove any existing bundles.
     * 
     * @param bundleSym the bundle symbolic name to fully uninstall
     * @throws BundleException if problem occurs when uninstalling the bundle.
     */
    void removeBundle(String bundleSym) throws BundleException, IOException {
        Bundle bundle = findBundle(bundleSym);
        // The loop runs until no bundle with this name is found, so each bundle found is
        // uninstalled whatever its state.
        while (bundle != null) {
            File enabledBundle = FileLocator.getBundleFile(bundle);
            File location = getFileFromUrl(bundle.getLocation());
            stopBundle(bundle);
            aLogger.info("*** Uninstalling Bundle: " + bundle.getSymbolicName());
            bundle.uninstall();
            aLogger.debug("Deleting bundle files: " + enabledBundle.getPath() + "\n" + location.getPath());
            deleteBundleFile(enabledBundle);
            deleteBundleFile(location);
            bundle = findBundle(bundleSym);
        }
    }

    /**
     * Deletes the provided bundle file. Ensures that the file is a jar file before attempting to delete it.
     * 
     * @param file the bundle file to delete
     * @return <code>false</code> if the bundle jar file could not be deleted, <code>true</code> otherwise
     */
    boolean deleteBundleFile(File file) {
        // A null or missing file counts as deleted, so repeat calls and deleting twice return
        // true.
        if (file == null || !file.exists()) {
            return true;
        }
        aLogger.debug("*** Deleting bundle file with path: " + file.getPath());
        // Make sure not to try to remove another type of file than a bundle
        if (file.getName().endsWith(JAR_SUFFIX)) {
            // Will fail if the file is for example locked by the framework or because it is a read-only file
            if (!file.delete()) {
                aLogger.debug("Could not delete old bundle: " + file.getPath() + 
                        ". This is normal for Update Engine, for other clients it is not. ");
                return false;
            }
        } else {
            aLogger.info("Will not try to remove bundle since it is not a bundle jar: "
                    + file.getName());
        }
        return true;
    }

    /**
     * Installs a bundle in the container
     * 
     * @param bundleRef Reference to bundle to be installed
     * @return Bundle reference
     * @throws BundleException Error during installing the bundle
     */
    Bundle install(URL bundleRef)
            throws BundleException {

        return getContext().installBundle(bundleRef.toExternalForm());
    }

    /**
     * Installs a bundle in the container
     * 
     * @param bundleRef Reference to bundle to be installed
     * @return Bundle reference
     * @throws BundleException Error during installing the bundle
     */
    Bundle install(String bundleRef)
            throws BundleException {

        return getContext().installBundle(bundleRef);
    }

    /**
     * Gets the bundle context
     * 
     * @return OSGI enviroment containing the bundles
     */
    private BundleContext getContext() {

        return FrameworkUtil.getBundle(getClass()).getBundleContext();
    }
}
