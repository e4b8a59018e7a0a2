/*
 * Yes/no reset cust selector option: Fusion3 sets YES, Mogami NO.
 */
package com.velnenor.cs.ess.shared.updateplatform;

public enum ResetCustSelectorSetup
{
  NO, YES
}
