/*
 * Declares the preference keys of the bundle-repo group together with their defaults; Activator
 * registers them when the bundle starts.
 */
package com.velnenor.cs.device.io.servicelogic.repo.impl;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

public final class RepoPreferences {

    public static final PreferenceKey<String> REPO_LISTING_BASE_URL = new PreferenceKey<String>(
            "bundle-repo", "listing.base.location",
            "http://bundles.example/ns/bundleupdate/", PreferenceKey.ScopeType.DEFAULT);

    public static final PreferenceKey<String> LISTING_INDEX_FILE = new PreferenceKey<String>(
            "bundle-repo", "listing.index.file", "bundle-repo/repolisting.xml", PreferenceKey.ScopeType.DEFAULT);

    /**
     * When false, listRepos drops every repo that is not flagged ispublic.
     */
    public static final PreferenceKey<Boolean> INCLUDE_NON_PUBLIC_REPOS = new PreferenceKey<Boolean>(
            "bundle-repo", "include.non.public", false, PreferenceKey.ScopeType.DEFAULT);

    private RepoPreferences() {
    }

}
