package com.velnenor.swup.ma.client.bundle.repo.impl;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used for the object for parsing the repo json document.
 */
public class BundleRepoManifestHolder {
    /**
     * Shares the "bundleRepository" key with RepoListingManifestHolder, and Gson fills it from the
     * top-level JSON object.
     */
    @SerializedName("bundleRepository")
    private final BundleRepoManifest aBundleRepoManifest;

    public BundleRepoManifestHolder(BundleRepoManifest manifest) {
        this.aBundleRepoManifest = manifest;
    }

    public BundleRepoManifest getBundleRepoManifest() {
        return aBundleRepoManifest;
    }
}
