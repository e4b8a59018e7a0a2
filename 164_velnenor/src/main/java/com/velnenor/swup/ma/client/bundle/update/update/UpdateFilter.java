package com.velnenor.swup.ma.client.bundle.update.update;

import com.velnenor.swup.ma.client.bundle.repo.RepoBundle;

import org.osgi.framework.Bundle;

/**
 * Filter interface for components that may limit the number of bundles to be updated.
 *
 */
public interface UpdateFilter {

	/**
	 * Determine whether a bundle should be included in update plan calculation
	 * @param installed The installed bundle (may be null)
	 * @param repo The repo bundle
	 * @return TRUE if the bundle should be updated, FALSE if it should be filtered out
	 */
	boolean accept(Bundle installed, RepoBundle repo);
}
