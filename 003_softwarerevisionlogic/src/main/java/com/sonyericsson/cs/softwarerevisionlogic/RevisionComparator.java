package com.sonyericsson.cs.softwarerevisionlogic;

import com.sonyericsson.cs.softwarerevisionlogic.logic.CDFRevisionLogic;
import com.sonyericsson.cs.softwarerevisionlogic.logic.RevisionComparisonException;
import com.sonyericsson.cs.softwarerevisionlogic.logic.RevisionLogic;
import com.sonyericsson.cs.softwarerevisionlogic.logic.SoftwareRevisionLogic;

public class RevisionComparator {

    /**
     * String.matches requires the whole string to match, so only "R", digits and exactly one
     * trailing letter qualify, e.g. "R12A" but not "R12A01".
     */
    private static final String CDF_REGEXP = "^R([0-9]+[a-zA-Z]{1})";

    /**
     * Compares two revision strings and returns an int specifying which one that is newer.
     * @param pLatest The seemingly latest revision
     * @param pCurrent The seemingly older/current revision
     * @return The integer value, 0 means that they are the same, 1 means that the latest (
     * newRevision) is newer and -1 means that current revision is newer than the latest revision.
     * @throws RevisionLogicException
     */
    public int compareRevisions(String pLatest, String pCurrent) throws RevisionLogicException {

        // Both values are checked before choosing a logic, because the choice calls matches on
        // pCurrent.
        if (pCurrent == null || pLatest == null) {
            throw new RevisionLogicException(
                    "Can not compare null values, current revision = " + " " +
                    pCurrent + ", new revision = " + pLatest);
        }

        RevisionLogic vLogic;
        // Only pCurrent decides the format; pLatest is assumed to follow it.
        if (isCDFString(pCurrent)) {
            vLogic = new CDFRevisionLogic();
        } else {
            vLogic = new SoftwareRevisionLogic();
        }

        try {
            return vLogic.compareRevisions(pLatest, pCurrent);
        } catch (RevisionComparisonException pEx) {
            throw new RevisionLogicException(pEx.getMessage(), pEx);
        }
    }

    /**
     * Check if the revision string is a CDF revision string or not.
     * @param pRevisionString The revision string
     * @return True if CDF, false otherwise.
     */
    protected boolean isCDFString(String pRevisionString) {
        return pRevisionString.matches(RevisionComparator.CDF_REGEXP);
    }

}
