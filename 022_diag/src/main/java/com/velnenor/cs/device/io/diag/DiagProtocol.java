package com.velnenor.cs.device.io.diag;

import com.velnenor.cs.device.io.generic.protocol.GenericProtocol;

/**
 * Protocol used when communicating with an actual device through DIAG.
 * The protocol is mainly designed for sending raw DIAG commands to the device.
 * 
 */
public interface DiagProtocol extends GenericProtocol {

    /**
     * Opens a DIAG connection to a com port.
     * 
     * @param comPortNumber
     *            The COM port number to use.
     * @return A handle to use when interacting with the phone.
     */
    int open(int comPortNumber);

    /**
     * Closes a previously opened handle. It is re-usable if the connection is
     * closed and re-opened.
     * 
     * @param aHandle
     *            The handle to close
     */
    public void close(int aHandle);

    /**
     * Loads a definition file for the handle.
     * 
     * @param aHandle
     *            The handle.
     * @param pathToQdf
     *            The path to a valid QDF file
     * @return 0 if everything went ok
     * @throws DiagException
     *             If something went wrong.
     */
    public int loadDefinitionFile(int aHandle, String pathToQdf)
            throws DiagException;

    /**
     * Sets the SPC.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @param spc
     *            The SPC
     * @throws DiagException
     */
    public int setSPC(int aHandle, String spc) throws DiagException;

    /**
     * Reads the NV items from the device.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @throws DiagException
     */
    public int readNVItemsFromDevice(int aHandle) throws DiagException;

    /**
     * Gets an NV item from the device based on item number.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @param nVItemNumber
     *            The item number to get.
     * @param itemIndex
     *            The index of the item.
     * @param itemSize
     *            The size of each value in bytes.
     * @return The value wrapped in the correct container.
     * @throws DiagException
     */
    public <T> T getNVItem(int aHandle, int nVItemNumber, int itemIndex,
            int itemSize, Class<T> clazz) throws DiagException;

    /**
     * Gets an NV item from the device based on item name.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @param nVItemName
     *            The item name to get.
     * @param itemIndex
     *            The index of the item.
     * @param itemSize
     *            The size of each value in bytes
     * @param clazz
     *            The type of the returned value
     * @return The value wrapped in the correct container.
     * @throws DiagException
     */
    public <T> T getNVItem(int aHandle, String nVItemName, int itemIndex,
            int itemSize, Class<T> clazz) throws DiagException;

    /**
     * Gets a full NV item from the device based on the item number.
     * The data is returned in raw bytes.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @param nVItemNumber
     *            The item number to get.
     * @return The NV value as a byte[].
     * @throws DiagException
     */
    public byte[] getNVItem(int aHandle, int nVItemNumber) throws DiagException;

    /**
     * Gets a full NV item from the device based on the item name.
     * The data is returned in raw bytes.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @param nVItemName
     *            The item name to get.
     * @return The NV value as a byte[].
     * @throws DiagException
     */
    public byte[] getNVItem(int aHandle, String nVItemName)
            throws DiagException;

    /**
     * Sets an NV item based on item number and format.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @param nVItemNumber
     *            The number of the item
     * @param itemIndex
     *            The index of the item
     * @param format
     *            The format of one value
     * @param valueString
     *            The actual value to set. Only one value is supported.
     * @throws DiagException
     *             If something went wrong.
     */
    public void setNVItemData(int aHandle, int nVItemNumber, int itemIndex,
            int format, String valueString) throws DiagException;

    /**
     * Sets an NV item based on item name and format.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @param nVItemName
     *            The name of the item
     * @param itemIndex
     *            The index of the item
     * @param format
     *            The format of one value
     * @param valueString
     *            The actual value to set. Only one value is supported.
     * @throws DiagException
     *             If something went wrong.
     */
    public void setNVItemData(int aHandle, String nVItemName, int itemIndex,
            int format, String valueString) throws DiagException;

    /**
     * Sets an NV item based on item number and format.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @param nVItemNumber
     *            The number of the item
     * @param itemIndex
     *            The index of the item
     * @param format
     *            The format of one value
     * @param value
     *            The actual value to set. Only one value is supported.
     * @throws DiagException
     *             If something went wrong.
     */
    public void setNVItemData(int aHandle, int nVItemNumber, int itemIndex,
            int format, int value) throws DiagException;

    /**
     * Sets an NV item based on item name and format.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @param nVItemName
     *            The name of the item
     * @param itemIndex
     *            The index of the item
     * @param format
     *            The format of one value
     * @param value
     *            The actual value to set. Only one value is supported.
     * @throws DiagException
     *             If something went wrong.
     */
    public void setNVItemData(int aHandle, String nVItemName, int itemIndex,
            int format, int value) throws DiagException;

    /**
     * Sets an NV item based on item number and format.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @param nVItemNumber
     *            The number of the item
     * @param itemIndex
     *            The index of the item
     * @param format
     *            The format of one value
     * @param value
     *            The actual value to set. Only one value is supported.
     * @throws DiagException
     *             If something went wrong.
     */
    public void setNVItemData(int aHandle, int nVItemNumber, int itemIndex,
            int format, boolean value) throws DiagException;

    /**
     * Sets an NV item based on item name and format.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @param nVItemName
     *            The name of the item
     * @param itemIndex
     *            The index of the item
     * @param format
     *            The format of one value
     * @param value
     *            The actual value to set. Only one value is supported.
     * @throws DiagException
     *             If something went wrong.
     */
    public void setNVItemData(int aHandle, String nVItemName, int itemIndex,
            int format, boolean value) throws DiagException;

    /**
     * Sets an NV item based on item number and format.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @param nVItemNumber
     *            The number of the item
     * @param itemIndex
     *            The index of the item
     * @param format
     *            The format of one value
     * @param value
     *            The actual array of values to set.
     * @throws DiagException
     *             If something went wrong.
     */
    public void setNVItemData(int aHandle, int nVItemNumber, int itemIndex,
            int format, int[] value) throws DiagException;

    /**
     * Sets an NV item based on item name and format.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @param nVItemName
     *            The name of the item
     * @param itemIndex
     *            The index of the item
     * @param format
     *            The format of one value
     * @param value
     *            The actual array of values to set.
     * @throws DiagException
     *             If something went wrong.
     */
    public void setNVItemData(int aHandle, String nVItemName, int itemIndex,
            int format, int[] value) throws DiagException;

    /**
     * Writes any prior updated value from {@link #setNVItemData} to the device.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @throws DiagException
     *             If something went wrong.
     */
    public void writeNVDataToDevice(int aHandle) throws DiagException;

    /**
     * Checks if a phone is connected to this session
     * 
     * @param aHandle
     *            The handle to the phone.
     * @return true if phone connected else false
     */
    public boolean isPhoneConnected(int aHandle);

    /**
     * Sends a raw DIAG command to the device.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @param buffer
     *            The command bytes
     * @return The response bytes
     * @throws DiagException
     */
    public byte[] sendRawCommand(int aHandle, byte[] buffer)
            throws DiagException;

    /**
     * Gets the version of the xml data. Returns the version of the DIAG
     * extended
     * data. This is the data that lies outside of what is exposed by QLIB.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @return The version as a string ("MAJOR.MINOR-REV")
     * @throws DiagException
     *             If something went wrong.
     */
    public String getDiagExtProtocolVersion(int aHandle) throws DiagException;

    /**
     * Gets an APN based on an APN class.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @param apnClass
     *            The APN class.
     * @return The fetched APN.
     * @throws DiagException
     *             If something went wrong.
     */
    public APN getAPN(int aHandle, byte apnClass) throws DiagException;

    /**
     * Updates an APN on the device with new data. The apn class must match
     * an existing APN.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @param apn
     *            The APN containing the class and new data
     * @throws DiagException
     *             If something went wrong.
     */
    public void setAPN(int aHandle, APN apn) throws DiagException;

    /**
     * Returns the LTE test mode.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @return true if test mode is enabled. False otherwise.
     */
    public boolean getLTETestMode(int aHandle) throws DiagException;

    /**
     * Sets the LTE test mode.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @param testMode
     *            True if LTE test should be enabled. Otherwise false.
     * @throws DiagException
     *             If something went wrong.
     */
    public void setLTETestMode(int aHandle, boolean testMode)
            throws DiagException;

    /**
     * Returns the CDMA only mode.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @return True if phone is set to operate on CDMA. Otherwise false
     * @throws DiagException
     *             If something went wrong.
     */
    public boolean getCDMAOnly(int aHandle) throws DiagException;

    /**
     * Sets the CDMA only mode.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @param cdmaMode
     *            True if CDMA only mode should be enabled. Otherwise false.
     * @throws DiagException
     *             If something went wrong.
     */
    public void setCDMAOnlyMode(int aHandle, boolean cdmaMode)
            throws DiagException;

    /**
     * Returns the SLP address using dotted IPv4 notation.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @return The IP address as string. <i>null</i> if invalid.
     * @throws DiagException
     *             If something went wrong.
     */
    public String getSLPAddress(int aHandle) throws DiagException;

    /**
     * Sets the SLP IP address.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @param slpAddress
     *            The IP address as a string using dotted IPv4 notation.
     * @throws DiagException
     *             If something went wrong.
     */
    public void setSLPIPAddress(int aHandle, String slpAddress)
            throws DiagException;

    /**
     * Returns the SLP port of the phone.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @return The configured SLP port.
     * @throws DiagException
     *             If something went wrong.
     */
    public int getSLPPort(int aHandle) throws DiagException;

    /**
     * Sets the SLP port.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @param slpPort
     *            The SLP port to set.
     * @throws DiagException
     *             If something went wrong.
     */
    public void setSLPPort(int aHandle, int slpPort) throws DiagException;

    /**
     * Returns the DM server URI for the device. <i>null</i> means that no server
     * has been set.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @return The DM server URI.
     * @throws DiagException
     *             If something went wrong.
     */
    public String getDMServer(int aHandle) throws DiagException;

    /**
     * Sets the URI of the DM server.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @param dmServerUri
     *            The DM server address.
     * @throws DiagException
     *             If something went wrong.
     */
    public void setDMServer(int aHandle, String dmServerUri)
            throws DiagException;

    /**
     * Gets the AN-NAI value from the device.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @return The value as a string.
     * @throws DiagException
     *             If something went wrong.
     */
    public String getAnNai(int aHandle) throws DiagException;

    /**
     * Gets the ERI file from the device.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @return The fetched ERI file.
     */
    public ERIFile getERIFile(int aHandle) throws DiagException;

    /**
     * Write a new ERI file to the device.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @param eriFile
     *            The ERI file.
     * @throws DiagException
     *             If something went wrong.
     */
    public void writeERIFile(int aHandle, ERIFile eriFile) throws DiagException;

    /**
     * Returns the home domain name.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @return The home domain name.
     * @throws DiagException
     *             If something went wrong.
     */
    public String getHomeDomainName(int aHandle) throws DiagException;

    /**
     * Gets the hidden menu setting.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @return True if hidden menu is visible. Otherwise false.
     * @throws DiagException
     *             If something went wrong.
     */
    public boolean getHiddenMenu(int aHandle) throws DiagException;

    /**
     * Sets the hidden menu setting.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @param value
     *            The value to set
     * @throws DiagException
     *             If something went wrong.
     */
    public void setHiddenMenu(int aHandle, boolean value)
            throws DiagException;

    /**
     * Gets the spk default video setting.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @return True if spk default video mode is enabled.
     *         Otherwise false.
     * @throws DiagException
     *             If something went wrong.
     */
    public boolean getSPKDefaultVideo(int aHandle) throws DiagException;

    /**
     * Sets the spk default video setting.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @param value
     *            If speaker itself should be set to default video mode.
     * @throws DiagException
     *             If something went wrong.
     */
    public void setSPKDefaultVideo(int aHandle, boolean value)
            throws DiagException;

    /**
     * Returns the online portal URL based on the supplied handle.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @return The URL as a string.
     * @throws DiagException
     *             If something went wrong.
     */
    public String getOnlinePortal(int aHandle) throws DiagException;

    /**
     * Set new online portal URL.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @param url
     *            The URL to the online portal
     * @throws DiagException
     *             If something went wrong.
     */
    public void setOnlinePortal(int aHandle, String url)
            throws DiagException;

    /**
     * Sets the positioning SLP FQDN.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @param fqdnString
     *            The FQDN
     * @throws DiagException
     */
    public void setPosSlpFqdn(int aHandle, String fqdnString)
            throws DiagException;

    /**
     * Gets the positioning SLP FQDN.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @return The FQDN
     * @throws DiagException
     */
    public String getPosSlpFqdn(int aHandle) throws DiagException;

    /**
     * Sets the positioning SLP IPv6 address.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @param ipv6Address
     *            The IPv6 address
     * @throws DiagException
     */
    public void setPosSlpIPV6(int aHandle, String ipv6Address)
            throws DiagException;

    /**
     * Gets the positioning SLP IPv6 address.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @return The IPv6 address
     * @throws DiagException
     */
    public String getPosSlpIPV6(int aHandle) throws DiagException;

    /**
     * Gets the public user identity.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @return The public user identity as a string
     *         with the unicode String at index 0 and the E.164 number String
     *         at index 1
     * @throws DiagException
     *             If something went wrong.
     */
    public String[] getPublicUserIdentity(int aHandle) throws DiagException;

    /**
     * Gets the message digest.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @return The message digest
     * @throws DiagException
     */
    public String getMessageDigest(int aHandle) throws DiagException;

    /**
     * Gets the private user identity. Returns <i>null</i> if not set.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @return The private user identity
     * @throws DiagException
     */
    public String getPrivateUserIdentity(int aHandle) throws DiagException;

    /**
     * Requests a temporary DCI override.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @throws DiagException
     *             If something went wrong
     */
    public void requestTemporaryDCIOverride(int aHandle)
            throws DiagException;

    /**
     * Cancel DCI override
     * 
     * @param aHandle
     *            The handle to the phone.
     * @throws DiagException
     */
    public void cancelDCIOverride(int aHandle) throws DiagException;

    /**
     * Provisions the DCI cookie.
     * 
     * @param aHandle
     *            The handle to the phone.
     * @throws DiagException
     *             if something went wrong.
     */
    public void provisionCookieDCI(int aHandle) throws DiagException;
}
