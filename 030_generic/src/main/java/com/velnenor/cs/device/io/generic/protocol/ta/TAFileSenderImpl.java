/*
 * Writes each unit from a TA file parser to the device, passing each one through the given
 * ModifyTAUnit before the protocol writes it. If the parser overrides the partition, the value
 * returned by closeTa is kept, the file's partition is opened for the writes, and the finally
 * block closes the TA and reopens the kept partition. IOException and TAFileParseException both
 * leave as LocalIoException.
 */
package com.velnenor.cs.device.io.generic.protocol.ta;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolErrorCodes;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.ma.domain.ta.ModifyTAUnit;
import com.velnenor.cs.ma.domain.ta.TAFileParseException;
import com.velnenor.cs.ma.domain.ta.TAFileParser;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.domain.ta.TAUtils;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

public class TAFileSenderImpl implements TAFileSender {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    @Override
    public void sendTaFile(TAFileSendingProtocol pProtocol, GenericChannel pChannel, TAFileParser pTAFileParser, ModifyTAUnit pModifyTAUnit, long pTimeOut) throws LocalIoException {
        // -1 means no partition was kept, so the finally block skips reopening, for example when
        // closeTa itself fails.
        int vPartition = -1;

        try {
            if (pTAFileParser.overridePartition()) {
                vPartition = pProtocol.closeTa(pChannel);

                aLogger.debug("Opening partition specified in TA file ("
                        + TAUtils.partitionToString(pTAFileParser.getPartition()) + ").");

                pProtocol.openTa(pChannel, pTAFileParser.getPartition());
            }

            while (true) {
                long vUnitId = pTAFileParser.getNextUnit();

                // getNextUnit returns -1 once no units remain.
                if (vUnitId == -1) {
                    // no more units
                    break;
                }

                byte[] vUnitDataPart = pTAFileParser.getUnitData();
                // The log below shows the parser's raw data, while the unit written is the one
                // returned by modify.
                TAUnit vUnit = pModifyTAUnit.modify(new TAUnit(vUnitId, vUnitDataPart));

                String vMsg = ByteUtils.bytesToHexString(vUnitDataPart, vUnitDataPart.length);

                // A hex string of 40 characters is logged as its first 30 followed by "...".
                if (vMsg.length() > 30) {
                    vMsg = String.format("%s...", vMsg.substring(0, 30));
                }
                aLogger.debug(String.format("Writing data %s to TA unit %d", vMsg, vUnitId));

                // Write the TA unit
                pProtocol.writeTAUnit(pChannel, vUnit);
            }
        } catch (IOException pEx) {
            throw new LocalIoException(pEx);
        } catch (TAFileParseException pEx) {
            final String vMessage = pEx.getMessage();
            aLogger.error(ProtocolErrorCodes.EC_F4_006, vMessage, pEx);
            throw new LocalIoException(vMessage);
        } finally {
            // This runs after success and after failure, and an IOException here becomes a
            // LocalIoException that replaces any exception already in flight.
            if (pTAFileParser.overridePartition()) {
                try {
                    pProtocol.closeTa(pChannel);

                    if (vPartition != -1) {
                        aLogger.debug("Re-opening TA partition (" + TAUtils.partitionToString(vPartition) + ").");
                        pProtocol.openTa(pChannel, vPartition);
                    }
                } catch (IOException pEx) {
                    throw new LocalIoException(pEx);
                }
            }
        }

    }
}
