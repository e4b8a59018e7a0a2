package com.velnenor.cs.device.io.a2.protocol;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.A2ConnectionProperties;
import com.velnenor.cs.device.io.a2.A2Protocol;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationMessage;
import com.velnenor.cs.device.io.a2.protocol.command.request.AutoStartGdfsRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.CalculateDynamicSignatureRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.ChangeDirectoryRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.CloseTaRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.DeleteFileRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.DumpFlashRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.EnableUSBHighSpeedRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.GetAuthMethodsRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.GetBlockSizeRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.GetFileRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.GetFlashStatisticsRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.GetFreeSpaceRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.GetSakeHelloRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.ListDirectoriesRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.ListFilesRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.LoaderVersionRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.MakeDirectoryRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.MemoryBitErrorsRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.MemoryPropertyRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.OpenTaRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.Part22ChallengeResponseRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.Part22InitRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.Part22RandomSeedRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.Part96ChallengeResponseRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.Part96InitRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.Part96RandomSeedRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.PhoneLockResetRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.ProtocolVersionRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.PutFileRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.ReadAllTaUnitsRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.ReadEntireGdfsRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.ReadGdfsUnitRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.ReadTaUnitRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.ResetRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.RestoreFlashRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.SetECCModeRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.ShutdownRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.StartFileSystemRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.StatRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.VerifyDevCertRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.WriteGdfsUnitRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.WriteTaUnitRequest;
import com.velnenor.cs.device.io.a2.protocol.command.response.DumpFlashResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.GetAuthMethodsResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.GetBlockSizeResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.GetFileResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.GetFlashStatisticsResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.GetFreeSpaceResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.GetSakeHelloResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.ListDirectoriesResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.ListFilesResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.LoaderVersionResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.MemoryBitErrorsResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.MemoryPropertyResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.Part22RandomSeedResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.Part96InitResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.Part96RandomSeedResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.ProtocolVersionResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.ReadAllTaUnitsResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.ReadEntireGdfsResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.ReadGdfsUnitResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.ReadTaUnitResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.StatResponse;
import com.velnenor.cs.device.io.a2.protocol.communication.A2ApplicationProtocolConnection;
import com.velnenor.cs.device.io.a2.protocol.communication.A2Connection;
import com.velnenor.cs.device.io.a2.protocol.communication.A2ConnectionHelper;
import com.velnenor.cs.device.io.a2.protocol.communication.A2ConnectionPropertiesImpl;
import com.velnenor.cs.device.io.a2.protocol.communication.A2Constants;
import com.velnenor.cs.device.io.a2.protocol.communication.ApplicationLayerCommandFactory;
import com.velnenor.cs.device.io.a2.protocol.communication.ApplicationLayerCommandIO;
import com.velnenor.cs.device.io.a2.protocol.communication.ApplicationLayerCommandInputStream;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.a2.protocol.utils.LoaderOnLoaderSendFileHelperImpl;
import com.velnenor.cs.device.io.a2.protocol.utils.SignedFileArchiveSendFileHelperImpl;
import com.velnenor.cs.device.io.a2.protocol.utils.SignedSoftwareSendFileHelperImpl;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.protocol.filesystem.FileSystemAccessRights;
import com.velnenor.cs.device.io.generic.protocol.gdfs.GdfsFileSender;
import com.velnenor.cs.device.io.generic.protocol.gdfs.GdfsUnit;
import com.velnenor.cs.device.io.generic.protocol.ta.TAFileSender;
import com.velnenor.cs.device.io.generic.protocol.ta.TAFileSenderImpl;
import com.velnenor.cs.device.io.generic.protocol.zip.ZipFileSender;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.ma.domain.ta.ModifyTAUnit;
import com.velnenor.cs.ma.domain.ta.TAFileParser;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * This class hides the A2 protocol internals and provides all high level A2
 * application transactions.
 */
public class A2ProtocolImpl implements A2Protocol {

    /** Logging info */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** The timeout used. */
    private static final int A2_DEFAULT_TIMEOUT = 120000;

    /** Used for sending generic TA's to the phone */
    private TAFileSender aGenericTaFileSender;

    /** Used for sending generic zip files to the phone */
    private ZipFileSender aGenericZipFileSender;

    /** Used for sending signed file archives to the phone */
    private SignedFileArchiveSendFileHelperImpl aSignedFileArchiveSendFileHelperImpl;

    /** Used for sending signed software to the phone */
    private SignedSoftwareSendFileHelperImpl aSignedSoftwareSendFileHelperImpl;

    /** Used for sending loader on loader files to the phone */
    private LoaderOnLoaderSendFileHelperImpl aLoaderOnLoaderSendFileHelperImpl;

    /** Used for sending GDFS files to the phone */
    private GdfsFileSender aGenericGdfFileSender;
    
    /** The protocol used during Protrom. */
    private ProtromProtocolImpl aProtromProtocol;

    /** The partition of the currently open filesystem for A2 TA. 0 means no FS is currently open */
    private byte aA2TAPartition = 0;

    /**
     * Creates the protocol and its file senders.
     */
    public A2ProtocolImpl() {
        aGenericTaFileSender = new TAFileSenderImpl();
        aGenericZipFileSender = new ZipFileSender();
        aSignedFileArchiveSendFileHelperImpl = new SignedFileArchiveSendFileHelperImpl();
        aSignedSoftwareSendFileHelperImpl = new SignedSoftwareSendFileHelperImpl();
        aLoaderOnLoaderSendFileHelperImpl = new LoaderOnLoaderSendFileHelperImpl();
        aGenericGdfFileSender = new GdfsFileSender();
        aProtromProtocol = new ProtromProtocolImpl();
    }

    /**
     * Send the signed archive to the phone.
     * @param aChannel The channel to send to
     * @param aFileInputStream The file to send
     * @throws IOException If any error occurs
     */
    public void sendSignedFileArchive(final GenericChannel aChannel,
            final InputStream aFileInputStream) throws IOException {
        // Signed file archives go to the application address 2, while signed software below goes
        // to address 1.
        aSignedFileArchiveSendFileHelperImpl
                .sendFile(getApplicationConnection(aChannel, (byte) 2),
                        aFileInputStream, A2_DEFAULT_TIMEOUT);
    }

    /**
     * Send the signed software to the phone.
     * @param aChannel The channel to send to
     * @param aFileInputStream The file to send
     * @throws IOException If any error occurs
     */
    public void sendSignedSoftware(final GenericChannel aChannel,
            final InputStream aFileInputStream) throws IOException {
        aSignedSoftwareSendFileHelperImpl
                .sendFile(getApplicationConnection(aChannel, (byte) 1),
                        aFileInputStream, A2_DEFAULT_TIMEOUT);
    }

    /**
     * Send the loader on loader to the phone.
     * @param aChannel The channel to send to
     * @param aFileInputStream The file to send
     * @param aAddress The address to send it to
     * @throws IOException If any error occurs
     */
    public void sendLoaderOnLoader(final GenericChannel aChannel,
            final InputStream aFileInputStream, final byte aAddress) throws IOException {
        // The loader on loader needs two connections to the same address: the application layer
        // connection (protocol 6) and a CMP connection (protocol 1).
        aLoaderOnLoaderSendFileHelperImpl
                .sendFile(getApplicationConnection(aChannel, aAddress),
                        getCmpConnection(aChannel, aAddress), aFileInputStream,
                        A2_DEFAULT_TIMEOUT);
    }

    /**
     * Send the GDFS to the phone.
     * @param aChannel The channel to send to
     * @param aFileInputStream The file to send
     * @param aTargetFileName The name to give the file
     * @throws ProtocolException If any protocol error occurs
     */
    public void sendGDFSFile(final GenericChannel aChannel,
            final InputStream aFileInputStream, final String aTargetFileName) throws ProtocolException {
        this.aGenericGdfFileSender.sendGdfFile(this, aChannel, aFileInputStream,
                aTargetFileName);
    }

    /**
     * Send the TA file to the phone.
     * @param aChannel The channel to send to
     * @param aParser The file to send
     * @param aModifyTAUnit Modifies the units before they are written
     * @throws LocalIoException For local file IO errors
     */
    public void sendTAFile(final GenericChannel aChannel, final TAFileParser aParser,
            final ModifyTAUnit aModifyTAUnit) throws LocalIoException {
        this.aGenericTaFileSender.sendTaFile(this, aChannel, aParser,
                aModifyTAUnit, A2ProtocolImpl.A2_DEFAULT_TIMEOUT);
    }

    /**
     * Send the zip file to the phone.
     * @param aChannel The channel to send to
     * @param aFileInputStream The file to send
     * @throws IOException If any error occurs
     */
    public void sendZipFile(final GenericChannel aChannel,
            final InputStream aFileInputStream) throws IOException {
        this.aGenericZipFileSender.sendZipFile(this, aChannel, aFileInputStream);
    }

    /**
     * Get the CID from the phone.
     * @param aChannel The channel to send to
     * @return The CID
     * @throws IOException If any error occurs
     */
    public String getCid(final GenericChannel aChannel) throws IOException {
        return aProtromProtocol.getCid(aChannel);
    }

    /**
     * Get the IMEI from the phone.
     * @param aChannel The channel to send to
     * @return The IMEI
     * @throws IOException If any error occurs
     */
    public String getImei(final GenericChannel aChannel) throws IOException {
        return aProtromProtocol.getImei(aChannel);
    }

    /**
     * Get the OTP locked status.
     * @param aChannel The channel to send to
     * @return The OTP locked status string.
     * @throws IOException If any error occurs
     */
    public String getOtpLockedStatus(final GenericChannel aChannel) throws IOException {
        return aProtromProtocol.getOtpLockedStatus(aChannel);
    }

    /**
     * Get the PAF from the phone.
     * @param aChannel The channel to send to
     * @return The PAF
     * @throws IOException If any error occurs
     */
    public String getPaf(final GenericChannel aChannel) throws IOException {
        return aProtromProtocol.getPaf(aChannel);
    }

    /**
     * Get the ME Domain from the phone.
     * @param aChannel The channel to send to
     * @return The ME Domain
     * @throws IOException If any error occurs
     */
    public String getMeDomain(final GenericChannel aChannel) throws IOException {
        return aProtromProtocol.getMeDomain(aChannel);
    }

    /**
     * Change protocol in the phone to Protrom-mode.
     * @param aChannel The channel to send to
     * @throws IOException If communication fails
     */
    public void changeProtocolToProtrom(final GenericChannel aChannel)
            throws IOException {
        aProtromProtocol.changeProtocolToProtrom(aChannel);
    }

    /**
     * Get the loader version
     * @param aChannel The channel to send to
     * @return The loader version
     * @throws IOException If any error occurs
     */
    public String getLoaderVersion(final GenericChannel aChannel) throws IOException {
        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 1));

        // The protocol version request is sent first and its reply is discarded. The loader
        // version is requested on the same address only after this exchange succeeds.
        ApplicationLayerCommand protocolVersionCmd = new ProtocolVersionRequest();
        commandIO.sendNonStreamingApplicationLayerCommandRequest(protocolVersionCmd,
                A2_DEFAULT_TIMEOUT);

        ApplicationLayerCommand loaderVersionReq = new LoaderVersionRequest();
        LoaderVersionResponse loaderVersionResponse = (LoaderVersionResponse) commandIO
                .sendNonStreamingApplicationLayerCommandRequest(loaderVersionReq,
                        A2_DEFAULT_TIMEOUT);
        return loaderVersionResponse.getLoaderVersion();
    }

    /** {@inheritDoc} */
    public void reset(final GenericChannel aChannel) throws ChannelException {
        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 1));

        try {
            ResetRequest resetRequest = new ResetRequest();
            // The request is streamed and closed without reading a reply. A reset or shutdown may
            // leave the phone unable to answer.
            OutputStream requestStream = commandIO.createRequestOutputStream(
                    resetRequest.getCommand(), A2_DEFAULT_TIMEOUT);
            resetRequest.encodeToStream(requestStream);
            requestStream.close();
        } catch (IOException e) {
            throw new ChannelException(e);
        }
    }

    /** {@inheritDoc} */
    public void shutdown(final GenericChannel aChannel) throws ChannelException {
        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 1));

        try {
            ShutdownRequest shutdownrequest = new ShutdownRequest();
            OutputStream requestStream = commandIO.createRequestOutputStream(
                    shutdownrequest.getCommand(), A2_DEFAULT_TIMEOUT);
            shutdownrequest.encodeToStream(requestStream);
            requestStream.close();
        } catch (IOException e) {
            throw new ChannelException(e);
        }
    }

    /**
     * Request the phone to calculate the dynamic signature
     * @param aChannel The channel to send to
     * @throws IOException If an IO error occurs
     */
    public void calcDynamicCRC(final GenericChannel aChannel) throws IOException {
        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 1));
        // The same protocol version exchange comes before the signature request.
        ApplicationLayerCommand protocolVersionCmd = new ProtocolVersionRequest();
        commandIO.sendNonStreamingApplicationLayerCommandRequest(protocolVersionCmd,
                A2_DEFAULT_TIMEOUT);

        commandIO.sendNonStreamingApplicationLayerCommandRequest(
                new CalculateDynamicSignatureRequest(), A2_DEFAULT_TIMEOUT);
    }

    /**
     * Enable USB high speed
     * @param aChannel The channel to send to
     * @throws IOException If an IO error occurs
     */
    public void enableUSBHighSpeed(final GenericChannel aChannel) throws IOException {
        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 1));

        commandIO.sendNonStreamingApplicationLayerCommandRequest(
                new EnableUSBHighSpeedRequest(), A2_DEFAULT_TIMEOUT);
    }

    /**
     * Set the ECC mode.
     * @param aChannel The channel to send to
     * @param aSetting The desired settings
     * @throws NumberFormatException If the setting number format is incorrect
     * @throws IOException If an IO error occurs
     */
    public void setECCMode(final GenericChannel aChannel, final String aSetting)
            throws NumberFormatException, IOException {
        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 2));

        ApplicationLayerCommand setECCModeRequest = new SetECCModeRequest(
                Byte.valueOf(aSetting));
        commandIO.sendNonStreamingApplicationLayerCommandRequest(setECCModeRequest,
                A2_DEFAULT_TIMEOUT);
    }

    /** {@inheritDoc} */
    public byte[] dumpFlash(final GenericChannel aChannel,
            final long aStartAddress,
            final long aEndAddress) throws IOException {

        RuntimeException runErr;
        String errInfo;
        aLogger.info("Dumping from phone, address interval: "
                + aStartAddress + " -> " + aEndAddress);

        ApplicationLayerCommand dumpFlashRequest = null;
        ApplicationLayerCommand responseCommand = null;
        byte[] flashDump = null;

        dumpFlashRequest = new DumpFlashRequest(aStartAddress, aEndAddress);

        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 2));

        responseCommand = commandIO.sendNonStreamingApplicationLayerCommandRequest(
                dumpFlashRequest, A2_DEFAULT_TIMEOUT);

        // A response of another type is treated as a decoding fault and raised as an unchecked
        // RuntimeException rather than an IOException.
        if (responseCommand instanceof DumpFlashResponse) {
            aLogger.info("DumpFlash read OK.");
            flashDump = ((DumpFlashResponse) responseCommand).getData();
        } else {
            errInfo = "Response got decoded incorrectly.";
            runErr = new RuntimeException(errInfo);
            aLogger.error(A2ProtocolErrorCodes.EC_F7_013, errInfo);
            throw runErr;
        }
        return flashDump;
    }

    /** {@inheritDoc} */
    public void restoreFlash(final GenericChannel aChannel, final long aStartAddress,
            final long aLength, final byte[] aBlockData) throws ProtocolException, IOException {

        aLogger.info("Restoring to phone, address interval: "
                + aStartAddress + " + length " + aLength);

        ApplicationLayerCommand restoreFlashRequest = new RestoreFlashRequest(aStartAddress,
                aLength, aBlockData);

        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 2));

        commandIO.sendNonStreamingApplicationLayerCommandRequest(restoreFlashRequest,
                A2_DEFAULT_TIMEOUT);

        aLogger.info("RestoreFlash OK.");
    }

    /**
     * Retrieve flash statistics
     * @param aChannel The channel to send to
     * @return Statistics as a byte array
     * @throws IOException If an IO error occurs
     */
    public byte[] getFlashStatistics(final GenericChannel aChannel) throws IOException {

        RuntimeException runErr;
        String errInfo;
        byte[] flashStats;

        aLogger.info("Retrieving flash statistics");

        ApplicationLayerCommand getFlashStatisticsRequest = null;
        ApplicationLayerCommand responseCommand = null;

        getFlashStatisticsRequest = new GetFlashStatisticsRequest();

        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 2));

        responseCommand = commandIO.sendNonStreamingApplicationLayerCommandRequest(
                getFlashStatisticsRequest, A2_DEFAULT_TIMEOUT);

        if (responseCommand instanceof GetFlashStatisticsResponse) {
            aLogger.info("GetFlashStatistics OK.");
            flashStats = ((GetFlashStatisticsResponse) responseCommand).getFlashStatistics();
        } else {
            errInfo = "Response got decoded incorrectly.";
            runErr = new RuntimeException(errInfo);
            aLogger.error(A2ProtocolErrorCodes.EC_F7_014, errInfo);
            throw runErr;
        }
        return flashStats;
    }

    /**
     * Get memory property from the loader on the phone.
     * @param aChannel The channel to use
     * @param aOffset The offset for the data
     * @return The memory property
     * @throws IOException If any error occurs
     */
    public byte[] getMemoryProperty(final GenericChannel aChannel, final long aOffset)
            throws IOException {
        byte[] memoryProperty;

        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 2));

        aLogger.debug("Getting protocol version.");
        ApplicationLayerCommand protocolVersionCmd = new ProtocolVersionRequest();
        protocolVersionCmd = commandIO.sendNonStreamingApplicationLayerCommandRequest(protocolVersionCmd,
                A2_DEFAULT_TIMEOUT);

        ApplicationLayerCommand memoryPropertyReq = null;
        ApplicationLayerCommand memoryPropertyRsp = null;

        // The version is queried and logged but does not change the request that follows.
        int major = ((ProtocolVersionResponse) protocolVersionCmd).getMajorVersion();
        int minor = ((ProtocolVersionResponse) protocolVersionCmd).getMinorVersion();
        // Masking turns a negative byte into its unsigned value, so a major version byte of -1 is
        // logged as 255.
        major = major & 0xFF;
        minor = minor & 0xFF;
        aLogger.debug("Got protocol version (major.minor): "
                + major + "." + minor);

        aLogger.debug("Getting memory property.");
        memoryPropertyReq = new MemoryPropertyRequest(aOffset);
        memoryPropertyRsp = commandIO.sendNonStreamingApplicationLayerCommandRequest(memoryPropertyReq,
                A2_DEFAULT_TIMEOUT);
        aLogger.debug("Got memory property with length: "
                + ((MemoryPropertyResponse) memoryPropertyRsp).getMemoryProperty().length);
        memoryProperty = ((MemoryPropertyResponse) memoryPropertyRsp).getMemoryProperty();

        return memoryProperty;
    }

    /**
     * Get memory bit errors from the loader on the phone.
     * @param aChannel The channel to use
     * @return The memory bit errors
     * @throws IOException If any error occurs
     */
    public byte[] getMemoryBitErrors(final GenericChannel aChannel) throws IOException {
        byte[] memoryBitErrors;

        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 2));

        aLogger.debug("Getting protocol version.");
        ApplicationLayerCommand protocolVersionCmd = new ProtocolVersionRequest();
        protocolVersionCmd = commandIO.sendNonStreamingApplicationLayerCommandRequest(protocolVersionCmd,
                A2_DEFAULT_TIMEOUT);

        ApplicationLayerCommand memoryBitErrorReq = null;
        ApplicationLayerCommand memoryBitErrorRsp = null;

        int major = ((ProtocolVersionResponse) protocolVersionCmd).getMajorVersion();
        int minor = ((ProtocolVersionResponse) protocolVersionCmd).getMinorVersion();
        major = major & 0xFF;
        minor = minor & 0xFF;
        aLogger.debug("Got protocol version (major.minor): "
                + major + "." + minor);

        aLogger.debug("Getting memory bit errors.");
        memoryBitErrorReq = new MemoryBitErrorsRequest();
        memoryBitErrorRsp = commandIO.sendNonStreamingApplicationLayerCommandRequest(
                memoryBitErrorReq,
                A2_DEFAULT_TIMEOUT);
        memoryBitErrors = ((MemoryBitErrorsResponse) memoryBitErrorRsp).getMemoryBitErrors();
        aLogger.debug("Got memory bit errors.");

        return memoryBitErrors;
    }

    /**
     * Perform a phone lock reset.
     * @param aChannel The channel to use
     * @throws IOException If any error occurs
     */
    public void phoneLockReset(final GenericChannel aChannel) throws IOException {

        ApplicationLayerCommand phoneLockResetRequest = null;

        phoneLockResetRequest = new PhoneLockResetRequest();

        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 1));

        commandIO.sendNonStreamingApplicationLayerCommandRequest(phoneLockResetRequest,
                A2_DEFAULT_TIMEOUT);
    }

    /**
     * Auto start a GDFS.
     * @param aChannel The channel to use
     * @param aType The type of GDFS
     * @throws IOException If any error occurs
     */
    public void autoStartGdfs(final GenericChannel aChannel, final int aType)
            throws IOException {

        ApplicationLayerCommand autoStartGdfsRequest = null;

        aLogger.debug("Auto-starting "
                + (aType == 1 ? "Access GDFS" : "Application GDFS"));

        // Type 1 selects the Access GDFS with id 0x00. Any other value, including 0 and negative
        // values, selects the Application GDFS with id 0x01.
        int gdfsId = 0;
        if (aType == 1) {
            gdfsId = 0x00;
        } else {
            gdfsId = 0x01;
        }
        autoStartGdfsRequest = new AutoStartGdfsRequest(gdfsId);
        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 2));
        commandIO.sendNonStreamingApplicationLayerCommandRequest(autoStartGdfsRequest,
                A2_DEFAULT_TIMEOUT);

        aLogger.debug("GDFS started OK.");
    }

    /**
     * Read a unit from the GDFS
     * @param aChannel The channel to send to
     * @param aType The GDFS type to read from
     * @param aBlock The block to read from
     * @param aUnit The wanted unit within the block
     * @return The unit, with data
     * @throws IOException If any error occurs
     */
    public GdfsUnit readGdfsUnit(final GenericChannel aChannel,
            final int aType, final long aBlock, final long aUnit)
            throws IOException {

        RuntimeException runErr;
        String errInfo;
        GdfsUnit readGdfsUnit = null;
        ApplicationLayerCommand readGdfsRequest;
        ApplicationLayerCommand responseCommand;

        aLogger.debug("Reading GDFS block 0x "
                + (aType == 1 ? "Access GDFS " : "Application GDFS ")
                + aBlock + ", unit 0x" + Long.toHexString(aUnit));

        int gdfsId = 0;
        if (aType == 1) {
            gdfsId = 0x00;
        } else {
            gdfsId = 0x01;
        }
        readGdfsRequest = new ReadGdfsUnitRequest(gdfsId, aBlock, aUnit);
        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 2));
        responseCommand = commandIO.sendNonStreamingApplicationLayerCommandRequest(readGdfsRequest,
                A2_DEFAULT_TIMEOUT);

        byte[] readGdfs = null;
        if (responseCommand instanceof ReadGdfsUnitResponse) {
            aLogger.debug("GDFS unit read OK.");
            readGdfs = ((ReadGdfsUnitResponse) responseCommand).getData();
            readGdfsUnit = new GdfsUnit(aBlock, aUnit, readGdfs);
        } else {
            errInfo = "Response got decoded incorrectly.";
            runErr = new RuntimeException(errInfo);
            aLogger.error(A2ProtocolErrorCodes.EC_F7_015, errInfo);
            throw runErr;
        }
        return readGdfsUnit;
    }

    /**
     * Read all units from the GDFS
     * @param aChannel The channel to send to
     * @param aType The GDFS type to read from
     * @return The units, with data
     * @throws IOException If any error occurs
     */
    public List<GdfsUnit> readAllGdfsUnits(final GenericChannel aChannel,
            final int aType) throws IOException {

        RuntimeException runErr;
        String errInfo;
        List<GdfsUnit> readGdfsUnits;
        ApplicationLayerCommand readEntireGdfsRequest;
        ApplicationLayerCommand responseCommand;

        aLogger.debug("Reading the entire "
                + (aType == 1 ? "Access GDFS area" : "Application GDFS area"));

        int gdfsId = 0;
        if (aType == 1) {
            gdfsId = 0x00;
        } else {
            gdfsId = 0x01;
        }
        readEntireGdfsRequest = new ReadEntireGdfsRequest(gdfsId);
        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 2));
        responseCommand = commandIO.sendNonStreamingApplicationLayerCommandRequest(
                readEntireGdfsRequest, A2_DEFAULT_TIMEOUT);

        if (responseCommand instanceof ReadEntireGdfsResponse) {
            readGdfsUnits = ((ReadEntireGdfsResponse) responseCommand).getUnits();
            aLogger.debug("Done reading the entire GDFS, got "
                    + readGdfsUnits.size() + " unit(s).");
        } else {
            errInfo = "Response got decoded incorrectly.";
            runErr = new RuntimeException(errInfo);
            aLogger.error(A2ProtocolErrorCodes.EC_F7_016, errInfo);
            throw runErr;
        }
        return readGdfsUnits;
    }

    /**
     * Write a unit to the GDFS
     * @param aChannel The channel to send to
     * @param aType The GDFS type to write to
     * @param aUnit The unit to write to
     * @throws IOException If any error occurs
     */
    public void writeGdfsUnit(final GenericChannel aChannel, final int aType, final GdfsUnit aUnit)
            throws IOException {
        // A unit with null data fails here with a NullPointerException before anything is sent.
        byte[] data = aUnit.getUnitData();
        long block = aUnit.getBlockNumber();
        long unit = aUnit.getUnitNumber();

        StringBuilder sb = new StringBuilder();

        sb.append((aType == 1 ? "Access GDFS " : "Application GDFS "));
        sb.append("Writing " + data.length + " byte(s)");
        sb.append(" to GDFS block 0x" + Long.toHexString(block));
        sb.append(" unit 0x" + Long.toHexString(unit) + ": ");

        // At most the first 40 data bytes are logged, and "..." marks a longer unit. The whole
        // unit is still written.
        int maxLen = 40;
        int len = data.length;
        if (len > maxLen) {
            len = maxLen;
        }
        for (int i = 0; i < len; i++) {
            sb.append("0x" + Integer.toHexString(data[i] & 0xFF) + " ");
        }
        if (len != data.length) {
            sb.append("...");
        }

        aLogger.debug(sb.toString());

        ApplicationLayerCommand writeGdfsUnitRequest;

        int gdfsId = 0;
        if (aType == 1) {
            gdfsId = 0x00;
        } else {
            gdfsId = 0x01;
        }
        writeGdfsUnitRequest = new WriteGdfsUnitRequest(gdfsId, block, unit, data);
        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 2));
        commandIO.sendNonStreamingApplicationLayerCommandRequest(writeGdfsUnitRequest,
                A2_DEFAULT_TIMEOUT);

        aLogger.debug("GDFS unit written OK.");
    }

    /**
     * Open the TA for reading or writing
     * @param aChannel The channel to send to
     * @param aPartition The partition to open
     * @throws IOException If an IO error occurs
     */
    public void openTa(final GenericChannel aChannel,
            final int aPartition) throws IOException {

        aLogger.debug("Opening TA, partition " + aPartition);

        byte partition;

        // Map the requested partition to its protocol representation.
        if (aPartition == 1) {
            partition = 1;
        } else if (aPartition == 2) {
            partition = 2;
        } else {
            String errorString = "TA partition not supported by the A2 protocol.";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_023, errorString);
            throw new ProtocolException(errorString);
        }

        ApplicationLayerCommand openTaRequest = new OpenTaRequest(partition);
        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 2));
        commandIO.sendNonStreamingApplicationLayerCommandRequest(openTaRequest,
                A2_DEFAULT_TIMEOUT);

        // The partition is recorded only after the phone has accepted the open request. closeTa
        // returns this value.
        this.aA2TAPartition = partition;
        aLogger.debug("TA opened OK.");
    }

    /**
     * Close the TA
     * @param aChannel The channel to send to
     * @return Which TA partition that was closed
     * @throws IOException If an IO error occurs
     */
    public int closeTa(final GenericChannel aChannel) throws IOException {

        aLogger.debug("Closing TA");

        // The partition is read before closing. If nothing is open, the close request is still
        // sent and 0 is returned.
        byte partition = this.aA2TAPartition;
        ApplicationLayerCommand closeTaRequest = new CloseTaRequest();
        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 2));
        commandIO.sendNonStreamingApplicationLayerCommandRequest(closeTaRequest,
                A2_DEFAULT_TIMEOUT);

        // The partition is cleared only when the close request succeeds. If the close fails, the
        // recorded partition stays.
        this.aA2TAPartition = 0;
        aLogger.debug("TA closed OK.");

        return partition;
    }

    /**
     * Read a unit from the TA
     * @param aChannel The channel to send to
     * @param aUnit The unit to read
     * @return The read unit
     * @throws IOException If an IO error occurs
     */
    public TAUnit readTaUnit(final GenericChannel aChannel,
            final int aUnit) throws IOException {

        aLogger.debug("Reading TA unit 0x" + Long.toHexString(aUnit));

        ApplicationLayerCommand readTaRequest;
        ApplicationLayerCommand responseCommand;

        readTaRequest = new ReadTaUnitRequest(aUnit);
        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 2));

        responseCommand = commandIO.sendNonStreamingApplicationLayerCommandRequest(readTaRequest,
                A2_DEFAULT_TIMEOUT);

        TAUnit readTAUnit = null;
        if (responseCommand instanceof ReadTaUnitResponse) {
            aLogger.debug("TA unit read OK.");
            readTAUnit = new TAUnit(aUnit, ((ReadTaUnitResponse) responseCommand).getData());
        } else {
            String errInfo = "Program logic error: Response decoded incorrectly";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_024, errInfo);
            throw new RuntimeException("Response got decoded incorrectly.");
        }
        return readTAUnit;
    }

    /**
     * Write a unit to the TA
     * @param aChannel The channel to send to
     * @param aUnit The unit to write
     * @throws IOException If an IO error occurs
     */
    public void writeTAUnit(final GenericChannel aChannel, final TAUnit aUnit)
            throws IOException {
        StringBuilder sb = new StringBuilder();

        sb.append("Writing " + aUnit.getUnitData().length + " byte(s)");
        sb.append(" to TA unit 0x" + Long.toHexString(aUnit.getUnitNumber()) + ": ");

        int maxLen = 40;
        sb.append("'" + ByteUtils.bytesToHexString(
                aUnit.getUnitData(), maxLen) + "'");

        aLogger.debug(sb.toString());

        ApplicationLayerCommand writeTaUnitRequest;

        writeTaUnitRequest = new WriteTaUnitRequest(aUnit);
        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 2));
        commandIO.sendNonStreamingApplicationLayerCommandRequest(writeTaUnitRequest,
                A2_DEFAULT_TIMEOUT);

        aLogger.debug("TA unit written OK.");
    }

    /**
     * Read all TA units
     * @param aChannel The channel to send to
     * @return The units read from the TA
     * @throws IOException If an IO error occurs
     */
    public List<TAUnit> readAllTaUnits(final GenericChannel aChannel) throws IOException {

        aLogger.debug("Reading the entire TA area");

        List<TAUnit> readTaUnits;
        ApplicationLayerCommand readEntireTaRequest;
        ApplicationLayerCommand responseCommand;

        readEntireTaRequest = new ReadAllTaUnitsRequest();

        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 2));

        responseCommand = commandIO.sendNonStreamingApplicationLayerCommandRequest(
                readEntireTaRequest, A2_DEFAULT_TIMEOUT);

        if (responseCommand instanceof ReadAllTaUnitsResponse) {
            readTaUnits = ((ReadAllTaUnitsResponse) responseCommand).getUnits();
            aLogger.debug("Done reading the entire TA, got "
                    + readTaUnits.size() + " unit(s).");
        } else {
            String errInfo = "Program logic error: Response decoded incorrectly";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_025, errInfo);
            throw new RuntimeException("Response got decoded incorrectly.");
        }
        return readTaUnits;
    }

    /**
     * Get the size of a file in the file system
     * @param aChannel The channel to send to
     * @param aFilePath The path of the file in question
     * @return The size of the file, or -1 if it does not exist
     * @throws IOException If an IO error occurs
     */
    public long getFileSize(final GenericChannel aChannel, final String aFilePath)
            throws IOException {
        aLogger.info("getFileSize for file path: " + aFilePath);
        long fileSize = 0;
        try {
            ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                    aChannel, (byte) 2));
            ApplicationLayerCommand statRequest = new StatRequest(aFilePath);
            ApplicationLayerCommand response = commandIO.sendNonStreamingApplicationLayerCommandRequest(
                    statRequest, A2_DEFAULT_TIMEOUT);

            if (response instanceof StatResponse) {
                fileSize = ((StatResponse) response).getFileSize();
                aLogger.info("Got response. FileSize = " + fileSize);
            } else {
                String errInfo = "Response of wrong class created, got "
                        + response.getClass() + ", expected " + StatResponse.class;
                aLogger.error(A2ProtocolErrorCodes.EC_F7_012, errInfo);
                throw new RuntimeException(errInfo);
            }
        } catch (RemoteErrorException rEx) {
            fileSize = -1;
            aLogger.info("File does not exist, returning size = "
                    + fileSize);
            // Remote error code 0 means the file was not found.
            if (rEx.getErrorCode() != 0) {
                throw rEx;
            }
        }
        return fileSize;
    }

    /**
     * Get block size of a partition
     * @param aChannel The channel to send to
     * @param aPartition The partition to get block size from
     * @return The block size
     * @throws IOException If an IO error occurs
     */
    public long getBlockSize(final GenericChannel aChannel, final String aPartition)
            throws IOException {
        aLogger.info("getBlockSize for partition: " + aPartition);
        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 2));
        ApplicationLayerCommand blockRequest = new GetBlockSizeRequest(aPartition);
        ApplicationLayerCommand response = commandIO.sendNonStreamingApplicationLayerCommandRequest(
                blockRequest, A2_DEFAULT_TIMEOUT);

        if (response instanceof GetBlockSizeResponse) {
            long blockSize = ((GetBlockSizeResponse) response).getBlockSize();
            aLogger.info("Got response. BlockSize = " + blockSize);
            return blockSize;
        }

        String errInfo = "Response of wrong class created, got "
                + response.getClass() + ", expected " + GetBlockSizeResponse.class;
        aLogger.error(A2ProtocolErrorCodes.EC_F7_010, errInfo);
        throw new RuntimeException(errInfo);
    }

    /**
     * Start the file system
     * @param aChannel The channel to use
     * @throws IOException If any error occurs
     */
    public void startFileSystem(final GenericChannel aChannel) throws IOException {
        aLogger.debug("Starting the file system using default configuration.");
        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 2));
        StartFileSystemRequest startFSRequest = new StartFileSystemRequest();
        commandIO.sendNonStreamingApplicationLayerCommandRequest(startFSRequest,
                A2_DEFAULT_TIMEOUT);
        aLogger.debug("File system started OK.");
    }

    /**
     * Check if a path to a file or directory exists.
     * @param aChannel The channel to use
     * @param aPath The path to check
     * @return True if the path exists
     * @throws IOException If an IO error occurs
     */
    public boolean fileOrDirectoryExists(final GenericChannel aChannel,
                                         final String aPath) throws IOException {

        aLogger.debug("Checking if file '" + aPath + "' exists.");

        boolean exists = false;
        try {
            // Any successful stat counts as existing, whether the path is a file or a directory.
            stat(aChannel, aPath);
            exists = true;
        } catch (RemoteErrorException rEx) {
            // Remote error code 0 means the file does not exist;
            // any other error is rethrown.
            if (rEx.getErrorCode() != 0) {
                throw rEx;
            }
        }
        aLogger.debug("Found out if file exists: " + exists);
        return exists;
    }

    /**
     * Create a directory in the file system
     * @param aChannel The channel to use
     * @param aFileSystemDirectory The directory to create
     * @throws IOException If any error occurs
     */
    public void createDirectory(final GenericChannel aChannel, final String aFileSystemDirectory)
            throws IOException {
        aLogger.debug("Creating directory: '" + aFileSystemDirectory + "'.");
        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 2));
        MakeDirectoryRequest mkDirRequest = new MakeDirectoryRequest(aFileSystemDirectory);

        commandIO.sendNonStreamingApplicationLayerCommandRequest(mkDirRequest,
                A2_DEFAULT_TIMEOUT);

        aLogger.debug("Directory created.");
    }

    /**
     * Change current directory in the file system
     * @param aChannel The channel to use
     * @param aFileSystemDirectory The directory to change
     * @throws IOException If any error occurs
     */
    public void changeCurrentDir(final GenericChannel aChannel,
            final String aFileSystemDirectory)
            throws IOException {
        aLogger.debug("Changing directory to: '" + aFileSystemDirectory + "'.");
        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 2));
        ChangeDirectoryRequest changeDirectoryRequest = new ChangeDirectoryRequest(
                aFileSystemDirectory);
        commandIO.sendNonStreamingApplicationLayerCommandRequest(changeDirectoryRequest,
                A2_DEFAULT_TIMEOUT);
        aLogger.debug("Directory changed");
    }

    /**
     * Get directories from the file system
     * @param aChannel The channel to use
     * @return The names of the directories
     * @throws IOException If any error occurs
     */
    public String[] listDirectories(final GenericChannel aChannel) throws IOException {
        ApplicationLayerCommand response;
        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 2));
        ListDirectoriesRequest getDirRequest = new ListDirectoriesRequest();
        response = commandIO.sendNonStreamingApplicationLayerCommandRequest(getDirRequest,
                A2_DEFAULT_TIMEOUT);

        if (response instanceof ListDirectoriesResponse) {
            return ((ListDirectoriesResponse) response).getDirectories();
        }

        String errInfo = "Response of wrong class created, got "
                + response.getClass() + ", expected " + ListDirectoriesResponse.class;
        aLogger.error(A2ProtocolErrorCodes.EC_F7_052, errInfo);
        throw new RuntimeException(errInfo);
    }

    /**
     * Get files in the file system
     * @param aChannel The channel to use
     * @return The names of the files
     * @throws IOException If any error occurs
     */
    public String[] listFiles(final GenericChannel aChannel) throws IOException {
        ApplicationLayerCommand response;
        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 2));
        ListFilesRequest listFilesRequest = new ListFilesRequest();
        response = commandIO.sendNonStreamingApplicationLayerCommandRequest(listFilesRequest,
                A2_DEFAULT_TIMEOUT);

        if (response instanceof ListFilesResponse) {
            return ((ListFilesResponse) response).getFiles();
        }

        String errInfo = "Response of wrong class created, got "
                + response.getClass() + ", expected " + ListFilesResponse.class;
        aLogger.error(A2ProtocolErrorCodes.EC_F7_05C, errInfo);
        throw new RuntimeException(errInfo);
    }

    /**
     * Delete a file in the file system
     * @param aChannel The channel to use
     * @param aFilePath The file to delete
     * @throws IOException If any error occurs
     */
    public void deleteFile(final GenericChannel aChannel, final String aFilePath)
            throws IOException {
        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 2));
        DeleteFileRequest deleteFileRequest = new DeleteFileRequest(aFilePath);
        commandIO.sendNonStreamingApplicationLayerCommandRequest(deleteFileRequest, A2_DEFAULT_TIMEOUT);
    }

    /**
     * Get a file from the phone
     * @param aChannel The channel to use
     * @param aFilePath The path of the file to get
     * @return The file data
     * @throws IOException If any error occurs
     */
    public byte[] getFile(final GenericChannel aChannel, final String aFilePath)
            throws IOException {
        ApplicationLayerCommand response;
        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 2));
        GetFileRequest getFileRequest = new GetFileRequest(aFilePath);
        response = commandIO.sendNonStreamingApplicationLayerCommandRequest(getFileRequest,
                A2_DEFAULT_TIMEOUT);

        if (response instanceof GetFileResponse) {
            return ((GetFileResponse) response).getFileData();
        }

        String errInfo = "Response of wrong class created, got "
                + response.getClass() + ", expected " + GetFileResponse.class;
        aLogger.error(A2ProtocolErrorCodes.EC_F7_06B, errInfo);
        throw new RuntimeException(errInfo);
    }

    /**
     * Get free space in the file system
     * @param aChannel The channel to use
     * @param aDirectoryInFileSystem The directory to check free space for
     * @return The free space in bytes
     * @throws IOException If any error occurs
     */
    public long getFreeSpace(final GenericChannel aChannel, final String aDirectoryInFileSystem)
            throws IOException {

        long freeSpace = 0;
        aLogger.debug("Getting free space in the phone's file system.");
        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 2));

        ApplicationLayerCommand getFreeSpaceRequest = new GetFreeSpaceRequest(
                aDirectoryInFileSystem);
        ApplicationLayerCommand getFreeSpaceResponse =
                commandIO.sendNonStreamingApplicationLayerCommandRequest(getFreeSpaceRequest,
                        A2_DEFAULT_TIMEOUT);

        // The cast is unchecked here, so a response of another type throws ClassCastException.
        freeSpace = ((GetFreeSpaceResponse) getFreeSpaceResponse).getFreeSpace();
        aLogger.debug("Got free space response: " + freeSpace + " byte(s) left.");
        return freeSpace;
    }

    /**
     * Send a file to the file system
     * @param aChannel The channel to send to
     * @param aTargetFileName The name to give the file when written
     * @param aFsPermissions The FS permissions to set
     * @param aNumberOfBytes The number of bytes to send
     * @param aFileInputStream The file to send
     * @throws IOException If any error occurs
     */
    public void putFile(final GenericChannel aChannel, final String aTargetFileName,
            final FileSystemAccessRights aFsPermissions, final long aNumberOfBytes,
            final InputStream aFileInputStream)
            throws IOException {
        aLogger.debug("Sending a file to the file system: '" + aTargetFileName + "'");

        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 2));
        PutFileRequest putFileCommand = new PutFileRequest(aTargetFileName, aFsPermissions,
                aNumberOfBytes);

        OutputStream requestStream =
                commandIO.createRequestOutputStream(putFileCommand.getCommand(), A2_DEFAULT_TIMEOUT);
        transferFileUsingPutFile(aChannel, aFileInputStream, putFileCommand, requestStream);

        // The response is read only after the whole file body has been streamed. The non-streaming
        // helper cannot be used here because the body is written in chunks.
        ApplicationLayerCommandInputStream responseStream =
                commandIO.createInputStream(A2_DEFAULT_TIMEOUT);
        ApplicationLayerCommand response =
                ApplicationLayerCommandFactory.decodeLoaderCommandFromStream(responseStream);
        // This throws if the response does not match the PutFile command, so a rejected file
        // surfaces as an exception rather than a silent return.
        ApplicationLayerCommandIO.checkResponse(response, putFileCommand.getCommand());

        aLogger.debug("File sent OK.");
    }

    /**
     * Initialize the part 22 verification
     * @param aChannel The channel to use
     * @throws IOException If any error occurs
     */
    public void part22StartVerification(final GenericChannel aChannel) throws IOException {
        aLogger.info("Initializing the part 22 verification.");
        ApplicationLayerCommandIO commandIO =
                new ApplicationLayerCommandIO(getApplicationConnection(aChannel, (byte) 1));
        ApplicationLayerCommand part22InitRequest = new Part22InitRequest();

        commandIO.sendNonStreamingApplicationLayerCommandRequest(part22InitRequest,
                A2_DEFAULT_TIMEOUT);

        aLogger.info("Part 22 verification initialized OK.");
    }

    /**
     * Send a random seed to the phone for part 22 verification
     * @param aChannel The channel to use
     * @param aRandomSeed The random seed
     * @return The challenge sent back
     * @throws IOException If any error occurs
     */
    public byte[] part22SendRandomSeed(final GenericChannel aChannel, final byte[] aRandomSeed)
            throws IOException {
        // We make sure the random seed is not longer than expected.
        byte[] seedToSend;
        // Seeds longer than 64 bytes are cut to their first 64 bytes, with a warning. Shorter
        // seeds are passed through unchanged, with no padding.
        if (aRandomSeed.length > 64) {
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_009,
                    "Got a random seed of length " + aRandomSeed.length
                            + ", but only random seeds of 64 bytes are accepted "
                            + "in the A2 protocol. Truncating the seed.");
            seedToSend = new byte[64];
            System.arraycopy(aRandomSeed, 0, seedToSend, 0, 64);
        } else {
            seedToSend = aRandomSeed;
        }
        aLogger.debug("Sending part 22 random seed to phone: "
                + ByteUtils.encodeHex(seedToSend));
        ApplicationLayerCommandIO commandIO =
                new ApplicationLayerCommandIO(getApplicationConnection(aChannel, (byte) 1));
        ApplicationLayerCommand part22RandomSeedRequest = new Part22RandomSeedRequest(seedToSend);
        ApplicationLayerCommand response =
                commandIO.sendNonStreamingApplicationLayerCommandRequest(part22RandomSeedRequest,
                        A2_DEFAULT_TIMEOUT);
        byte[] authenticationChallenge;
        if (response instanceof Part22RandomSeedResponse) {
            authenticationChallenge =
                    ((Part22RandomSeedResponse) response).getAuthenticationChallenge();
            aLogger.info("Part 22 random seed sent OK, got challenge: "
                    + ByteUtils.encodeHex(authenticationChallenge));
        } else {
            String errorstring = "Response of wrong class created, got " + response.getClass()
                    + ", expected " + Part22RandomSeedResponse.class;
            aLogger.error(A2ProtocolErrorCodes.EC_F7_00A, errorstring);
            throw new RuntimeException(errorstring);
        }
        return authenticationChallenge;
    }

    /**
     * Send part 22 challenge response to the phone
     * @param aChannel The channel to use
     * @param aChallengeResponse The challenge response as a byte array
     * @throws IOException If any error occurs
     */
    public void part22SendChallengeResponseToPhone(final GenericChannel aChannel,
            final byte[] aChallengeResponse)
            throws IOException {
        // We make sure the response is not longer than expected.
        byte[] seedToSend;
        // The same 64-byte limit applies to the challenge response: longer input is cut to its
        // first 64 bytes, and shorter input is sent as is.
        if (aChallengeResponse.length > 64) {
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_00B,
                    "Got a challenge response of length " + aChallengeResponse.length
                            + ", but only responses of 64 bytes are accepted "
                            + "in the A2 protocol. Truncating the response.");
            seedToSend = new byte[64];
            System.arraycopy(aChallengeResponse, 0, seedToSend, 0, 64);
        } else {
            seedToSend = aChallengeResponse;
        }
        aLogger.info("Sending part 22 challenge response to phone: "
                + ByteUtils.encodeHex(seedToSend));
        ApplicationLayerCommandIO commandIO =
                new ApplicationLayerCommandIO(getApplicationConnection(aChannel, (byte) 1));
        ApplicationLayerCommand part22ChallengeResponseRequest =
                new Part22ChallengeResponseRequest(seedToSend);
        commandIO.sendNonStreamingApplicationLayerCommandRequest(part22ChallengeResponseRequest,
                A2_DEFAULT_TIMEOUT);

        aLogger.info("Part 22 challenge sent and accepted.");
    }

    /**
     * Send part 96 challenge response to the phone
     * @param aChannel The channel to use
     * @param aUseExtendedCommands Not used by this protocol
     * @param aHashedChallengeResponse The challenge response as a byte array
     * @return Always null
     * @throws IOException If any error occurs
     */
    public byte[] part96SendChallengeResponseToPhone(final GenericChannel aChannel,
            final boolean aUseExtendedCommands,
            final byte[] aHashedChallengeResponse) throws IOException {
        // Unlike part 22, no length limit is applied to the part 96 payload.
        final byte[] seedToSend;
        seedToSend = aHashedChallengeResponse;

        aLogger.info("Sending part 96 challenge response to phone: "
                + ByteUtils.encodeHex(seedToSend));
        ApplicationLayerCommandIO commandIO =
                new ApplicationLayerCommandIO(getApplicationConnection(aChannel, (byte) 1));
        ApplicationLayerCommand message =
                new Part96ChallengeResponseRequest(seedToSend);
        commandIO.sendNonStreamingApplicationLayerCommandRequest(message,
                A2_DEFAULT_TIMEOUT);

        // The phone's reply is not inspected, so callers always receive null from this method.
        byte[] authenticationRand = null;

        return authenticationRand;
    }

    /**
     * Start part 96 verification
     * @param aChannel The channel to use
     * @param aUseExtendedCommands Not used by this protocol
     * @return The KID sent back
     * @throws IOException If any error occurs
     */
    public byte[] part96StartVerification(final GenericChannel aChannel, boolean
            aUseExtendedCommands) throws IOException {
        ApplicationLayerCommand response;

        aLogger.info("Initializing the part 96 verification.");
        ApplicationLayerCommandIO commandIO =
                new ApplicationLayerCommandIO(getApplicationConnection(aChannel, (byte) 1));
        ApplicationLayerCommand part96InitRequest = new Part96InitRequest();

        response = commandIO.sendNonStreamingApplicationLayerCommandRequest(part96InitRequest,
                A2_DEFAULT_TIMEOUT);

        byte[] kid;
        if (response instanceof Part96InitResponse) {
            byte[] imei = ((Part96InitResponse)response).getImei();
            kid = ((Part96InitResponse)response).getKID();
            // The IMEI and KID bytes are logged as strings in the platform default charset.
            aLogger.info("Part 96 init sent OK, got imei " + new String(imei)
                    + " and kid " + new String(kid));
        } else {
            String errorstring = "Response of wrong class created, got " + response.getClass()
                    + ", expected " + Part96InitResponse.class;
            aLogger.error(A2ProtocolErrorCodes.EC_F7_00D, errorstring);
            throw new RuntimeException(errorstring);
        }
        aLogger.info("Part 96 verification initialized OK.");
        return kid;
    }

    /**
     * Send a random seed to the phone for part 96 verification
     * @param aChannel The channel to use
     * @param aUseExtendedCommands Not used by this protocol
     * @param aRandomSeed The random seed
     * @return The challenge sent back
     * @throws IOException If any error occurs
     */
    public byte[] part96SendRandomSeed(final GenericChannel aChannel,
            final boolean aUseExtendedCommands, final byte[] aRandomSeed)
            throws IOException {
        final byte[] seedToSend;

        // No length limit is applied to the part 96 random seed.
        seedToSend = aRandomSeed;

        aLogger.debug("Sending part 96 random seed to phone: "
                + ByteUtils.encodeHex(seedToSend));
        ApplicationLayerCommandIO commandIO =
                new ApplicationLayerCommandIO(getApplicationConnection(aChannel, (byte) 1));
        ApplicationLayerCommand message =
                new Part96RandomSeedRequest(seedToSend);

        byte[] authenticationChallenge = null;
        ApplicationLayerCommand response =
                commandIO.sendNonStreamingApplicationLayerCommandRequest(message,
                        A2_DEFAULT_TIMEOUT);

        if (response instanceof Part96RandomSeedResponse) {
            authenticationChallenge = ((Part96RandomSeedResponse)response).getAuthenticationChallenge();
            aLogger.info("Part 96 random seed sent OK, got challenge: "
                    + ByteUtils.encodeHex(authenticationChallenge));
        } else {
            final String errorstring = "Response of wrong class created, got " + response.getClass()
                    + ", expected " + Part96RandomSeedResponse.class;
            aLogger.error(A2ProtocolErrorCodes.EC_F7_00C, errorstring);
            throw new RuntimeException(errorstring);
        }

        return authenticationChallenge;
    }

    /** {@inheritDoc} */
    public String getAuthMethods(final GenericChannel aChannel)
            throws IOException {
        ApplicationLayerCommand response;
        String methods = "";
        ApplicationLayerCommandIO commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 1));
        ApplicationLayerCommand getAuthMethodsRequest = new GetAuthMethodsRequest();

        response = commandIO.sendNonStreamingApplicationLayerCommandRequest(getAuthMethodsRequest,
                A2_DEFAULT_TIMEOUT);

        if (response instanceof GetAuthMethodsResponse) {
            methods = ((GetAuthMethodsResponse) response).getMethods();
            aLogger.info("Got response. Methods = " + methods);
            return methods;
        }

        String errInfo = "Response of wrong class created, got "
                + response.getClass() + ", expected " + GetAuthMethodsResponse.class;
        aLogger.error(A2ProtocolErrorCodes.EC_F7_007, errInfo);
        throw new RuntimeException(errInfo);
    }

    /** {@inheritDoc} */
    public byte[] getSakeHello(final GenericChannel aChannel) throws IOException {

        String errInfo;
        ApplicationLayerCommandIO commandIO =
                new ApplicationLayerCommandIO(getApplicationConnection(aChannel, (byte) 1));
        ApplicationLayerCommand message = new GetSakeHelloRequest();
        ApplicationLayerCommand response = null;
        response = commandIO.sendNonStreamingApplicationLayerCommandRequest(
                message, A2_DEFAULT_TIMEOUT);
        if (response instanceof GetSakeHelloResponse) {
            return ((GetSakeHelloResponse) response).getSakeHello();
        }

        errInfo = "Response of wrong class created, got "
                + response.getClass() + ", expected " + GetSakeHelloResponse.class;
        aLogger.error(A2ProtocolErrorCodes.EC_F7_051, errInfo);
        throw new RuntimeException(errInfo);
    }

    /** {@inheritDoc} */
    public void verifySakeDeviceCert(final byte[] aDevCert,
            final GenericChannel aChannel) throws IOException {

        ApplicationLayerCommandIO commandIO =
                new ApplicationLayerCommandIO(getApplicationConnection(aChannel, (byte) 1));
        ApplicationLayerCommand message = new VerifyDevCertRequest(aDevCert);

        commandIO.sendNonStreamingApplicationLayerCommandRequest(message, A2_DEFAULT_TIMEOUT);
    }

    /**
     * Gets the connection properties needed to resume
     * @param aChannel The channel to get connection properties from
     * @return The connection properties
     */
    @Override
    public A2ConnectionPropertiesImpl getConnectionProperties(final GenericChannel aChannel) {
        // Both connections use protocol 6. Address 1 is the accessory side and address 2 is the
        // application side.
        A2ApplicationProtocolConnection accApplCon =
                (A2ApplicationProtocolConnection) A2ConnectionHelper.
                getInstance().getConnection(aChannel, (byte) 6,
                        (byte) 1);
        A2ApplicationProtocolConnection appApplCon =
                (A2ApplicationProtocolConnection) A2ConnectionHelper.
                getInstance().getConnection(aChannel, (byte) 6,
                        (byte) 2);
        A2ConnectionPropertiesImpl connectionProperties =
                new A2ConnectionPropertiesImpl(accApplCon.getInSequenceCounter(),
                accApplCon.getOutSequenceCounter(), appApplCon.getInSequenceCounter(),
                appApplCon.getOutSequenceCounter(), accApplCon.getMaximumPacketSize(),
                appApplCon.getMaximumPacketSize());

        return connectionProperties;

    }

    /**
     * Sets the properties for a connection, intended for resuming a connection with existing properties
     * @param aChannel  The channel to set the properties on
     * @param aProperties The properties to set
     */
    public void setConnectionProperties(final GenericChannel aChannel, final A2ConnectionProperties aProperties) {
        A2ApplicationProtocolConnection accApplCon =
                (A2ApplicationProtocolConnection) A2ConnectionHelper.
                getInstance().getConnection(aChannel, (byte) 6,
                        (byte) 1);
        A2ApplicationProtocolConnection appApplCon =
                (A2ApplicationProtocolConnection) A2ConnectionHelper.
                getInstance().getConnection(aChannel, (byte) 6,
                        (byte) 2);
        // The accessory counters are restored two ahead of the saved values, while the application
        // counters are restored as saved. The casts to byte wrap around, so a saved value of 127
        // becomes -127.
        accApplCon.setSequenceCounters((byte) (aProperties.getAccInCounter() + 2), (byte) (aProperties.getAccOutCounter() + 2));
        appApplCon.setSequenceCounters(aProperties.getAppInCounter(), aProperties.getAppOutCounter());
        accApplCon.setMaximumPacketSize(aProperties.getAccMaximumPacketSize());
        appApplCon.setMaximumPacketSize(aProperties.getAppMaximumPacketSize());
    }

    /**
     * Resets the sequence counters for the specified channel.
     * @param aChannel  The channel to reset sequence counters for
     */
    public void resetSequnceCounters(final GenericChannel aChannel) {
        byte[] remoteAddresses = A2Constants.ALL_REMOTE_ADDRESS_ARRAY;
        byte[] protocols = A2Constants.ALL_PROTOCOL_ARRAY;
        // Every combination of remote address and protocol is tried. Only application protocol
        // connections have their counters reset.
        for (int i = 0; i < remoteAddresses.length; i++) {
            for (int j = 0; j < protocols.length; j++) {
                try {
                    A2Connection conn =
                            A2ConnectionHelper.getInstance().getConnection(aChannel, protocols[j],
                                    remoteAddresses[i]);
                    if (conn instanceof A2ApplicationProtocolConnection) {
                        A2ApplicationProtocolConnection connection =
                                (A2ApplicationProtocolConnection) conn;
                        connection.resetSequenceCounters();
                    }
                } catch (IllegalArgumentException ex) {
                    // The helper is expected to throw IllegalArgumentException for combinations it
                    // does not support; these are skipped so the remaining combinations are still
                    // reset.
                    continue;
                }
            }
        }
    }

    /**
     * Phone address for application layer messages
     * @return The phone address
     */
    public byte getAppAdressConstant() {
        return 2;
    }

    /**
     * @return The accessory address (where part 22 messages are sent).
     */
    public byte getAccAdressConstant() {
        return 1;
    }

    /**
     * Getting the Protrom address.
     * @return The phone address
     */
    public byte getProtromAdressConstant() {
        // The byte value -18 is the same bit pattern as 0xEE.
        return -18;
    }


    /**
     * Get status of a file
     * @param aChannel The channel to use
     * @param aPath The path of the file in question
     * @return A wrapper containing all info about the status
     * @throws IOException If any error occurs
     */
    private StatResponse stat(final GenericChannel aChannel, final String aPath)
            throws IOException {

        ApplicationLayerCommandIO commandIO;
        ApplicationLayerCommand result;

        aLogger.debug("Getting info for file '" + aPath + "'.");

        commandIO = new ApplicationLayerCommandIO(getApplicationConnection(
                aChannel, (byte) 2));
        result = commandIO.sendNonStreamingApplicationLayerCommandRequest(new StatRequest(
                aPath), A2_DEFAULT_TIMEOUT);

        aLogger.debug("Got info for '" + aPath + "': "
                + result);

        // The cast throws ClassCastException if the loader decodes a response of another type.
        return (StatResponse) result;
    }

    /**
     * Send a file to the phone with the PutFile command.
     * @param aChannel The channel to use
     * @param aFileInputStream The file to send
     * @param aPutFileCommand The command to use for sending
     * @param aRequestStream The request stream to send the file contents to
     * @throws IOException If any error occurs
     */
    private void transferFileUsingPutFile(final GenericChannel aChannel,
            final InputStream aFileInputStream,
            final PutFileRequest aPutFileCommand, final OutputStream aRequestStream)
            throws IOException {

        // Wrap the request stream with a finishing stream.
        OutputStream putFileCommandHandlerStream = aPutFileCommand.createOutputStream(
                aRequestStream);

        // Each chunk is capped at the payload that fits in one application message, based on the
        // packet size negotiated on the application-address connection. The chunk size is
        // recomputed on every call.
        int maxPayload = ApplicationMessage.getMaximumPayloadSize(
                getApplicationConnection(aChannel, (byte) 2).getMaximumPacketSize());
        long remainingBytes = aPutFileCommand.getFileSize();
        // The loop is driven by the size declared in the PutFile command, not by the end of the
        // input stream. Bytes past that size are never read, and a size of 0 sends no data at all.
        while (remainingBytes > 0) {
            int nBytes = maxPayload;
            if (nBytes > remainingBytes) {
                // The last chunk is shrunk to what is left. For example, a 1000-byte file with a
                // 400-byte payload is sent as 400, 400 and 200.
                nBytes = (int) remainingBytes;
            }
            byte[] fsWriteData = new byte[nBytes];
            int nBytesActuallyRead = StreamUtils.fillArray(aFileInputStream, fsWriteData);
            // A short read means the input ends before the declared size is reached. The method
            // fails locally instead of sending a partial file that the phone would wait to
            // complete.
            if (nBytesActuallyRead != nBytes) {
                String errorMessage = "File ends before all data could be read";
                aLogger.warn(A2ProtocolErrorCodes.EC_F7_011,
                        "Local IO error: " + errorMessage);
                throw new LocalIoException(errorMessage);
            }
            // Send this data via the handler stream.
            putFileCommandHandlerStream.write(fsWriteData);
            remainingBytes = remainingBytes - nBytes;
        }
        // Closing the handler stream writes the final part of the request. The response can only
        // be read after this close.
        putFileCommandHandlerStream.close(); // This is needed to complete the
                                             // last part of the request
    }

    /**
     * Retrieve a connection from a channel and a destination address
     * @param aChannel The channel to use
     * @param aTarget The target address for the connection
     * @return The found A2 connection
     */
    private A2Connection getApplicationConnection(final GenericChannel aChannel, final byte aTarget) {
        // All application layer traffic uses protocol 6. Only the target address differs.
        return A2ConnectionHelper.getInstance().getConnection(
                aChannel, (byte) 6, aTarget);
    }

    /**
     * Retrieve a CMP connection from a channel and a destination address
     * @param aChannel The channel to use
     * @param aTarget The target address for the connection
     * @return The found A2 connection
     */
    private A2Connection getCmpConnection(final GenericChannel aChannel, final byte aTarget) {
        // Protocol 1 is used here instead of the application protocol 6.
        return A2ConnectionHelper.getInstance().getConnection(
                aChannel, (byte) 1, aTarget);
    }
}
