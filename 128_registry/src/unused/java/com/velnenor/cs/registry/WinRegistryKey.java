package com.velnenor.cs.registry;

/**
 * Each constant maps to a fixed number used by the native library; the numbers must stay 1 to 4 as
 * assigned.
 */
public enum WinRegistryKey {
    KEY_CLASSES_ROOT(1),
    KEY_CURRENT_USER(2),
    KEY_LOCAL_MACHINE(3),
    KEY_USER(4);

    private int aKeyNbr;

    /**
     * Creates a registry key constant.
     *
     * @param keyNbr the internal number representing the key as used in RegistryReader.dll
     */
    private WinRegistryKey(int keyNbr) {
        aKeyNbr = keyNbr;
    }

    /**
     * Get internal number for this key.
     *
     * @return the internal number representing the key as used in RegistryReader.dll
     */
    protected int getKeyNbr() {
        return aKeyNbr;
    }

}
