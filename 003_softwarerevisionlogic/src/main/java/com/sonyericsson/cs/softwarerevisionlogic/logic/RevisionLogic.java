package com.sonyericsson.cs.softwarerevisionlogic.logic;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class RevisionLogic {

    /**
     * Splits a revision into maximal runs of letters or digits; every other character is dropped,
     * so "1.2-A" becomes [1, 2, A].
     */
    public static final String LETTER_NUMERIC_REGEXP = "([A-Za-z]+)|([0-9]+)";
    private static final String NUMERIC_REGEXP = "[0-9]+";
    public static final Pattern PATTERN = Pattern.compile(LETTER_NUMERIC_REGEXP);

    /**
     * Return values of compareRevisions, seen from the latest revision.
     */
    public static final int IDENTICAL= 0;
    public static final int LATEST_IS_NEWER = 1;
    public static final int CURRENT_IS_NEWER = -1;

    public static final String DOWNGRADE_NOK_IDENTIFIER_VALUE = "DowngradeNOK";
    public static final String DOWNGRADE_NOK_IDENTIFIER_CATEGORY = "ScriptProperty";

    // Delegate function in implementing classes
    public abstract int compareRevisions(String pLatest, String pCurrent) throws RevisionComparisonException;

    /**
     * Create list of groups with corresponding numeric/letter values of the pRevision string
     * @param pRevision The revision format string to parse
     * @return The list
     */
    List<String> group(String pRevision) {
        // An input with no letters or digits yields an empty list.
        Matcher vMatcher = PATTERN.matcher(pRevision);
        List<String> vGroups = new ArrayList<String>();

        while (vMatcher.find()) {
            vGroups.add(vMatcher.group());
        }
        return vGroups;
    }

    /**
     * Check if pValue only contains the digits 0-9 or not.
     * @param pValue The value to check
     * @return True if it only contains digits.
     */
    boolean isOnlyNumbers(String pValue) {
        return pValue.matches(NUMERIC_REGEXP);
    }


    /**
     * performs simple validation, do these two group have the same number of digit/char groups and
     * such.
     * @param pFirstList The first list of groups
     * @param pSecondList The second list of groups
     * @return True if both lists have the same size and matching group types at each position.
     */
    boolean basicValidation(List<String> pFirstList, List<String> pSecondList) {
        // Two empty lists pass validation and then compare as identical.
        if (pFirstList.size() == pSecondList.size()) {

            for (int vI = 0; vI < pSecondList.size(); vI++) {
                String vFirst = pFirstList.get(vI);
                String vSecond = pSecondList.get(vI);

                boolean vFirstIsOnlyNumber = isOnlyNumbers(vFirst);
                boolean vSecondIsOnlyNumber = isOnlyNumbers(vSecond);
                // A digit run in one list against a letter run in the other at the same index
                // makes the lists incomparable.
                if (vFirstIsOnlyNumber != vSecondIsOnlyNumber) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

}
