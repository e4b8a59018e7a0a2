package com.velnenor.swup.ma.client.bundle.update.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.uac.UACHelper;
import com.velnenor.swup.ma.client.bundle.repo.BundleRepo;
import com.velnenor.swup.ma.client.bundle.repo.RepoBundle;
import com.velnenor.swup.ma.client.bundle.repo.RepoListing;
import com.velnenor.swup.ma.client.bundle.update.internal.BundleUpdateErrorCodes;
import com.velnenor.swup.ma.client.bundle.update.update.UpdateActionResult;
import com.velnenor.swup.ma.client.bundle.update.update.UpdateFilter;
import com.velnenor.swup.ma.client.bundle.update.update.UpdateItem;
import com.velnenor.swup.ma.client.bundle.update.update.UpdatePlan;
import com.velnenor.swup.ma.client.bundle.update.update.UpdatePlanExecutionResult;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.Version;

/**
 * This service calculates a {@link UpdatePlan} and can return a list of available updates.
 */
public class BundleUpdatePlanner {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();


    /**
     * Creates a new {@link UpdatePlan} with the specific {@link UpdateFilter}'s.
     */
    public UpdatePlan createPlan(BundleUpdateManager aManager, List<Bundle> aBundles, UpdateFilter... aFilters) {
        // The plan is returned even when reading a repo fails, so callers always get a non-null
        // plan that may be empty and uncalculated.
        UpdatePlan tPlan = new UpdatePlan();
        try {
            // 1. Calculate updates
            List<RepoBundle> tUnique = uniqueBundles(getRepos());
            for (RepoBundle tRepoBundle : tUnique) {
                // Null when the bundle is not installed; filters receive that null as the existing
                // bundle.
                Bundle tFound = findBundle(tRepoBundle.getSymbolicName(), aBundles);
                UpdateItem tUpdate = new UpdateItem(tFound, tRepoBundle);
                tPlan.addItem(tUpdate);
            }

            // 2. find installed bundles that does not have a remote bundle to match with, aka
            // bundles to be deleted
            List<String> tDeletedBundles = findDeletedBundles(tUnique, BundleUpdateImpl.getInstance().getBundlesDirBundles());
            aLogger.debug("Found these bundles to delete: " + tDeletedBundles);
            for (String tDeletedBundle : tDeletedBundles) {
                Bundle tBundle = aManager.findBundle(tDeletedBundle);
                // Names listed in the bundles directory but not known to the manager are skipped
                // rather than added as items.
                if (tBundle != null) {
                    UpdateItem tItem = new UpdateItem(tBundle, new BundleToDelete(tDeletedBundle));
                    tPlan.addItem(tItem);
                }
            }

            // Filters run only here, after all items are added, so deletion items also pass
            // through them.
            tPlan.calculate(aFilters);
            aLogger.info("Created update plan: " + tPlan.toString());

        } catch (IOException ie) {
            aLogger.error("Skipping calculating update plan because repo manifest could not be processed.", ie);
        }

        return tPlan;
    }

    /**
     * Executes the plan to install all calculated bundle updates.
     */
    public UpdatePlanExecutionResult execute(UpdatePlan aPlan, BundleDownloader aDownloader, BundleUpdateManager aManager) {
        aLogger.info("Executing update plan...");
        UpdatePlanExecutionResult tPlanRes = new UpdatePlanExecutionResult();

        Map<UpdateItem, File> tDownloadedBundles = new Hashtable<UpdateItem, File>();
        // An uncalculated plan downloads nothing, so the result is empty.
        if (aPlan.isCalculated()) {
            for (UpdateItem tUpdateItem : aPlan.updates()) {
                // If it is specified to remove the bundle, do this
                if (tUpdateItem.getUpdateVersion().equals(Version.emptyVersion)) {
                    removeBundle(aManager, tUpdateItem.getIdentifier());
                }
                // 1. Downloaded bundle update
                try {
                    File tNewBundle = aDownloader.download(tUpdateItem.getIdentifier());
                    // A null file means nothing was downloaded, and that item is left out of the
                    // replace step.
                    if (tNewBundle != null) {
                        tDownloadedBundles.put(tUpdateItem, tNewBundle);
                    }
                } catch (IOException ie) {
                    aLogger.error("Could not download bundle to file: " + tUpdateItem.getIdentifier(), ie);
                }
            }

        }

        aLogger.info("Downloaded " + tDownloadedBundles.size() + " bundle updates...");

        // 2. Load and apply bundle update for each bundle applied and created
        for (UpdateItem tItem : tDownloadedBundles.keySet()) {
            tPlanRes.addUpdateActionResult(replaceBundle(tItem, tDownloadedBundles.get(tItem), aManager));
        }

        aLogger.debug(tPlanRes.toString());

        return tPlanRes;
    }

    /**
     * Failures are logged and swallowed so one failed removal does not stop the rest of the plan.
     */
    private static void removeBundle(BundleUpdateManager aManager, String aIdentifier) {
        aLogger.debug("Removing bundle with symbolic name: " + aIdentifier);
        try {
            aManager.removeBundle(aIdentifier);
        } catch (BundleException | IOException e) {
            aLogger.error("Error occured when removing bundle for name: " +
                    aIdentifier + ". Message: " + e.getMessage(), e);
        }
    }

    /**
     * Returns installed names that match no repo bundle's symbolic name; with no repo bundles
     * every installed name is returned.
     */
    List<String> findDeletedBundles(List<RepoBundle> aRepoBundles, List<String> aInstalledBundles) {
        List<String> tMissingBundles = new ArrayList<>();

        for (String tInstalled : aInstalledBundles) {
            boolean tFound = false;
            for (RepoBundle tRepoBundle : aRepoBundles) {
                if (tInstalled.equals(tRepoBundle.getSymbolicName())) {
                    tFound = true;
                }
            }

            if (!tFound) {
                tMissingBundles.add(tInstalled);
            }
        }

        return tMissingBundles;
    }

    /**
     * Replaces a bundle, or installs it fresh, and reverts to the old location on any failure; the
     * old files are deleted only after the new bundle has started.
     */
    private static UpdateActionResult replaceBundle(UpdateItem aUpdateItem, File aNewBundle, BundleUpdateManager aManager) {
        UpdateActionResult tRes = null;
        Bundle tOldBundle = null;

        String tSymbolicName = aUpdateItem.getIdentifier();
        File tOldFileLocatorLocation = null;
        File tOldBundleLocation = null;

        try {
            // 1. Find old bundle for name, if it exists, at all
            tOldBundle = aManager.findBundle(tSymbolicName);

            // 2. Uninstall the old bundle, if it is installed
            if (tOldBundle != null) {

                //Get the bundle location and the filelocator file (if it's a jar)
                tOldBundleLocation = BundleUpdateManager.getFileFromUrl(tOldBundle.getLocation());
                // The located file is kept apart from the location URL because the two may differ,
                // and both are cleaned up later.
                File tOldBundleFile = FileLocator.getBundleFile(tOldBundle);

                //Set the outer scope variable if it's a jar or just a folder (then it's just the target or bin)
                if (tOldBundleFile != null) {
                    tOldFileLocatorLocation = tOldBundleFile;
                    aLogger.debug("File locator path: " + tOldFileLocatorLocation.getPath());
                }

                aLogger.debug("Bundle path: " + tOldBundleLocation.getPath());

                // 3. Stop and uninstall the bundle
                aManager.stopBundle(tOldBundle);
                aManager.uninstall(tOldBundle);
            }

            // 4. Install new bundle
            aManager.install(aNewBundle.toURI().toURL());

            // 5. Start the new bundle
            aManager.startBundle(tSymbolicName);

            // 6. Cleanup old bundle location
            if (tOldFileLocatorLocation != null) {
                aManager.deleteBundleFile(tOldFileLocatorLocation);
            }

            // 7. Cleanup old bundle file
            if (tOldBundleLocation != null) {
                aManager.deleteBundleFile(tOldBundleLocation);
            }

            tRes = new UpdateActionResult(aUpdateItem, "updated succesfully", true);

        } catch (Exception e) {
            aLogger.warn("Got exception when running replace bundle, trying to handle it gracefully");
            aLogger.trace(e);

            // uninstall the new bundle and try to revert to the old bundle, if possible
            try {

                // Removes whatever half-installed new bundle has this symbolic name before the old
                // one is reinstalled.
                aManager.uninstall(tSymbolicName);
                if (tOldBundle == null) {
                    aLogger.warn(BundleUpdateErrorCodes.EC_D8_003,
                            "Could not install new bundle, and there exists no old one to revert to " +
                                    "for bundle: " + tSymbolicName);

                } else {
                    // revert
                    aLogger.warn(BundleUpdateErrorCodes.EC_D8_003,
                            "Could not install new bundle, reverting to old: " + tOldBundle.getSymbolicName());

                    // Reinstalls from the old location, which still exists because cleanup had not
                    // run yet.
                    aManager.install(tOldBundle.getLocation());
                    aManager.startBundle(tSymbolicName);
                }

            } catch (BundleException e1) {
                // 0 is logged when there was no old bundle.
                long tOldBundleId = 0;
                if (tOldBundle != null) {
                    tOldBundleId = tOldBundle.getBundleId();
                }

                aLogger.warn(BundleUpdateErrorCodes.EC_D8_003, "Could not revert to old installed bundle: " + tOldBundleId);
                aLogger.trace(e1);
            }

            // get error message
            String tErrorMsg = e.getMessage();

            // Delete the downloaded bundle file
            aNewBundle.delete();

            tRes = new UpdateActionResult(aUpdateItem, tErrorMsg, false);
        }
        return tRes;
    }

    /**
     * Returns a bundle from a list based on it's symbolic name. Null if none was found.
     */
    Bundle findBundle(String aSymbolicName, List<Bundle> aBundles) {
        for (Bundle tBundle : aBundles) {
            if (tBundle.getSymbolicName().equals(aSymbolicName)) {
                return tBundle;
            }
        }

        return null;
    }

    /**
     * Finds a bundle by it's symbolic name in the repos available and returns it, or null
     * if no bundle with the specific symbolic name was found.
     *
     * @param aSymbolicName
     * @return A {@link RepoBundle} pointer to the bundle in repo, or null.
     */
    RepoBundle findInRepos(String aSymbolicName) {
        List<BundleRepo> tRepos = new ArrayList<BundleRepo>();
        try {
            tRepos = getRepos();
        } catch (IOException e) {
            aLogger.error("Could not read repos: " + e.getMessage(), e);
        }
        for (BundleRepo tRepo : tRepos) {
            try {
                List<? extends RepoBundle> tBundles = tRepo.listAll();
                for (RepoBundle tRepoBundle : tBundles) {
                    if (tRepoBundle.getSymbolicName().equals(aSymbolicName)) {
                        return tRepoBundle;
                    }
                }
            } catch (IOException e) {
                aLogger.error("Skipping repo because manifest could not be read", e);
            }
        }

        return null;
    }

    /**
     * Returns a list of all unique bundles in the specified repositories.
     * 
     * @param aRepos The list of repositories to base the list on
     * @return A list of all unique bundles in the provided repositories
     * @throws IOException If listing bundles in the repositories fail.
     */
    List<RepoBundle> uniqueBundles(List<BundleRepo> aRepos) throws IOException {
        // Repo bundles are de-duplicated by their own equals and hashCode.
        Set<RepoBundle> tBundles = new HashSet<>();
        for (BundleRepo tRepo : aRepos) {
            List<? extends RepoBundle> tList = tRepo.listAll();

            for (RepoBundle tRepoBundle : tList) {
                tBundles.add(tRepoBundle);
            }
        }
        return new ArrayList<>(tBundles);
    }


    /**
     * Collects repos from every registered RepoListing service, each given the same temp directory
     * as its store.
     */
    List<BundleRepo> getRepos() throws IOException {
        Bundle tBundle = FrameworkUtil.getBundle(getClass());
        BundleContext tCtx = tBundle.getBundleContext();
        Collection<ServiceReference<RepoListing>> tRefs;
        List<BundleRepo> tBundles = new ArrayList<>();
        try {
            tRefs = tCtx.getServiceReferences(RepoListing.class, null);
            for (ServiceReference<RepoListing> tRef : tRefs) {
                RepoListing tService = tCtx.getService(tRef);

                final String tBundleStoreLocationPath = UACHelper.getInstance().getTempPath();
                final File tBundleStoreDir = new File(tBundleStoreLocationPath).toPath().toFile();
                final List<BundleRepo> tBundleRepositories = tService.listRepos(tCtx, tBundleStoreDir.toPath());

                tBundles.addAll(tBundleRepositories);
            }
        } catch (InvalidSyntaxException e) {
            // A bad filter yields an empty list, but with a null filter this is not expected to
            // happen.
            aLogger.error("Failed to get service references, returning empty list", e);
        }

        return tBundles;
    }

    /**
     * Placeholder repo entry meaning "remove this bundle"; its empty version is what execute
     * checks for.
     */
    private class BundleToDelete implements RepoBundle {

        final String aBundleSymbolicName;

        BundleToDelete(final String aBundleSymbolicName) {
            this.aBundleSymbolicName = aBundleSymbolicName;
        }

        @Override
        public URL getArtifactURL() {
            return null;
        }

        @Override
        public String getSymbolicName() {
            return aBundleSymbolicName;
        }

        @Override
        public Version getVersion() {
            return Version.emptyVersion;
        }

        @Override
        public Optional<String> getRelativeInstallPath() {
            return Optional.empty();
        }

        @Override
        public Optional<String> getRelativeDownloadURL() {
            return Optional.empty();
        }

        @Override
        public Optional<Long> getSizeInBytes() {
            return Optional.empty();
        }

        @Override
        public Optional<String> getMD5Checksum() {
            return Optional.empty();
        }

        @Override
        public Optional<String> getSha256Signature() {
            return Optional.empty();
        }
    }
}
