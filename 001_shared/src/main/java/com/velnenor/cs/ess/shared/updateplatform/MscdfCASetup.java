/*
 * Mscdf handling choices for a CA setup; Fusion3 and Mogami use SEPARATE.
 */
package com.velnenor.cs.ess.shared.updateplatform;

public enum MscdfCASetup
{
  NO, SEPARATE, OPTIONAL
}
