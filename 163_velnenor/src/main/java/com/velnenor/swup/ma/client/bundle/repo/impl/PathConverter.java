package com.velnenor.swup.ma.client.bundle.repo.impl;

import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The purpose of this class is to convert path strings to actual bundle download
 * URL:s.
 *
 */
public class PathConverter {

    /**
     * Eager singleton: the base URL is read from preferences once, at class initialisation, and
     * changes to it later are not seen.
     */
    private static final PathConverter INSTANCE = new PathConverter();

    private URL aBaseURL = null;

    /**
     * Method for getting a URL representing the location of a file described in
     * a repo.json file. The location is resolved against the configured repo
     * listing base URL.
     *
     * @param location a path relative to the repo listing base URL.
     * @return a url pointing at the location relative to the repo listing base
     *         URL.
     * @throws IllegalStateException if the base URL initialization failed
     * @throws IllegalArgumentException if the location string caused a
     *         MalformedURLException when concatenating with aBaseURL to form an
     *         URL
     */
    public URL getURLFromLocation(String location)
                    throws IllegalArgumentException, IllegalStateException {
        if (aBaseURL == null) {
            throw new IllegalStateException("Repo listing base url property not valid");
        }
        try {
            return new URL(aBaseURL, location);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Path is not correct: " + location);
        }
    }

    public static PathConverter getInstance() {
        return INSTANCE;
    }

    private PathConverter() {
        // A malformed base URL leaves aBaseURL null, so each later lookup throws
        // IllegalStateException.
        final PreferenceStorage storageService = PreferenceStorageProvider.getStorageService();
        try {
            aBaseURL = new URL(
                            storageService.getStringValue(RepoPreferences.JSON_REPO_LISTING_BASE_URL));
        } catch (MalformedURLException e) {
            // aBaseURL stays null; getURLFromLocation reports the invalid base URL
        }
    }

}
