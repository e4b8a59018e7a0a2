package com.velnenor.swup.ma.client.bundle.repo.impl;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velnenor.swup.ma.client.bundle.repo.RepoBundle;

import java.net.URL;
import java.util.Optional;

import org.osgi.framework.Version;

/**
 * The main purpose of this class is to provide methods for retrieving relevant
 * data from a repo.json file parsed into instances of this object. The class
 * provides no methods for changing its content.
 */
public class RepoBundleImpl implements RepoBundle {

    /**
     * Symbolic name drives equals and hashCode, so a bundle entry without it makes those calls
     * throw a NullPointerException.
     */
    @SerializedName("bundleSymbolicName")
    private String aBundleSymbolicName;

    @SerializedName("bundleVersion")
    @JsonAdapter(VersionAdapter.class)
    private Version aBundleVersion;

    @SerializedName("relativeInstallPath")
    private String aRelativeInstallPath;

    @SerializedName("relativeDownloadUrl")
    private String aRelativeDownloadURL;

    @SerializedName("sizeInBytes")
    private Long aSizeInBytes;

    @SerializedName("md5Checksum")
    private String aMd5Checksum;

    @SerializedName("sha256Signature")
    private String aSha256Signature;

    /**
     * used by GSON
     */
    private RepoBundleImpl() {
    }

    public RepoBundleImpl(
                    String aRelativeDownloadURL,
                    Version aBundleVersion,
                    String aBundleSymbolicName
                    ) {
        this.aBundleSymbolicName = aBundleSymbolicName;
        this.aBundleVersion = aBundleVersion;
        this.aRelativeInstallPath = null;
        this.aRelativeDownloadURL = aRelativeDownloadURL;
        this.aSizeInBytes = null;
        this.aMd5Checksum = null;
        this.aSha256Signature = null;
    }

    public RepoBundleImpl(
                    String aRelativeInstallPath,
                    String aRelativeDownloadURL,
                    Version aBundleVersion,
                    String aBundleSymbolicName,
                    Long aSizeInBytes,
                    String aMd5Checksum,
                    String aSha256Signature
                    ) {
        this.aRelativeInstallPath = aRelativeInstallPath;
        this.aRelativeDownloadURL = aRelativeDownloadURL;
        this.aBundleVersion = aBundleVersion;
        this.aBundleSymbolicName = aBundleSymbolicName;
        this.aSizeInBytes = aSizeInBytes;
        this.aMd5Checksum = aMd5Checksum;
        this.aSha256Signature = aSha256Signature;
    }

    @Override
    public String getSymbolicName() {
        return aBundleSymbolicName;
    }

    @Override
    public Version getVersion() {
        return aBundleVersion;
    }

    /**
     * Resolved on each call against the PathConverter base URL. This throws IllegalStateException
     * when that base is invalid, and a null relative URL resolves to the base itself.
     */
    @Override
    public URL getArtifactURL() {
        return PathConverter.getInstance().getURLFromLocation(
                        aRelativeDownloadURL);
    }

    @Override
    public Optional<String> getRelativeInstallPath() {
        return Optional.ofNullable(aRelativeInstallPath);
    }

    @Override
    public Optional<String> getRelativeDownloadURL() {
        return Optional.ofNullable(aRelativeDownloadURL);
    }

    @Override
    public Optional<Long> getSizeInBytes() {
        return Optional.ofNullable(aSizeInBytes);
    }

    @Override
    public Optional<String> getMD5Checksum() {
        return Optional.ofNullable(aMd5Checksum);
    }

    @Override
    public Optional<String> getSha256Signature() {
        return Optional.ofNullable(aSha256Signature);
    }

    /**
     * Hash code based on the bundle symbolic name
     * @return generated hash code
     */
    @Override
    public int hashCode() {
        return aBundleSymbolicName.hashCode();
    }

    /**
     * Two bundles are equal if their symbolic names are equal
     * @param obj to be compared
     * @return the result: {@code true}: if obj is a RepoBundleImpl with the
     *         same symbolic name; {@code false}: otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        // Compares names only, so two versions of one bundle are equal and a list lookup finds
        // either one.
        if (obj instanceof RepoBundleImpl) {
            return aBundleSymbolicName.equals(((RepoBundleImpl)obj)
                            .getSymbolicName());
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getSymbolicName());
        sb.append(":");
        // Throws a NullPointerException when the version is missing from the JSON.
        sb.append(getVersion().toString());
        return sb.toString();
    }

}
