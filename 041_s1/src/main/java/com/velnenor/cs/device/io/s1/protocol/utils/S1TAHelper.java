package com.velnenor.cs.device.io.s1.protocol.utils;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.s1.IgnoreCRCTag;
import com.velnenor.cs.device.io.s1.protocol.communication.S1Command;
import com.velnenor.cs.device.io.s1.protocol.communication.requests.CloseTARequest;
import com.velnenor.cs.device.io.s1.protocol.communication.requests.OpenTARequest;
import com.velnenor.cs.device.io.s1.protocol.communication.requests.ReadAllTARequest;
import com.velnenor.cs.device.io.s1.protocol.communication.requests.ReadTAUnitRequest;
import com.velnenor.cs.device.io.s1.protocol.communication.requests.WriteTAUnitRequest;
import com.velnenor.cs.device.io.s1.protocol.communication.responses.ReadAllTAResponse;
import com.velnenor.cs.device.io.s1.protocol.communication.responses.ReadTAUnitResponse;
import com.velnenor.cs.device.io.s1.protocol.logging.S1ProtocolErrorCodes;
import com.velnenor.cs.generic.array.ArrayUtils;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma.fc.device.channel.StreamingChannel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Class containing methods for handling tuning area.
 *
 */
public class S1TAHelper {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * This caps each unit at 1,000,000 bytes before an array is allocated from a size read off the
     * wire.
     */
    private static final long MAXIMUM_UNIT_SIZE = 1000000L;

    private S1CommunicationHelper aS1CommunicationHelper;

    public S1TAHelper() {
        aS1CommunicationHelper = new S1CommunicationHelper();
    }

    /**
     * Set the calculation of CRC when receiving a response.
     *
     * @see IgnoreCRCTag
     * @param pCrcTag Should the CRC be ignored.
     */
    public void setCRCCalculation(IgnoreCRCTag pCrcTag) {
        aS1CommunicationHelper.setCRCCalculation(pCrcTag);
    }

    /**
     * Suppress warnings in case some deviation from the protocol specification occurs.
     *
     * The deviations occur when the connected software does not behave according to the specification.
     *
     * @param pSuppressWarnings Should warnings be suppressed
     * @see S1CommunicationHelper#suppressWarnings(boolean)
     */
    public void suppressWarnings(boolean pSuppressWarnings) {
        aS1CommunicationHelper.suppressWarnings(pSuppressWarnings);
    }

    /**
     * Open a TA.
     *
     * @param pChannel The channel to open the TA on.
     * @param pPartition Partition 1 or 2 to open.
     * @param pTimeout Timeout for the request (in seconds).
     * @throws IOException Thrown if there's a communication error.
     */
    public void openTa(GenericChannel pChannel, int pPartition, int pTimeout) throws IOException {
        // Partition numbers other than 1 or 2 are rejected locally before anything is sent.
        OpenTARequest vOpenTARequest = getOpenTARequest(pPartition);
        aS1CommunicationHelper.sendRequest(pChannel, vOpenTARequest, pTimeout);
        aS1CommunicationHelper.receiveResponse(
                (GenericChannel) pChannel.getSubChannel(StreamingChannel.class),
                S1Command.COMMAND_CODE_OPEN_TA, pTimeout);
    }

    /**
     * Close a TA.
     *
     * @param pChannel The channel to close the TA on.
     * @param pTimeout Timeout for the request (in seconds).
     * @throws IOException Thrown if there's a communication error.
     */
    public void closeTa(GenericChannel pChannel, int pTimeout) throws IOException {
        aS1CommunicationHelper.sendRequest(pChannel, new CloseTARequest(), pTimeout);
        aS1CommunicationHelper.receiveResponse(
                (GenericChannel) pChannel.getSubChannel(StreamingChannel.class),
                S1Command.COMMAND_CODE_CLOSE_TA, pTimeout);
    }

    /**
     * Read a TA unit.
     *
     * @param pChannel The channel to read the TA unit from.
     * @param pUnit What TA to read.
     * @param pTimeout Timeout for the request (in seconds).
     * @return The TA unit that was read.
     * @throws IOException Thrown if there's a communication error.
     */
    public TAUnit readTaUnit(GenericChannel pChannel, long pUnit, int pTimeout) throws IOException {
        ReadTAUnitRequest vRequest = getReadTAUnitRequest(pUnit);

        aS1CommunicationHelper.sendRequest(pChannel, vRequest, pTimeout);
        S1Command vResponse = aS1CommunicationHelper.receiveResponse(
                        (GenericChannel) pChannel.getSubChannel(StreamingChannel.class),
                        S1Command.COMMAND_CODE_READ_TA_UNIT,
                        pTimeout);
        // The unit number in the result is the requested one, not a number read from the reply.
        return new TAUnit(pUnit, ((ReadTAUnitResponse) vResponse).getUnitData());
    }

    /**
     * Write a TA unit.
     *
     * @param pChannel The channel to write the unit to.
     * @param pUnit The unit to write.
     * @param pTimeout Timeout for the request (in seconds).
     * @throws IOException Thrown if there's a communication error.
     */
    public void writeTaUnit(GenericChannel pChannel, TAUnit pUnit, int pTimeout) throws IOException {
        WriteTAUnitRequest vRequest = getWriteTAUnitRequest(pUnit);
        aS1CommunicationHelper.sendRequest(pChannel, vRequest, pTimeout);
        // Unlike the other TA replies, this one is read from pChannel itself rather than from its
        // streaming sub-channel.
        aS1CommunicationHelper.receiveResponse(pChannel, S1Command.COMMAND_CODE_WRITE_TA_UNIT, pTimeout);
    }

    /**
     * Get all TA units from the device.
     *
     * @param pChannel The channel to read the units from.
     * @param pTimeout Timeout for the request (in seconds).
     * @return The list of all TA units.
     * @throws IOException Thrown if there's a communication error.
     */
    public List<TAUnit> getReadAllTAUnits(GenericChannel pChannel, int pTimeout) throws IOException {
        // The payload is a sequence of records: a 4-byte unit number, a 4-byte size, then size
        // data bytes. An empty payload gives an empty list.
        List<TAUnit> vResultUnits = new ArrayList<TAUnit>();
        aS1CommunicationHelper.sendRequest(pChannel, new ReadAllTARequest(), pTimeout);
        ReadAllTAResponse vResponse = (ReadAllTAResponse) aS1CommunicationHelper.receiveResponse(
                pChannel,
                S1Command.COMMAND_CODE_READ_ALL_TA,
                pTimeout);
        ByteArrayInputStream vInputStream = new ByteArrayInputStream(vResponse.getUnits());

        boolean vDone = false;
        while (!vDone) {
            // A single byte is read first so that a clean end of data between records ends the
            // loop. An end inside a record is treated as a protocol violation.
            int vFirstByte = vInputStream.read();
            if (vFirstByte == -1) {
                vDone = true;
                continue;
            }
            byte[] vBytes = new byte[3];
            if (StreamUtils.fillArray(vInputStream, vBytes) != 3) {
                final String vMessage = "Not enough data to read Uint32 when decoding command";
                aLogger.warn(S1ProtocolErrorCodes.EC_F6_03D,
                             "S1 protocol violation: " + vMessage);
                throw new ProtocolException(vMessage);
            }
            byte[] vNewBytes = ArrayUtils.concatenateByteArrays(
                    new byte[] {(byte) vFirstByte},
                    vBytes);

            // The mask keeps the number unsigned; for example, bytes FF FF FF FF give 4294967295
            // instead of -1.
            long vUnitNumber = ByteUtils.bytesToInt(ByteUtils.getSubByteArray(vNewBytes, 0, vNewBytes.length), false)
                    & 0xFFFFFFFFL;
            long vUnitSize = decodeUint32(vInputStream);
            // Checking the size before allocating keeps a corrupt size from causing a huge
            // allocation. A zero size is accepted and gives an empty unit.
            if (vUnitSize > MAXIMUM_UNIT_SIZE) {
                final String vMessage = "Maximum unit size exceeded, application will handle units of a maximum size "
                        + "of 0x" + Long.toHexString(MAXIMUM_UNIT_SIZE) + ". "
                        + "Got a unit of size 0x" + Long.toHexString(vUnitSize) + ".";
                aLogger.warn(S1ProtocolErrorCodes.EC_F6_03E,
                             "S1 protocol violation: " + vMessage);
                throw new ProtocolException(vMessage);
            }
            // The cast is lossless because the size is already at most 1,000,000.
            byte[] vUnitData = new byte[(int) vUnitSize];
            if (StreamUtils.fillArray(vInputStream, vUnitData) != vUnitSize) {
                final String vMessage = "Not enough data to read unit data decoding command";
                aLogger.warn(S1ProtocolErrorCodes.EC_F6_03F,
                             "S1 protocol violation: " + vMessage);
                throw new ProtocolException(vMessage);
            }
            vResultUnits.add(new TAUnit(vUnitNumber, vUnitData));
        }

        return vResultUnits;
    }

    private static ReadTAUnitRequest getReadTAUnitRequest(long pUnit) throws ProtocolException {
        // Unit numbers above Integer.MAX_VALUE wrap to negative values in the int cast.
        return new ReadTAUnitRequest((int) pUnit);
    }

    private static WriteTAUnitRequest getWriteTAUnitRequest(TAUnit pUnit) throws ProtocolException {
        return new WriteTAUnitRequest((int) pUnit.getUnitNumber(), pUnit.getUnitData());
    }


    private static OpenTARequest getOpenTARequest(int pPartition) throws ProtocolException {
        if (pPartition != OpenTARequest.PARTITION_TA && pPartition != OpenTARequest.PARTITION_MISC_TA) {
            String vMessage = "Invalid partition requested when opening TA.";
            aLogger.warn(S1ProtocolErrorCodes.EC_F6_026, vMessage);
            throw new ProtocolException(vMessage);
        }

        return new OpenTARequest(pPartition);
    }


    /**
     * Reads exactly 4 bytes and returns them as an unsigned value between 0 and 4294967295. A
     * short read throws ProtocolException.
     */
    private static long decodeUint32(InputStream pIn) throws IOException {
        final byte[] vBytes = new byte[4];
        if (StreamUtils.fillArray(pIn, vBytes) != 4) {
            final String vMessage = "Not enough data to read Uint32 when decoding command";
            aLogger.warn(S1ProtocolErrorCodes.EC_F6_028,
                         "S1 protocol violation: " + vMessage);
            throw new ProtocolException(vMessage);
        }
        return ByteUtils.bytesToInt(ByteUtils.getSubByteArray(vBytes, 0, vBytes.length), false)
                & 0xFFFFFFFFL;
    }
}
