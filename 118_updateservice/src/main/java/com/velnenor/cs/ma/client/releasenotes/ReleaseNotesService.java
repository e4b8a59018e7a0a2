package com.velnenor.cs.ma.client.releasenotes;

import com.velnenor.cs.ma.domain.sw.SoftwarePackage;

import java.util.Locale;

/**
 * OSGi service that finds the release notes of a software update.
 */
public interface ReleaseNotesService {

    /**
     * Finds the release notes that describe the update from the source software to the target
     * software.
     *
     * @param pSource The software (application software and CDF) on the device now.
     * @param pTarget The software the device is updated to.
     * @param pLocale The language wanted for the release notes.
     * @return The release notes, or null if there are none for the update.
     * @throws IllegalArgumentException If the location of the release notes is not a valid URI.
     */
    ReleaseNotes findReleaseNotes(SoftwarePackage pSource, SoftwarePackage pTarget, Locale pLocale);

}
