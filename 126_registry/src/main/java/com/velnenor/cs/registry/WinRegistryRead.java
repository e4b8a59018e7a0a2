package com.velnenor.cs.registry;

/**
 * Class that will read the windows registry.
 */
class WinRegistryRead
{
    /** HKEY_CLASSES_ROOT registry folder. */
    public static final int KEY_CLASSES_ROOT = 0x01;

    /** HKEY_CURRENT_USER registry folder. */
    public static final int KEY_CURRENT_USER = 0x02;

    /** HKEY_LOCAL_MACHINE registry folder. */
    public static final int KEY_LOCAL_MACHINE = 0x03;

    /** HKEY_USERS registry folder. */
    public static final int KEY_USERS = 0x04;

    /**
     * Retrieves the <code>String</code> value for the default value or the value in the named key.
     *
     * @param pWhatKey
     *            The name of the key to get the value of
     * @param pKeyPath
     *            The path to the key to get the value of
     * @param pKeyName
     *            The name of the key to get the value of, or <code>null</code> to get the default
     *            value in a registry folder.
     * @return The resulting value, or <code>null</code> if the value does not exist.
     */
    public native String getKeyVal(int pWhatKey, String pKeyPath, String pKeyName);


    /**
     * Returns a long, so callers can hold the value without a sign change. The native code decides
     * what comes back when the value is missing.
     */
    public native long getIntegerKeyVal(int pWhatKey, String pKeyPath, String pKeyName);


    /**
     * Retrieves the <code>byte array</code> value for the default value or the value in the named
     * key.
     *
     * @param pWhatKey
     *            The name of the key to get the value of
     * @param pKeyPath
     *            The path to the key to get the value of
     * @param pKeyName
     *            The name of the key to get the value of, or <code>null</code> to get the default
     *            value in a registry folder.
     * @return The resulting value, or <code>null</code> if the value does not exist.
     */
    public native byte[] getBinaryKeyVal(int pWhatKey, String pKeyPath, String pKeyName);


    /**
     * Sets a value of a key in the registry.
     *
     * @param pWhatKey
     *            The name of the key to get the value of
     * @param pKeyPath
     *            The path to the key to get the value of
     * @param pKeyName
     *            The subkey to write to, or <code>null</code> to write to the Default value
     * @param pKeyVal
     *            The data to set
     * @param pKeyValLength
     *            The whole length, i.e. including null characters etc.
     * @return a key status with debug information
     */
    public native int setKeyVal(int pWhatKey, String pKeyPath, String pKeyName, String pKeyVal,
            int pKeyValLength);


    /**
     * Set an int value of a key.
     *
     * @param pWhatKey
     *            The name of the key to get the value of
     * @param pKeyPath
     *            The path to the key to get the value of
     * @param pKeyName
     *            The subkey to write to, or <code>null</code> to write to the Default value
     * @param pKeyVal
     *            The data to set.
     * @return a key status with debug information
     */
    public native int setKeyVal(int pWhatKey, String pKeyPath, String pKeyName, int pKeyVal);


    /**
     * Set a binary value of a key.
     *
     * @param pWhatKey
     *            The name of the key to get the value of
     * @param pKeyPath
     *            The path to the key to get the value of
     * @param pKeyName
     *            The subkey to write to, or <code>null</code> to write to the Default value
     * @param pKeyVal
     *            The data to set.
     * @param pKeyValLength
     *            The length of the data
     * @return a key status with debug information
     */
    public native int setKeyVal(int pWhatKey, String pKeyPath, String pKeyName, byte[] pKeyVal,
            int pKeyValLength);


    /**
     * Delete a key.
     *
     * @param pWhatKey
     *            The name of the key to get the value of
     * @param pKeyPath
     *            The path to the key to get the value of
     * @param pKeyName
     *            The name of the key to delete
     * @return a key status with debug information
     */
    public native int deleteKey(int pWhatKey, String pKeyPath, String pKeyName);


    /**
     * Retrieves keys located under <code>pParentKey</code>
     *
     * @param pWhatKey
     *            The folder the key is located in
     * @param pParentKey
     *            Path to the key to get all sub keys. To retrieve all sub keys for HKEY_LOCAL_MACHINE\SOFTWARE\RegisteredApplications,
     *            the value "SOFTWARE\\RegisteredApplications" need to be supplied for this parameter.
     * @return All the sub keys for a service, or <code>null</code> if access to the registry is
     *         denied, or when the value does not exist
     */
    public native String[] getAllSubKeys(int pWhatKey, String pParentKey);
}
