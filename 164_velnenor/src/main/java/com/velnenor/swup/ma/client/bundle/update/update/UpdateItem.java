package com.velnenor.swup.ma.client.bundle.update.update;

import com.velnenor.swup.ma.client.bundle.repo.RepoBundle;

import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * Represents a bundle that may or may not be installed on the current platform.
 * Contains all bundle information to be able to update the installation.
 *
 */
public class UpdateItem {

	private RepoBundle aUpdate;
	/**
	 * Null when the bundle is only in the repository and not installed; filters receive it as it
	 * is.
	 */
	private Bundle aBundle;

	/**
	 * Creates the UpdateItem from a manifest bundle and an installed bundle.
	 *
	 * @param bundle is the currently installed bundle.
	 * @param update manifest bundle representing in the repository.
	 */
	public UpdateItem(Bundle bundle, RepoBundle update) {
		aBundle = bundle;
		aUpdate = update;
	}

	/**
	 * @return the identifier (the symbolic name) of the represented bundle.
	 */
	public String getIdentifier() {
		return aUpdate.getSymbolicName();
	}

	/**
	 * @return The currently installed version, or 0.0.0 if the bundle is not installed
	 */
	public Version getCurrentVersion() {
		// If the bundle is not installed this will be null, return 0 then.
		if (aBundle == null) {
			// A not-installed bundle reports version 0.0.0 instead of null, so callers and
			// toString() can always compare or print a version.
			return new Version("0.0.0");
		}

		return aBundle.getVersion();
	}

	/**
	 * @return The version found in the repo
	 */
	public Version getUpdateVersion() {
		return aUpdate.getVersion();
	}

	/**
	 * Returns true if the item should be updated given the supplied set of filters.
	 *
	 * @param filters to test for validity.
	 * @return Result of applying filters to this UpdateItem.
	 */
	public boolean acceptedBy(UpdateFilter... filters) {
		// Stops at the first filter that rejects, so later filters are not consulted. With no
		// filters, every item is accepted.
		for (UpdateFilter updateFilter : filters) {
			if (!updateFilter.accept(aBundle, aUpdate)) {
				return false;
			}
		}
		return true;
	}


	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getIdentifier());
		sb.append(" : ");
		sb.append(getCurrentVersion().toString());
		sb.append(" -> ");
		sb.append(getUpdateVersion().toString());
		return sb.toString();
	}
}
