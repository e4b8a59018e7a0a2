package com.velnenor.cs.ma.localstorage.service;

import com.velnenor.cs.ess.shared.updateplatform.VersionInfo;

import java.util.List;

/**
 * An interface for sorting List of
 * {@link LocalSoftwareEssService}:s using different strategies. Use this when the versions
 * of the services are of interest.
 * 
 */
public interface ServiceSorter {

    /**
     * Sort a list of Services using different strategies and filters.
     *
     * @param aUpdatePlatformKey
     *            key of the UpdatePlatform to use for certain strategies.
     * @param aServices
     *            a list of LocalSoftwareEssService:s to sort.
     * @param aMinimumRevision
     *             If non null, filters out services with lower revision than this.
     * @param aCDFRevision
     *             If non null, filters out services with a lower CDF version than this.
     * @return a sorted list of {@link LocalSoftwareEssService}, the first service in list has
     *         highest version etc
     * @throws java.lang.IllegalArgumentException
     *             if the UpdatePlatform for given key do not exist.
     */
    public List<LocalSoftwareEssService> sortServicesByVersionInfo(final String aUpdatePlatformKey,
            final List<LocalSoftwareEssService> aServices,
            final VersionInfo aMinimumRevision,
            final String aCDFRevision);

}
