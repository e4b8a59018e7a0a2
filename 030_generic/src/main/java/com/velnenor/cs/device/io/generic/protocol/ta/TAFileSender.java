package com.velnenor.cs.device.io.generic.protocol.ta;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.ma.domain.ta.ModifyTAUnit;
import com.velnenor.cs.ma.domain.ta.TAFileParser;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

/**
 * Sends a parsed TA file using a protocol handler
 *
 */
public interface TAFileSender {

    /**
     * Writes every unit of the parsed TA file to the device.
     *
     * @param pProtocol
     *            the protocol to write the units with
     * @param pChannel
     *            channel used for writing to device
     * @param pTAFileParser
     *            parser that holds the TA file
     * @param pModifyTAUnit
     *            modifies each unit before it is written
     * @param pTimeOut
     *            timeout in milliseconds
     * @throws LocalIoException
     *             if the file can not be parsed or a unit can not be written
     */
    void sendTaFile(TAFileSendingProtocol pProtocol, GenericChannel pChannel, TAFileParser pTAFileParser,
            ModifyTAUnit pModifyTAUnit, long pTimeOut) throws LocalIoException;
}
