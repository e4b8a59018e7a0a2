/*
 * Yes/no Mscdf option for a CS setup: Fusion3 YES, Mogami NO.
 */
package com.velnenor.cs.ess.shared.updateplatform;

public enum PlatformMscdfCSSetup
{
  YES, NO
}
