/*
 * Supplies a single built-in hardware setup, reached through the HwSetup interface, whose key is
 * the string Default.
 */
package com.velnenor.cs.ess.shared.hwsetup;

import com.velnenor.cs.ess.shared.KeyString;

public enum DefaultHwSetup implements HwSetup
{
    
    DEFAULT(new KeyString("Default"));
    
    private final KeyString aKey;
    
    private DefaultHwSetup(KeyString pKey)
    {
        this.aKey = pKey;
    }
    
    @Override
    public KeyString getKey()
    {
        return aKey;
    }

}
