/*
 * Implements the registry editor interface by turning each WinRegistryKey into its internal number
 * and passing every call to a single WinRegistryRead. The reader's status codes and values come
 * back unchanged.
 */
package com.velnenor.cs.registry;

class WinRegistryEditorImplementation implements WinRegistryEditor {

    /**
     * When the editor comes from the factory, every caller shares this reader.
     */
    private WinRegistryRead aWinRegistryRead = new WinRegistryRead();

    /**
     * {@inheritDoc}
     */
    @Override
    public int deleteKey(WinRegistryKey key, String subKey, String valueName) {
        // Here and in each method below, a null key throws NullPointerException before the reader
        // is called.
        return aWinRegistryRead.deleteKey(key.getKeyNbr(), subKey, valueName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getAllSubKeys(WinRegistryKey key, String subKey) {
        return aWinRegistryRead.getAllSubKeys(key.getKeyNbr(), subKey);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getBinaryKeyVal(WinRegistryKey key, String subKey, String valueName) {
        return aWinRegistryRead.getBinaryKeyVal(key.getKeyNbr(), subKey, valueName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getIntegerKeyVal(WinRegistryKey key, String subKey, String valueName) {
        return aWinRegistryRead.getIntegerKeyVal(key.getKeyNbr(), subKey, valueName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getKeyVal(WinRegistryKey key, String subKey, String valueName) {
        return aWinRegistryRead.getKeyVal(key.getKeyNbr(), subKey, valueName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int setKeyVal(WinRegistryKey key, String subKey, String valueName, int value) {
        return aWinRegistryRead.setKeyVal(key.getKeyNbr(), subKey, valueName, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int setKeyVal(WinRegistryKey key, String subKey, String valueName, String value) {
        // A null value is passed on with length 0. Otherwise the length is the count of UTF-16
        // chars with no terminator, so "abc" passes 3.
        int length = value == null ? 0 : value.length();
        return aWinRegistryRead.setKeyVal(key.getKeyNbr(), subKey, valueName, value, length);
    }
}
