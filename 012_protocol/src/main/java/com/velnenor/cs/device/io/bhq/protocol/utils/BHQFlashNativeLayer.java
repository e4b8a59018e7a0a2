package com.velnenor.cs.device.io.bhq.protocol.utils;

import java.io.IOException;

/**
 * JNI wrapper for the BHQ flash library. The methods in this class must match
 * the native implementation.
 */
public class BHQFlashNativeLayer {

    /** Change state from FTM to download. */
    public static final int STATE_CHANGE_FTM_TO_DOWNLOAD = 0;
    /** Change state from FTM to online. */
    public static final int STATE_CHANGE_FTM_TO_ONLINE = 1;
    /** Shutdown the system. */
    public static final int STATE_CHANGE_FTM_TO_SHUTDOWN = 2;
    /** Change state from download to FTM. */
    public static final int STATE_CHANGE_DOWNLOAD_TO_FTM = 3;
    /** Reboots the system. */
    public static final int STATE_CHANGE_FTM_DO_REBOOT = 4;
    /** NV item for the call time. */
    public static final int NV_ITEM_CALLTIME = 53;
    /** NV item for the slider. */
    public static final int NV_ITEM_SLIDER = 25010;

    /**
     * Unloads the native module.
     *
     * @return True if it was possible to close the module.
     */
    public native boolean cleanup();

    /**
     * Connect to a given com-port.
     *
     * @param comPortId
     *            The com-port id that should be connected.
     * @return True if the connection was successful.
     * @throws IOException
     *             If the operation fails.
     */
    public native boolean connect(long comPortId) throws IOException;

    /**
     * Retrieve the get info string of the connected device.
     *
     * @param comPortId
     *            The com-port id that the information will retrieved from.
     *
     * @return String Will return with platform information.
     * @throws IOException
     *             If the operation fails.
     */
    public native String getInfo(long comPortId) throws IOException;

    /**
     * Opens a flash stream to the device.
     *
     * @param comPortId
     *            The com-port id.
     * @return True if it was possible to open the stream.
     * @throws IOException
     *             If the operation fails.
     */
    public native boolean openFlashStream(long comPortId) throws IOException;

    /**
     * Opens a simlock stream to the device.
     *
     * @param comPortId
     *            The communication port.
     * @param recoveryKey
     *            The unlock key to be sent to the phone.
     * @param recoveryKeySize
     *            The size of the key.
     * @return True if it was possible to send the data.
     * @throws IOException
     *             If the operation fails.
     */
    public native boolean openSimlockStream(long comPortId, byte[] recoveryKey, int recoveryKeySize) throws IOException;

    /**
     * Write data to an open stream.
     *
     * @param comPortId
     *            The com-port id.
     * @param data
     *            The data to be written to the communication port.
     * @param dataSize
     *            The data size.
     * @return True if it was possible to write the data correctly.
     * @throws IOException
     *             If the operation fails.
     */
    public native boolean writeStream(long comPortId, byte[] data, int dataSize) throws IOException;

    /**
     * Close a stream that was opened through openFlashStream or
     * openSimlockStream.
     *
     * @param comPortId
     *            The com-port id.
     * @return True if it was possible to close the stream correctly.
     * @throws IOException
     *             If the operation fails.
     */
    public native boolean closeStream(long comPortId) throws IOException;

    /**
     * Change the state of the device.
     *
     * @param comPortId
     *            The com-port id.
     * @param state
     *            The state change to perform.
     * @return True if the state change was successful.
     * @throws java.io.IOException
     *            If changing the state of the device has failed.
     */
    public native boolean changeState(long comPortId, int state) throws IOException;

    /**
     * Write data to an NV item.
     *
     * @param comPortId
     *            The com-port id.
     * @param itemId
     *            The id of the NV item.
     * @param data
     *            The data that should be written to the item.
     * @return True if the data was written correctly.
     * @throws java.io.IOException
     *            If saving the NV item has failed.
     */
    public native boolean setNVItemData(long comPortId, int itemId, byte[] data) throws IOException;

    /**
     * Read the data of an NV item.
     *
     * @param comPortId
     *            The com-port id.
     * @param itemId
     *            The id of the NV item.
     * @return A byte array with the data gotten from the NV item
     * @throws java.io.IOException
     *            If getting the NV item has failed.
     */
    public native byte[] getNVItemData(long comPortId, int itemId) throws IOException;

    /**
     * Disconnect from the com-port.
     *
     * @param comPortId
     *            The com-port.
     * @return True if the disconnect was successful.
     * @throws java.io.IOException
     *             If disconnecting has failed
     */
    public native boolean disconnect(long comPortId) throws IOException;

    /**
     * Gets the DRM status of the device.
     *
     * @param comPortId
     *            The com-port.
     * @return The DRM status data.
     * @throws IOException
     *             If getting the DRM status has failed.
     */
    public native byte[] getDRMStatus(long comPortId) throws IOException;

}
