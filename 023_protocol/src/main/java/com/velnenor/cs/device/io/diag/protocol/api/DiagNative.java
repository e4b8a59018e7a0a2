package com.velnenor.cs.device.io.diag.protocol.api;

import com.velnenor.cs.device.io.diag.DiagException;

/**
 * The native interface to the DIAG implementation.
 *
 */
public interface DiagNative
{
    /**
     * Will open the DIAG connection to one device.
     *
     * @param portInfo
     *            The port information
     * @return The internal handle
     */
    public int open(int portInfo);

    /**
     * Will set the security password needed for unlocking the phone.
     *
     * @param deviceHandle
     *            The device handle.
     * @param password
     *            The password string (comma separated tuple).
     * @throws DiagException
     *             If connection problem occurs.
     */
    int setSPC(int deviceHandle, String password) throws DiagException;

    /**
     * Will load the specified definition file (MBN)
     *
     * @param deviceHandle
     *            The device handle
     * @param fileName
     *            The file name
     * @return The native return code
     * @throws DiagException
     *             If problem with loading the file occurs
     */
    public int loadDefinitionFile(int deviceHandle, String fileName) throws DiagException;

    /**
     * Will read all the current NV items from the device.
     *
     * @param deviceHandle
     *            The device handle
     * @return The native return code
     * @throws DiagException
     *             if any connection problem appears
     */
    public int readNVItemsFromDevice(int deviceHandle) throws DiagException;

    /**
     * Closes the connection to the device, the device handle must be provided.
     *
     * @param deviceHandle
     *            The device handle
     *
     */
    public void close(int deviceHandle);

    /**
     * Retrieves the specified NV item.
     *
     * @param deviceHandle
     *            The handle
     * @param id
     *            The ID of the NV item
     * @return The NV item as a byte array
     * @throws DiagException
     *             if a problem with connection occurs.
     */
    public byte[] getNVItem(int deviceHandle, int id) throws DiagException;

    /**
     * Will retrieve the NV item given an EFS filename (in full path).
     *
     * @param deviceHandle
     *            The device handle
     * @param efsName
     *            The file
     * @return The content of the file
     * @throws DiagException
     *             If a connection problem occurs
     */
    public byte[] getNVItemByEfsFileName(int deviceHandle, String efsName) throws DiagException;

    /**
     * Synchronous write call for one NV item (will set it but not write the
     * changes to the device).
     *
     * @param deviceHandle
     *            The device handle
     * @param id
     *            The ID of the NV item
     * @param value
     *            The value to set (in byte array form)
     * @throws DiagException
     *             If connection problem appears
     */
    public void setNVItem(int deviceHandle, int id, byte[] value) throws DiagException;

    /**
     * Will set the value of the item using its EFS name. See
     * {@link #setNVItem(int, int, byte[])}
     *
     * @param deviceHandle
     *            The device handle
     * @param efsName
     *            The EFS name of the file
     * @param value
     *            The value
     * @throws DiagException
     *             If connection problem occurs
     */
    public void setNVItemByEfsFileName(int deviceHandle, String efsName, byte[] value)
            throws DiagException;

    /**
     * Will write the NV data to the device (commit the changes).
     *
     * @param deviceHandle
     *            The device handle
     * @throws DiagException
     *             If connection problem occurs.
     */
    public void writeNVDataToDevice(int deviceHandle) throws DiagException;

    /**
     * Will verify whether there is a phone connected with the supplied handle.
     *
     * @param deviceHandle
     *            The device handle
     * @return true if phone is connected.
     */
    public boolean isPhoneConnected(int deviceHandle);

    /**
     * Will send a raw command as byte array over the connection. Returns a byte
     * array as the response.
     *
     * @param deviceHandle
     *            The device handle
     * @param data
     *            The data stream to be sent
     * @return The result
     * @throws DiagException
     *             If connection problem occurs.
     */
    public byte[] sendRawCommand(int deviceHandle, byte[] data) throws DiagException;

    /**
     * This will set the {@link DiagCallbackHandler} used for responding to
     * asynchronous callbacks from the native code.
     *
     * @param callbackHandler
     *            The callback handler to set
     * @throws DiagException
     *             If a problem occurs
     */
    public void setCallbackHandler(DiagCallbackHandler callbackHandler) throws DiagException;

    /**
     * To register the callback subscription this has to be called.
     *
     * @param deviceHandle
     *            The device to subscribe to.
     * @throws DiagException
     *             If connection problem occurs.
     */
    public void registerCallbackSubscription(int deviceHandle) throws DiagException;

    /**
     * To remove the registration.
     *
     * @param deviceHandle
     *            The device
     * @throws DiagException
     *             If connection problem occurs.
     */
    public void unregisterCallbackSubscription(int deviceHandle) throws DiagException;

}
