/*
 * Decides which of two candidate distribution packages to prefer relative to the one currently in
 * use, returning -1 for the first, 1 for the second, or 0 when no preference can be drawn. When
 * Android versions are usable, candidates matching the current meta service key and release state
 * are ranked by version closeness. Otherwise, or if none qualifies, the decision falls through to
 * key matching and then release-state ranking. At each step candidate 1 is checked before
 * candidate 2.
 */
package com.velnenor.cs.ma.download;

import com.velnenor.cs.ess.shared.service.ReleaseState;

/**
 *
 * A helper class for distribution. Compares distribution packages to decide which one is
 * preferred.
 *
 */
public final class ServiceComparator {

    private ServiceComparator(){

    }

    /**
     * Compares two services and return which should be chosen,
     *
     * @return 1 if service 2 should be chosen.
     *         -1 if service 1 should be chosen.
     */
    public static int compareServices(String pCurrentMetaServiceKey, String pMetaServiceKey1,
            String pMetaServiceKey2, ReleaseState pCurrentReleaseState, ReleaseState pReleaseState1,
            ReleaseState pReleaseState2, int pCurrentAndroidVersion, String pAndroidVersion1,
            String pAndroidVersion2) {

        // A current version of 0, or a missing or empty version string for either candidate, skips
        // version ranking entirely.
        if (0 == pCurrentAndroidVersion || (pAndroidVersion1 == null)
                || pAndroidVersion1.isEmpty() || (pAndroidVersion2 == null)
                || pAndroidVersion2.isEmpty()) {
            return compareMetaServiceTypeAndReleaseState(pCurrentMetaServiceKey, pMetaServiceKey1,
                    pMetaServiceKey2, pCurrentReleaseState, pReleaseState1, pReleaseState2);
        }

        return compareAndroidVersionAndMetaServiceTypeAndReleaseState(pCurrentMetaServiceKey,
                pMetaServiceKey1, pMetaServiceKey2, pCurrentReleaseState, pReleaseState1,
                pReleaseState2, pCurrentAndroidVersion, pAndroidVersion1,
                pAndroidVersion2);
    }

    private static int compareAndroidVersionAndMetaServiceTypeAndReleaseState(
            String pCurrentMetaServiceKey,
            String pMetaServiceKey1, String pMetaServiceKey2, ReleaseState pCurrentReleaseState,
            ReleaseState pReleaseState1, ReleaseState pReleaseState2, int pCurrentAndroidVersion,
            String pAndroidVersion1, String pAndroidVersion2) {

        // Integer.decode accepts decimal, hex with a 0x or # prefix, and octal with a leading 0;
        // anything else throws NumberFormatException, which is not caught here.
        int vAndroidVersion1 = Integer.decode(pAndroidVersion1.trim()).intValue();
        int vAndroidVersion2 = Integer.decode(pAndroidVersion2.trim()).intValue();

        // Versions are ignored only when both candidates are on exactly the current version; a
        // shared but different version still goes through the tiers below.
        if (pCurrentAndroidVersion == vAndroidVersion1 && vAndroidVersion1 == vAndroidVersion2) {

            return compareMetaServiceTypeAndReleaseState(pCurrentMetaServiceKey, pMetaServiceKey1,
                    pMetaServiceKey2, pCurrentReleaseState, pReleaseState1, pReleaseState2);

        } else {

            // Tiers run current+1, then current, then current-1, and a candidate counts only if
            // its key and release state also equal the current ones. Example: current 10,
            // candidate 1 at 10, candidate 2 at 11, both matching: the 11 tier picks candidate 2,
            // returning 1.
            if (vAndroidVersion1 == (pCurrentAndroidVersion + 1)) {
                //First priority for higher android_id
                if (pMetaServiceKey1.equals(pCurrentMetaServiceKey)
                        && pReleaseState1.equals(pCurrentReleaseState)) {
                    return -1;
                }
            }

            if (vAndroidVersion2 == (pCurrentAndroidVersion + 1)) {
                //First priority for higher android_id
                if (pMetaServiceKey2.equals(pCurrentMetaServiceKey)
                        && pReleaseState2.equals(pCurrentReleaseState)) {
                    return 1;
                }
            }

            if (vAndroidVersion1 == (pCurrentAndroidVersion)) {
                //Second priority for original android_id
                if (pMetaServiceKey1.equals(pCurrentMetaServiceKey)
                        && pReleaseState1.equals(pCurrentReleaseState)) {
                    return -1;
                }
            }

            if (vAndroidVersion2 == (pCurrentAndroidVersion)) {
                //Second priority for original android_id
                if (pMetaServiceKey2.equals(pCurrentMetaServiceKey)
                        && pReleaseState2.equals(pCurrentReleaseState)) {
                    return 1;
                }
            }

            if (vAndroidVersion1 == (pCurrentAndroidVersion - 1)) {
                //Last priority for lower android_id
                if (pMetaServiceKey1.equals(pCurrentMetaServiceKey)
                        && pReleaseState1.equals(pCurrentReleaseState)) {
                    return -1;
                }
            }

            if (vAndroidVersion2 == (pCurrentAndroidVersion - 1)) {
                //Last priority for lower android_id
                if (pMetaServiceKey2.equals(pCurrentMetaServiceKey)
                        && pReleaseState2.equals(pCurrentReleaseState)) {
                    return 1;
                }
            }

            // No candidate qualified for a version tier, by distance or by key and state, so
            // versions are dropped from the decision.
            return compareMetaServiceTypeAndReleaseState(pCurrentMetaServiceKey, pMetaServiceKey1,
                    pMetaServiceKey2, pCurrentReleaseState, pReleaseState1, pReleaseState2);
        }
    }

    private static int compareMetaServiceTypeAndReleaseState(String pCurrentMetaServiceKey,
            String pMetaServiceKey1, String pMetaServiceKey2, ReleaseState pCurrentReleaseState,
            ReleaseState pReleaseState1, ReleaseState pReleaseState2) {
        // A candidate on the current meta service key wins outright; release state decides only
        // when both or neither match. Keys must be non-null since equals is called on them.
        if (pMetaServiceKey1.equals(pCurrentMetaServiceKey)
                && pMetaServiceKey1.equals(pMetaServiceKey2)) {
            return compareReleaseState(pCurrentReleaseState, pReleaseState1, pReleaseState2);
        } else if (pMetaServiceKey1.equals(pCurrentMetaServiceKey)) {
            return -1;
        } else if (pMetaServiceKey2.equals(pCurrentMetaServiceKey)) {
            return 1;
        } else {
            return compareReleaseState(pCurrentReleaseState, pReleaseState1, pReleaseState2);
        }
    }

    /**
     * A candidate whose release state equals the current one wins, candidate 1 first; equal states
     * give 0; otherwise the order is RELEASED, then TEST, then OTHER.
     */
    private static int compareReleaseState(ReleaseState pCurrentReleaseState,
            ReleaseState pReleaseState1, ReleaseState pReleaseState2) {
        if (pReleaseState1.equals(pCurrentReleaseState)) {
            return -1;
        } else if (pReleaseState2.equals(pCurrentReleaseState)) {
            return 1;
        } else if (pReleaseState1.equals(pReleaseState2)) {
            return 0;
        } else {
            switch (pReleaseState1) {
                case RELEASED:
                    return -1;
                case TEST:
                    // TEST beats only OTHER: with current RELEASED, candidate 1 TEST and candidate
                    // 2 OTHER this returns -1.
                    return pReleaseState2.equals(ReleaseState.OTHER) ? -1 : 1;
                case OTHER:
                    return 1;
                default:
                    // Reached for any other ReleaseState constant, leaving the two candidates
                    // unranked.
                    return 0;
            }
        }
    }
}
