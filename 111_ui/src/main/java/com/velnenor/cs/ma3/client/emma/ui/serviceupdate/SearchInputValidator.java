/*
 * Sorts a search pair of device name and model into one of nine outcomes, and checks a from/to
 * date range. Each input first loses every '*', '?' and whitespace character. It is then graded 0
 * when empty, 1 when too short, or 2 when long enough: a name needs 3 characters and a model needs
 * 2. The two grades form the key name*10+model, which is looked up in a static table. Inputs must
 * not be null, since cleaning calls toCharArray on them.
 */
package com.velnenor.cs.ma3.client.emma.ui.serviceupdate;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SearchInputValidator {

  enum ValidationResult {
    BOTH_VALID,
    NAME_VALID_MODEL_INVALID,
    NAME_VALID_MODEL_EMPTY,
    NAME_INVALID_MODEL_EMPTY,
    MODEL_VALID_NAME_INVALID,
    MODEL_VALID_NAME_EMPTY,
    MODEL_INVALID_NAME_EMPTY,
    BOTH_INVALID,
    NO_INPUT

  }

  enum DateValidationResult {
    VALID,
    FROM_DATE_IN_FUTURE,
    TO_DATE_BEFORE_FROM_DATE
  }

  /**
   * Keys are the name grade times ten plus the model grade. All nine grade pairs from 0 to 2 are
   * mapped, so the lookup below never misses.
   */
  private static Map<Integer, ValidationResult> aResultMap;

  static {
    aResultMap = new HashMap<Integer, ValidationResult>();
    aResultMap.put(0, ValidationResult.NO_INPUT);
    aResultMap.put(1, ValidationResult.MODEL_INVALID_NAME_EMPTY);
    aResultMap.put(2, ValidationResult.MODEL_VALID_NAME_EMPTY);
    aResultMap.put(10, ValidationResult.NAME_INVALID_MODEL_EMPTY);
    aResultMap.put(11, ValidationResult.BOTH_INVALID);
    aResultMap.put(12, ValidationResult.MODEL_VALID_NAME_INVALID);
    aResultMap.put(20, ValidationResult.NAME_VALID_MODEL_EMPTY);
    aResultMap.put(21, ValidationResult.NAME_VALID_MODEL_INVALID);
    aResultMap.put(22, ValidationResult.BOTH_VALID);
  }


  public ValidationResult validateNameAndModel(String aName, String aModel) {
    final String vName = getCleanString(aName).trim();
    final String vModel = getCleanString(aModel).trim();

    int vNameState;
    if (vName.length() > 0) {
      vNameState = (vName.length() >= 3 ? 2 : 1);
    } else {
      vNameState = 0;
    }

    int vModelState;
    if (vModel.length() > 0) {
      vModelState = (vModel.length() >= 2 ? 2 : 1);
    } else {
      vModelState = 0;
    }
    // Example: name "a*b" cleans to "ab" (grade 1) and model "X 1" cleans to "X1" (grade 2),
    // giving key 12, which is MODEL_VALID_NAME_INVALID.
    return aResultMap.get(vNameState * 10 + vModelState);
  }


  /**
   * Inner spaces are dropped too, so "a b" counts as two characters, not three.
   */
  private String getCleanString(final String aDirtyString) {
    StringBuilder vCleaned = new StringBuilder();
    char[] vDirtyChars = aDirtyString.toCharArray();
    for (int vI = 0; vI < vDirtyChars.length; vI++) {
      if (vDirtyChars[vI] == '*' ||
          vDirtyChars[vI] == '?' ||
          Character.isWhitespace(vDirtyChars[vI])) {
        continue;
      }

      vCleaned.append(vDirtyChars[vI]);
    }
    return vCleaned.toString();
  }


  /**
   * A from time of zero or less skips every check and returns VALID. The to time is compared only
   * when it is positive. The future check uses the clock at the moment of the call.
   */
  public DateValidationResult validateDates(long aFromMS, long aToMS) {
    if (aFromMS > 0) {
      Date vFromDate = new Date(aFromMS);
      Calendar vCal = Calendar.getInstance();
      if (vFromDate.after(vCal.getTime())) {
        return DateValidationResult.FROM_DATE_IN_FUTURE;
      }

      Date vToDate = new Date(aToMS);
      if (aToMS > 0 && vToDate.before(vFromDate)) {
        return DateValidationResult.TO_DATE_BEFORE_FROM_DATE;
      }
    }

    return DateValidationResult.VALID;

  }

}
