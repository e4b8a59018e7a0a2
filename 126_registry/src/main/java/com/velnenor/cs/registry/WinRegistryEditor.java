package com.velnenor.cs.registry;

/**
 * Reads and writes values in the Windows registry.
 */
public interface WinRegistryEditor
{

    /**
     * Retrieves the <code>String</code> value for the default value or the value
     * in the named key.
     *
     * @param pWhatKey
     *            The name of the key to get the value of
     * @param pKeyPath
     *            The path to the key to get the value of
     * @param pKeyName
     *            The name of the key to get the value of, or <code>null</code>
     *            to get the default value in a registry folder.
     * @return The resulting value, or <code>null</code> if the value does not
     *         exist.
     */
    public String getKeyVal(WinRegistryKey pWhatKey, String pKeyPath, String pKeyName);


    /**
     * Retrieves the <code>long</code> value for the default value or the value
     * in the named key.
     *
     * @param pWhatKey
     *            The name of the key to get the value of
     * @param pKeyPath
     *            The path to the key to get the value of
     * @param pKeyName
     *            The name of the key to get the value of, or <code>null</code>
     *            to get the default value in a registry folder.
     * @return The resulting value.
     */
    public long getIntegerKeyVal(WinRegistryKey pWhatKey, String pKeyPath, String pKeyName);


    /**
     * Retrieves the <code>byte array</code> value for the default value or the
     * value in the named key.
     *
     * @param pWhatKey
     *            The name of the key to get the value of
     * @param pKeyPath
     *            The path to the key to get the value of
     * @param pKeyName
     *            The name of the key to get the value of, or <code>null</code>
     *            to get the default value in a registry folder.
     * @return The resulting value, or <code>null</code> if the value does not
     *         exist.
     */
    public byte[] getBinaryKeyVal(WinRegistryKey pWhatKey, String pKeyPath, String pKeyName);


    /**
     * Set the String value of a key.
     *
     * @param pWhatKey
     *            The name of the key to get the value of
     * @param pKeyPath
     *            The path to the key to get the value of
     * @param pKeyName
     *            The subkey to write to, or <code>null</code> to write to the
     *            Default value
     * @param pKeyVal
     *            The data to set
     * @return a key status with debug information
     */
    public int setKeyVal(WinRegistryKey pWhatKey, String pKeyPath, String pKeyName, String pKeyVal);


    /**
     * Set an int value of a key.
     *
     * @param pWhatKey
     *            The name of the key to get the value of
     * @param pKeyPath
     *            The path to the key to get the value of
     * @param pKeyName
     *            The subkey to write to, or <code>null</code> to write to the
     *            Default value
     * @param pKeyVal
     *            The data to set.
     * @return a key status with debug information
     */
    public int setKeyVal(WinRegistryKey pWhatKey, String pKeyPath, String pKeyName, int pKeyVal);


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
    public int deleteKey(WinRegistryKey pWhatKey, String pKeyPath, String pKeyName);


    /**
     * Gets all subkeys of a key.
     * 
     * @param pWhatKey
     *            The name of the key to get the value of
     * 
     * @param pParentKey
     *            Path to the key whose sub keys are listed
     */
    public String[] getAllSubKeys(WinRegistryKey pWhatKey, String pParentKey);

}
