/*
 * Keeps the framework's installed bundles in line with jar files in two places, the preference-set
 * bundle directory and the platform's plugins directory. With AppSync true the plugins directory
 * is the enabled side and the bundle directory side is removed; with it false the roles swap. init
 * derives a symbolic name from each bundle-directory file, gathers matching bundles and files on
 * both sides, and lets syncBundles keep or install only the newest enabled file. It then resolves
 * what it installed and calls the bundle starter. update runs init once and schedules an Updatejob
 * only when the server is reachable, updates are enabled and AppSync is off.
 */
package com.velnenor.cs.device.io.servicelogic.mgmnt.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.servicelogic.mgmnt.BundleUpdater;
import com.velnenor.cs.device.io.servicelogic.mgmnt.internal.ServiceLogicErrorCodes;
import com.velnenor.cs.device.io.servicelogic.mgmnt.prefs.ServiceLogicPreferences;
import com.velnenor.cs.ma.client.core.osgi.EmmaBundleStarter;
import com.velnenor.cs.network.server.ServerConnectionManagerFactory;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * A simple manager that automatically syncs installed bundles with bundles in the bundle directory.
 * Whether AppSync is enabled determines if the manager will sync from the bundle dir or from the plugins dir.
 */
public class BundleUpdaterImpl implements BundleUpdater {

    /**
     * Built eagerly when the class initializes, so the constructor's preference reads happen then
     * and every caller shares this one instance.
     */
    private static BundleUpdaterImpl aInstance = new BundleUpdaterImpl();
    private LoggerInterface aLogger = LoggingHandler.createLogger();
    private ServiceLogicManager aManager;
    private ServiceLogicUpdater aUpdater;
    /**
     * These three values are read once in the constructor and are final, so later preference
     * changes do not affect this instance.
     */
    private final boolean aEnableAppSync;
    private final boolean aEnabledUpdates;
    private final File aBundleDirFile;
    /**
     * Set at the start of init, before any work, so update triggers init at most once even if the
     * sync fails partway.
     */
    private boolean isInit = false;

    /**
     * Construct a new bundleupdater instance.
     */
    private BundleUpdaterImpl() {
        PreferenceStorage preferenceStorage = PreferenceStorageProvider.getStorageService();
        aEnableAppSync = preferenceStorage.getBooleanValue(ServiceLogicPreferences.ENABLE_APPSYNC);
        aBundleDirFile = getBundleDirFile(preferenceStorage.getStringValue(ServiceLogicPreferences.BUNDLE_DIR));
        aEnabledUpdates = preferenceStorage.getBooleanValue(ServiceLogicPreferences.ENABLE_UPDATES);
        aManager = new ServiceLogicManager();
        aUpdater = new ServiceLogicUpdater();
    }

    /**
     * @return the one and unique instance of a bundle manager.
     */
    public synchronized static BundleUpdaterImpl getInstance() {
        return aInstance;
    }

    /**
     * Sync installed bundles with predefined bundle directory. One bundle per symbolic name will be installed.
     */
    public synchronized void init() {
        isInit = true;
        File[] fileList;
        List<File> files;
        // The context of the bundle that loaded this class is used both to list installed bundles
        // and to reach the system bundle for resolving.
        BundleContext ctx = FrameworkUtil.getBundle(getClass()).getBundleContext();
        File pluginDir = new File(getPluginsDir());
        aLogger.debug("Default bundle dir is: " + aBundleDirFile.getPath() + ". Default plugins folder dir is: " + pluginDir);

        if (aEnableAppSync) {
            aLogger.debug("AppSync is enabled");
        }

        // A missing or unreadable bundle directory makes listFiles return null; it is treated as
        // empty, so nothing is synced or resolved.
        fileList = aBundleDirFile.listFiles();
        if (fileList == null) {
            aLogger.debug("Bundle directory does not exist");
            fileList = new File[0];
        }
        // The list is taken once, before the loop deletes files. Two files that share a symbolic
        // name, say a_1.jar and a_2.jar, each run the sync for a, and the second run works against
        // the state the first left. Names found only in the plugins directory are never visited.
        files = Arrays.asList(fileList);

        // Bundles installed during the sync that need to be resolved
        List<Bundle> resolveBundles = new ArrayList<Bundle>();

        for (File file : files) {
            try {
                String fileName = file.getName();
                // Keeps the text before the first underscore: com.x_1.0.0.jar gives com.x, and a
                // name with no underscore is used whole.
                String symbolicName = fileName.split("_")[0];
                List<Bundle> installedBundlesInPluginsDir = findBundleInFramework(ctx, symbolicName, pluginDir.getPath());
                List<Bundle> installedBundlesInBundleDir = findBundleInFramework(ctx, symbolicName, aBundleDirFile.getPath());
                List<File> filesInPluginsDir = searchInFolder(ctx, pluginDir, symbolicName);
                List<File> filesInBundlesDir = searchInFolder(ctx, aBundleDirFile, symbolicName);
                aLogger.debug("Installed from plugins: " + installedBundlesInPluginsDir);
                aLogger.debug("Installed from bundles: " + installedBundlesInBundleDir);
                aLogger.debug("Existing files in plugins dir: " + filesInPluginsDir);
                aLogger.debug("Existing files in bundles dir: " + filesInBundlesDir);

                // With AppSync on, bundle-directory bundles and files are passed as the side to
                // remove and the plugins side is kept; the else branch passes the same lists with
                // the roles swapped.
                if (aEnableAppSync) {
                    resolveBundles.addAll(syncBundles(
                            installedBundlesInBundleDir,
                            installedBundlesInPluginsDir,
                            filesInBundlesDir,
                            filesInPluginsDir));
                } else {
                    resolveBundles.addAll(syncBundles(
                            installedBundlesInPluginsDir,
                            installedBundlesInBundleDir,
                            filesInPluginsDir,
                            filesInBundlesDir));
                }
            } catch (BundleException e) {
                // A failure on one file is logged here or printed below, and the loop moves on, so
                // the remaining names are still synced.
                aLogger.debug("Could not perform operation on bundle: " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (resolveBundles.size() > 0) {
            aLogger.debug("Resolving bundle update bundles that was installed manually: " + resolveBundles);
            // Bundle 0 is the system bundle; adapting it to FrameworkWiring lets only the freshly
            // installed bundles be resolved before the starter runs.
            FrameworkWiring frameworkWiring = ctx.getBundle(0).adapt(FrameworkWiring.class);
            frameworkWiring.resolveBundles(resolveBundles);

            EmmaBundleStarter.startBundles();
        }
    }

    /**
     * Update all bundles from the download source missing or having newer packages available on server. 
     * @return The updatejob that is to be performed after bundles are downloaded, or null if no update was triggered.
     */
    public synchronized Job update() {
        // init and update share this object's lock, so the implicit init finishes before the
        // checks below run.
        if (!isInit) {
            init();
        }

        // Three checks run in order and each returns null: no server, updates disabled, or AppSync
        // on, in which case the log defers updates to AppSync.
        if (!ServerConnectionManagerFactory.getInstance().getServerConnectionManager().serverAvailable(true)) {
            aLogger.debug("Bundle update not triggered due to no connection.");
            return null;
        }

        if (!aEnabledUpdates) {
            aLogger.debug("Downloading of updated bundles disabled, ignoring update request.");
            return null;
        }

        if (aEnableAppSync) {
            aLogger.debug("Bundle update mechanism disabled, appsync takes care of the updates");
            return null;
        }

        ServiceLogicDownloader downloader = null;
        // If the downloader cannot be built, the exception is logged with a code that depends on
        // its type, and the job is still created with a null downloader.
        try {
            downloader = new ServiceLogicDownloader(aBundleDirFile);
        } catch (IllegalStateException e) {
            aLogger.warn(ServiceLogicErrorCodes.EC_D8_004, "could not set up service logic downloader: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            aLogger.warn(ServiceLogicErrorCodes.EC_D8_005, "could not set up service logic downloader: " + e.getMessage());
        }

        // The job shares this instance's manager and updater and is returned already scheduled.
        Updatejob updatejob = new Updatejob(aManager, aUpdater, downloader);
        updatejob.schedule();

        return updatejob;
    }

    /**
     * Returns the symbolic name, the text before the first underscore, of each entry in the bundle
     * directory. Duplicates are kept, and the result is an empty list when the directory cannot be
     * listed.
     */
    List<String> getBundlesDirBundles() {
        List<String> bundles = new ArrayList<String>();
        File[] fileList = aBundleDirFile.listFiles();
        if (fileList == null) {
            return new ArrayList<String>();
        }

        for (File file : fileList) {
            String fileName = file.getName();
            String symbolicName = fileName.split("_")[0];
            bundles.add(symbolicName);
        }

        return bundles;
    }

    /**
     * Sync bundles: removes the bundles and files of the disabled location and installs the newest
     * file of the enabled location.
     */
    private List<Bundle> syncBundles(List<Bundle> disabledBundles, List<Bundle> enabledBundles,
            List<File> disabledFiles, List<File> enabledFiles) throws BundleException {
        List<Bundle> resolveBundles = new ArrayList<Bundle>();
        Bundle existingEnabledBundle = null;

        // The disabled side goes first: each of its bundles is stopped, uninstalled and has its
        // location passed to deleteBundleFile, then each disabled file is passed to
        // deleteBundleFile.
        for (Bundle bundle : disabledBundles) {
            aLogger.debug("Uninstalling bundle at location: " + bundle.getLocation() + " "
                    + "as it should not be installed in framework.");
            deleteBundle(bundle);
        }

        for (File file : disabledFiles) {
            aLogger.debug("Removing bundle file from non enabled location: " + file.getPath());
            aManager.deleteBundleFile(file);
        }

        // enabledFiles is sorted newest first, so index 0 is the file to keep. Example: files
        // a_2.jar (newer) and a_1.jar, with only the bundle from a_1.jar installed. findBundle
        // returns null and removeBundles deletes that bundle. a_2.jar is then installed and
        // returned for resolving, and removeExcessFiles tries to delete a_1.jar.
        if (enabledFiles.size() > 0) {
            existingEnabledBundle = findBundle(enabledFiles.get(0), enabledBundles);
            removeBundles(enabledBundles, existingEnabledBundle);

            // Installs only when no enabled bundle already comes from the newest file, so a
            // repeated sync does not install it twice.
            if (existingEnabledBundle == null) {
                String fileUri = enabledFiles.get(0).toURI().toString();
                aLogger.debug("Installing bundle at uri: " + fileUri);
                resolveBundles.add(aManager.install(fileUri));
            }

            removeExcessFiles(enabledFiles);
        } else {
            // With no enabled file present, installed enabled bundles are trimmed to the newest
            // one instead.
            uninstallExcessBundles(enabledBundles);
        }

        return resolveBundles;
    }

    /**
     * Keeps index 0, the bundle whose location file is newest, and stops and uninstalls the rest
     * without deleting their files, unlike deleteBundle.
     */
    private void uninstallExcessBundles(List<Bundle> bundles) throws BundleException {
        if (bundles.size() > 1) {

            aLogger.debug("More than 1 bundle installed with bundle symbolic name: " + bundles.get(0).getSymbolicName());

            for (int i = 1; i < bundles.size(); i++) {
                Bundle bundle = bundles.get(i);

                aLogger.debug("Uninstalling excess bundle: " + bundle.getLocation());
                aManager.stopBundle(bundle);
                aManager.uninstall(bundle);
            }
        } else if (bundles.size() == 1) {
            aLogger.debug("One bundle installed in framework from: " + bundles.get(0).getLocation());
        } else {
            aLogger.debug("No bundle installed in framework, no valid bundle to install.");
        }
    }

    /**
     * Keeps the first file, the newest, and deletes the others; a failed delete is only logged and
     * the next file is still tried.
     */
    private void removeExcessFiles(List<File> files) {
        int filesSize = files.size();
        if (filesSize > 1) {
            for (int i = 1; i < filesSize; i++) {
                File file = files.get(i);
                aLogger.debug("Removing excess files: " + file.getPath());
                if (!file.delete()) {
                    aLogger.debug("Could not delete file: " + file.getPath());
                }
            }
        }
    }

    /**
     * A null exclude removes every bundle; otherwise Bundle.compareTo, which orders by bundle id,
     * returns 0 only for the kept bundle.
     */
    private void removeBundles(List<Bundle> bundles, Bundle excludeBundle) throws BundleException {
        for (Bundle bundle : bundles) {
            if (excludeBundle == null || bundle.compareTo(excludeBundle) != 0) {
                deleteBundle(bundle);
            } else {
                aLogger.debug("Found bundle to exclude from deletion in bundle list, name: " + excludeBundle.getSymbolicName()
                        + " and version: " + excludeBundle.getVersion());
            }
        }
    }

    /**
     * Stop, then uninstall, then pass the location as a File to deleteBundleFile; any exception
     * thrown along the way propagates through syncBundles to init's per-file catch.
     */
    private void deleteBundle(Bundle bundle) throws BundleException {
        aManager.stopBundle(bundle);
        aManager.uninstall(bundle);
        aManager.deleteBundleFile(new File(bundle.getLocation()));
    }

    /**
     * Returns the first bundle whose location, turned into a File by getFileFromUrl, has the same
     * abstract path as the file, or null when none does.
     */
    private Bundle findBundle(File file, List<Bundle> bundles) {
        ListIterator<Bundle> iterator = bundles.listIterator();
        File tmpBundleLoc;

        aLogger.debug("File location is : " + file.getPath());

        while (iterator.hasNext()) {
            Bundle b = iterator.next();
            tmpBundleLoc = ServiceLogicManager.getFileFromUrl(b.getLocation());
            aLogger.debug("Bundle location is: " + tmpBundleLoc.getPath());
            if (tmpBundleLoc.compareTo(file) == 0) {
                return b;
            }
        }
        return null;
    }

    /**
     * Uses the canonical path when it can be resolved and the path as given otherwise;
     * isBundleFromDirectory compares canonical parent paths with this directory's path.
     */
    private File getBundleDirFile(String path) {
        File dir;
        try {
            dir = new File(path).getCanonicalFile();
        } catch (IOException e) {
            dir = new File(path);
        }
        return dir;
    }

    /**
     * Get all files matching symbolic name in folder.
     * @param ctx BundleContext
     * @param folder The folder to look into
     * @param symbolicName symbolicname of bundle
     * @return List containing all File objects in the specified folder
     */
    private List<File> searchInFolder(BundleContext ctx, File folder, String symbolicName) {
        // A folder that is missing or cannot be listed gives null, which becomes an empty list.
        File[] files = folder.listFiles(new MyFilenameFilter(symbolicName));
        if (files == null) {
            files = new File[0];
        }

        // Sort by last modification time, newest first
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File f1, File f2) {
                return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
            }
        });

        // Create a list of the array
        return Arrays.asList(files);
    }

    /**
     * Get the plugins directory.
     */
    private String getPluginsDir() {
        // Takes the URL path of the install location, removes any file: text and appends plugins,
        // which assumes a trailing slash: file:/opt/app/ gives /opt/app/plugins.
        String url = Platform.getInstallLocation().getURL().getPath();
        return url.replaceAll("file:", "") + "plugins";
    }

    private List<Bundle> findBundleInFramework(BundleContext ctx, String symbolicName, String location) {
        List<Bundle> bundles = new ArrayList<Bundle>();
        // A bundle is listed only if it matches the symbolic name, is in a live state and comes
        // from the given directory.
        for (Bundle bundle : Arrays.asList(ctx.getBundles())) {
            if (!bundle.getSymbolicName().equals(symbolicName)) {
                continue;
            }
            if (!isInFramework(bundle)) {
                continue;
            }

            if (!isBundleFromDirectory(bundle, location)) {
                continue;
            }

            bundles.add(bundle);
        }
        // Sort bundles by last modification date, newest first
        Collections.sort(bundles, new Comparator<Bundle>() {
            // Sort by last modified date
            public int compare(Bundle b1, Bundle b2) {
                // Orders by the modification time of a File built straight from the location
                // string, newest first; uninstallExcessBundles relies on this to keep index 0.
                Long lastModified1 = new File(b1.getLocation()).lastModified();
                Long lastModified2 = new File(b2.getLocation()).lastModified();
                // Newest first
                return Long.valueOf(lastModified2).compareTo(lastModified1);
            }
        });
        return bundles;
    }

    private boolean isInFramework(Bundle bundle) {

        if (bundle == null) {
            return false;
        }

        // This is for pure logging purposes
        switch (bundle.getState()) {
        case Bundle.ACTIVE: {
            aLogger.debug("Bundle: " + bundle.getSymbolicName() + " is active");
            break;
        }
        case Bundle.INSTALLED: {
            aLogger.debug("Bundle: " + bundle.getSymbolicName() + " is installed");
            break;
        }
        case Bundle.RESOLVED: {
            aLogger.debug("Bundle: " + bundle.getSymbolicName() + " is resolved");
            break;
        }
        case Bundle.STARTING: {
            aLogger.debug("Bundle: " + bundle.getSymbolicName() + " is starting");
            break;
        }
        case Bundle.STOPPING: {
            aLogger.debug("Bundle: " + bundle.getSymbolicName() + " is stopping");
            break;
        }
        case Bundle.UNINSTALLED: {
            aLogger.debug("Bundle: " + bundle.getSymbolicName() + " is uninstalled");
            break;
        }
        }

        // ACTIVE, INSTALLED, RESOLVED and STARTING count as present; STOPPING and UNINSTALLED
        // bundles are left out of the sync.
        if (bundle.getState() == Bundle.ACTIVE
                || bundle.getState() == Bundle.INSTALLED
                || bundle.getState() == Bundle.RESOLVED
                || bundle.getState() == Bundle.STARTING) {
            return true;
        }

        return false;
    }

    // Test if a bundle is installed from installDir, for example bundle folder or plugins folder
    private boolean isBundleFromDirectory(Bundle bundle, final String installDir) {
        String parentFileUrl;
        File parentFile;
        try {
            // First try: the locator's bundle file, whose parent path must equal installDir
            // exactly as a string.
            File bundleFile = FileLocator.getBundleFile(bundle);
            parentFileUrl = bundleFile.getParent();
            aLogger.debug("Bundle parent file retrived with FileLocator is: " + parentFileUrl);
            if (installDir.equals(parentFileUrl)) {
                // Fast catch when parent dir is the install dir
                return true;
            }
        } catch (IOException e1) {
            // We have to find another way to retrieve file folder of bundle
            aLogger.debug("Could not get bundle file from file locator for bundle: " + bundle.getLocation());
        }

        // Reached on a mismatch as well as on an IOException: the location is mapped to a File and
        // its parent's canonical path is compared instead.
        parentFile = ServiceLogicManager.getFileFromUrl(bundle.getLocation());
        aLogger.debug("Location retrieved from bundle object is: " + parentFile);
        try {
            if (!installDir.equals(parentFile.getParentFile().getCanonicalFile().toString())) {
                return false;
            }
        } catch (IOException e) {
            aLogger.debug("Could not get parent file from bundle: " + e.getMessage());
            return false;
        }

        return true;
    }

    private class MyFilenameFilter implements FilenameFilter {

        private final String aSymbolicName;

        /**
         * Filters all files matching specified symbolic name.
         * @param symbolicName to filter for.
         */
        MyFilenameFilter(String symbolicName) {
            aSymbolicName = symbolicName;
        }

        @Override
        public boolean accept(File dir, String fileLocation) {
            // Same rule as init: the text before the first underscore must equal the symbolic
            // name, and a name without an underscore, like foo.jar, is compared whole.
            String fileSymbolicName = fileLocation.split("_")[0];

            if (aSymbolicName.equals(fileSymbolicName)) {
                return true;
            } else {
                return false;
            }
        }

    }
}
