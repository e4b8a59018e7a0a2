/*
 * Accepts a remote bundle when nothing is installed for it, or when the installed bundle's
 * symbolic name equals the remote bundle's name; otherwise it rejects it.
 */
package com.velnenor.swup.ma.client.bundle.update.impl;

import com.velnenor.swup.ma.client.bundle.repo.RepoBundle;
import com.velnenor.swup.ma.client.bundle.update.update.UpdateFilter;

import org.osgi.framework.Bundle;

/**
 * Filters on bundle name.
 */
public class NameFilter implements UpdateFilter {

    @Override
    public boolean accept(Bundle aExisting, RepoBundle aRemote) {
        if (aExisting == null) {
            return true;
        }

        if (aExisting.getSymbolicName().equals(aRemote.getSymbolicName())) {
            return true;
        }
        else {
            return false;
        }
    }

}
