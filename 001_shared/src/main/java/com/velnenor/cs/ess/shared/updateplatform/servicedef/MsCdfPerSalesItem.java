package com.velnenor.cs.ess.shared.updateplatform.servicedef;

/**
 * Defines whether a Service Definition wants it's software packages to be checked in against MsCDF.
 */
public enum MsCdfPerSalesItem
{
  /**
   * NO means packages under this Service Definition are not checked in against MsCDF; YES means
   * they are.
   */
  NO,
  YES;
}
