/*
 * Choice read by package builders; OPTIONAL adds an E_LABEL component item.
 */
package com.velnenor.cs.ess.shared.updateplatform;

public enum ElabelSetup
{
    NO, OPTIONAL
}
