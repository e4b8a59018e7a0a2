package com.velnenor.cs.device.io.dfu.protocol.api;

import java.io.IOException;

/**
 * Interface for operating on the device (OTA DFU).
 */

public interface DFUNative {

    /**
     * Returns identifiers for a device with a specific connection address, such as BD address for a Bluetooth LE
     * device.
     *
     * @param aConnectionAddress the connection address to use.
     * @return identifiers as a string.
     * @throws IOException if an IO error has occurred.
     */
    String getIdentifiers(final String aConnectionAddress) throws IOException;

    /**
     * Returns the packet size for the chunks used when sending an update to the device.
     *
     * @param aConnectionAddress the connection address to use.
     * @return the packet size in bytes.
     * @throws IOException if an IO error has occurred.
     */
    int getPacketSize(final String aConnectionAddress) throws IOException;

    /**
     * Returns the bm attributes for the device that is used in the protocol to decide if there are SemC specifics in
     * the image that will be transferred.
     *
     * @param aConnectionAddress the connection address to use.
     * @return the bmAttributes.
     * @throws IOException if an IO error has occurred.
     */
    byte getBmAttributes(final String aConnectionAddress) throws IOException;

    /**
     * Returns the number of CRC bytes that will be fed in each chunk to the internal bootcode before programming
     * the data associated with the chunk to ensure that the data has been transferred to the device without any
     * transfer errors.
     *
     * @param aConnectionAddress the connection address to use.
     * @return the SEMCIC data size.
     * @throws IOException if an IO error has occurred.
     */
    int getSemcicSize(String aConnectionAddress) throws IOException;
}
