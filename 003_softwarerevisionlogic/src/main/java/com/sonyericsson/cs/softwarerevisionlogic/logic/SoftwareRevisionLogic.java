/*
 * Decides which of two software revision strings is newer, returning 1, -1 or 0. If both revisions
 * match the dotted E-dream pattern, each is split at its first letter group and the two halves are
 * compared in turn. An E-dream revision beats a legacy one starting with R and digits. Any other
 * pair is split into letter and digit groups, checked for matching shape and compared left to
 * right.
 */
package com.sonyericsson.cs.softwarerevisionlogic.logic;

import java.util.List;

public class SoftwareRevisionLogic extends RevisionLogic {

  /**
   * Accepts two or three dotted numbers, one capital letter, two more numbers and an optional
   * trailing capital, e.g. 1.0.A.2.10 or 12.3.4.B.1.200C.
   */
  private static final String EDREAM_REGEXP = "^[0-9]{1,3}(\\.[0-9]{1,3}){1,2}\\.[A-Z]\\.[0-9]{1,3}\\.[0-9]{1,4}[A-Z]?$";
  private static final String LEGACY_REGEXP = "^R([0-9]+).*";
  
  @Override
  public int compareRevisions(String pLatest, String pCurrent) throws RevisionComparisonException {

      if (pLatest.equals(pCurrent)) {
          return RevisionLogic.IDENTICAL;
      }

      boolean vIsLatestEDream = isEDream(pLatest);
      boolean vIsCurrentEDream = isEDream(pCurrent);

      // E-dream revisions are considered newer than legacy revisions
      if (vIsLatestEDream && vIsCurrentEDream) {
        return compareEDream(pLatest, pCurrent);
      } else if (vIsLatestEDream && isLegacy(pCurrent)) {
        return RevisionLogic.LATEST_IS_NEWER;
      } else if (isLegacy(pLatest) && vIsCurrentEDream) {
        return RevisionLogic.CURRENT_IS_NEWER;
      }

      // Otherwise perform normal group comparison
      List<String> vLatestGroup = group(pLatest);
      List<String> vCurrentGroup = group(pCurrent);

      // Reached when neither side is E-dream, or one is E-dream and the other is not legacy; R1A
      // vs R1B passes, but R1A vs 1.0 has three groups against two and throws.
      if (basicValidation(vLatestGroup, vCurrentGroup)) {
          return compareGroups(vLatestGroup, vCurrentGroup);
      } else {

          StringBuilder vMsg = new StringBuilder();
          vMsg.append("Number of groups doesn't match. Latest is: ");
          vMsg.append(vLatestGroup).append(" and current group is: ").append(vCurrentGroup);
          vMsg.append(". Not possible to compare revisions.");

          throw new RevisionComparisonException(vMsg.toString());
      }
  }

  /**
   * Compare the two groups for latest and current, missing parts count as "0".
   */
  private int compareGroups(List<String> pLatestGroup, List<String> pCurrentGroup) {
      int vValue = 0;
      // Lengths differ only for calls from compareEDream, because the other caller has already
      // checked sizes; second parts [A,2,10,B] vs [A,2,10] compare B with the padded 0, and B
      // sorts above 0, so latest is newer.
      int size = Math.max(pLatestGroup.size(), pCurrentGroup.size());

      for (int vI = 0; vI < size; vI++) {
          String vLatestPart = vI < pLatestGroup.size() ? pLatestGroup.get(vI) : "0";
          String vCurrentPart = vI < pCurrentGroup.size() ? pCurrentGroup.get(vI) : "0";
          // Numeric comparison makes 10 newer than 9, where string order would rank 9 higher.
          if (isOnlyNumbers(vLatestPart) && isOnlyNumbers(vCurrentPart)) {
              vValue = Integer.valueOf(vLatestPart).compareTo(Integer.valueOf(vCurrentPart));
          } else {
              vValue = vLatestPart.compareTo(vCurrentPart);
          }

          // if not equal, return the differences
          if (vValue != 0) {
              return (vValue > 0 ? RevisionLogic.LATEST_IS_NEWER : RevisionLogic.CURRENT_IS_NEWER);
          }
      }
      return 0;
  }
  
  /**
   * Returns the index of the first group that holds letters, or -1 if every group is digits.
   */
  private int firstLetterPosition(List<String> groups) {
	  int pos = -1;
	  for (int i = 0; i < groups.size(); i++) {
		  if (!isOnlyNumbers(groups.get(i))) {
			  pos = i;
			  break;
		  }
	  }
	  return pos;
  }
  
  private int compareEDream(String pLatest, String pCurrent) {
      List<String> vLatestGroup = group(pLatest);
      List<String> vCurrentGroup = group(pCurrent);
      int vLatestGroupFirstLetterPosition = firstLetterPosition(vLatestGroup);
      // Both inputs match the E-dream pattern, which requires a letter, so the index is never -1
      // here; for 1.0.A.2.10 it is 2, giving [1,0] and [A,2,10].
      List<String> latestFirst = vLatestGroup.subList(0, vLatestGroupFirstLetterPosition);
      List<String> latestSecond = vLatestGroup.subList(vLatestGroupFirstLetterPosition, vLatestGroup.size());
      int vCurrentGroupFirstLetterPosition = firstLetterPosition(vCurrentGroup);
      List<String> currentFirst = vCurrentGroup.subList(0, vCurrentGroupFirstLetterPosition);
      List<String> currentSecond = vCurrentGroup.subList(vCurrentGroupFirstLetterPosition, vCurrentGroup.size());

      // Compare the parts before the first letter, then the rest
      int firstResult = compareGroups(latestFirst, currentFirst);
      return (firstResult == 0) ? compareGroups(latestSecond, currentSecond) : firstResult;
  }
  
  public boolean isEDream(String pRevision) {
      return pRevision.matches(EDREAM_REGEXP);
  }
  
  public boolean isLegacy(String pRevision) {
        return pRevision.matches(LEGACY_REGEXP);
    }
  
}
