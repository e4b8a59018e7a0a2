package com.velnenor.swup.ma.client.bundle.repo.impl;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

/**
 * Preference keys for bundle-repo client
 */
public final class RepoPreferences {

    /** Prevent instantiation */
    private RepoPreferences() {
        // Never called; the class only holds constants.
        super();
    }

    /** The base url for the json listing service */
    public static final PreferenceKey<String> JSON_REPO_LISTING_BASE_URL =
            new PreferenceKey<String>("bundle-repo", "listing.base.json.location",
            "https://updates.example/bundle-update/", PreferenceKey.ScopeType.DEFAULT);

    /**
     * The index file used to locate the list of repos for the json listing service.
     */
    public static final PreferenceKey<String> JSON_LISTING_INDEX_FILE =
            new PreferenceKey<String>("bundle-repo", "listing.index.json.file",
                    "bundle-repo/manifest.json",
                    PreferenceKey.ScopeType.DEFAULT);

    /**
     * Include non public repos from the listing
     */
    public static final PreferenceKey<Boolean> INCLUDE_NON_PUBLIC_REPOS =
            new PreferenceKey<Boolean>("bundle-repo", "include.non.public", false, PreferenceKey.ScopeType.DEFAULT);
}
