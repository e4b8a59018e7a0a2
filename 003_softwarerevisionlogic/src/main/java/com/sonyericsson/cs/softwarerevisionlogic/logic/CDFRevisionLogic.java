/*
 * Compares CDF-style revisions such as R1A by splitting both strings into letter and digit groups.
 * The two strings must have the same shape. Groups are then compared from the last back to the
 * first, so the last group that differs decides the result.
 */
package com.sonyericsson.cs.softwarerevisionlogic.logic;

import java.util.List;

public class CDFRevisionLogic extends RevisionLogic {

    @Override
    public int compareRevisions(String pLatest, String pCurrent) throws RevisionComparisonException {
        if (pLatest.equals(pCurrent)) {
            return IDENTICAL;
        }

        List<String> vLatestGroups = group(pLatest);
        List<String> vCurrentGroups = group(pCurrent);

        // Past this check both lists have equal size and matching digit/letter kinds, so
        // compareGroups can index both by the same position.
        if (basicValidation(vLatestGroups, vCurrentGroups)) {
            return compareGroups(vLatestGroups, vCurrentGroups);
        } else {

            StringBuilder vMsg = new StringBuilder();
            vMsg.append("Number of groups doesn't match. Latest is: ");
            vMsg.append(vLatestGroups).append(" and current group is: ").append(vCurrentGroups);
            vMsg.append(". Not possible to compare CDF revisions.");

            throw new RevisionComparisonException(vMsg.toString());
        }
    }

    // Compares groups from the last one towards the first one
    private int compareGroups(List<String> pLatestGroups, List<String> pCurrentGroups) {
        int vValue = 0;
        // For R2A vs R1B the groups are [R,2,A] and [R,1,B]; A vs B is compared first and gives
        // CURRENT_IS_NEWER before 2 vs 1 is reached.
        for (int vI = pCurrentGroups.size() - 1; vI >= 0; vI--) {
            String vCurrentGroup = pCurrentGroups.get(vI);
            String vLatestGroup = pLatestGroups.get(vI);

            if (isOnlyNumbers(vLatestGroup) && isOnlyNumbers(vCurrentGroup)) {
                // Digit groups compare as integers, so 10 beats 9; a digit run beyond int range
                // makes Integer.valueOf throw NumberFormatException.
                vValue = Integer.valueOf(vLatestGroup).compareTo(Integer.valueOf(vCurrentGroup));
            } else {
                vValue = vLatestGroup.compareTo(vCurrentGroup);
            }

            if (vValue != 0) {
                return (vValue > 0 ? LATEST_IS_NEWER : CURRENT_IS_NEWER);
            }
        }

        return IDENTICAL;
    }

}
