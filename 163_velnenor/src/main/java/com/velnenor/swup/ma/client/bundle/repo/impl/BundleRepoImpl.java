/*
 * Represents one bundle repository whose signed manifest is fetched and checked only on first use.
 * The first call to listAll or getName downloads the manifest from the repo URL into a new
 * temporary file under the given directory, deserializes it with Gson through
 * BundleRepoManifestHolder, verifies its SHA-256 signature against the public key paths from the
 * security service, and only then caches it. Later calls reuse that cached manifest, or return
 * empty values if the first attempt failed.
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
import com.velnenor.swup.ma.client.bundle.repo.BundleRepo;
import com.velnenor.swup.ma.client.bundle.repo.RepoBundle;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Lists the contents of a single bundle repository, read lazily from its
 * signed manifest.
 */
public class BundleRepoImpl implements BundleRepo {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** Immutable repo URL */
    private final URL aRepoUrl;

    /** Path used to store a temporary download location */
    private final Path aTempPath;

    /** The manifest service used to download manifest files and check a manifest signature */
    private final ManifestService aManifestService;

    /** To be able to get the public key path */
    private final SecurityService aSecurityService;

    /**
     * Stays null until a manifest has been parsed and its signature verified; the getters fall
     * back to empty values while it is null.
     */
    private BundleRepoManifest aRepoManifest;

    /**
     * Marks that loading has been attempted, whether or not it succeeded.
     */
    private boolean vInit;

    private final CommunicationClient aCommunicationClient;

    public BundleRepoImpl(URL aRepoUrl, Path aTempPath, ManifestService aManifestService,
                    SecurityService aSecurityService, CommunicationClient aCommunicationClient) {
        this.aRepoUrl = aRepoUrl;
        this.aTempPath = aTempPath;
        this.aManifestService = aManifestService;
        this.aSecurityService = aSecurityService;
        this.aCommunicationClient = aCommunicationClient;
    }

    @Override
    public List<? extends RepoBundle> listAll() throws IOException {
        parseUrl();
        if (aRepoManifest != null) {
            return aRepoManifest.getBundles();
        }
        // Reached when loading failed on an earlier call, because that call threw and the attempt
        // is not repeated.
        return Collections.emptyList();
    }

    @Override
    public String getName() throws IOException {
        parseUrl();
        if (aRepoManifest != null) {
            return aRepoManifest.getName();
        }
        return "";
    }

    @Override
    public String toString() {
        // These defaults are kept when getName or listAll throws, so toString never propagates the
        // IOException; output looks like "name=>[sym:1.0.0, other:2.0.0]", built from each
        // bundle's own toString.
        String name = "<no repo>";
        List<? extends RepoBundle> bundles = new ArrayList<>();
        try {
            name = getName();
            bundles = listAll();
        } catch (IOException e) {
            aLogger.error("Failed to get name or bundle list", e);
        }
        StringBuilder builder = new StringBuilder();
        builder.append(name);
        builder.append("=>");
        builder.append(bundles);
        return builder.toString();
    }

    private void parseUrl() throws IOException {
        if (vInit) {
            return;
        }
        // Set before parsing so only the first call can throw; e.g. if the download fails, getName
        // throws once and every later getName returns "" without downloading again.
        vInit = true;
        parseJson();
    }

    private void parseJson() throws IOException {
        Gson gson = new GsonBuilder().create();
        // Each download goes to a fresh temp file in aTempPath; the manifest is read back from
        // this file, and the same file is passed to signature verification.
        final Path tempFile = Files.createTempFile(aTempPath, null, null);
        aManifestService.downloadManifestFile(aRepoUrl, tempFile, -1);
        BundleRepoManifest manifest = null;
        try (Reader reader = Files.newBufferedReader(tempFile)) {
            // A JSON document that is empty or lacks a "bundleRepository" member yields a null
            // manifest, which is rejected below.
            final BundleRepoManifestHolder holder = gson.fromJson(reader, BundleRepoManifestHolder.class);
            manifest = holder != null ? holder.getBundleRepoManifest() : null;
        } catch (JsonSyntaxException | JsonIOException e) {
            throw new IOException("Failed to deserialize bundle repo configuration", e);
        } catch (IOException e) {
            throw new IOException("Failed to deserialize bundle repo configuration", e);
        }

        if (manifest == null) {
            throw new IOException("Failed to deserialize bundle repo configuration");
        }

        // The fields are read before the signature check. aRepoManifest is set only once the
        // signature has been verified.
        final Optional<String> sha256Signature = manifest.getManifestSha256Signature();

        // A manifest with no signature is rejected just like one whose signature does not verify,
        // so aRepoManifest is never set from an unsigned file.
        if (sha256Signature.isPresent()) {
            try {
                aManifestService.verifyManifest(tempFile.toFile(), sha256Signature.get(),
                                aSecurityService.getUaPublicKeyPaths());
            } catch (InvalidSignatureException e) {
                throw new IOException("Invalid signature of the Repo manifest", e);
            }
        } else {
            throw new IOException("Could not find any signature in the Repo manifest");
        }
        aRepoManifest = manifest;
    }

}
