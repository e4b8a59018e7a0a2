package com.velnenor.cs.ma3.serviceclient.core.service;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.softwarerevisionlogic.RevisionComparator;
import com.sonyericsson.cs.softwarerevisionlogic.RevisionLogicException;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;

import java.util.Collection;

/**
 * Class to calculate the UpdateOption from given client SW components and device identifiers.
 *
 */
public class UpdateOptionCalculator {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private final RevisionComparator aRevisionComparator;

    public UpdateOptionCalculator(RevisionComparator pRevisionComparator) {
        aRevisionComparator = pRevisionComparator;
    }

    /**
     * Calculate the device update option for the selected device and client software.
     */
    public UpdateOption calculateUpdateOption(Collection<Identifier> pDeviceIdentifiers,
            Collection<SoftwareComponent> pSWComponents) {

        boolean isNewerAvailable = false;

        // check all components and note the result
        for (final SoftwareComponent swComponent : pSWComponents) {
            final String type = swComponent.getType();
            final String version = swComponent.getVersionOrEmptyString();

            final String identifierVerCat = getVersionIdentifierFromType(type);

            final Identifier identifier = new Identifier(identifierVerCat, version);
            // Passing true as the update-check flag turns an older or corrupt device revision into
            // NOT_AVAILABLE instead of DOWNGRADE or AVAILABLE.
            final CompareResult fileStatus = checkFileIsUpdated(identifier, pDeviceIdentifiers,
                    true, aRevisionComparator);
            // if available/non-available file found, use responses UpgradeAvailable /
            // UpgradeNotAvailable,
            // else note if any new files were found
            if (fileStatus.equals(CompareResult.NEWER)) {
                isNewerAvailable = true;
            } else if (!fileStatus.equals(CompareResult.EQUAL)) {
                // The first component that is neither NEWER nor EQUAL decides the whole result,
                // and the remaining components are not checked. In practice this is NOT_AVAILABLE,
                // because the update check passes true.
                return fileStatus.getUpdateOption();
            }
        }
        // An empty component collection ends up here as REINSTALL. So does a collection where
        // every component is EQUAL.
        if (isNewerAvailable) {
            return UpdateOption.AVAILABLE;
        } else {
            return UpdateOption.REINSTALL;
        }
    }

    /**
     * Get the corresponding identifier from type string
     */
    private static String getVersionIdentifierFromType(final String pTypeOfSwComponent) {
        final String identifierVerCat;
        if ("APP_SW".equals(pTypeOfSwComponent)) {
            identifierVerCat = "AppSWVer";
        } else if ("CDF".equals(pTypeOfSwComponent)) {
            identifierVerCat = "CDFVer";
        } else {
            // Unknown element, pick invalid category
            identifierVerCat = "";
        }
        return identifierVerCat;
    }

    /**
     * Compare a file with a similar file on another device, and communicate whether or not the file
     * should be updated
     */
    // @addjava
    static CompareResult checkFileIsUpdated(final Identifier pVersionIdentifier,
            final Collection<Identifier> pIdentifierList, boolean isUpdateCheck,
            final RevisionComparator pRevisionComparatorImpl) {
        // The caller's isUpdateCheck flag decides how OLDER and CORRUPT map. With true, both
        // become NOT_AVAILABLE. With false, OLDER becomes DOWNGRADE and CORRUPT becomes AVAILABLE.
        // A MISSING identifier is NOT_AVAILABLE either way.
        final FileState comparison = checkIfFileIsUpdated(pVersionIdentifier, pIdentifierList,
                pRevisionComparatorImpl);
        switch (comparison) {
        case EQUAL:
            return CompareResult.EQUAL;
        case NEWER:
            return CompareResult.NEWER;
        case OLDER:
            return isUpdateCheck ? CompareResult.NOT_AVAILABLE : CompareResult.DOWNGRADE;
        case MISSING:
            return CompareResult.NOT_AVAILABLE;
        case CORRUPT:
            return isUpdateCheck ? CompareResult.NOT_AVAILABLE : CompareResult.AVAILABLE;
        default:
            // This is reached only if FileState gains a constant that has no case above.
            throw new RuntimeException("Unknow file state " + comparison);
        }
    }

    /**
     * Compare a file with a similar file on another device.
     * 
     * The first device identifier with the same name (ignoring case) is compared by revision.
     * If no such identifier exists the file is considered missing, and if the revisions cannot be
     * compared the file is considered corrupt.
     */
    static FileState checkIfFileIsUpdated(final Identifier pVersionIdentifier,
            final Collection<Identifier> pIdentifierList,
            final RevisionComparator pRevisionComparatorImpl) {
        // Only the first identifier whose name matches (ignoring case) is checked. The method
        // returns from inside the loop, so later duplicates with the same name are never looked
        // at.
        for (final Identifier deviceIdentifierToCheck : pIdentifierList) {
            if (deviceIdentifierToCheck.getName().equalsIgnoreCase(pVersionIdentifier.getName())) {
                try {
                    final StringBuilder logStringReport = new StringBuilder();
                    logStringReport.append("Revision on device is ")
                            .append(deviceIdentifierToCheck.getValue()).append(" and latest ")
                            .append("revision is ").append(pVersionIdentifier.getValue())
                            .append(" for category ").append(pVersionIdentifier.getName())
                            .append(".");
                    aLogger.debug(logStringReport.toString());

                    // The comparator is given the latest revision first and the device revision
                    // second. NEWER is returned only when the result is exactly 1, so any other
                    // positive value is treated as OLDER.
                    final int revComparison = pRevisionComparatorImpl.compareRevisions(
                            pVersionIdentifier.getValue(), deviceIdentifierToCheck.getValue());

                    if (revComparison == 0) {
                        return FileState.EQUAL;
                    } else if (revComparison == 1) {
                        return FileState.NEWER;
                    } else {
                        return FileState.OLDER;
                    }
                } catch (final RevisionLogicException e) {
                    final StringBuilder logStringReport = new StringBuilder();
                    logStringReport.append("Failed to compare revision values ")
                            .append(pVersionIdentifier.getValue())
                            .append(" and ").append(deviceIdentifierToCheck.getValue())
                            .append(" for category ").append(deviceIdentifierToCheck.getName())
                            .append(". No update of software ")
                            .append("will be possible.");
                    aLogger.warn(logStringReport.toString());
                    aLogger.trace(e);
                    // A revision that cannot be parsed ends the search here, even if a later
                    // identifier in the list has the same name.
                    return FileState.CORRUPT;
                }
            }
        }
        return FileState.MISSING;
    }

    // @endaddjava

    /**
     * Possible states of a file that related to software update.
     */
    // @addjava
    private enum FileState {
        EQUAL, NEWER, OLDER, CORRUPT, MISSING
    }

    /**
     * Internal status reporting for software update checks against individual software components
     */
    enum CompareResult {
        /**
         * NEWER and EQUAL carry no UpdateOption. calculateUpdateOption handles them itself and
         * never calls getUpdateOption on them.
         */
        NOT_AVAILABLE(UpdateOption.NOT_AVAILABLE), DOWNGRADE(UpdateOption.DOWNGRADE), AVAILABLE(
                UpdateOption.AVAILABLE), NEWER(null), EQUAL(null);

        private final UpdateOption aUpdateOption;

        private CompareResult(final UpdateOption pUpdateOption) {
            aUpdateOption = pUpdateOption;
        }

        UpdateOption getUpdateOption() {
            return aUpdateOption;
        }
    }
    // @endaddjava
}
