/*
 * Implements the editor by forwarding each call to a WinRegistryRead created in the constructor.
 * Each call first turns the WinRegistryKey into its int folder constant through getKeyNbr. Results
 * and status codes come back unchanged. Only the String setKeyVal does extra work, computing a
 * length for the native call.
 */
package com.velnenor.cs.registry;

/**
 * Access to the windows registry requires jni access to a native dll file. This class delegates to it.
 */
class WinRegistryEditorImplementation implements WinRegistryEditor
{
    /**
     * One reader per editor; since the factory caches the editor, its callers share this reader.
     */
    private WinRegistryRead aWinRegistryRead = null;

    WinRegistryEditorImplementation()
    {
        aWinRegistryRead = new WinRegistryRead();
    }

    @Override
    public int deleteKey(WinRegistryKey pWhatKey, String pKeyPath, String pKeyName)
    {
        // getKeyNbr maps the enum to the native folder constant, e.g. KEY_LOCAL_MACHINE gives 3.
        return aWinRegistryRead.deleteKey(pWhatKey.getKeyNbr(), pKeyPath, pKeyName);
    }

    @Override
    public String[] getAllSubKeys(WinRegistryKey pWhatKey, String pParentKey)
    {
        return aWinRegistryRead.getAllSubKeys(pWhatKey.getKeyNbr(), pParentKey);
    }

    @Override
    public byte[] getBinaryKeyVal(WinRegistryKey pWhatKey, String pKeyPath, String pKeyName)
    {
        return aWinRegistryRead.getBinaryKeyVal(pWhatKey.getKeyNbr(), pKeyPath, pKeyName);
    }

    @Override
    public long getIntegerKeyVal(WinRegistryKey pWhatKey, String pKeyPath, String pKeyName)
    {
        return aWinRegistryRead.getIntegerKeyVal(pWhatKey.getKeyNbr(), pKeyPath, pKeyName);
    }

    @Override
    public String getKeyVal(WinRegistryKey pWhatKey, String pKeyPath, String pKeyName)
    {
        return aWinRegistryRead.getKeyVal(pWhatKey.getKeyNbr(), pKeyPath, pKeyName);
    }

    @Override
    public int setKeyVal(WinRegistryKey pWhatKey, String pKeyPath, String pKeyName, int pKeyVal)
    {
        return aWinRegistryRead.setKeyVal(pWhatKey.getKeyNbr(), pKeyPath, pKeyName, pKeyVal);
    }

    @Override
    public int setKeyVal(WinRegistryKey pWhatKey, String pKeyPath, String pKeyName, String pKeyVal)
    {
        // A null value is still passed, with length 0; otherwise the length is the String's char
        // count, e.g. "abc" gives 3.
        int vKeyValLength = (pKeyVal == null ? 0 : pKeyVal.length());
        return aWinRegistryRead.setKeyVal(pWhatKey.getKeyNbr(), pKeyPath, pKeyName, pKeyVal,
                vKeyValLength);
    }
}
