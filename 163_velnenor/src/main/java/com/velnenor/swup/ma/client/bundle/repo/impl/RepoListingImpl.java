/*
 * Serves as a single shared instance that turns the configured repo listing into BundleRepo
 * objects. listRepos downloads the listing file, whose URL is the base URL preference followed by
 * the index file preference. It deserializes that file through RepoListingManifestHolder and
 * rejects it unless its SHA-256 signature verifies. Each listed repo URL then becomes a
 * BundleRepoImpl, whose name lookup already downloads and verifies that repo's own manifest. Repos
 * not marked public are kept only when the non-public preference is set.
 */
package com.velnenor.swup.ma.client.bundle.repo.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.security.InvalidSignatureException;
import com.velnenor.cs.ma.client.api.ManifestService;
import com.velnenor.cs.ma.client.api.SecurityService;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.cs.uac.UACHelper;
import com.velnenor.swup.ma.client.bundle.repo.BundleRepo;
import com.velnenor.swup.ma.client.bundle.repo.RepoListing;
import com.velnenor.swup.network.CommunicationClientProvider;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Entry point for listing the available bundle repositories.
 */
public final class RepoListingImpl implements RepoListing {

    private LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Created when the class is initialized, which runs the service lookups in the constructor;
     * Activator.start reaches it through getInstance.
     */
    private static final RepoListingImpl INSTANCE = new RepoListingImpl();

    private final ManifestService aManifestService;
    private final SecurityService aSecurityService;
    /**
     * Passed unchanged to every listing download; nothing in this class changes it.
     */
    private long aIsModifiedSince = -1;

    private RepoListingImpl() {
        // Both services are looked up once through this bundle's context and kept for the life of
        // the singleton, which needs the bundle to have a valid context when the class is first
        // initialized.
        this.aManifestService = new OSGiServiceLookUpUtil(
                        FrameworkUtil.getBundle(
                                        getClass()).getBundleContext())
                                                        .getService(ManifestService.class);
        this.aSecurityService = new OSGiServiceLookUpUtil(
                        FrameworkUtil.getBundle(
                                        getClass()).getBundleContext())
                                                        .getService(SecurityService.class);
    }

    /**
     * Getter for the RepoListing instance
     *
     * @return RepoListing instance
     */
    public static RepoListingImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public List<BundleRepo> listRepos(BundleContext context, Path tempPath) throws IOException {
        // Obtained once per call and shared by every BundleRepoImpl built below.
        CommunicationClient communicationClient = CommunicationClientProvider
                        .getInstance().getCommunicationClient();
        List<BundleRepo> repoList = new ArrayList<>();
        final PreferenceStorage prefStorage = PreferenceStorageProvider.getStorageService();
        // Read once per call, so a change to this preference affects only later listRepos calls.
        boolean proxyProvisioning = prefStorage.getBooleanValue(
                        RepoPreferences.INCLUDE_NON_PUBLIC_REPOS);

        // A repo listing file that is empty or lacks "bundleRepository" is reported as an
        // IOException.
        RepoListingManifest repoListing = listRepos(tempPath, aManifestService, communicationClient);
        if (repoListing == null) {
            throw new IOException("Could not read from repo manifest");
        }

        // The tempPath argument is used only for the listing download; each repo instead gets the
        // directory from UACHelper for its own manifest.
        for (RepoManifest aRepo: repoListing.getRepos()) {
            // Get a repo per repoURL
            BundleRepoImpl tempRepo = new BundleRepoImpl(
                            aRepo.getRepoURL(), new File(UACHelper.getInstance().getTempPath()).toPath(),
                            aManifestService, aSecurityService, communicationClient);
            Dictionary<String,String> serviceAttributes = new Hashtable<>();
            String name = "<unknown repo>";
            try {
                // Fetching the name runs the repo's download and signature check right away; if it
                // fails, the error is logged, the repo keeps "<unknown repo>", and later calls on
                // that BundleRepoImpl return empty values instead of retrying.
                name = tempRepo.getName();
            } catch (IOException e) {
                aLogger.error("Exception when trying to get repo name, defaulting to <unknown repo>", e);
            }
            serviceAttributes.put("REPO_NAME", name);

            // Equivalent to isPublic or proxyProvisioning: e.g. a non-public repo is omitted when
            // the preference is false, while every repo is added when it is true. Repos are added
            // whether or not their name lookup succeeded.
            if ((!aRepo.isPublic() && proxyProvisioning) || aRepo.isPublic()) {
                aLogger.info("Adding repo: " + aRepo.toString());
                repoList.add(tempRepo);
            } else {
                aLogger.info("Omitting repo: " + aRepo.toString());
            }
        }

        // The list keeps the order of the repos in the listing file.
        return repoList;
    }

    private RepoListingManifest listRepos(Path tempPath, ManifestService aManifestService,
                    CommunicationClient communicationClient) throws IOException {
        return parseJson(communicationClient, aManifestService, getRepoListingURLSting(), tempPath);
    }

    private RepoListingManifest parseJson(CommunicationClient communicationClient,
                                          ManifestService manifestService,
                                          String urlString,
                                          Path tempPath) throws IOException {
        Gson gson = new GsonBuilder().create();

        // Each call writes to a new temp file in the given directory.
        final Path tempFile = Files.createTempFile(tempPath, null, null);
        manifestService.downloadManifestFile(new URL(urlString),
                        tempFile, aIsModifiedSince);

        RepoListingManifest manifest;
        try (Reader reader = Files.newBufferedReader(tempFile)) {
            final RepoListingManifestHolder holder = gson.fromJson(reader, RepoListingManifestHolder.class);
            // Gson returns null for an empty document, so holder is checked before it is
            // dereferenced.
            manifest = holder != null ? holder.getRepoListingManifest() : null;
        } catch (JsonSyntaxException | JsonIOException | IOException e) {
            throw new IOException("Failed to deserialize bundle repo configuration", e);
        }

        // A JSON document that is empty or lacks a "bundleRepository" member yields a null
        // manifest, which is rejected here.
        if (manifest == null) {
            throw new IOException("Failed to deserialize bundle repo configuration");
        }

        final Optional<String> sha256Signature = manifest.getManifestSha256Signature();

        // A listing with no signature fails the same way as one whose signature does not verify,
        // so no repos are listed from it.
        if (sha256Signature.isPresent()) {
            try {
                manifestService.verifyManifest(tempFile.toFile(), sha256Signature.get(),
                                aSecurityService.getUaPublicKeyPaths());
            } catch (InvalidSignatureException e) {
                throw new IOException("Invalid signature of the repo listing manifest", e);
            }
        } else {
            throw new IOException(
                            "Could not get the SHA-256 signature from repo listing manifest");
        }

        // The listing is not cached: every listRepos call downloads, parses and verifies it again.
        return manifest;
    }

    public String getRepoListingURLSting() {
        final PreferenceStorage storage = PreferenceStorageProvider.getStorageService();
        String listingBase = storage.getStringValue(RepoPreferences.JSON_REPO_LISTING_BASE_URL);
        String listingFile = storage.getStringValue(RepoPreferences.JSON_LISTING_INDEX_FILE);
        // Plain concatenation with no separator added, e.g. base "B/" and file "index.json" give
        // "B/index.json", while a base "B" would give "Bindex.json".
        return listingBase + listingFile;
    }

}
