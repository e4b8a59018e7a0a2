package com.velnenor.cs.device.io.s1.protocol.utils;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.protocol.authenticate.SakeAuthenticatingProtocol;
import com.velnenor.cs.device.io.s1.IgnoreCRCTag;
import com.velnenor.cs.device.io.s1.protocol.communication.requests.AuthenticateRequest;
import com.velnenor.cs.device.io.s1.protocol.communication.requests.BindToHwRequest;
import com.velnenor.cs.device.io.s1.protocol.communication.responses.AuthenticateResponse;
import com.velnenor.cs.device.io.s1.protocol.communication.responses.BindToHwResponse;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma.fc.device.channel.StreamingChannel;

import java.io.IOException;
import java.util.Arrays;

public class S1AuthenticateHelper
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private S1CommunicationHelper aS1CommunicationHelper = new S1CommunicationHelper();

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
     * Bind a data image to hardware.
     *
     * @param pChannel
     *            the channel to communicate with device
     * @param pDataImage
     *            the data image as byte array
     * @param pTimeout
     *            the timeout for this communication.
     * @return the bound data image as byte array
     * @throws IOException
     *             if something is wrong with the streams.
     */
    public byte[] bindToHardware(GenericChannel pChannel, byte[] pDataImage, int pTimeout) throws IOException
    {
        BindToHwRequest vBindToHwRequest = new BindToHwRequest(pDataImage);
        aS1CommunicationHelper.sendRequest(pChannel, vBindToHwRequest, pTimeout);
        // Code 16 is the bind response; a response of another type makes the cast throw
        // ClassCastException.
        BindToHwResponse vResponse = (BindToHwResponse) aS1CommunicationHelper.receiveResponse(
                (GenericChannel) pChannel.getSubChannel(StreamingChannel.class), 16,
                pTimeout);
        return vResponse.getBoundData();
    }

    public byte[] getSakeHello(GenericChannel pChannel, int pTimeout) throws IOException
    {
        byte[] vPayload = SakeAuthenticatingProtocol.HELLO_REQUEST;
        AuthenticateRequest vAuthRequest = new AuthenticateRequest(vPayload);
        aS1CommunicationHelper.sendRequest(pChannel, vAuthRequest, pTimeout);
        byte[] vResponse = getSakeResponse(pChannel, pTimeout);
        // The first four bytes of the authenticate response are stripped; the rest is the hello
        // payload.
        return ByteUtils.getSubByteArray(vResponse, 4, vResponse.length - 4);
    }

    public byte[] verifySakeDeviceCert(byte[] pSakeDeviceCert, GenericChannel pChannel, int pTimeout)
        throws IOException
    {
        byte[] vPayload = SakeAuthenticatingProtocol.VERIFY_DEVICE_CERT_REQUEST;
        vPayload = ByteUtils.concatenateByteArrays(vPayload, pSakeDeviceCert);
        AuthenticateRequest vAuthRequest = new AuthenticateRequest(vPayload);
        aS1CommunicationHelper.sendRequest(pChannel, vAuthRequest, pTimeout);
        byte[] vResponse = getSakeResponse(pChannel, pTimeout);

        // Bytes 2 and 3 of the response hold the state; both zero means more subsystems still need
        // authentication.
        byte[] vState = ByteUtils.getSubByteArray(vResponse, 2, 2);

        if (Arrays.equals(vState, new byte[2]))
        {
            aLogger.info("Loader indicates more subsystems need authentication");
            return ByteUtils.getSubByteArray(vResponse, 4, vResponse.length - 4);
        }
        aLogger.info("Loader indicates authentication is completed");
        // A null return means authentication is complete, and callers should stop sending
        // certificates.
        return null;
    }

    // Receives the authenticate response (response code 17) and returns its data.
    private byte[] getSakeResponse(GenericChannel pChannel, int pTimeout) throws IOException
    {
        // Code 17 is the authenticate response; any other response type makes the cast throw.
        AuthenticateResponse vAuthResponse = (AuthenticateResponse) aS1CommunicationHelper.receiveResponse(
                (GenericChannel) pChannel.getSubChannel(StreamingChannel.class), 17,
                pTimeout);
        return vAuthResponse.getResponseData();
    }
}
