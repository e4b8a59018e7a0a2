/*
 * Downloads a service-logic bundle artifact, chosen by symbolic name, into a fixed destination
 * directory. The first download call gathers repositories from every registered
 * ServiceLogicListing service, flattens their bundles into a cached list, and sets a flag. After
 * that, every lookup searches only that cache, so repositories registered later are not seen. The
 * first cached bundle whose name matches is fetched by a BundleDownloaderJob that is scheduled and
 * then joined, so download blocks its caller.
 */
package com.velnenor.cs.device.io.servicelogic.mgmnt.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.servicelogic.mgmnt.download.BundleDownloaderJob;
import com.velnenor.cs.device.io.servicelogic.repo.ServiceLogicBundle;
import com.velnenor.cs.device.io.servicelogic.repo.ServiceLogicListing;
import com.velnenor.cs.device.io.servicelogic.repo.ServiceLogicRepo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class ServiceLogicDownloader {
    LoggerInterface aLogger = LoggingHandler.createLogger();
    private final File aDest;
    /**
     * Lazily filled cache of every bundle from every readable repo; aInit guards against
     * rebuilding it.
     */
    private List<ServiceLogicBundle> aAllBundles;
    private boolean aInit;

    /**
     * Accepts an existing directory or creates it along with its parents; an existing regular file
     * gives IllegalArgumentException and a failed mkdirs gives IllegalStateException.
     */
    public ServiceLogicDownloader(File sl) throws IllegalArgumentException, IllegalStateException {
        if (sl.exists() && !sl.isDirectory()) {
            throw new IllegalArgumentException("servicelogic destination must be a directory: " + sl.getPath());
        }
        if (!sl.exists()) {
            if (!sl.mkdirs()) {
                throw new IllegalStateException("could not create necessary directories for downloading bundles: "
                        + sl.getPath());
            }
        }
        aDest = sl;
    }

    public File download(String symbolicName) throws IOException {
        if (!aInit) {
            // The flag is set only after the list is built, so an exception while building leaves
            // initialisation to be retried on the next call.
            aAllBundles = listAllBundles(getRepos());
            aInit = true;
        }
        ServiceLogicBundle bundle = find(symbolicName);
        if (bundle != null) {
            // The artifact URL is downloaded into aDest, the directory checked or created by the
            // constructor.
            BundleDownloaderJob job = new BundleDownloaderJob(bundle.getArtifactURL(), aDest);
            job.schedule();
            try {
                job.join();
                return job.getDestination();
            } catch (InterruptedException e) {
                // On interruption the thread's interrupted status is cleared and execution falls
                // through to return null.
                Thread.currentThread();
                Thread.interrupted();
            }
        }
        return null;
    }

    private ServiceLogicBundle find(String symbolicName) {
        // The first match in repository order wins; later repositories that list the same symbolic
        // name are ignored.
        for (ServiceLogicBundle slb : aAllBundles) {
            if (slb.getSymbolicName().equals(symbolicName)) {
                return slb;
            }
        }
        return null;
    }

    private List<ServiceLogicBundle> listAllBundles(List<ServiceLogicRepo> repos) {
        List<ServiceLogicBundle> bundles = new ArrayList<ServiceLogicBundle>();
        for (ServiceLogicRepo repo : repos) {
            try {
                // An unreadable repository is skipped, so the cache may hold only some
                // repositories' bundles.
                bundles.addAll(repo.listAll());
            } catch (IOException e) {
                // Repos that cannot be read are skipped
            }
        }
        return bundles;
    }

    private List<ServiceLogicRepo> getRepos() throws IOException {
        // Uses the context of the bundle that loaded this class to query the service registry.
        BundleContext bc = FrameworkUtil.getBundle(getClass()).getBundleContext();
        List<ServiceLogicRepo> repos = new ArrayList<ServiceLogicRepo>();
        try {
            // A null filter selects every registered ServiceLogicListing service; each one may
            // contribute several repositories, appended in the order they are returned.
            Collection<ServiceReference<ServiceLogicListing>> serviceReferences = bc.getServiceReferences(
                    ServiceLogicListing.class, null);
            for (ServiceReference<ServiceLogicListing> ref : serviceReferences) {
                ServiceLogicListing sll = bc.getService(ref);
                List<ServiceLogicRepo> listRepos = sll.listRepos(bc);
                repos.addAll(listRepos);
            }
        } catch (InvalidSyntaxException e) {
            // Not expected with a null filter
        }
        return repos;
    }
}
