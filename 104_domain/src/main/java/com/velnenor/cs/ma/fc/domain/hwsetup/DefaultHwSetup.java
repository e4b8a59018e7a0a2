/*
 * A single enum constant that serves as the fallback hardware setup. Its key is built from the
 * string Default.
 */
package com.velnenor.cs.ma.fc.domain.hwsetup;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.hwsetup.HwSetup;

public enum DefaultHwSetup implements HwSetup
{
    DEFAULT(new KeyString("Default")) ;

    private final KeyString aKey;

    private DefaultHwSetup(final KeyString pKey)
    {
        aKey = pKey;
    }

    @Override
    public KeyString getKey()
    {
        return aKey;
    }
}
