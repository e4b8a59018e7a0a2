/*
 * Gson maps the "bundleRepository" object of the repo listing onto this type: the list of
 * RepoManifest entries and the listing's signature. Equality and hashing look only at the repo
 * list.
 */
package com.velnenor.swup.ma.client.bundle.repo.impl;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * Fields and methods for repo listing manifest
 */
public class RepoListingManifest {

    @SerializedName("repos")
    private List<RepoManifest> aRepos;

    @SerializedName("manifestSha256Signature")
    private String aManifestSha256Signature;

    public RepoListingManifest(RepoManifest... repos) {
        // Arrays.asList gives a fixed-size list backed by the array, and getRepos returns that
        // same list.
        this.aRepos = Arrays.asList(repos);
        this.aManifestSha256Signature = null;
    }

    public RepoListingManifest(List<RepoManifest> repos) {
        this.aRepos = repos;
        this.aManifestSha256Signature = null;
    }

    public RepoListingManifest(List<RepoManifest> repos, String manifestSha256Signature) {
        this.aRepos = repos;
        this.aManifestSha256Signature = manifestSha256Signature;
    }

    public Optional<String> getManifestSha256Signature() {
        return Optional.ofNullable(aManifestSha256Signature);
    }

    public List<RepoManifest> getRepos() {
        if (aRepos == null) {
            // The replacement list is stored, so every later call and equals see the same empty
            // list rather than null.
            aRepos = new ArrayList<>();
        }
        return aRepos;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // One repo URL per line, each followed by a newline; calling getRepos here also fills a
        // null repo list.
        for (RepoManifest repo: getRepos()) {
            sb.append(repo.getRepoURL());
            sb.append("\n");
        }
        return sb.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Reads the field, not getRepos, so the hash of a manifest with no repos changes once
        // getRepos has run: null gives 31 * 1 + 0 = 31, an empty list 31 * 1 + 1 = 32.
        result = prime * result + ((aRepos == null) ? 0 : aRepos.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        RepoListingManifest other = (RepoListingManifest)obj;
        if (aRepos == null) {
            if (other.aRepos != null) {
                return false;
            }
        } else if (!aRepos.equals(other.aRepos)) {
            return false;
        }
        return true;
    }


}
