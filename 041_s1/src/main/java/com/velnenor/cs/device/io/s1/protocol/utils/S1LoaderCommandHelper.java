package com.velnenor.cs.device.io.s1.protocol.utils;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.filesystem.PartitionEntry;
import com.velnenor.cs.device.io.s1.IgnoreCRCTag;
import com.velnenor.cs.device.io.s1.protocol.communication.S1ConnectionProtocolProperties;
import com.velnenor.cs.device.io.s1.protocol.communication.requests.ChangeBaudrateRequest;
import com.velnenor.cs.device.io.s1.protocol.communication.requests.GetPartitionListRequest;
import com.velnenor.cs.device.io.s1.protocol.communication.requests.ReadMemoryImageRequest;
import com.velnenor.cs.device.io.s1.protocol.communication.requests.SetLoaderConfigurationRequest;
import com.velnenor.cs.device.io.s1.protocol.communication.requests.ShutdownRequest;
import com.velnenor.cs.device.io.s1.protocol.communication.responses.GetPartitionListResponse;
import com.velnenor.cs.device.io.s1.protocol.communication.responses.VersionResponse;
import com.velnenor.cs.device.io.s1.protocol.logging.S1ProtocolErrorCodes;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma.fc.device.channel.StreamingChannel;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Helper class containing methods for handling
 * commands performed only in loader mode.
 *
 */
public class S1LoaderCommandHelper {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private S1CommunicationHelper aS1CommunicationHelper;

    /**
     * Each instance owns its own communication helper, so CRC and warning settings made here apply
     * only to requests sent through this helper.
     */
    public S1LoaderCommandHelper() {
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
     * Read a tag from the version response.
     *
     * @param pChannel The channel to read from.
     * @param pPropertyName The name of the tag to read out.
     * @param pTimeout Timeout for the request (in seconds).
     * @return The value of the tag in question.
     * @throws IOException Thrown if there's a communication error.
     */
    public String readTagUsingVersionRequest(GenericChannel pChannel, String pPropertyName, int pTimeout)
            throws IOException {
        // Uses the version response cached per channel, so repeated tag reads send at most one
        // version request until the channel entry is purged.
        VersionResponse vResponse = getCachedVersionResponse(pChannel, pTimeout);
        Properties vVersionProperties = vResponse.getTags();
        // Returns null when the response has no tag of that name.
        return vVersionProperties.getProperty(pPropertyName);
    }

    /**
     * Get a buffered response from a version request
     *
     * @param pChannel The com channel to the device
     * @param pTimeout The timeout
     * @return The response from the request
     * @throws IOException
     */
    public VersionResponse getCachedVersionResponse(GenericChannel pChannel, int pTimeout)
            throws IOException {
        // The singleton keeps the communication helper and timeout from its first creation, so
        // pTimeout and this instance's helper are ignored on every later call.
        return S1VersionResponseHelper.getInstance(aS1CommunicationHelper, pTimeout).getVersionResponse(pChannel);
    }

    /**
     * Get a fresh version response, by purging the old one from the buffer.
     *
     * @param pChannel The com channel to the device
     * @param pTimeout The timeout
     * @return The version response
     * @throws IOException
     */
    public VersionResponse getFreshVersionResponse(GenericChannel pChannel, int pTimeout)
            throws IOException {
        // Dropping the cached entry first forces the next lookup to send a new version request and
        // re-apply the protocol settings taken from it.
        S1VersionResponseHelper.getInstance(aS1CommunicationHelper, pTimeout).channelRemovedEvent(pChannel);
        return getCachedVersionResponse(pChannel, pTimeout);
    }

    /**
     * Set Baudrate if possible.
     *
     * @param pChannel What channel to change the baudrate on.
     * @param pBauderate The new baudrate.
     * @param pTimeout Timeout for the request (in seconds).
     * @throws IOException Thrown if there's a communication error.
     */
    public void setBauderate(GenericChannel pChannel, int pBauderate, int pTimeout) throws IOException {
        ChangeBaudrateRequest vBauderateRequest = new ChangeBaudrateRequest(pBauderate);
        aS1CommunicationHelper.sendRequest(pChannel, vBauderateRequest, pTimeout);
        // The reply is read from the streaming sub-channel, while the request goes out on the main
        // channel; 2 is the expected response command id passed to the receive call.
        aS1CommunicationHelper.receiveResponse((GenericChannel) pChannel.getSubChannel(StreamingChannel.class),
                2, pTimeout);
    }

    /**
     * Instruct the device to shut down internally.
     *
     * @param pChannel The channel to shut down on.
     * @param pShutdownMode Shutdown and reboot in loader, for a product reset, ...
     * @param pTimeout Timeout for the request (in seconds).
     * @throws IOException Thrown if there's a communication error.
     */
    public void shutdown(GenericChannel pChannel, int pShutdownMode, int pTimeout) throws IOException {
        aLogger.debug("Shutting down device with the following request/parameter: " + pShutdownMode);
        ShutdownRequest vShutdownRequest = new ShutdownRequest(pShutdownMode);
        aS1CommunicationHelper.sendRequest(pChannel, vShutdownRequest, pTimeout);
        // The reply is awaited with expected command id 4, so an exception here can mean the
        // device went down before answering.
        aS1CommunicationHelper.receiveResponse((GenericChannel) pChannel.getSubChannel(StreamingChannel.class),
                4, pTimeout);
    }

    /**
     * Get the loader version as a string.
     *
     * @param pChannel The channel to read from.
     * @param pTimeout Timeout for the request (in seconds).
     * @return The loader version as a string.
     * @throws IOException Thrown if there's a communication error.
     */
    public String getLoaderVersion(GenericChannel pChannel, int pTimeout) throws IOException {
        VersionResponse vResponse = getCachedVersionResponse(pChannel, pTimeout);
        Properties vTags = vResponse.getTags();
        // TYPE decides whether a loader version can be reported at all; a missing TYPE falls
        // through and is treated like a loader.
        String vTypeTagValue = vTags.getProperty("TYPE");

        // Boot and preloader software log different error codes so the two failures can be told
        // apart.
        if ("S1_EROM".equals(vTypeTagValue)
                || "S1_BOOT".equals(vTypeTagValue)) {
            String vMessage = "Unable to get loader version from VersionResponse "
                    + "(software in device is a boot)";
            aLogger.warn(S1ProtocolErrorCodes.EC_F6_01E, vMessage);
            throw new ProtocolException(vMessage);
        } else if ("S1_PRELOADER".equals(vTypeTagValue)) {
            String vMessage = "Unable to get loader version from VersionResponse "
                    + "(software in device is a preloader)";
            aLogger.warn(S1ProtocolErrorCodes.EC_F6_01F, vMessage);
            throw new ProtocolException(vMessage);
        }

        // For loaders the string is built as ID_VER or CXC_VER, depending on the protocol version.
        return this.createVersionStringFromProperties(vTags);
    }

    /**
     * Get device ID.
     *
     * @param pChannel The channel to read from.
     * @param pTimeout Timeout for the request (in seconds).
     * @return The device ID.
     * @throws IOException Thrown if there's a communication error.
     */
    public String getDeviceId(GenericChannel pChannel, int pTimeout) throws IOException {
        VersionResponse vResponse = getCachedVersionResponse(pChannel, pTimeout);
        final Properties vVersionProperties = vResponse.getTags();
        // The IMEI tag is decoded differently for loaders and for other software, and loader
        // decoding also depends on the negotiated protocol version.
        final String vTagValue = vVersionProperties.getProperty("IMEI");
        String vEromOrLoader = vVersionProperties.getProperty("TYPE");
        // Any TYPE other than S1_LOADER, including a missing one, takes the non-loader decoding
        // path.
        boolean vIsLoader = "S1_LOADER".equals(vEromOrLoader);

        if (vTagValue == null) {
            aLogger.warn(S1ProtocolErrorCodes.EC_F6_01C,
                            "VersionResponse did not contain a value for tag: " + "IMEI");
            // A missing IMEI gives an empty string rather than an exception, so callers must check
            // for "".
            return "";
        }

        if (vIsLoader) {
            S1ConnectionProtocolProperties vProperties = S1ProtocolVersionHelper.getInstance()
                                                                                .getConnectionProtocolProperties(pChannel);
            boolean vAlter = vProperties.matchesVersionOne();

            return ImeiUtils.decodeLoaderImei(vTagValue, vAlter);
        } else {
            return ImeiUtils.decodeEromImei(vTagValue);
        }
    }

    /**
     * Gets the EROM version
     *
     * @param pChannel The channel to read from.
     * @param pTimeout Timeout for the request (in seconds).
     * @return The EROM version
     * @throws IOException Thrown if there's a communication error.
     */
    public String getEromVersion(GenericChannel pChannel, int pTimeout) throws IOException {
        VersionResponse vResponse = getCachedVersionResponse(pChannel, pTimeout);
        Properties vTags = vResponse.getTags();
        String vTypeTagValue = vTags.getProperty("TYPE");

        // Only a preloader is rejected; boot and loader software both report a version string.
        if ("S1_PRELOADER".equals(vTypeTagValue)) {
            String vMessage = "Unable to get EROM version from VersionResponse "
                    + "(software in device is not a boot or a loader)";
            throw new ProtocolException(vMessage);
        }
        return this.createVersionStringFromProperties(vTags);
    }


    /**
     * Get the partition list from the device.
     *
     * @param pChannel The channel to read from.
     * @param pMID The MID of the TA to read.
     * @param pTimeout Timeout for the request (in seconds).
     * @return The device partition list.
     * @throws IOException Thrown if there's a communication error.
     */
    public PartitionEntry[] getPartitionList(GenericChannel pChannel, int pMID, int pTimeout) throws IOException {
        // The MID is passed through to the request; the response is read with expected command id
        // 21 on the streaming sub-channel.
        GetPartitionListRequest vRequest = new GetPartitionListRequest(pMID);
        aS1CommunicationHelper.sendRequest(pChannel, vRequest, pTimeout);
        GetPartitionListResponse vReceiveResponse = (GetPartitionListResponse) aS1CommunicationHelper.receiveResponse(
                (GenericChannel) pChannel.getSubChannel(StreamingChannel.class),
                21, pTimeout);
        return vReceiveResponse.getPartitionList();
    }

    /**
     * Get the partition list version from the device.
     *
     * @param pChannel The channel to read from.
     * @param pTimeout Timeout for the request (in seconds).
     * @return The partition list version.
     * @throws IOException Thrown if there's a communication error.
     */
    public int getPartitionListVersion(GenericChannel pChannel, int pTimeout) throws IOException {
        // MID 0 is sent because only the version field of the response is used here.
        GetPartitionListRequest vRequest = new GetPartitionListRequest(0);
        aS1CommunicationHelper.sendRequest(pChannel, vRequest, pTimeout);
        GetPartitionListResponse vReceiveResponse = (GetPartitionListResponse) aS1CommunicationHelper.receiveResponse(
                (GenericChannel) pChannel.getSubChannel(StreamingChannel.class),
                21, pTimeout);
        return vReceiveResponse.getPartitionListVersion();
    }

    /**
     * Read the complete memory image.
     *
     * @param pChannel The channel to read from.
     * @param pAddress The address to start reading from.
     * @param pSize The size of the TA to read.
     * @param pMID The MID of the TA to read.
     * @param pConfig Configuration bit.
     * @param pStream The stream that the TA should be written to.
     * @param pTimeout Timeout for the request (in seconds).
     * @throws IOException Thrown if there's a communication error.
     */
    public void readMemoryImage(GenericChannel pChannel, long pAddress, long pSize, int pMID, long pConfig,
            OutputStream pStream, int pTimeout) throws IOException {
        // The image is streamed straight into pStream, so a failure partway can leave partial data
        // written to it.
        ReadMemoryImageRequest vRequest = new ReadMemoryImageRequest(pAddress, pSize, pMID, pConfig);
        aS1CommunicationHelper.sendRequest(pChannel, vRequest, pTimeout);
        aS1CommunicationHelper.receiveStreamResponse(
                (GenericChannel) pChannel.getSubChannel(StreamingChannel.class),
                14, pStream, pTimeout);
    }

    /**
     * Read the complete memory image.
     *
     * @param pChannel The channel to read from.
     * @param pAddress The address to start reading from.
     * @param pSize The size of the TA to read.
     * @param pMID The MID of the TA to read.
     * @param pStream The stream that the TA should be written to.
     * @param pTimeout Timeout for the request (in seconds).
     * @throws IOException Thrown if there's a communication error.
     */
    public void readMemoryImage(GenericChannel pChannel, long pAddress, long pSize, int pMID, OutputStream pStream,
            int pTimeout) throws IOException {
        ReadMemoryImageRequest vRequest = new ReadMemoryImageRequest(pAddress, pSize, pMID);
        aS1CommunicationHelper.sendRequest(pChannel, vRequest, pTimeout);
        aS1CommunicationHelper.receiveStreamResponse(
                (GenericChannel) pChannel.getSubChannel(StreamingChannel.class),
                14, pStream, pTimeout);
    }

    /**
     * Read the complete memory image.
     *
     * @param pChannel The channel to read from.
     * @param pAddress The address to start reading from.
     * @param pSize The size of the TA to read.
     * @param pStream The stream that the TA should be written to.
     * @param pTimeout Timeout for the request (in seconds).
     * @throws IOException Thrown if there's a communication error.
     */
    public void readMemoryImage(GenericChannel pChannel, long pAddress, long pSize, OutputStream pStream,
            int pTimeout) throws IOException {
        ReadMemoryImageRequest vRequest = new ReadMemoryImageRequest(pAddress, pSize);
        aS1CommunicationHelper.sendRequest(pChannel, vRequest, pTimeout);
        aS1CommunicationHelper.receiveStreamResponse(
                (GenericChannel) pChannel.getSubChannel(StreamingChannel.class),
                14, pStream, pTimeout);
    }

    /**
     * Set configuration of loader.
     *
     * @param pChannel The channel to perform action on.
     * @param pLoaderConfigVersion The version of the loader.
     * @param pLoaderConfigurationData The configuration of this loader version.
     * @param pTimeout Timeout for the request (in seconds).
     * @throws IOException Thrown if there's a communication error.
     */
    public void setLoaderConfiguration(GenericChannel pChannel, byte[] pLoaderConfigVersion,
            byte[] pLoaderConfigurationData, int pTimeout) throws IOException {
        SetLoaderConfigurationRequest vSetLoaderConfigurationRequest = new SetLoaderConfigurationRequest(
                pLoaderConfigVersion, pLoaderConfigurationData);
        aS1CommunicationHelper.sendRequest(pChannel, vSetLoaderConfigurationRequest, pTimeout);
        aS1CommunicationHelper.receiveResponse(
                (GenericChannel) pChannel.getSubChannel(StreamingChannel.class),
                25, pTimeout);
    }

    /**
     * Builds "<CXC or ID>_<VER>". Missing tags are appended as the text "null", for example
     * "null_R1A".
     */
    String createVersionStringFromProperties(Properties pTags) {
        StringBuilder vVersion = new StringBuilder();
        String vProtVer = S1ProtocolVersionHelper
                .getInstance().getVersion(pTags);

        // Older protocol versions identify the software by CXC, newer ones by ID
        if (Integer.parseInt(vProtVer.trim())
                    < Integer.parseInt("04")) {
            vVersion.append(pTags.getProperty("CXC"));
        } else {
            vVersion.append(pTags.getProperty("ID"));
        }

        vVersion.append("_");
        vVersion.append(pTags.getProperty("VER"));

        return vVersion.toString();
    }
}
