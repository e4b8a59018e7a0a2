package com.velnenor.swup.ma.client.bundle.repo.impl;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used for the object for parsing the repo listing json document.
 */
public class RepoListingManifestHolder {

    /**
     * Same "bundleRepository" key as the bundle repo holder, so both files share the top-level
     * wrapper name.
     */
    @SerializedName("bundleRepository")
    private final RepoListingManifest aRepoListingManifest;

    public RepoListingManifestHolder(RepoListingManifest repoListingManifest) {
        this.aRepoListingManifest = repoListingManifest;
    }

    public RepoListingManifest getRepoListingManifest() {
        return aRepoListingManifest;
    }

}
