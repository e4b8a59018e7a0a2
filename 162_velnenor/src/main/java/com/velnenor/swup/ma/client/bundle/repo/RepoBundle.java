package com.velnenor.swup.ma.client.bundle.repo;

import java.net.URL;
import java.util.Optional;

import org.osgi.framework.Version;

/**
 * One bundle offered by a repo, identified by symbolic name and OSGi version; every optional field
 * may be absent.
 */
public interface RepoBundle {
    URL getArtifactURL();
    String getSymbolicName();
    Version getVersion();

    /**
     * Relative path to where the bundle should be installed.
     */
    Optional<String> getRelativeInstallPath();

    /**
     * The relative part of the download URL to the bundle itself.
     */
    Optional<String> getRelativeDownloadURL();
    /**
     * Size of the bundle in bytes.
     */
    Optional<Long> getSizeInBytes();
    /**
     * Checksum values are optional, so a bundle may come without any digest to compare against.
     */
    Optional<String> getMD5Checksum();
    Optional<String> getSha256Signature();
}
