/*
 * Downloads a bundle, chosen by symbolic name, from the repositories published by RepoListing
 * services into a fixed directory. The first call to download builds a cache of every bundle from
 * every repository, and all later calls search that cache. A found bundle is fetched by a
 * BundleDownloadJob, and the caller waits for the job, so each download runs synchronously.
 */
package com.velnenor.swup.ma.client.bundle.update.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.ManifestService;
import com.velnenor.cs.ma.client.api.SecurityService;
import com.velnenor.cs.uac.UACHelper;
import com.velnenor.swup.ma.client.bundle.repo.BundleRepo;
import com.velnenor.swup.ma.client.bundle.repo.RepoBundle;
import com.velnenor.swup.ma.client.bundle.repo.RepoListing;
import com.velnenor.swup.ma.client.bundle.update.jobs.BundleDownloadJob;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class BundleDownloader {

    private final LoggerInterface aLogger = LoggingHandler.createLogger();
    private final File aDest;
    private final ManifestService aManifestService;
    private final SecurityService aSecurityService;
    /**
     * The cache is filled once, on the first download, and is never refreshed. Repositories added
     * later are not seen.
     */
    private List<RepoBundle> aAllBundles;
    private boolean aInit;

    /**
     * Example: if dest exists as a file, IllegalArgumentException is thrown. If it is missing and
     * mkdirs fails, IllegalStateException is thrown. If it is missing and mkdirs succeeds,
     * construction goes on.
     */
    public BundleDownloader(ManifestService manifestService,
            SecurityService securityService, File dest)
            throws IllegalArgumentException, IllegalStateException {
        if (dest.exists() && !dest.isDirectory()) {
            throw new IllegalArgumentException(
                    "Bundle destination must be a directory: "
                            + dest.getPath());
        }
        if (!dest.exists() && !dest.mkdirs()) {
            throw new IllegalStateException("Could not create necessary "
                    + "directories for downloading bundles: " + dest.getPath());
        }
        aSecurityService = securityService;
        aDest = dest;
        this.aManifestService = manifestService;
    }

    /**
     * Locates the bundle identified by the provided bundle name, and downloads
     * it to the appropriate destination directory.
     *
     * @param bundleSymbolicName
     *            the bundle to download
     * @return the destination file of the downloaded bundle, or null if the
     *         bundle was not found or the download was interrupted
     * @throws IOException
     *             if an I/O error occurs
     */
    public File download(String bundleSymbolicName) throws IOException {
        if (!aInit) {
            aAllBundles = listAllBundles(getRepos());
            aInit = true;
        }
        // If two repositories hold the same symbolic name, the one listed first wins.
        RepoBundle toDownload = find(bundleSymbolicName);
        if (toDownload != null) {
            // The job is given the security service's public key paths along with the bundle and
            // destination.
            BundleDownloadJob download =
                    new BundleDownloadJob(aManifestService, aSecurityService.getUaPublicKeyPaths(),
                            toDownload, aDest);
            download.schedule();
            // join blocks the calling thread until the scheduled job ends, so the destination is
            // read only after the download has finished.
            try {
                download.join();
                return download.getDestination();
            } catch (InterruptedException e) {
                // The interrupt flag is set again for the caller, and the method returns null as
                // if nothing was found.
                Thread.currentThread().interrupt();
            }
        }
        return null;
    }

    private RepoBundle find(String bundleSymbolicName) {
        // A linear scan with exact, case-sensitive matching. The list is never null here, because
        // download fills it before calling find.
        for (RepoBundle bundle : aAllBundles) {
            if (bundle.getSymbolicName().equals(bundleSymbolicName)) {
                return bundle;
            }
        }
        return null;
    }

    private List<RepoBundle> listAllBundles(List<BundleRepo> list) {
        List<RepoBundle> allBundles = new ArrayList<>();
        for (BundleRepo bundleRepo : list) {
            try {
                // A repository that fails to list is skipped, so the result may be partial or
                // empty rather than failing.
                allBundles.addAll(bundleRepo.listAll());
            } catch (IOException e) {
                aLogger.error(
                        "Exception when listing bundles, skipping repo that "
                                + "failed to list bundles", e);
            }
        }
        return allBundles;
    }

    private List<BundleRepo> getRepos() throws IOException {
        BundleContext context = FrameworkUtil.getBundle(getClass())
                .getBundleContext();

        List<BundleRepo> bundleRepoClients = new ArrayList<BundleRepo>();
        try {
            // A null filter asks for every RepoListing service. Each one is given a temp directory
            // from UACHelper for its repositories.
            for (ServiceReference<RepoListing> ref : context
                    .getServiceReferences(RepoListing.class, null)) {
                RepoListing listing = context.getService(ref);
                List<BundleRepo> repos = listing.listRepos(context,
                        new File(UACHelper.getInstance().getTempPath()).toPath());
                bundleRepoClients.addAll(repos);
            }
        } catch (InvalidSyntaxException e) {
            // The exception comes from the lookup, before any repository is added, so the list
            // returned is empty.
            aLogger.error("Failed to get service references, "
                    + "returning empty list of repos", e);
        }
        return bundleRepoClients;
    }

}
