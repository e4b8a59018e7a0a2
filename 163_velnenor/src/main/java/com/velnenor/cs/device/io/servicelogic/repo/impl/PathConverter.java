/*
 * Turns relative locations from the repo XML into absolute URLs by resolving them against the
 * REPO_LISTING_BASE_URL preference, which is read once when the singleton is built.
 */
package com.velnenor.cs.device.io.servicelogic.repo.impl;

import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import java.net.MalformedURLException;
import java.net.URL;

public class PathConverter {

    private URL aBaseURL = null;
    private static final PathConverter INSTANCE = new PathConverter();
    
    private PathConverter() {
        PreferenceStorage storageService = PreferenceStorageProvider.getStorageService();
        try {
            // Read only once, so later changes to the preference are not seen by this instance.
            aBaseURL = new URL(storageService.getStringValue(RepoPreferences.REPO_LISTING_BASE_URL));
        } catch (MalformedURLException e) {
            // Base URL stays unset; getURLFromLocation then reports it.
        }
    }
    
    public static PathConverter getInstance() {
        return INSTANCE;
    }
    
    public URL getURLFromLocation(String location) throws IllegalArgumentException, IllegalStateException {
        if (aBaseURL == null) throw new IllegalStateException("Repo listing base url property not valid");
        try {
            return new URL(aBaseURL, location);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Path is not correct: " + location);
        }
    }
    
}
