package com.velnenor.swup.ma.client.bundle.update.impl;

import com.velnenor.swup.ma.client.bundle.repo.RepoBundle;
import com.velnenor.swup.ma.client.bundle.update.update.UpdateFilter;

import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * This filters on whether the remote bundle has a different version than the existing bundle.
 */
public class VersionFilter implements UpdateFilter {

    @Override
    public boolean accept(Bundle aExisting, RepoBundle aRemote) {
        // no installed bundle, always accept
        if (aExisting == null) {
            return true;
        }

        Version tExistingVersion = aExisting.getVersion();
        Version tRemoteVersion = aRemote.getVersion();

        // An installed bundle with an unreplaced "qualifier" is always accepted
        if (tExistingVersion.getQualifier().equals("qualifier")) {
            return true;
        }

        // Otherwise accept only when the versions differ
        if (tExistingVersion.compareTo(tRemoteVersion) != 0) {
            return true;
        }
        else {
            return false;
        }
    }
}
