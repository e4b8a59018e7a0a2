package com.velnenor.cs.device.io.s1.protocol.utils;

import com.sonyericsson.cs.logging.ErrorCode;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.s1.IgnoreCRCTag;
import com.velnenor.cs.device.io.s1.protocol.communication.Packet;
import com.velnenor.cs.device.io.s1.protocol.communication.S1Command;
import com.velnenor.cs.device.io.s1.protocol.communication.S1ErrorResponse;
import com.velnenor.cs.device.io.s1.protocol.communication.S1Request;
import com.velnenor.cs.device.io.s1.protocol.communication.requests.GetLastErrorRequest;
import com.velnenor.cs.device.io.s1.protocol.communication.responses.AuthenticateResponse;
import com.velnenor.cs.device.io.s1.protocol.communication.responses.BindToHwResponse;
import com.velnenor.cs.device.io.s1.protocol.communication.responses.ChangeBaudrateResponse;
import com.velnenor.cs.device.io.s1.protocol.communication.responses.CloseTAResponse;
import com.velnenor.cs.device.io.s1.protocol.communication.responses.DataImageResponse;
import com.velnenor.cs.device.io.s1.protocol.communication.responses.ExecuteSoftwareResponse;
import com.velnenor.cs.device.io.s1.protocol.communication.responses.ForceOpenTAResponse;
import com.velnenor.cs.device.io.s1.protocol.communication.responses.FormatTAResponse;
import com.velnenor.cs.device.io.s1.protocol.communication.responses.GetLastErrorResponse;
import com.velnenor.cs.device.io.s1.protocol.communication.responses.GetPartitionListResponse;
import com.velnenor.cs.device.io.s1.protocol.communication.responses.OpenTAResponse;
import com.velnenor.cs.device.io.s1.protocol.communication.responses.ReadAllTAResponse;
import com.velnenor.cs.device.io.s1.protocol.communication.responses.ReadTAUnitResponse;
import com.velnenor.cs.device.io.s1.protocol.communication.responses.SetLoaderConfigurationResponse;
import com.velnenor.cs.device.io.s1.protocol.communication.responses.ShutdownResponse;
import com.velnenor.cs.device.io.s1.protocol.communication.responses.ValidateSINHeaderResponse;
import com.velnenor.cs.device.io.s1.protocol.communication.responses.VersionResponse;
import com.velnenor.cs.device.io.s1.protocol.communication.responses.WriteTAUnitResponse;
import com.velnenor.cs.device.io.s1.protocol.logging.S1ProtocolErrorCodes;
import com.velnenor.cs.generic.array.ArrayUtils;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.ChannelReadException;
import com.velnenor.cs.ma.fc.device.channel.ChannelWriteException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma.fc.device.channel.StreamingChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The Class S1CommunicationHelper.
 */
public class S1CommunicationHelper {

    /** logger */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** fields for warning suppression */
    private boolean aSuppressWarnings;

    static final String NO_ERR_SEVERITY_TAG_FOUND = "NO_ERR_SEVERITY_TAG_FOUND";

    static final String NO_ERR_CODE_TAG_FOUND = "NO_ERR_CODE_TAG_FOUND";

    static final String NO_ERR_DYNAMIC_TAG_FOUND = "NO_ERR_DYNAMIC_TAG_FOUND";

    /** Error message to log on exception */
    private static final String FAILED_TO_GET_LAST_ERROR_MSG = "Failed to get last error";

    /** Tag that tells which CRCs are skipped when writing packets */
    private IgnoreCRCTag aCrcTag = IgnoreCRCTag.CALCULATE;

    /**
     * Sends a request to the connected device
     *
     * @param aChannel
     *            GenericChannel used for communication
     * @param pRequest
     *            Request to be sent
     * @param pTimeOut
     *            Timeout to be set for the request
     * @throws IOException
     *             , {@link ChannelWriteException} if failure
     */
    protected void sendRequest(final GenericChannel aChannel, final S1Request pRequest,
            final int pTimeOut)
        throws IOException {
        StreamingChannel vStreamingChannel = aChannel
                .getSubChannel(StreamingChannel.class);
        vStreamingChannel.setReadTimeout(pTimeOut);
        int vBufferSize = getMaxPayloadSize(vStreamingChannel);
        byte[] vArrayToSend = new byte[vBufferSize];
        byte[] vTotalPayload = pRequest.getPayload();
        // Divide the payload into multiple packets and send them until the
        // payload left is less than expected buffer size
        int vBytesSent = 0;
        // The loop stops while more than one buffer of payload remains, so the final packet always
        // carries between 1 and vBufferSize bytes. With 10 bytes and a buffer of 4, it sends 0..3
        // and 4..7, then 2 bytes as the last packet. With exactly 8 bytes, only 0..3 goes here and
        // 4 bytes go last. An empty payload skips the loop and sends one empty final packet.
        for (; vBytesSent < vTotalPayload.length - vBufferSize; vBytesSent += vBufferSize) {
            // The same vArrayToSend array is refilled for every intermediate packet. Each packet
            // is written and acknowledged before the next copy overwrites it.
            System.arraycopy(vTotalPayload, vBytesSent, vArrayToSend, 0, vBufferSize);
            // The fourth flag marks the packet as part of a multi-packet message. The final packet
            // at the end of the method passes false to close the message.
            final Packet vPacket = new Packet(pRequest.getCode(), false, true, true, vArrayToSend);
            writePacket(vStreamingChannel, vPacket, false);
            // Every intermediate packet must be acknowledged before the next one is sent. The
            // final packet is not read here; the caller reads its response with receiveResponse.
            final Packet vCurrentPacket = Packet.decodeFullPacketFromStream(vStreamingChannel, getMaxPayloadSize(vStreamingChannel), this, pRequest.getCode());
            if (vCurrentPacket.hasError()) {
                // An intermediate error stops the transfer at once. GetLastError is queried first
                // so the device's own error text goes into the exception.
                throw new RemoteErrorException(getErrorMessageUsingGetLastError(vStreamingChannel,
                        pRequest.getCode(), " Intermediate response error. Cmd: "
                                + vCurrentPacket.getCommandIdentifier() + ". "));
            }
        }

        // Send the last part of payload
        vArrayToSend = new byte[vTotalPayload.length - vBytesSent];
        System.arraycopy(vTotalPayload, vBytesSent, vArrayToSend, 0, vArrayToSend.length);
        // This packet is sent with the multi-packet flag cleared, which tells the device that the
        // request payload is complete.
        final Packet vPacket = new Packet(pRequest.getCode(), false, true, false, vArrayToSend);
        writePacket(vStreamingChannel, vPacket, false);
    }

    /**
     * Writes a packet. Emits logging.
     *
     * @param aStreamingChannel
     *            the StreamingChannel to communicate with
     * @param aPacket
     *            the packet to write
     * @param aSeparateHeaderAndPayload
     *            true if header and payload should be written separately
     *
     * @throws IOException
     *             on failure
     */
    private void writePacket(final StreamingChannel aStreamingChannel, final Packet aPacket,
            final boolean aSeparateHeaderAndPayload)
        throws IOException {
        try {
            // A short write throws here, and the catch just below catches it too. So a short write
            // also triggers a GetLastError query and the wrapped rethrow.
            if (!write(aStreamingChannel, aPacket, aSeparateHeaderAndPayload)) {
                String vMessage = "All data was NOT written.";
                log(LogLevel.WARN, S1ProtocolErrorCodes.EC_F6_016, vMessage);
                throw new ChannelWriteException(vMessage);
            }
        } catch (ChannelWriteException pCwe) {
            // Both catch branches query GetLastError before rethrowing, so a failed write makes a
            // second round trip on the same channel. The new exception carries only the cause of
            // the caught exception, not the exception itself.
            String vMessage = " Write op failed. Cmd: " + aPacket.getCommandIdentifier() + ". "
                    + getErrorMessageUsingGetLastError(aStreamingChannel,
                            aPacket.getCommandIdentifier(), pCwe.getMessage());
            log(LogLevel.DEBUG, vMessage, pCwe);
            throw new ChannelWriteException(vMessage, pCwe.getCause());
        } catch (IOException pIoe) {
            String vMessage = " General IOException during write of packet. Cmd: "
                    + aPacket.getCommandIdentifier()
                    + ". "
                    + getErrorMessageUsingGetLastError(aStreamingChannel,
                            aPacket.getCommandIdentifier(), pIoe.getMessage());

            log(LogLevel.DEBUG, vMessage, pIoe);
            throw new ChannelWriteException(vMessage, pIoe.getCause());
        }
    }

    /**
     * Sends a stream to phone
     *
     * @param aChannel
     *            GenericChannel used for communication
     * @param aStreamingData
     *            Data to be sent
     * @param pTimeOut
     *            Timeout to be set for the request
     * @param aSeparateHeaderAndPayload
     *            true if header and payload should be written separately
     * @throws IOException
     *             , {@link ChannelException} if failure
     */
    protected void streamFileToPhone(final GenericChannel aChannel,
            final InputStream aStreamingData, final int pTimeOut,
            final boolean aSeparateHeaderAndPayload)
        throws IOException {
        StreamingChannel vStreamingChannel = aChannel
                .getSubChannel(StreamingChannel.class);
        vStreamingChannel.setReadTimeout(pTimeOut);
        int vBufferSize = getMaxPayloadSize(vStreamingChannel);
        byte[] vFirstBuffer = new byte[vBufferSize];
        byte[] vSecondBuffer = new byte[vBufferSize];
        // Two buffers are read ahead. That way the loop always knows whether the buffer about to
        // be sent is the last one, which decides its multi-packet flag.
        int vSizeFirstBuffer = StreamUtils.fillArray(aStreamingData, vFirstBuffer);
        int vSizeSecondBuffer = StreamUtils.fillArray(aStreamingData, vSecondBuffer);
        // Which of the two buffers is sent next
        boolean vSendFirstBuffer = true;
        // Divide the payload into multiple packets and send them until the
        // payload left is less than expected buffer size
        boolean vIsMultiPacket = vSizeSecondBuffer > 0;
        // Invariant: the buffer not being sent already holds the data that follows. The loop runs
        // only while data exists beyond the buffer about to be sent.
        while (vIsMultiPacket) {
            // 6 is the data image command
            final Packet vPacket = new Packet(S1Command.COMMAND_CODE_DATA_IMAGE, false, true,
                    true, vSendFirstBuffer ? vFirstBuffer : vSecondBuffer);
            writePacket(vStreamingChannel, vPacket, aSeparateHeaderAndPayload);
            // Now wait for acknowledge
            receiveResponse(vStreamingChannel, S1Command.COMMAND_CODE_DATA_IMAGE, pTimeOut);
            // Only the buffer just sent is refilled. Its fill count decides whether the other
            // buffer, sent next, still has data after it.
            if (vSendFirstBuffer) {
                vSizeFirstBuffer = StreamUtils.fillArray(aStreamingData, vFirstBuffer);
                vIsMultiPacket = vSizeFirstBuffer > 0;
            } else {
                vSizeSecondBuffer = StreamUtils.fillArray(aStreamingData, vSecondBuffer);
                vIsMultiPacket = vSizeSecondBuffer > 0;
            }
            // Change buffer
            vSendFirstBuffer = !vSendFirstBuffer;
        }
        // Send the last part of payload
        byte[] vFinalBuffer = new byte[vSendFirstBuffer ? vSizeFirstBuffer : vSizeSecondBuffer];
        // The final buffer is trimmed to its fill count, so the last packet carries no stale bytes
        // from an earlier round.
        System.arraycopy(vSendFirstBuffer ? vFirstBuffer : vSecondBuffer, 0, vFinalBuffer, 0,
                vSendFirstBuffer ? vSizeFirstBuffer : vSizeSecondBuffer);
        // The final data image packet is not acknowledged here. The caller is expected to read its
        // response.
        final Packet vPacket = new Packet(S1Command.COMMAND_CODE_DATA_IMAGE, false, true, false,
                vFinalBuffer);
        writePacket(vStreamingChannel, vPacket, aSeparateHeaderAndPayload);
    }

    /**
     * Reads from the comm channel for a response to a request.
     *
     * @param aChannel
     *            the GenericChannel
     * @param aCommandCode
     *            the S1Command to receive response for
     * @param aTimeout
     *            the timeout
     *
     * @throws IOException
     *             if data could not be sent or received correctly
     * @return The decoded S1Command received
     */
    public S1Command receiveResponse(final GenericChannel aChannel, final int aCommandCode,
            final int aTimeout)
            throws IOException {
        // Any multi-packet response is fully collected and decoded before the error check.
        S1Command vCommand = getResponseCommand(aChannel
                .getSubChannel(StreamingChannel.class), aCommandCode, aTimeout);
        // An error response is never returned. It is turned into RemoteErrorException with the
        // GetLastError text attached.
        if (vCommand instanceof S1ErrorResponse) {
            log(LogLevel.DEBUG, "Request failed (phone signals failure).");
            // If the failing command is 7 itself, this returns an empty string and the description
            // passed in is dropped.
            String vErrorMessage = getErrorMessageUsingGetLastError(aChannel, aCommandCode,
                    "Response status bit indicates error. Cmd: " + aCommandCode + ".");

            log(LogLevel.WARN, S1ProtocolErrorCodes.EC_F6_017, "Error from boot/loader: "
                    + vErrorMessage);
            throw new RemoteErrorException(vErrorMessage);
        }

        return vCommand;
    }

    /**
     * This function receives a stream response from the remote device. The
     * response codes are handled explicitly and exception is thrown on error.
     *
     * @param aChannel
     *            the channel to use in communication
     * @param aCommandCode
     *            command code of the request
     * @param aStream
     *            stream to write received data.
     * @param aTimeout
     *            the timeout
     * @throws IOException
     *             if channel error occurs.
     */
    public void receiveStreamResponse(final GenericChannel aChannel, final int aCommandCode,
            final OutputStream aStream, final int aTimeout)
            throws IOException {
        StreamingChannel vStreamingChannel = aChannel
                .getSubChannel(StreamingChannel.class);
        vStreamingChannel.setReadTimeout(aTimeout);
        // Unlike getResponseCommand, data is written to aStream packet by packet rather than
        // gathered in memory. If an error shows up later, the earlier data has already been
        // written.
        Packet vCurrentPacket = Packet.decodeFullPacketFromStream(vStreamingChannel,
                getMaxPayloadSize(vStreamingChannel), this, aCommandCode);
        int vCommandCode = vCurrentPacket.getCommandIdentifier();
        // Only the first packet's command identifier is checked. Later packets are acknowledged
        // using their own identifier.
        if (aCommandCode != vCommandCode) {
            String vMessage = "Streaming response failed, different command identifier: "
                    + aCommandCode + " expected but was " + vCommandCode;
            log(LogLevel.DEBUG, vMessage);
            log(LogLevel.WARN, S1ProtocolErrorCodes.EC_F6_008, vMessage);
            throw new ProtocolException(vMessage);
        }
        // Get the data of the response
        byte[] vResponseData = vCurrentPacket.getDynamicData();
        aStream.write(vResponseData);
        // The device sends the next packet only after an empty acknowledge packet with the same
        // command identifier. Reading stops at the first packet without the multi-packet flag, or
        // at an error.
        while (vCurrentPacket.isMultiPacketMessage() && !vCurrentPacket.hasError()) {
            // Send a new request
            Packet vAckPacket = new Packet(vCurrentPacket.getCommandIdentifier(), false, false,
                    false, new byte[0]);
            writePacket(vStreamingChannel, vAckPacket, false);
            // Get new packet and accumulate data
            vCurrentPacket = Packet.decodeFullPacketFromStream(vStreamingChannel,
                    getMaxPayloadSize(vStreamingChannel), this, aCommandCode);
            // Get the data of the response
            vResponseData = vCurrentPacket.getDynamicData();
            aStream.write(vResponseData);
        }
        // This is checked after the loop, so an error in any packet, including the first, ends in
        // RemoteErrorException once the data so far has been written.
        if (vCurrentPacket.hasError()) {
            log(LogLevel.DEBUG, "Request failed (phone signals failure).");
            String vErrorMessage = getErrorMessageUsingGetLastError(vStreamingChannel, aCommandCode,
                    "Stream response status bit indicates error.");
            log(LogLevel.WARN, S1ProtocolErrorCodes.EC_F6_018, "Error from boot/loader: "
                    + vErrorMessage);
            throw new RemoteErrorException(vErrorMessage);
        }
    }

    /**
     * Gets the response command.
     *
     * @param aStreamingChannel
     *            the a streaming channel
     * @param aTimeout
     *            the timeout
     * @param pCommandCode
     *            , the command code of the received response.
     * @return the expected S1Command response
     * @throws IOException
     *             if something is wrong with the received data, most likely.
     */
    private S1Command getResponseCommand(final StreamingChannel aStreamingChannel,
            final int pCommandCode, final int aTimeout)
            throws IOException {
        // The timeout is set once here and applies to every packet read in the loop below.
        aStreamingChannel.setReadTimeout(aTimeout);
        final Packet vCurrentPacket = Packet.decodeFullPacketFromStream(aStreamingChannel,
                getMaxPayloadSize(aStreamingChannel), this, pCommandCode);

        // Get the data of the response
        byte[] vResponseData = vCurrentPacket.getDynamicData();

        // The decoded type depends only on the error flag of the last packet read. The data of all
        // packets is concatenated in arrival order.
        Packet vActualPacket = vCurrentPacket;
        while (vActualPacket.isMultiPacketMessage() && !vActualPacket.hasError()) {
            // Send a new request
            final Packet vAckPacket = new Packet(vActualPacket.getCommandIdentifier(), false,
                    false, false, new byte[0]);
            // Each continuation packet is requested with an empty, non-multi-packet acknowledge.
            writePacket(aStreamingChannel, vAckPacket, false);
            // Get new packet and accumulate data
            vActualPacket = Packet.decodeFullPacketFromStream(aStreamingChannel,
                    getMaxPayloadSize(aStreamingChannel), this, pCommandCode);
            vResponseData = ArrayUtils.concatenateByteArrays(vResponseData,
                    vActualPacket.getDynamicData());
        }
        // Return the corresponding response depending on the packet type
        return vActualPacket.hasError() ? decodeErrorResponse(pCommandCode, vResponseData)
                : decodeSuccessResponse(pCommandCode, vResponseData);
    }

    /**
     * The log levels used by this helper.
     */
    private enum LogLevel {

        /** Info level logging */
        INFO,

        /** Debug level logging */
        DEBUG,

        /** Warning level logging */
        WARN,

        /** Error level logging */
        ERROR;
    }

    /**
     * Decodes a given error response payload into the corresponding model
     * containing the decoded values.
     *
     * @param pCommandCode
     *            , the command code of the received request
     * @param pResponseData
     *            , the payload of the received response
     * @throws ProtocolException
     *             , if the command code is unknown
     */
    private S1Command decodeErrorResponse(final int pCommandCode, final byte[] pResponseData)
        throws ProtocolException {

        // Command codes 15, 19, 20 and 22 to 24 are not accepted. A response to them is rejected
        // as a protocol violation instead of being decoded.
        switch (pCommandCode) {
            case S1Command.COMMAND_CODE_VERSION:
            case S1Command.COMMAND_CODE_CHANGE_BAUD_RATE:
            case S1Command.COMMAND_CODE_EXECUTE_SOFTWARE:
            case S1Command.COMMAND_CODE_SHUTDOWN:
            case S1Command.COMMAND_CODE_VALIDATE_SIN_HEADER:
            case S1Command.COMMAND_CODE_DATA_IMAGE:
            case S1Command.COMMAND_CODE_GET_LAST_ERROR:
            case S1Command.COMMAND_CODE_FORCE_OPEN_TA:
            case S1Command.COMMAND_CODE_OPEN_TA:
            case S1Command.COMMAND_CODE_CLOSE_TA:
            case S1Command.COMMAND_CODE_FORMAT_TA:
            case S1Command.COMMAND_CODE_READ_TA_UNIT:
            case S1Command.COMMAND_CODE_WRITE_TA_UNIT:
            case S1Command.COMMAND_CODE_READ_MEMORY_IMAGE:
            case S1Command.COMMAND_CODE_BIND_TO_HW:
            case S1Command.COMMAND_CODE_AUTHENTICATE:
            case S1Command.COMMAND_CODE_READ_ALL_TA:
            case S1Command.COMMAND_CODE_GET_PARTITION_LIST:
            case S1Command.COMMAND_CODE_SET_LOADER_CONFIGURATION:
                // Every known command shares the same error response format. Only the command code
                // differs.
                return S1ErrorResponse.decodeFromStream(pCommandCode, pResponseData);

            default: {
                String vMessage = "Unknown command code received: 0x"
                        + Integer.toHexString(pCommandCode);

                log(LogLevel.WARN, S1ProtocolErrorCodes.EC_F6_02B, "S1 protocol violation: "
                        + vMessage);
                throw new ProtocolException(vMessage);
            }
        }
    }

    /**
     * Decodes a given success response payload into the corresponding model
     * containing the decoded values.
     *
     * @param pCommandCode
     *            , the command code of the received request
     * @param pResponseData
     *            , the payload of the received response
     * @throws ProtocolException
     *             , if the command code is unknown
     */
    private S1Command decodeSuccessResponse(final int pCommandCode, final byte[] pResponseData)
        throws ProtocolException {

        // The codes listed here must match those in decodeErrorResponse, or a command could decode
        // on one path but be rejected on the other.
        switch (pCommandCode) {
            case S1Command.COMMAND_CODE_VERSION:
                return VersionResponse.decodeFromStream(pResponseData);
            case S1Command.COMMAND_CODE_CHANGE_BAUD_RATE:
                return ChangeBaudrateResponse.decodeFromStream(pResponseData);
            case S1Command.COMMAND_CODE_EXECUTE_SOFTWARE:
                return ExecuteSoftwareResponse.decodeFromStream(pResponseData);
            case S1Command.COMMAND_CODE_SHUTDOWN:
                return ShutdownResponse.decodeFromStream(pResponseData);
            case S1Command.COMMAND_CODE_VALIDATE_SIN_HEADER:
                return ValidateSINHeaderResponse.decodeFromStream(pResponseData);
            case S1Command.COMMAND_CODE_DATA_IMAGE:
                return DataImageResponse.decodeFromStream(pResponseData);
            case S1Command.COMMAND_CODE_GET_LAST_ERROR:
                return GetLastErrorResponse.decodeFromStream(pResponseData);
            case S1Command.COMMAND_CODE_FORCE_OPEN_TA:
                return ForceOpenTAResponse.decodeFromStream(pResponseData);
            case S1Command.COMMAND_CODE_OPEN_TA:
                return OpenTAResponse.decodeFromStream(pResponseData);
            case S1Command.COMMAND_CODE_CLOSE_TA:
                return CloseTAResponse.decodeFromStream(pResponseData);
            case S1Command.COMMAND_CODE_FORMAT_TA:
                return FormatTAResponse.decodeFromStream(pResponseData);
            case S1Command.COMMAND_CODE_READ_TA_UNIT:
                return ReadTAUnitResponse.decodeFromStream(pResponseData);
            case S1Command.COMMAND_CODE_WRITE_TA_UNIT:
                return WriteTAUnitResponse.decodeFromStream(pResponseData);
            case S1Command.COMMAND_CODE_BIND_TO_HW:
                return BindToHwResponse.decodeFromStream(pResponseData);
            case S1Command.COMMAND_CODE_AUTHENTICATE:
                return AuthenticateResponse.decodeFromStream(pResponseData);
            case S1Command.COMMAND_CODE_READ_ALL_TA:
                return ReadAllTAResponse.decodeFromStream(pResponseData);
            case S1Command.COMMAND_CODE_GET_PARTITION_LIST:
                return GetPartitionListResponse.decodeFromStream(pResponseData);
            case S1Command.COMMAND_CODE_SET_LOADER_CONFIGURATION:
                return SetLoaderConfigurationResponse.decodeFromStream(pResponseData);

            default: {
                String vMessage = "Unknown command code received: 0x"
                        + Integer.toHexString(pCommandCode);

                log(LogLevel.WARN, S1ProtocolErrorCodes.EC_F6_02C, "S1 protocol violation: "
                        + vMessage);
                throw new ProtocolException(vMessage);
            }
        }
    }

    /**
     * Prepares an error message using the supplied causeDescription, the
     * (default) GLE response timeout and a request of the last error if it's
     * not a get last error command that has failed.
     *
     * @param aChannel
     *            The channel to request with
     * @param aCauseCommandCode
     *            Command the getLastError is a response to.
     * @param aCauseDescription
     *            Description of cause for the exception
     * @return error message
     */
    public String getErrorMessageUsingGetLastError(final GenericChannel aChannel,
            int aCauseCommandCode, final String aCauseDescription) {

        // The separating space is kept even when GetLastError fails, so the failure text follows
        // the cause description.
        String vMessage = aCauseDescription + " ";

        // 7 is the get last error command itself
        if (aCauseCommandCode == S1Command.COMMAND_CODE_GET_LAST_ERROR) {
            log(LogLevel.DEBUG, "Requesting S1 GLE with cause S1 GLE. S1 GLE will not be sent.");
            return "";
        }

        // The 60000 in this text must be kept in step with the timeouts in requestGetLastError.
        log(LogLevel.DEBUG, "Using get last error to obtain error information with timeout 60000");

        // All channel failures become message text, so this method never throws IOException. The
        // catch order runs from the most specific to the most general type.
        try {
            vMessage = vMessage + requestGetLastError(aChannel);
        } catch (ChannelWriteException pCwe) {
            aLogger.trace(FAILED_TO_GET_LAST_ERROR_MSG, pCwe);
            vMessage = vMessage + pCwe.getMessage() + " Write of S1 GLE request failed.";
        } catch (ChannelReadException pCre) {
            aLogger.trace(FAILED_TO_GET_LAST_ERROR_MSG, pCre);
            vMessage = vMessage + pCre.getMessage() + " Read of S1 GLE response failed.";
        } catch (ChannelException pCe) {
            aLogger.trace(FAILED_TO_GET_LAST_ERROR_MSG, pCe);
            vMessage = vMessage + pCe.getMessage() + " General ChannelException during S1 GLE.";
        } catch (IOException pIoe) {
            aLogger.trace(FAILED_TO_GET_LAST_ERROR_MSG, pIoe);
            vMessage = vMessage + pIoe.getMessage() + " General IOException during S1 GLE.";
        }

        return vMessage;
    }

    /**
     * Requests GetLastError to get more information about the last error.
     *
     * @param aChannel
     *            The channel to use for communication
     * @return error message
     * @throws IOException
     *             , if write or read of request failed
     */
    private String requestGetLastError(final GenericChannel aChannel)
        throws IOException {

        // The request and the response read both use a fixed 60000 timeout, whatever timeout the
        // failing command used.
        sendRequest(aChannel, new GetLastErrorRequest(), GetLastErrorRequest.GET_LAST_ERROR_REQUEST_TIMEOUT);

        S1Command vResponse = receiveResponse(aChannel,
                S1Command.COMMAND_CODE_GET_LAST_ERROR,
                GetLastErrorRequest.GET_LAST_ERROR_REQUEST_TIMEOUT);

        // A GetLastError reply decoding to another type means the code-to-decoder mapping is
        // broken. That is why this is a RuntimeException and not an IOException.
        if (!(vResponse instanceof GetLastErrorResponse)) {
            String vMessage = "Response of wrong type decoded - programming error in command factory?";
            log(LogLevel.ERROR, S1ProtocolErrorCodes.EC_F6_01A, vMessage);
            throw new RuntimeException(vMessage);
        }

        Properties vErrorTags = ((GetLastErrorResponse)vResponse).getTags();
        return "S1 GLE: " + createErrorMessageFromErrorTags(vErrorTags);
    }

    /**
     * Creates the error message from error tags.
     *
     * @param aErrorTags
     *            the error tags used to create the error message
     * @return the string, containing error description from the error tags
     */
    static String createErrorMessageFromErrorTags(final Properties aErrorTags) {

        // Each missing tag is replaced by a marker, so the result always has three fields, each
        // followed by a semicolon. For example, a severity of E, a code of 12 and no description
        // give "E;12;NO_ERR_DYNAMIC_TAG_FOUND;".
        String vSeverity = aErrorTags.getProperty("ERR_SEVERITY");
        String vErrorCode = aErrorTags.getProperty("ERR_CODE");
        String vDescription = aErrorTags.getProperty("ERR_DYNAMIC");

        StringBuilder vMessage = new StringBuilder();

        if (vSeverity != null) {
            vMessage.append(vSeverity); //append actual contents of severity tag
        } else {
            vMessage.append(NO_ERR_SEVERITY_TAG_FOUND); //no severity tag found
        }

        vMessage.append(";");

        if (vErrorCode != null) {
            vMessage.append(vErrorCode); //append actual contents of errorcode tag
        } else {
            vMessage.append(NO_ERR_CODE_TAG_FOUND); //no errorcode tag found
        }

        vMessage.append(";");

        if (vDescription != null) {
            vMessage.append(vDescription); //append actual contents of description tag
        } else {
            vMessage.append(NO_ERR_DYNAMIC_TAG_FOUND); //no description tag found
        }

        vMessage.append(";");

        return vMessage.toString();
    }

    /**
     * Gets maxPayloadSize using supplied GenericChannel to get S1ProtocolVersion
     * using the cached S1ProtcolVersionHelper.
     *
     * @param aChannel
     *            The GenericChannel for the requested device
     * @return Maximum payload size valid for the device in question
     */
    private static int getMaxPayloadSize(final GenericChannel aChannel) {
        // The size is looked up per channel on every call, and it depends on that device's
        // protocol version, so buffer sizes can differ between devices.
        return S1ProtocolVersionHelper.getInstance().getConnectionProtocolProperties(aChannel)
                .getMaxRequestPayloadSize();
    }

    /**
     * Writes the contents of a Packet to a StreamingChanell.
     *
     * @param aStreamingChannel
     *            the StreamingChannel to communicate with
     * @param aPacket
     *            the packet to write
     * @param aSeparateHeaderAndPayload
     *            true if header and payload should be written separately
     *
     * @return true, if successful
     * @throws IOException
     *             if channel write fails
     */
    private boolean write(final StreamingChannel aStreamingChannel, final Packet aPacket,
            final boolean aSeparateHeaderAndPayload)
            throws IOException {
        boolean vIsWritten = false;
        // In separate mode the payload is written only if the header write succeeded. A failed
        // header write returns false without sending data.
        if (aSeparateHeaderAndPayload) {
            // Each part gets only the CRC it carries: the header takes the header flag, the
            // payload the data flag.
            if (aStreamingChannel.writeBytes(aPacket.getStaticHeader(aCrcTag
                    .isIgnoringHeaderCRC()))) {
                vIsWritten = aStreamingChannel.writeBytes(aPacket
                        .getDynamicData(aCrcTag.isIgnoringDataCRC()));
            }
        } else {
            vIsWritten = aStreamingChannel.writeBytes(aPacket.toByteArray(
                    aCrcTag.isIgnoringHeaderCRC(), aCrcTag.isIgnoringDataCRC()));
        }
        return vIsWritten;
    }

    /**
     * Sets IgnoreCRCTag to specific value.
     * @param aCrcTag The desired value of the IgnoreCRCTag
     */
    public void setCRCCalculation(final IgnoreCRCTag aCrcTag) {
        // This affects every packet written after the call, including acknowledge and GetLastError
        // packets.
        this.aCrcTag  = aCrcTag;
    }

    /**
     * Returns the currently used CrcTag
     * @return Currently used CRC tag.
     */
    public IgnoreCRCTag getCrcTag() {
        return aCrcTag;
    }

    /**
     * enables or disables all warnings.
     *
     * @param aSuppressWarnings
     *            if true, warnings are logged on debug level instead
     */
    public void suppressWarnings(final boolean aSuppressWarnings) {
        this.aSuppressWarnings = aSuppressWarnings;
    }

    /**
     * Logs a plain message to the appropriate location.
     *
     * @param pLogLevel
     *            the LogLevel of the log (DEBUG, WARN)
     * @param pMessage
     *            the message to log
     */
    private void log(final LogLevel pLogLevel, final String pMessage) {
        log(pLogLevel, pMessage, null);
    }

    /**
     * Logs a plain message to the appropriate location.
     *
     * @param pLogLevel
     *            the LogLevel of the log (DEBUG, WARN)
     * @param pMessage
     *            the message to log
     * @param pThrowable
     *            on exception, include the exception for stack trace
     */
    private void log(final LogLevel pLogLevel, final String pMessage, final Throwable pThrowable) {
        // Only INFO goes to the info level. DEBUG, WARN and ERROR all go to debug here; the
        // error-code overload is the one that logs warnings and errors.
        switch (pLogLevel) {
            case INFO:
                aLogger.info(pMessage);
                break;
            default:
                aLogger.debug(pMessage);
                break;
        }

        // The throwable is traced as a separate entry after the message.
        if (pThrowable != null) {
            aLogger.trace(pThrowable);
        }
    }

    /**
     * Logs a message to the appropriate location.
     *
     * @param pLogLevel
     *            the LogLevel of the log (DEBUG, WARN, ERROR)
     * @param pErrorCode
     *            the error code
     * @param pMessage
     *            the message to log
     * @see #suppressWarnings(boolean)
     */
    private void log(final LogLevel pLogLevel, final ErrorCode pErrorCode, final String pMessage) {
        // ERROR is always logged as an error, even when warnings are suppressed. Every other level
        // is treated as a warning.
        switch (pLogLevel) {
            case ERROR:
                aLogger.error(pErrorCode, pMessage);
                break;
            default:
                if (!aSuppressWarnings) {
                    aLogger.warn(pErrorCode, pMessage);
                } else {
                    // If warnings are suppressed: log as debug level, but
                    // include the error code in the message
                    String vErrorCodeString = "";
                    // A null error code is allowed. The message is then logged with only a leading
                    // space.
                    if (pErrorCode != null) {
                        vErrorCodeString = "[" + pErrorCode.toString() + "]";
                    }
                    aLogger.debug(vErrorCodeString + " " + pMessage);
                }
                break;
        }
    }

}
