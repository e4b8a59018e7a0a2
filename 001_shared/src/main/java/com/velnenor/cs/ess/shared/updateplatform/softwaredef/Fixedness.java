package com.velnenor.cs.ess.shared.updateplatform.softwaredef;

/**
 * Whether combined configuration logic may pick a different resource version of a file than the
 * one given.
 */
public enum Fixedness
{
  /**
   * Indicates that ESS can vary the resource version of this file.
   * This is used by combined configuration logic, and thus does not
   * have any meaning for file keys that are not included in the
   * platform configuration.
   */
  MUTABLE,
  /**
   * Indicates that ESS can not vary the resource version of this file.
   * This is used by combined configuration logic, and thus does not
   * have any meaning for file keys that are not included in the
   * platform configuration.
   */
  FIXED;
}
