package com.velnenor.cs.device.io.servicelogic.mgmnt.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.servicelogic.mgmnt.internal.ServiceLogicErrorCodes;
import com.velnenor.cs.device.io.servicelogic.mgmnt.update.UpdateActionResult;
import com.velnenor.cs.device.io.servicelogic.mgmnt.update.UpdateFilter;
import com.velnenor.cs.device.io.servicelogic.mgmnt.update.UpdateItem;
import com.velnenor.cs.device.io.servicelogic.mgmnt.update.UpdatePlan;
import com.velnenor.cs.device.io.servicelogic.mgmnt.update.UpdatePlanExecutionResult;
import com.velnenor.cs.device.io.servicelogic.repo.ServiceLogicBundle;
import com.velnenor.cs.device.io.servicelogic.repo.ServiceLogicListing;
import com.velnenor.cs.device.io.servicelogic.repo.ServiceLogicRepo;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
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
 * Updater class for updates that are available in the service logic repositories. This detects
 * which bundles that are to be removed and which bundles that are new or that differ from
 * installed versions. If filter conditions are added, only available bundle updates that
 * pass the filter will be visible, and subsequently, only those which pass the filter will actually be
 * installed/removed.
 */
public class ServiceLogicUpdater {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Create a plan for available updates from the repositories.
     * @param filters Add own filter conditions to the list of update.
     * @return The update plan for the planned update operations.
     */
    UpdatePlan createPlan(ServiceLogicManager manager, List<Bundle> installedBundles, UpdateFilter... filters)
    {
        // The plan is returned even when the repositories cannot be read; in that case it holds no
        // items and calculate is never called on it.
        UpdatePlan plan = new UpdatePlan();
        List<ServiceLogicBundle> bundles;
        try {
            // Fails with IOException as soon as any one repository listing cannot be read, which
            // skips the whole plan.
            bundles = uniqueBundles(getRepos());

            for (ServiceLogicBundle servicelogic : bundles) {
                Bundle found = findBundle(servicelogic.getSymbolicName(), installedBundles);
                plan.addItem(new UpdateItem(found, servicelogic));
            }

            // Also add deleted binaries to the plan.
            List<String> deleted = findDeletedBundles(bundles, BundleUpdaterImpl.getInstance().getBundlesDirBundles());
            aLogger.debug("Found these bundles to delete: " + deleted);
            for (String bundlename : deleted) {
                Bundle bundle = manager.findServiceLogicBundle(bundlename);
                if(bundle != null) {
                    // The placeholder reports Version.emptyVersion, which execute treats as a
                    // removal request.
                    plan.addItem(new UpdateItem(bundle, new MyServiceLogicBundle(bundlename)));
                }
            }

            plan.calculate(filters);
            aLogger.info("Created update plan: " + plan.toString());

        } catch (IOException e) {
            aLogger.debug("Skipping calculating update plan because repo xml could not be processed.");
        }

        return plan;
    }

    /**
     * Execute update plan, download and install bundles.
     * @param plan A plan of updates, deletes, etc
     * @param manager A manager of the convenience layer for bundles.
     * If a bundle is to be removed (no update version is specified in plan),
     * remove such bundle.
     */
    UpdatePlanExecutionResult execute(UpdatePlan plan, ServiceLogicDownloader downloader, ServiceLogicManager manager)
    {
        aLogger.info("Executing update plan...");
        UpdatePlanExecutionResult result = new UpdatePlanExecutionResult();

            Map<UpdateItem, File> fileMap = new Hashtable<UpdateItem, File>();

            if (plan.isCalculated())
            {
                // First ask for update, or for deletion - then process the downloaded
                for (UpdateItem updateItem : plan.updates())
                {
                    // An empty update version marks a removal; the loop still goes on to try a
                    // download for the same identifier.
                    if (updateItem.getUpdateVersion().equals(Version.emptyVersion)) {
                        // Special case: Version is empty, mark for removal...
                        removeBundle(manager, updateItem.getIdentifier());
                    }
                    try
                    {
                        File f = downloader.download(updateItem.getIdentifier());
                        if (f != null) {
                            // Items whose download returns null or throws are left out of the map
                            // and so get no action result.
                            fileMap.put(updateItem, f);
                        }
                    }
                    catch (IOException e)
                    {
                        aLogger.debug("Could not download bundle to file: " + updateItem.getIdentifier());
                    }
                }
            }

            aLogger.info("Downloaded " + fileMap.size() + " bundle updates...");

            // Hashtable iteration order is unspecified, so replacements do not follow plan order.
            for (UpdateItem updateItem : fileMap.keySet())
            {
                result.addUpdateActionResult(replaceBundle(updateItem , fileMap.get(updateItem), manager));
            }

            aLogger.debug(result.toString());

        return result;
    }

    private void removeBundle(ServiceLogicManager manager, String symbolicName)
    {
        aLogger.debug("Removing bundle with symbolic name: " + symbolicName);
        try {
            manager.removeBundle(symbolicName);
        } catch (BundleException e) {
            aLogger.debug("Error occured when removing bundle for name: " + symbolicName + ". Message: " + e.getMessage());
        } catch (IOException e) {
            aLogger.debug("Error occured when removing bundle for name: " + symbolicName + ". Message: " + e.getMessage());
        }
    }

    /**
     * Names are matched by exact symbolic name; a repository holding the name under any version
     * counts as present, and duplicates in frombundledir are reported once each.
     */
    List<String> findDeletedBundles(List<ServiceLogicBundle> fromrepo, List<String> frombundledir) {
        List<String> deleted = new ArrayList<String>();
        for (String bundlename : frombundledir) {
            boolean found = false;
            for (ServiceLogicBundle b : fromrepo) {
                if (bundlename.equals(b.getSymbolicName())) {
                    found = true;
                }
            }
            if (!found) {
                deleted.add(bundlename);
            }
        }
        return deleted;
    }

    /**
     * Order matters: the old bundle's file paths are read before it is uninstalled, and its files
     * are deleted only after the new one has installed and started.
     */
    private UpdateActionResult replaceBundle(UpdateItem updateItem, File bundleFile, ServiceLogicManager manager)
    {
    	Bundle old = null;
        String name = updateItem.getIdentifier();
        File bundlePathFile = null;
        File locatorFile = null;
        try
        {
            old = manager.findServiceLogicBundle(name);

            if (old != null) {
            	bundlePathFile = ServiceLogicManager.getFileFromUrl(old.getLocation());
                locatorFile = FileLocator.getBundleFile(old);
                if (locatorFile != null) {
                    aLogger.debug("File locator path: " + locatorFile.getPath());
                }
                // Assumes getFileFromUrl returns non-null for an installed bundle's location.
                aLogger.debug("Bundle path: " + bundlePathFile.getPath());
                manager.stopBundle(old);
                manager.uninstall(old);
            }

            manager.install(bundleFile.toURI().toURL());
            manager.startBundle(name);
            if (locatorFile != null) {
                manager.deleteBundleFile(locatorFile);
            }
            if (bundlePathFile != null) {
                manager.deleteBundleFile(bundlePathFile);
            }

            return new UpdateActionResult(updateItem, "updated succesfully", true);

        }
        catch (Exception e)
        {
            try {

                // The new bundle failed to complete installation, cleanup
            	manager.uninstall(name);

                if (old == null) {
                    aLogger.warn(ServiceLogicErrorCodes.EC_D8_003, "Could not install new bundle, and there exists no old one to revert to for bundle: " + name);
                } else {
                    aLogger.warn(ServiceLogicErrorCodes.EC_D8_003, "Could not install new bundle, reverting to old: " + old.getSymbolicName());
                    // Reinstalls from the old location, which has not been deleted yet because
                    // deletion happens only after a successful start.
                    manager.install(old.getLocation());
                    manager.startBundle(name);
                }
            } catch (BundleException e1) {
                // Reached also when old is null and the name-based uninstall throws.
                aLogger.warn(ServiceLogicErrorCodes.EC_D8_003, "Could not revert to old installed bundle: " + old.getBundleId());
            }

            // Make sure to clean temp files
            bundleFile.delete();
            return new UpdateActionResult(updateItem, e.getMessage(), false);
        }
    }

    /**
     * Find bundle in a list of {@link Bundle}s
     * @param symbolicName Name to look for
     * @param bundles Bundles to look in
     * @return {@link Bundle} if found, null else.
     */
    Bundle findBundle(String symbolicName, List<Bundle> bundles) {

        for (Bundle b : bundles) {
            // Returns the first match, so with several installed versions of one name only the
            // earliest in the list is used.
            if (b.getSymbolicName().equals(symbolicName)) {
                return b;
            }
        }

        return null;
    }

    ServiceLogicBundle findInRepos(String symbolicName)
    {
        List<ServiceLogicRepo> repos = new ArrayList<ServiceLogicRepo>();

        try {
            // On failure the empty list is kept, so the method returns null instead of throwing.
            repos = getRepos();
        } catch (IOException e) {
            aLogger.debug("Could not read repos: " + e.getMessage());
        }

        for (ServiceLogicRepo repo : repos) {
            try {
                for (ServiceLogicBundle b : repo.listAll()) {
                    if (b.getSymbolicName().equals(symbolicName)) {
                        return b;
                    }
                }
            } catch (IOException e) {
                aLogger.debug("Skipping repo because xml could not be read");
            }
        }
        return null;
    }

    /**
     * Deduplication relies on ServiceLogicBundle equals and hashCode; the returned order is
     * unspecified.
     */
    List<ServiceLogicBundle> uniqueBundles(List<ServiceLogicRepo> repos) throws IOException
    {
        // Filter out duplicates.

        Set<ServiceLogicBundle> resolvedBundles = new HashSet<ServiceLogicBundle>();
        for (ServiceLogicRepo repo : repos)
        {
            List<ServiceLogicBundle> bundles = repo.listAll();
            for (ServiceLogicBundle b : bundles)
            {
                resolvedBundles.add(b);
            }
        }
        return new ArrayList<ServiceLogicBundle>(resolvedBundles);
    }

    List<ServiceLogicRepo> getRepos() throws IOException {
        BundleContext bc = FrameworkUtil.getBundle(getClass()).getBundleContext();
        List<ServiceLogicRepo> result = new ArrayList<ServiceLogicRepo>();
        try {
            // A null filter cannot be malformed, so InvalidSyntaxException is not expected here.
            Collection<ServiceReference<ServiceLogicListing>> listers = bc.getServiceReferences(ServiceLogicListing.class, null);
            for (ServiceReference<ServiceLogicListing> serviceLogicListingServiceReference : listers) {
                ServiceLogicListing listing = bc.getService(serviceLogicListingServiceReference);
                List<ServiceLogicRepo> repos = listing.listRepos(bc);
                result.addAll(repos);
            }
        } catch (InvalidSyntaxException e) {
            // No filter is given, return what has been collected
        }

        return result;
    }

    /**
     * Placeholder for a bundle to delete: no artifact URL and an empty version.
     */
    private class MyServiceLogicBundle implements ServiceLogicBundle {

        final String aBundleSymbolicName;

        /**
         * Default constructor
         * @param bundleSymbolicName Symbolic name of the bundle
         */
        MyServiceLogicBundle(String bundleSymbolicName) {
            aBundleSymbolicName = bundleSymbolicName;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public URL getArtifactURL() {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getSymbolicName() {
            return aBundleSymbolicName;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Version getVersion() {
            return Version.emptyVersion;
        }

    }
}
