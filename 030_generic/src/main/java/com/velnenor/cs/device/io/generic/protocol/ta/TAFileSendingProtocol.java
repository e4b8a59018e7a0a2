package com.velnenor.cs.device.io.generic.protocol.ta;

import com.velnenor.cs.device.io.generic.protocol.GenericProtocol;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.ma.domain.ta.ModifyTAUnit;
import com.velnenor.cs.ma.domain.ta.TAFileParser;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

/**
 * Interface for protocols which can read and write TA units and send TA files. Units are read and
 * written in the TA partition that is open.
 *
 */
public interface TAFileSendingProtocol extends GenericProtocol {

    /**
     * Send a TA file to the device.
     *
     * @param pChannel
     *            the channel to use
     * @param pTAFileParser
     *            parser that holds the TA file
     * @param pModifyTAUnit
     *            modifies each unit before it is written
     * @throws LocalIoException
     *             if the file can not be parsed or a unit can not be written
     */
    void sendTAFile(GenericChannel pChannel, TAFileParser pTAFileParser, ModifyTAUnit pModifyTAUnit)
            throws LocalIoException;

    /**
     * Read a TA unit.
     *
     * @param pChannel
     *            the channel to use
     * @param pUnit
     *            the unit number
     * @return the unit
     * @throws IOException
     *             An IO error occurred during transmission
     */
    TAUnit readTaUnit(GenericChannel pChannel, int pUnit) throws IOException;

    /**
     * Write a TA unit.
     *
     * @param pChannel
     *            the channel to use
     * @param pUnit
     *            the unit to write
     * @throws IOException
     *             An IO error occurred during transmission
     */
    void writeTAUnit(GenericChannel pChannel, TAUnit pUnit) throws IOException;

    /**
     * Open a TA partition.
     *
     * @param pChannel
     *            the channel to use
     * @param pPartition
     *            the partition to open
     * @throws IOException
     *             An IO error occurred during transmission
     */
    void openTa(GenericChannel pChannel, int pPartition) throws IOException;

    /**
     * Close the open TA partition.
     *
     * @param pChannel
     *            the channel to use
     * @return the partition that was open, or -1 if none was
     * @throws IOException
     *             An IO error occurred during transmission
     */
    int closeTa(GenericChannel pChannel) throws IOException;
}
