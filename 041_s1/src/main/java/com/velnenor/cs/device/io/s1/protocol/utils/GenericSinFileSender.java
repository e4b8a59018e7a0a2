package com.velnenor.cs.device.io.s1.protocol.utils;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.s1.IgnoreCRCTag;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class for sending a SIN file to a device.
 */
public class GenericSinFileSender
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private S1CommunicationHelper aS1CommunicationHelper;
    private boolean aSeparateHeaderAndPayload = false;

    /**
     * Create a new {@link GenericSinFileSender} instance.
     */
    public GenericSinFileSender()
    {
        aS1CommunicationHelper = new S1CommunicationHelper();
    }

    /**
     * Set if the header of the SIN file should be sent separated from the
     * payload.
     *
     * @param pSendSeparated
     *            true if header and payload should be sent separated, false
     *            otherwise.
     */
    public void setSeparateHeaderAndPayload(boolean pSendSeparated)
    {
        aSeparateHeaderAndPayload = pSendSeparated;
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
     *            true to disable logging of warnings. false will enable all warning logs.
     */
    public void suppressWarnings(boolean pSuppressWarnings)
    {
        aS1CommunicationHelper.suppressWarnings(pSuppressWarnings);
    }

    /**
     * Send a SIN file to the phone.
     *
     * @param pChannel
     *            the channel to communicate with device.
     * @param pInputStream
     *            the SIN file data as an input stream.
     * @param pTimeout
     *            the timeout for this communication.
     * @throws IOException
     *             if something is wrong with the streams.
     */
    public void sendSinFile(GenericChannel pChannel, InputStream pInputStream, int pTimeout) throws IOException
    {
        SinFileSender.sendFile(pChannel, aS1CommunicationHelper, pInputStream, pTimeout, aSeparateHeaderAndPayload);
        // Only reached when sending did not throw, so this log line means the whole file was sent.
        aLogger.info("SIN file sent OK.");
    }
}
