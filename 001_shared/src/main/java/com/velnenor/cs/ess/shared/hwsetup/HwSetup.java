/*
 * Declares the one operation a hardware setup offers, which is returning its key.
 */
package com.velnenor.cs.ess.shared.hwsetup;

import com.velnenor.cs.ess.shared.KeyString;

public interface HwSetup
{

	public KeyString getKey();

}
