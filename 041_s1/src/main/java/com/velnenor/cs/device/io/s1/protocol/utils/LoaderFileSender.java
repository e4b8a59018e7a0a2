package com.velnenor.cs.device.io.s1.protocol.utils;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.s1.IgnoreCRCTag;
import com.velnenor.cs.device.io.s1.protocol.communication.S1Command;
import com.velnenor.cs.device.io.s1.protocol.communication.responses.VersionResponse;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma.fc.device.channel.StreamingChannel;

import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class for sending a loader SIN file to a phone and waiting for
 * the loader's version response.
 */
public class LoaderFileSender
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private S1CommunicationHelper aS1CommunicationHelper = new S1CommunicationHelper();

    /**
     * Send a loader SIN file to the phone and wait for the version
     * response from the loader.
     *
     * @param pChannel
     *            the channel for communication.
     * @param pInputStream
     *            the SIN file as a input stream.
     * @param pTimeout
     *            the timeout for the file send task.
     * @throws IOException
     *             if sending the file or receiving the response fails.
     */
    public void sendLoaderFile(GenericChannel pChannel, InputStream pInputStream, int pTimeout) throws IOException
    {
        // The header and payload are never sent separately for a loader.
        SinFileSender.sendFile(pChannel, aS1CommunicationHelper, pInputStream, pTimeout, false);

        aLogger.info("SIN file sent OK.");

        waitForVersionResponse(pChannel, aS1CommunicationHelper, pTimeout);
    }

    // Waits for the version response sent by the loader (response code 1).
    private void waitForVersionResponse(GenericChannel pChannel, S1CommunicationHelper pCommunicationHelper,
            int pTimeout) throws IOException
    {

        // Response code 1 is the version response; any other response type is silently ignored.
        S1Command vResponse = pCommunicationHelper.receiveResponse((GenericChannel) pChannel
                .getSubChannel(StreamingChannel.class), S1Command.COMMAND_CODE_VERSION, pTimeout);
        if (vResponse instanceof VersionResponse)
        {
            VersionResponse vVersionResponse = (VersionResponse) vResponse;

            String vS1ProtocolVersion = S1ProtocolVersionHelper.getInstance().getVersion(vVersionResponse.getTags());
            aLogger.info("Phone information received OK, loader is alive. Loader S1 protocol version: "
                    + vS1ProtocolVersion);
        }
    }

    /**
     * Set the CRC calculation for the sending device.
     *
     * @param pCrcTag
     *            the tag.
     */
    public void setCRCCalculation(IgnoreCRCTag pCrcTag)
    {
        aS1CommunicationHelper.setCRCCalculation(pCrcTag);
    }

    /**
     * Disable warning logs.
     *
     * @param pSuppressWarnings
     *            true to disable logging of warnings.
     *            false will enable all warning logs.
     */
    public void suppressWarnings(boolean pSuppressWarnings)
    {
        aS1CommunicationHelper.suppressWarnings(pSuppressWarnings);
    }
}
