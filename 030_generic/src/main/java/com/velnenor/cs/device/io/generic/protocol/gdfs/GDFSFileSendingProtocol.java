package com.velnenor.cs.device.io.generic.protocol.gdfs;

import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

/**
 * Interface for protocols which can write gdfs units
 *
 */
public interface GDFSFileSendingProtocol {

    /**
     * Write a gdfs unit.
     *
     * @param pChannel
     *            channel used for writing to device
     * @param pPartition
     *            the gdfs area to write to, 1 for the access gdfs and 2 for the application gdfs
     * @param pUnit
     *            the unit to write
     * @throws IOException
     *             An IO error occurred during transmission
     */
    void writeGdfsUnit(GenericChannel pChannel, int pPartition, GdfsUnit pUnit) throws IOException;
}
