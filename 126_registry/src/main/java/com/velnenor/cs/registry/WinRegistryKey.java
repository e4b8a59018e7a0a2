package com.velnenor.cs.registry;

/**
 * Reference to the registry keys in the registry
 */
public enum WinRegistryKey
{
    /**
     * Each constant carries the number the native code uses to pick the root folder, so those
     * numbers must stay in step with it.
     */
    KEY_CLASSES_ROOT(WinRegistryRead.KEY_CLASSES_ROOT),
    KEY_CURRENT_USER(WinRegistryRead.KEY_CURRENT_USER),
    KEY_LOCAL_MACHINE(WinRegistryRead.KEY_LOCAL_MACHINE),
    /**
     * Named KEY_USER although it maps to KEY_USERS; renaming it breaks callers that use the name.
     */
    KEY_USER(WinRegistryRead.KEY_USERS);

    private int aKeyNbr;

    WinRegistryKey(final int pKeyNbr)
    {
        this.aKeyNbr = pKeyNbr;
    }

    /**
     * @return the corresponding key number for the name
     */
    protected int getKeyNbr()
    {
        return aKeyNbr;
    }
}
