/*
 * Holds constant sets of manufacturing codes and TAC values that are listed as prototype ones; the
 * interface fields are implicitly public, static and final.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Both sets are unmodifiable, so add or remove throws UnsupportedOperationException. Membership is
 * an exact string match through contains, so the manufacturing code set's one value and the TAC
 * set's nine values must be matched digit for digit.
 */
public interface PrototypeModelNumbers
{

  /**
   * Well known prototype manufacturing codes
   */
  Set<String> PROTOTYPE_MANUFACTURE_CODES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("A0000000")));

  /**
   * Well known prototype TAC values
   */
  Set<String> PROTOTYPE_TAC_NUMBERS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("00100300",
                                                                                                    "00440107",
                                                                                                    "00440195",
                                                                                                    "00440214",
                                                                                                    "00440245",
                                                                                                    "00440254",
                                                                                                    "00460101",
                                                                                                    "00460102",
                                                                                                    "99000000"
  )));

}
