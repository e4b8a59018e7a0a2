package com.velnenor.swup.ma.client.bundle.update.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.ManifestService;
import com.velnenor.cs.ma.client.api.SecurityService;
import com.velnenor.cs.ma.client.api.bundleupdate.BundleUpdater;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationUpdater;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.UpdateStatus;
import com.velnenor.cs.ma.client.core.osgi.EmmaBundleStarter;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.ma.client.bundle.repo.RepoListing;
import com.velnenor.swup.ma.client.bundle.update.internal.BundleUpdateErrorCodes;
import com.velnenor.swup.ma.client.bundle.update.jobs.UpdateJob;
import com.velnenor.swup.ma.client.bundle.update.prefs.BundleUpdatePreferences;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Optional;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * BundleUpdate class implementation
 * <p>
 * Manages the internal OSGi bundle update service
 * </p>
 */
public final class BundleUpdateImpl implements BundleUpdater {
    /**
     * The instance is created when the class loads, so the constructor's preference reads and
     * service lookups run then, and the bundle's context must already be available.
     */
    private static BundleUpdateImpl aInstance = new BundleUpdateImpl();
    private LoggerInterface aLogger = LoggingHandler.createLogger();
    private final ManifestService aManifestService;
    private final SecurityService aSecurityService;
    private BundleUpdateManager aManager;
    private BundleUpdatePlanner aUpdater;
    private final boolean aEnabledUpdates;
    private final File aBundleDirFile;
    private boolean isInit;

    /**
     * Constructs the BundleUpdateImpl class
     */
    private BundleUpdateImpl() {
        PreferenceStorage storageService = PreferenceStorageProvider.getStorageService();
        aBundleDirFile = getBundleDirFile(storageService.getStringValue(BundleUpdatePreferences.BUNDLE_DIR));
        aEnabledUpdates = storageService.getBooleanValue(BundleUpdatePreferences.ENABLE_UPDATES);
        aManifestService = new OSGiServiceLookUpUtil(FrameworkUtil.getBundle(getClass()).getBundleContext())
                .getService(ManifestService.class);
        aSecurityService = new OSGiServiceLookUpUtil(FrameworkUtil.getBundle(getClass()).getBundleContext())
                .getService(SecurityService.class);
        aManager = new BundleUpdateManager();
        aUpdater = new BundleUpdatePlanner();
    }

    /**
     * Helper method for getting instance of singleton
     * 
     * @return Instance to BundleUpdate class
     */
    public static synchronized BundleUpdateImpl getInstance() {
        return aInstance;
    }

    /**
     * Initializes the bundle update service.
     * <ul>
     *  <li>For every file in the bundle dir, uninstalls the bundles with the same symbolic name that were
     *  installed from the plugins folder and deletes the matching files in the plugins folder.</li>
     *  <li>Keeps the most recently modified bundle file in the bundle dir, installing it if it is not already
     *  installed, and removes the excess bundles and files.</li>
     *  <li>Resolves and starts the bundles that were installed.</li>
     * </ul>
     *  
     * @see UpdateJob#run(IProgressMonitor)
     */
    public synchronized void init() {
        isInit = true;
        
        // Get the bundle context
        BundleContext bundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
        // Search the plugins folder
        File pluginsDir = new File(getPluginsDir());
        aLogger.debug("Default bundle dir is: " + aBundleDirFile.getPath() + ". " +
                "Default plugins folder dir is: " + pluginsDir);

        File[] aFiles = aBundleDirFile.listFiles();
        if (aFiles == null) {
            aLogger.debug("Bundle directory does not exist");
            aFiles = new File[0];
        }
        List<File> allFiles = Arrays.asList(aFiles);
        List<Bundle> sameBundlesToResolve = new ArrayList<Bundle>();
        for (File currentFile : allFiles) {
            try {
                // The symbolic name is taken as the part of the file name before the first
                // underscore, so "foo_1.0.jar" gives "foo" and a name with no underscore is used
                // whole.
                String currentBundle = currentFile.getName().split("_")[0];

                // Check if there is a bundle in plugins and bundle dir folder
                List<Bundle> pluginsDirBundles = 
                        findBundleInFramework(bundleContext, currentBundle, pluginsDir.getPath());
                List<Bundle> bundleDirBundles = 
                        findBundleInFramework(bundleContext, currentBundle, aBundleDirFile.getPath());

                // Check if there is files in plugins and bundle dir folder
                List<File> pluginsDirFiles = searchInFolder(bundleContext, pluginsDir, currentBundle);
                List<File> bundleDirFiles = searchInFolder(bundleContext, aBundleDirFile, currentBundle);

                aLogger.debug("Installed from plugins: " + pluginsDirBundles);
                aLogger.debug("Installed from bundles: " + bundleDirBundles);
                aLogger.debug("Existing files in plugins dir: " + pluginsDirFiles);
                aLogger.debug("Existing files in bundles dir: " + bundleDirFiles);

                // Files and bundles under plugins are removed first, so after this step only the
                // bundle dir copy of this symbolic name is left.
                List<Bundle> sameBundle = syncBundles(pluginsDirBundles, bundleDirBundles,
                        pluginsDirFiles, bundleDirFiles);

                sameBundlesToResolve.addAll(sameBundle);
            } catch (Exception e) {
                aLogger.error("Could not perform operation on bundle ", e);
            }
        }
        // Resolving and starting happen only when a bundle was newly installed from the bundle
        // dir; bundles that were already installed are left as they are.
        if (!sameBundlesToResolve.isEmpty()) {
            aLogger.debug("Resolving bundle update bundles that was installed manually: " + sameBundlesToResolve);
            // Bundle 0 is the system bundle, and its FrameworkWiring resolves the new bundles
            // together before they are started.
            FrameworkWiring wiring = bundleContext.getBundle(0).adapt(FrameworkWiring.class);
            wiring.resolveBundles(sameBundlesToResolve);
            EmmaBundleStarter.startBundles();
        }
    }

    /**
     * Runs an update for bundles of UpdateJob class.
     * 
     * @return UpdateJob instance to follow status of job, or null if updates are disabled
     */
    public synchronized Job update() {
        // An update before any call to init runs init first, so leftover plugins copies are
        // cleared before downloading.
        if (!isInit) {
            init();
        }
        if (!aEnabledUpdates) {
            aLogger.debug("Downloading of updated bundles disabled, ignoring update request.");
            return null;
        }
        // If the downloader cannot be built, the error is logged and the job is still scheduled
        // with a null downloader.
        BundleDownloader downloader = null;
        try {
            downloader = new BundleDownloader(aManifestService, aSecurityService, aBundleDirFile);
        } catch (IllegalStateException e) {
            aLogger.error(BundleUpdateErrorCodes.EC_D8_004, "Could not set up bundle downloader: " + e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            aLogger.error(BundleUpdateErrorCodes.EC_D8_005, "Could not set up bundle downloader: " + e.getMessage(), e);
        }

        UpdateJob job = new UpdateJob(aManager, aUpdater, downloader);
        job.schedule();
        return job;

    }

    /**
     * The bundle update runs only when a client is given and it reports no newer application
     * version; with no client the result is always empty.
     */
    @Override
    public Optional<Job> checkForNewBundles(Optional<ApplicationUpdater> client) {
        Job job = null;
        if (client.isPresent()) {
            UpdateStatus applicationStatus = client.get().checkForNewVersion();
            if (applicationStatus == UpdateStatus.UPDATE_AVAILABLE) {
                aLogger.debug("Not running bundle update as application is not up to date");
            } else {
                job = update();
            }
        }
        return Optional.ofNullable(job);
    }

    /**
     * Gets the symbolic names of all the bundle files in the bundle dir.
     * 
     * @return A list of the symbolic names of all the bundle files in the bundle dir
     */
    List<String> getBundlesDirBundles() {

        List<String> bundlesName = new ArrayList<String>();
        File[] files = aBundleDirFile.listFiles();
        if (files == null) {
            // A missing or unreadable bundle dir gives an empty list and not an error.
            return new ArrayList<String>();
        }
        for (File file : files) {
            bundlesName.add(file.getName().split("_")[0]);
        }
        return bundlesName;
    }

    /**
     * Deletes any bundles from directories other than the configured bundle dir, and installs the bundle file
     * from bundle dir if it is not already installed.
     * Will take the first bundle from enabled dir and remove any excess bundles.
     * 
     * @param wrongLocationBundles the bundles from a wrong location (i.e. not bundle dir).
     * @param existingBundleDirBundles the bundles installed in framework from bundle dir.
     * @param wrongLocationFiles the bundle files from a wrong location (i.e. not bundle dir).
     * @param bundleDirFiles the bundle files from bundle dir.
     * @return installedBundles the list of bundles that will be resolved if none of the bundles
     *         existed on Bundle folder when starting the MA.
     * @throws BundleException
     */
    private List<Bundle> syncBundles(List<Bundle> wrongLocationBundles, List<Bundle> existingBundleDirBundles,
            List<File> wrongLocationFiles, List<File> bundleDirFiles) throws BundleException {
        List<Bundle> installedBundles = new ArrayList<Bundle>();
        
        // Delete any of the bundles not from the enabled directory.
        for (Bundle wrongLocationBundle : wrongLocationBundles) {
            aLogger.debug("Uninstalling bundle at location: " + wrongLocationBundle.getLocation() +
                    " as it should not be installed in framework.");
            deleteBundle(wrongLocationBundle);
        }

        // Delete the bundle files from a wrong location (i.e. not bundle dir).
        for (File wrongLocationFile : wrongLocationFiles) {
            aLogger.debug("Removing bundle file from non enabled location: " + wrongLocationFile.getPath());
            aManager.deleteBundleFile(wrongLocationFile);
        }

        // If there are files in bundles dir and no bundles installed in framework,
        // install the enabled bundle file in framework.
        if (!bundleDirFiles.isEmpty()) {
            // The first file is the most recently modified, because searchInFolder sorts by newest
            // first.
            Bundle enabledBundle = findBundle(bundleDirFiles.get(0), existingBundleDirBundles);
            // Delete all the current bundles installed that is from the correct location (i.e. bundle dir)
            removeBundles(existingBundleDirBundles, enabledBundle);
            // A null here means no installed bundle points at the newest file, so that file is
            // installed and returned for resolving.
            if (enabledBundle == null) {
                // bundles dir does not have any bundle, installing it.
                String bundleURI = bundleDirFiles.get(0).toURI().toString();
                aLogger.debug("Installing bundle at URI: " + bundleURI);
                Bundle newBundle = aManager.install(bundleURI);
                installedBundles.add(newBundle);
            }
            // Files after the first are older copies; a file that cannot be deleted is only logged
            // and stays on disk.
            int size = bundleDirFiles.size();
            if (size > 1) {
                for (int i = 1; i < size; i++) {
                    File bundleFile = bundleDirFiles.get(i);
                    aLogger.debug("Removing excess files: " + bundleFile.getPath());

                    if (!bundleFile.delete()) {
                        aLogger.debug("Could not delete file: " + bundleFile.getPath());
                    }
                }
            }
        } else { // Check if there is any excessive bundle installed in framework and remove them.
            // With no files in the bundle dir, installed bundles are kept and only the extra ones
            // after the newest are uninstalled; their files are not deleted.
            int size = existingBundleDirBundles.size();
            if (size > 1) {
                aLogger.debug("More than 1 bundle installed with bundle symbolic name: "
                        + existingBundleDirBundles.get(0).getSymbolicName());
                for (int i = 1; i < size; i++) {
                    // Remember the bundles in the same location will be ordered after most recently modified.
                    Bundle bundle = existingBundleDirBundles.get(i);
                    aLogger.debug("Uninstalling excess bundle: " + bundle.getLocation());
                    aManager.stopBundle(bundle);
                    aManager.uninstall(bundle);
                }
            } else if (size == 1) {
                aLogger.debug("One bundle installed in framework from: " + existingBundleDirBundles.get(0).getLocation());
            } else {
                aLogger.debug("No bundle installed in framework, no valid bundle to install.");
            }
        }
        
        return installedBundles;
    }

    /**
     * Deletes all bundles from the provided list, except the one specified by exception
     * 
     * @param bundlesToDelete the list to remove all bundles from
     * @param exception the exception to exclude from removal
     */
    private void removeBundles(List<Bundle> bundlesToDelete, Bundle exception)
            throws BundleException {
        for (Bundle bundle : bundlesToDelete) {
            // Bundles are matched by compareTo, so the one to keep is skipped and all others are
            // fully removed; a null exception removes them all.
            if (exception != null && bundle.compareTo(exception) == 0) {
                aLogger.debug("Found bundle to exclude from deletion in bundle list, name: "
                        + exception.getSymbolicName() + " and version: " + exception.getVersion());
            } else {
                deleteBundle(bundle);
            }
        }
    }

    /**
     * For full uninstall of the bundle, stops and uninstalls a bundle from the framework and deletes
     * the bundle location file
     * 
     * @param bundle the bundle to uninstall
     */
    private void deleteBundle(Bundle bundle)
            throws BundleException {
        aManager.stopBundle(bundle);
        aManager.uninstall(bundle);
        // The location is used as a plain path here, with no URL decoding, unlike findBundle and
        // isBundleFromDirectory.
        aManager.deleteBundleFile(new File(bundle.getLocation()));
    }

    /**
     * Finds a bundle in the provided list of bundles, based on the path of the bundle location and the provided file.
     * If more than one bundle exists with the same location then the first one of these will be selected.
     * 
     * @param bundleFile the bundle file to match to bundle based on bundle file path
     * @param bundles the list of bundles to search for the bundle with matching location
     * @return the bundle with same location as bundleFile, if one can be found, else null
     */
    private Bundle findBundle(File bundleFile, List<Bundle> bundles) {
        ListIterator<Bundle> iterator = bundles.listIterator();
        aLogger.debug("File location is : " + bundleFile.getPath());
        while (iterator.hasNext()) {
            Bundle bundle = iterator.next();
            File bundleLocation = BundleUpdateManager.getFileFromUrl(bundle.getLocation());
            aLogger.debug("Bundle location is: " + bundleLocation.getPath());
            // Paths are compared as abstract paths and not resolved to canonical form, so both
            // sides must be written the same way to match.
            if (bundleLocation.compareTo(bundleFile) == 0) {
                return bundle;
            }
        }
        return null;
    }

    /**
     * Gets the canonical file object for the provided bundle dir location string.
     * Falls back to the non-canonical file if the canonical file can not be retrieved.
     * 
     * @param dirLocation the location of the bundle dir
     * @return the file object to the provided bundle dir
     */
    private File getBundleDirFile(String dirLocation) {
        File bundleDirFile;
        try {
            // The canonical form is kept so its path matches the canonical parent paths compared
            // in isBundleFromDirectory.
            bundleDirFile = new File(dirLocation).getCanonicalFile();
        } catch (IOException e) {
            aLogger.warn("Exception when trying to get canonical file, trying to use input file dir (i.e. not canonical)");
            aLogger.trace(e);
            bundleDirFile = new File(dirLocation);
        }
        return bundleDirFile;
    }
    
    /**
     * Searches a certain folder for files matching a symbolic name.
     * The matching bundle files are ordered after the most recently modified first.
     * @param context
     *        The BundleContext (not used).
     * @param root
     *        The folder to search.
     * @param symbolicName
     *        The symbolic name of the bundle to locate.
     * @return The located files, or an empty list if no file was found.
     */
    private List<File> searchInFolder(BundleContext context, File root, String symbolicName) {
        File[] files = root.listFiles(new SymbolicNameFilter(symbolicName));
        if (files == null) {
            files = new File[0];
        }
        // Sorted newest first; syncBundles treats index 0 as the file to keep and the rest as
        // excess.
        Arrays.sort(files, ( aFile1, aFile2 )
                -> Long.valueOf(aFile2.lastModified()).compareTo(Long.valueOf(aFile1.lastModified())));
        return Arrays.asList(files);
    }

    /**
     * Gets the plugins folder location.
     * @return the plugins folder location.
     */
    private static String getPluginsDir() {
        // Every "file:" text is stripped from the install URL path and "plugins" is appended
        // directly, so the install path is expected to end with a separator.
        return Platform.getInstallLocation().getURL().getPath().replaceAll("file:", "") + "plugins";
    }

    /**
     * Finds the bundles installed in framework with the provided symbolic name.
     * The bundles returned will also be checked if installed on correct location.
     * 
     * @param context the bundle context for the OSGi framework
     * @param bundleSymbolicName the bundle symbolic name
     * @param directory the folder the bundle are allowed to be installed from
     * @return the bundles matching the symbolic name, ordered by the most recently modified bundles first
     */
    private List<Bundle> findBundleInFramework(BundleContext context, String bundleSymbolicName,
            String directory) {
        List<Bundle> bundles = new ArrayList<Bundle>();
        List<Bundle> allBundles = Arrays.asList(context.getBundles());
        for (Bundle bundle : allBundles) {
            // A bundle with no symbolic name would throw here, because getSymbolicName can return
            // null.
            if (bundle.getSymbolicName().equals(bundleSymbolicName)) {
                if (isInFramework(bundle)) {
                    if (isBundleFromDirectory(bundle, directory)) {
                        bundles.add(bundle);
                    }
                }
            }
        }
        // Orders the bundles after most recently modified first
        Collections.sort(bundles, (bundle1, bundle2)
                -> Long.valueOf(new File(bundle2.getLocation()).lastModified())
                .compareTo(Long.valueOf(new File(bundle1.getLocation()).lastModified())));
        return bundles;
    }

    /**
     * Checks if the provided bundle is installed in framework (i.e wasn't uninstalled since it was picked up 
     * from the bundle array).
     * 
     * @param bundle the bundle to check
     * @return <code>true</code>if bundle is in framework, <code>false</code> otherwise
     */
    private boolean isInFramework(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        switch (bundle.getState()) {
            case Bundle.ACTIVE:
                aLogger.debug("Bundle: " + bundle.getSymbolicName() + " is active");
                break;
            case Bundle.INSTALLED:
                aLogger.debug("Bundle: " + bundle.getSymbolicName() + " is installed");
                break;
            case Bundle.RESOLVED:
                aLogger.debug("Bundle: " + bundle.getSymbolicName() + " is resolved");
                break;
            case Bundle.STARTING:
                aLogger.debug("Bundle: " + bundle.getSymbolicName() + " is starting");
                break;
            case Bundle.STOPPING:
                aLogger.debug("Bundle: " + bundle.getSymbolicName() + " is stopping");
                break;
            case Bundle.UNINSTALLED:
                aLogger.debug("Bundle: " + bundle.getSymbolicName() + " is uninstalled");
                break;
        }
        int bundleState = bundle.getState();
        // Stopping and uninstalled bundles count as out of the framework, so they are never picked
        // for syncing or removal.
        return bundleState == Bundle.ACTIVE || bundleState == Bundle.INSTALLED
                || bundleState == Bundle.RESOLVED || bundleState == Bundle.STARTING;
    }

    /**
     * Checks if the provided bundle is from provided bundle dir
     * 
     * @param bundle the bundle to check
     * @param enabledDirFile the path of the bundle dir
     * @return <code>true</code>if bundle is from bundle dir, <code>false</code> otherwise
     */
    private boolean isBundleFromDirectory(Bundle bundle, String enabledDirFile) {
        try {
            // The FileLocator path is matched first; if it does not match, the check falls back to
            // the recorded location.
            String path = FileLocator.getBundleFile(bundle).getParent();
            aLogger.debug("Bundle parent file retrived with FileLocator is: " + path);
            if (enabledDirFile.equals(path)) {
                return true;
            }
        } catch (IOException e) {
            aLogger.debug("Could not get bundle file from FileLocator for bundle: " + bundle.getLocation());
            aLogger.trace(e);
        }
        
        // Fall back to the location stored in the bundle object
        File file = BundleUpdateManager.getFileFromUrl(bundle.getLocation());
        aLogger.debug("Location retrieved from bundle object is: " + file);
        
        try {
            // The parent of the location is made canonical before comparing it with the directory,
            // so links or relative parts still match.
            if (!enabledDirFile.equals(file.getParentFile().getCanonicalFile().toString())) {
                return false;
            }
        } catch (IOException e) {
            aLogger.debug("Could not get parent file from bundle: " + e.getMessage());
            aLogger.trace(e);
            return false;
        }
        return true;
    }

    private class SymbolicNameFilter implements FilenameFilter {
        private final String aSymbolicName;

        /**
         * Constructs the SymbolicNameFilter instance.
         * @param symbolicName
         *        The name of the bundle to find.
         */
        SymbolicNameFilter(String symbolicName) {
            aSymbolicName = symbolicName;
        }

        @Override
        public boolean accept(File dir, String filename) {
            // Uses the same before-the-first-underscore rule as init, so the filter finds every
            // version of one symbolic name.
            String currentBundle = filename.split("_")[0];
            return aSymbolicName.equals(currentBundle);
        }
    }

    @Override
    public Optional<URL[]> getRepoListingURLs() {

        String repoListingUrl = getRepoListingService().getRepoListingURLSting();
        URL[] urlList = null;
        try {
            // The array is created before the URL is parsed, so on a malformed URL the one-slot
            // array is returned with a null element and is not empty.
            urlList = new URL[1];
            urlList[0] = new URL(repoListingUrl);
        } catch (MalformedURLException e) {
            aLogger.warn(BundleUpdateErrorCodes.EC_D8_007, "Malformed Bundle Repo listing URL found:" + e);
        }
        return Optional.ofNullable(urlList);
    }

    private RepoListing getRepoListingService() {
        BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
        OSGiServiceLookUp util = new OSGiServiceLookUpUtil(context);
        return util.getService(RepoListing.class);
    }

}
