/*
 * Implements the S1 device protocol by passing each call to a set of helper objects that the
 * constructor builds once. Four file senders handle transfers (loader, SIN, TA and zip), and three
 * command helpers handle authentication, TA access and other loader commands. A SIM-lock service
 * interprets TA unit 2010 data. Every channel call gets one of two fixed timeouts: the longer one
 * for file transfers, the shorter one for everything else. Instance state is shared across calls:
 * the CRC setting is fanned out to the helpers, and the open TA partition is tracked so that
 * openTa and closeTa pair up. Most device facts are tag values read from a version request, either
 * a cached one or a fresh one.
 */
package com.velnenor.cs.device.io.s1.protocol;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.filesystem.PartitionEntry;
import com.velnenor.cs.device.io.generic.protocol.ta.TAFileSender;
import com.velnenor.cs.device.io.generic.protocol.ta.TAFileSenderImpl;
import com.velnenor.cs.device.io.generic.servicelogic.FileSendResult;
import com.velnenor.cs.device.io.s1.IgnoreCRCTag;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.protocol.communication.TagsHelper;
import com.velnenor.cs.device.io.s1.protocol.logging.S1ProtocolErrorCodes;
import com.velnenor.cs.device.io.s1.protocol.utils.GenericHWConfig;
import com.velnenor.cs.device.io.s1.protocol.utils.GenericSinFileSender;
import com.velnenor.cs.device.io.s1.protocol.utils.HWConfig;
import com.velnenor.cs.device.io.s1.protocol.utils.LoaderFileSender;
import com.velnenor.cs.device.io.s1.protocol.utils.OTPDataInfo;
import com.velnenor.cs.device.io.s1.protocol.utils.OTPDataInfoImpl;
import com.velnenor.cs.device.io.s1.protocol.utils.PublicKeyHashValueUtils;
import com.velnenor.cs.device.io.s1.protocol.utils.S1AuthenticateHelper;
import com.velnenor.cs.device.io.s1.protocol.utils.S1LoaderCommandHelper;
import com.velnenor.cs.device.io.s1.protocol.utils.S1ProtocolVersionHelper;
import com.velnenor.cs.device.io.s1.protocol.utils.S1TAHelper;
import com.velnenor.cs.device.io.s1.protocol.utils.ZipFileSender;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.file.ZipFileProgressReporting;
import com.velnenor.cs.ma.domain.ta.ModifyTAUnit;
import com.velnenor.cs.ma.domain.ta.TAFileParser;
import com.velnenor.cs.ma.domain.ta.TASimlockParserImpl;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.s1sl.api.S1SLFormatException;
import com.velnenor.cs.s1sl.api.S1SLServiceInterface;
import com.velnenor.cs.s1sl.factory.S1SLServiceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.zip.ZipFile;

/**
 * The purpose of this class is to create a object providing the functionality of the S1 protocol.
 */
public class S1ProtocolImpl implements S1Protocol {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Passed to every helper call in this class that is not a file transfer, including tag reads,
     * TA access, shutdown and authentication.
     */
    private static final int S1_DEFAULT_COMMAND_TIMEOUT = 60000; // 60 sec;
    /**
     * Used only where whole files cross the channel: the loader, SIN, zip and TA file senders.
     */
    private static final int S1_DEFAULT_FILE_TIMEOUT = 240000; // 4 min;

    /**
     * TA unit that getEromVersion reads from partition 2 when the direct version request fails.
     */
    private static final long TA_S1_BOOT_VERSION = 2207L;

    private final LoaderFileSender aLoaderFileSender;
    /**
     * The same instance is handed to every zip send, so separate-header and CRC settings made on
     * it also apply to SIN files sent from inside a zip.
     */
    private final GenericSinFileSender aSinFileSender;
    /**
     * Used by sendTAFile and handed to the zip senders for TA entries found in a zip.
     */
    private final TAFileSender aTAFileSender;
    private final ZipFileSender aZipFileSender;

    private final S1AuthenticateHelper aS1AuthenticateHelper;
    private final S1TAHelper aS1TAHelper;
    private final S1LoaderCommandHelper aS1LoaderCommandHelper;
    /**
     * Interprets the raw bytes of TA unit 2010 for isFactoryFresh, isSIMLocked and isActivated.
     */
    private final S1SLServiceInterface aS1SIMLockHelper;

    /**
     * Current CRC mode. Starts as CALCULATE, is replaced by either setCRCCalculation overload, and
     * is reported by getCRCTag.
     */
    private IgnoreCRCTag aCrcTag;

    // Tracks which TA partition is open (if any), -1 means no partition
    // open
    private int aS1TAPartition = -1;


    /**
     * Every helper is created here and kept for the life of this object, so per-instance settings
     * such as CRC mode, warning suppression and separate SIN header stay in force across calls on
     * any channel.
     */
    public S1ProtocolImpl() {
        aLoaderFileSender = new LoaderFileSender();
        aSinFileSender = new GenericSinFileSender();
        aTAFileSender = new TAFileSenderImpl();
        aZipFileSender = new ZipFileSender();

        aS1AuthenticateHelper = new S1AuthenticateHelper();
        aS1TAHelper = new S1TAHelper();
        aS1LoaderCommandHelper = new S1LoaderCommandHelper();

        aS1SIMLockHelper = S1SLServiceFactory.getS1SLService();

        // Only the field is set here; the helpers are told the CRC mode only when
        // setCRCCalculation is called.
        aCrcTag = IgnoreCRCTag.CALCULATE;
    }


    @Override
    public void sendLoader(GenericChannel pChannel, InputStream pInputStream)
            throws IOException {
        // The file timeout applies because the whole loader image is streamed over the channel.
        aLoaderFileSender.sendLoaderFile(pChannel, pInputStream, S1_DEFAULT_FILE_TIMEOUT);
        // The returned bytes are discarded. The request runs right after the loader is sent so
        // that later cached reads (getProtocolVersion, getSinVersion, getAuthMethods) see the
        // response from the newly sent loader.
        getFreshVersionResponseBytes(pChannel); // Fetch the version response and let
                                                // the cached version response be cached
    }

    @Override
    public void sendSinFile(GenericChannel pChannel, InputStream pInputStream) throws IOException {
        aSinFileSender.sendSinFile(pChannel, pInputStream, S1_DEFAULT_FILE_TIMEOUT);
    }


    @Override
    public List<FileSendResult> sendZipFile(GenericChannel pChannel,
                                            InputStream pInputStream,
                                            TAFileParser pTAFileParser,
                                            ModifyTAUnit pModifyTAUnit,
                                            List<String> pFilesToExclude)
            throws IOException {
        // Hands this protocol, the shared SIN and TA senders and the file timeout to
        // ZipFileSender; pFilesToExclude is passed through unchanged.
        return aZipFileSender.sendZipFile(this, pChannel, pInputStream, aSinFileSender,
                aTAFileSender, pTAFileParser, pModifyTAUnit, pFilesToExclude,
                S1_DEFAULT_FILE_TIMEOUT);
    }

    @Override
    public List<FileSendResult> sendZipFile(GenericChannel pChannel,
                                            ZipFile pZipFile,
                                            ZipFileProgressReporting pZipFileProgressReporting,
                                            TAFileParser pTAFileParser,
                                            ModifyTAUnit pModifyTAUnit,
                                            List<String> pFilesToExclude)
            throws IOException {
        // Same as the stream overload, but reads from an opened ZipFile and reports progress
        // through pZipFileProgressReporting.
        return aZipFileSender.sendZipFile(this, pChannel, pZipFile, pZipFileProgressReporting,
                aSinFileSender, aTAFileSender, pTAFileParser, pModifyTAUnit, pFilesToExclude,
                S1_DEFAULT_FILE_TIMEOUT);
    }

    @Override
    public List<FileSendResult> sendFilesInZipFile(GenericChannel pChannel,
                                                   InputStream pInputStream,
                                                   TAFileParser pTAFileParser,
                                                   ModifyTAUnit pModifyTAUnit,
                                                   List<String> pFilesToSend)
            throws IOException {
        // Complement of sendZipFile: pFilesToSend lists the entries to send instead of the ones to
        // skip.
        return aZipFileSender.sendFilesInZipFile(this, pChannel, pInputStream, aSinFileSender,
                aTAFileSender, pTAFileParser, pModifyTAUnit, pFilesToSend,
                S1_DEFAULT_FILE_TIMEOUT);
    }

    @Override
    public Optional<FileSendResult> sendFileInZipFile(GenericChannel pChannel,
                                                      ZipFile pZipFile,
                                                      ZipFileProgressReporting pZipFileProgressReporting,
                                                      TAFileParser pTAFileParser,
                                                      ModifyTAUnit pModifyTAUnit,
                                                      String pFileToSend)
            throws IOException {
        // A null name returns empty before anything is sent on the channel.
        if (pFileToSend == null) {
            return Optional.empty();
        }
        // The single name is wrapped in a one-element list so that the list overload does the
        // work. For example, "a.sin" becomes ["a.sin"].
        List<FileSendResult> vFileSendResults = aZipFileSender.sendFilesInZipFile(this, pChannel, pZipFile,
                pZipFileProgressReporting, aSinFileSender, aTAFileSender, pTAFileParser,
                pModifyTAUnit, Arrays.asList(pFileToSend), S1_DEFAULT_FILE_TIMEOUT);
        // ZipFileSender may return no result, for example when the name is not found, so the
        // Optional stays empty instead of calling get(0) on an empty list.
        if(vFileSendResults.isEmpty()){
            return Optional.empty();
        }
        return Optional.of(vFileSendResults.get(0));
    }

    @Override
    @SuppressWarnings("squid:S1133")
    @Deprecated
    public Optional<FileSendResult> sendFileInZipFile(GenericChannel pChannel,
                                                      InputStream pInputStream,
                                                      TAFileParser pTAFileParser,
                                                      ModifyTAUnit pModifyTAUnit,
                                                      String pFileToSend)
            throws IOException {
        // Unlike the ZipFile overload, this one has no null check and leaves the Optional handling
        // to ZipFileSender.
        return aZipFileSender.sendFileInZipFile(this, pChannel, pInputStream, aSinFileSender,
                aTAFileSender, pTAFileParser, pModifyTAUnit, pFileToSend,
                S1_DEFAULT_FILE_TIMEOUT);
    }

    @Override
    public List<FileSendResult> sendFilesInZipFile(GenericChannel pChannel,
                                                   ZipFile pZipFile,
                                                   ZipFileProgressReporting pZipFileProgressReporting,
                                                   TAFileParser pTAFileParser,
                                                   ModifyTAUnit pModifyTAUnit,
                                                   List<String> pFilesToSend)
            throws IOException {
        return aZipFileSender.sendFilesInZipFile(this, pChannel, pZipFile,
                pZipFileProgressReporting, aSinFileSender, aTAFileSender,
                pTAFileParser, pModifyTAUnit, pFilesToSend, S1_DEFAULT_FILE_TIMEOUT);
    }

    @Override
    public void sendTAFile(GenericChannel pChannel, TAFileParser pTAFileParser, ModifyTAUnit pModifyTAUnit)
            throws LocalIoException {
        // Passes this protocol to the TA sender along with the parser and pModifyTAUnit; failures
        // surface as LocalIoException.
        aTAFileSender.sendTaFile(this, pChannel, pTAFileParser, pModifyTAUnit, S1_DEFAULT_FILE_TIMEOUT);
    }


    @Override
    public String getEromAid(GenericChannel pChannel) throws IOException {
        // Each AID getter pairs a tag name (used when no HW config is reported) with a key (used
        // for a lookup in the HW config); see getAID.
        return getAID("EROM_AID", "S1_BOOT", pChannel);
    }

    @Override
    public String getLoaderAid(GenericChannel pChannel) throws IOException {
        return getAID("LOADER_AID", "S1_LOADER", pChannel);
    }

    @Override
    public String getSoftwareAid(GenericChannel pChannel) throws IOException {
        return getAID("SW_AID", "S1_SW", pChannel);
    }

    @Override
    public String getCustomizationAid(GenericChannel pChannel) throws IOException {
        return getAID("CUST_AID", "S1_CUST", pChannel);
    }


    @Override
    public String getProtocolVersion(GenericChannel pChannel) throws IOException {
        // The tags are discarded. The call only makes sure the version response has been obtained
        // on this channel before S1ProtocolVersionHelper is asked for the connection properties.
        aS1LoaderCommandHelper.getCachedVersionResponse(pChannel, S1_DEFAULT_COMMAND_TIMEOUT).getTags();
        return S1ProtocolVersionHelper.getInstance().getConnectionProtocolProperties(pChannel).getS1ProtocolVersion();
    }

    @Override
    public String getSinVersion(GenericChannel pChannel) throws IOException {
        Properties vVersionProperties = aS1LoaderCommandHelper.getCachedVersionResponse(pChannel,
                S1_DEFAULT_COMMAND_TIMEOUT).getTags();
        // Read from the cached response, not from a new version request, so it reflects the last
        // fetched response.
        String vSinVersion = vVersionProperties.getProperty("SIN_VER");

        // An absent or empty SIN_VER tag defaults to "1". For example, tags without SIN_VER give
        // "1", and SIN_VER=3 gives "3".
        if (vSinVersion == null || vSinVersion.length() <= 0) {
            vSinVersion = "1";
        }
        return vSinVersion;
    }

    @Override
    public String getAuthMethods(GenericChannel pChannel) throws IOException {
        Properties vVersionProperties = aS1LoaderCommandHelper.getCachedVersionResponse(pChannel,
                S1_DEFAULT_COMMAND_TIMEOUT).getTags();
        // Properties.getProperty returns null when the tag is absent, so callers must handle null
        // here.
        return vVersionProperties.getProperty("AUTH_MET");
    }

    @Override
    public String getPublicKeyHash(GenericChannel pChannel) throws IOException {
        // The raw tag text is turned into a readable form by PublicKeyHashValueUtils before it is
        // returned.
        String vTagValue = aS1LoaderCommandHelper.readTagUsingVersionRequest(pChannel, "HASH_PUB_KEY",
                S1_DEFAULT_COMMAND_TIMEOUT);
        return PublicKeyHashValueUtils.getReadableValue(vTagValue);
    }

    @Override
    public String getDevID(GenericChannel pChannel) throws IOException {
        // Unlike the cached getters above, this and the following tag readers go through
        // readTagUsingVersionRequest for each call.
        return aS1LoaderCommandHelper.readTagUsingVersionRequest(pChannel, "DEV_ID", S1_DEFAULT_COMMAND_TIMEOUT);
    }

    @Override
    public String getManID(GenericChannel pChannel) throws IOException {
        return aS1LoaderCommandHelper.readTagUsingVersionRequest(pChannel, "MAN_ID", S1_DEFAULT_COMMAND_TIMEOUT);
    }

    @Override
    public String getType(GenericChannel pChannel) throws IOException {
        return aS1LoaderCommandHelper.readTagUsingVersionRequest(pChannel, "TYPE", S1_DEFAULT_COMMAND_TIMEOUT);
    }

    @Override
    public String getMemoryDeviceInfo(GenericChannel pChannel) throws IOException {
        return aS1LoaderCommandHelper.readTagUsingVersionRequest(pChannel, "MEMDEVS", S1_DEFAULT_COMMAND_TIMEOUT);
    }


    @Override
    public byte[] getCachedVersionResponseBytes(GenericChannel pChannel) throws IOException {
        // Returns the payload bytes as received, not the decoded tags.
        return aS1LoaderCommandHelper.getCachedVersionResponse(pChannel, S1_DEFAULT_COMMAND_TIMEOUT).getOriginalPayloadBytes();
    }


    @Override
    public Properties getCachedVersionResponseTags(GenericChannel pChannel) throws IOException {
        // The tags are decoded again from the raw payload with TagsHelper, rather than taken from
        // getTags on the cached response.
        return TagsHelper.decodeTags(getCachedVersionResponseBytes(pChannel));
    }


    @Override
    public byte[] getFreshVersionResponseBytes(GenericChannel pChannel) throws IOException {
        // Unlike getCachedVersionResponseBytes, this always asks the helper for a fresh response;
        // sendLoader relies on that.
        return aS1LoaderCommandHelper.getFreshVersionResponse(pChannel, S1_DEFAULT_COMMAND_TIMEOUT).getOriginalPayloadBytes();
    }

    @Override
    public void setBauderate(GenericChannel pChannel, int pBauderate) throws IOException {
        aS1LoaderCommandHelper.setBauderate(pChannel, pBauderate, S1_DEFAULT_COMMAND_TIMEOUT);
    }


    @Override
    public void restart(GenericChannel pChannel) throws IOException {
        // restart, shutdown and legacyShutdown all send the same helper command and differ only in
        // the number passed: 3, 1 and 0 respectively.
        aS1LoaderCommandHelper.shutdown(pChannel, 3, S1_DEFAULT_COMMAND_TIMEOUT);
    }

    @Override
    public void shutdown(GenericChannel pChannel) throws IOException {
        aS1LoaderCommandHelper.shutdown(pChannel, 1, S1_DEFAULT_COMMAND_TIMEOUT);
    }

    @Override
    public void legacyShutdown(GenericChannel pChannel) throws IOException {
        aS1LoaderCommandHelper.shutdown(pChannel, 0, S1_DEFAULT_COMMAND_TIMEOUT);
    }

    @Override
    public List<TAUnit> readAllTA(GenericChannel pChannel) throws IOException {
        // All units come back as parsed TAUnit objects; the helper decides which partition is
        // read.
        return aS1TAHelper.getReadAllTAUnits(pChannel, S1_DEFAULT_COMMAND_TIMEOUT);
    }


    @Override
    public TAUnit readTaUnit(GenericChannel pChannel, int pUnit) throws IOException {
        // Also used inside this class by the SIM-lock checks to fetch unit 2010.
        return aS1TAHelper.readTaUnit(pChannel, pUnit, S1_DEFAULT_COMMAND_TIMEOUT);
    }


    @Override
    public void writeTAUnit(GenericChannel pChannel, TAUnit pUnit) throws IOException {
        aS1TAHelper.writeTaUnit(pChannel, pUnit, S1_DEFAULT_COMMAND_TIMEOUT);
    }


    @Override
    public void setLoaderConfiguration(GenericChannel pChannel, byte[] pLoaderConfigVersion,
            byte[] pLoaderConfigurationData) throws IOException {
        aS1LoaderCommandHelper.setLoaderConfiguration(pChannel, pLoaderConfigVersion, pLoaderConfigurationData,
                S1_DEFAULT_COMMAND_TIMEOUT);
    }

    @Override
    public String getDeviceId(GenericChannel pChannel) throws IOException {
        return aS1LoaderCommandHelper.getDeviceId(pChannel, S1_DEFAULT_COMMAND_TIMEOUT);

    }

    @Override
    public String getLoaderVersion(GenericChannel pChannel) throws IOException {
        return aS1LoaderCommandHelper.getLoaderVersion(pChannel, S1_DEFAULT_COMMAND_TIMEOUT);
    }

    @Override
    public String getEromVersion(GenericChannel pChannel) throws IOException {
        try {
            // First attempt: a direct version query through the loader command helper.
            return aS1LoaderCommandHelper.getEromVersion(pChannel, S1_DEFAULT_COMMAND_TIMEOUT);
        } catch (ProtocolException pProtEx) {
            // The EROM version request may fail in some device states;
            // fall back to reading the version from miscTA.
            aLogger.warn(S1ProtocolErrorCodes.EC_F6_021, pProtEx.getMessage());
            // The ProtocolException is swallowed after logging, and the TA fallback below takes
            // over.
            aLogger.trace(pProtEx);

            try {
                // Closes any TA session first so that opening partition 2 starts from a closed
                // state. These calls go straight to aS1TAHelper, so aS1TAPartition is not changed
                // by them.
                aS1TAHelper.closeTa(pChannel, S1_DEFAULT_COMMAND_TIMEOUT);
                aS1TAHelper.openTa(pChannel, 2, S1_DEFAULT_COMMAND_TIMEOUT);

                // The long-typed helper overload is called directly, bypassing this class's int
                // readTaUnit.
                TAUnit vTaUnit = aS1TAHelper.readTaUnit(pChannel, TA_S1_BOOT_VERSION, S1_DEFAULT_COMMAND_TIMEOUT);

                // Closed before decoding, so the partition is already released even if decoding
                // fails below.
                aS1TAHelper.closeTa(pChannel, S1_DEFAULT_COMMAND_TIMEOUT);

                byte[] vUnitData = vTaUnit.getUnitData();
                // Unit bytes are decoded as UTF-8 and spaces become underscores. For example, the
                // bytes of "1 2 3" yield "1_2_3".
                return ByteUtils.bytesToString(vUnitData, StandardCharsets.UTF_8, false).replace(" ", "_");

            } catch (Exception pEx) {
                aLogger.warn(S1ProtocolErrorCodes.EC_F6_022, "Unable to get EROM version from miscTA, unit "+TA_S1_BOOT_VERSION);
                aLogger.trace(pEx);
                // Catches any failure in the fallback. The new exception carries only a fixed
                // message; both underlying exceptions appear only in the log.
                throw new ProtocolException("Unable to get EROM version");
            }

        }
    }

    @Override
    public PartitionEntry[] getPartitionList(GenericChannel pChannel, int pMID) throws IOException {
        // pMID is passed through to select which partition list the helper requests.
        return aS1LoaderCommandHelper.getPartitionList(pChannel, pMID, S1_DEFAULT_COMMAND_TIMEOUT);
    }

    @Override
    public int getPartitionListVersion(GenericChannel pChannel) throws IOException {
        return aS1LoaderCommandHelper.getPartitionListVersion(pChannel, S1_DEFAULT_COMMAND_TIMEOUT);
    }

    @Override
    public void readMemoryImage(GenericChannel pChannel, long pAddress, long pSize, int pMID,
            long pConfig, OutputStream pStream) throws IOException {
        // Fullest overload; the two below omit pConfig, then also pMID, and each maps to the
        // matching helper overload.
        aS1LoaderCommandHelper.readMemoryImage(pChannel, pAddress, pSize, pMID, pConfig, pStream,
                S1_DEFAULT_COMMAND_TIMEOUT);
    }

    @Override
    public void readMemoryImage(GenericChannel pChannel, long pAddress, long pSize, int pMID, OutputStream pStream) throws IOException {
        aS1LoaderCommandHelper.readMemoryImage(pChannel, pAddress, pSize, pMID, pStream, S1_DEFAULT_COMMAND_TIMEOUT);
    }

    @Override
    public void readMemoryImage(GenericChannel pChannel, long pAddress, long pSize, OutputStream pStream) throws IOException {
        aS1LoaderCommandHelper.readMemoryImage(pChannel, pAddress, pSize, pStream, S1_DEFAULT_COMMAND_TIMEOUT);
    }

    @Override
    public byte[] bindToHardware(GenericChannel pChannel, byte[] pDataImage)
            throws IOException {
        // Returns whatever bytes the authenticate helper gets back for pDataImage.
        return aS1AuthenticateHelper.bindToHardware(pChannel, pDataImage, S1_DEFAULT_COMMAND_TIMEOUT);
    }


    @Override
    public String getEROMRootCertName(GenericChannel pChannel) throws IOException {
        // Each root-cert getter pairs a tag name with a HW config key; see getRootCertName for how
        // the two sources differ in format.
        return getRootCertName("EROM_ROOT", "S1_BOOT", pChannel);
    }

    @Override
    public String getHWConfRootCert(GenericChannel pChannel) throws IOException {
        // Always a plain tag read, with no HW config branch.
        return aS1LoaderCommandHelper.readTagUsingVersionRequest(pChannel, "HW_CONF_ROOT", S1_DEFAULT_COMMAND_TIMEOUT);
    }

    @Override
    public String getSIMlockRootCertName(GenericChannel pChannel) throws IOException {
        return getRootCertName("SIM_LOCK_ROOT", "S1_SL", pChannel);
    }

    @Override
    public String getLoaderRootCertName(GenericChannel pChannel) throws IOException {
        return getRootCertName("LOADER_ROOT", "S1_LOADER", pChannel);
    }


    @Override
    public String getSWRootCertName(GenericChannel pChannel) throws IOException {
        return getRootCertName("SW_ROOT", "S1_SW", pChannel);
    }

    @Override
    public String getCUSTRootCertName(GenericChannel pChannel) throws IOException {
        return getRootCertName("CUST_ROOT", "S1_CUST", pChannel);
    }

    @Override
    public String getProductId(GenericChannel pChannel) throws IOException {
        return aS1LoaderCommandHelper.readTagUsingVersionRequest(pChannel, "PROD_ID", S1_DEFAULT_COMMAND_TIMEOUT);
    }

    @Override
    public String getRootingStatus(GenericChannel pChannel) throws IOException {
        return aS1LoaderCommandHelper.readTagUsingVersionRequest(pChannel, "ROOTING_STATUS", S1_DEFAULT_COMMAND_TIMEOUT);
    }

    @Override
    public String getRemoteLockStatus(GenericChannel pChannel) throws IOException {
        return aS1LoaderCommandHelper.readTagUsingVersionRequest(pChannel, "REMOTE_LOCK", S1_DEFAULT_COMMAND_TIMEOUT);
    }

    @Override
    public String getHardwareRevisionNumber(GenericChannel pChannel) throws IOException {
        // The revision is parsed out of the OTP_DATA tag by OTPDataInfoImpl; see getOTPData.
        OTPDataInfo vOTPData = getOTPData(pChannel);
        return vOTPData.getHardwareRevisionNumber();
    }

    @Override
    public String getHWConfInfo(GenericChannel pChannel) throws IOException {
        return aS1LoaderCommandHelper.readTagUsingVersionRequest(pChannel, "HW_CONFIG_INFO", S1_DEFAULT_COMMAND_TIMEOUT);
    }

    @Override
    public String getIDCode1(GenericChannel pChannel) throws IOException {
        return aS1LoaderCommandHelper.readTagUsingVersionRequest(pChannel, "IDCODE_1", S1_DEFAULT_COMMAND_TIMEOUT);
    }

    @Override
    public String getOTPData1(GenericChannel pChannel) throws IOException {
        // Returns the raw OTP_DATA_1 tag text, unlike getHardwareRevisionNumber, which parses
        // OTP_DATA.
        return aS1LoaderCommandHelper.readTagUsingVersionRequest(pChannel, "OTP_DATA_1", S1_DEFAULT_COMMAND_TIMEOUT);
    }


    @Override
    public boolean isFactoryFresh(GenericChannel pChannel) {
        try {
            // The SIM-lock service decides; any read or format failure makes this return false.
            byte[] vData = readTaUnit(pChannel, 2010).getUnitData();
            return aS1SIMLockHelper.isFactoryFresh(vData);
        } catch (S1SLFormatException pEx) {
            logS1SLFormatException(pEx);
            return false;
        } catch (IOException pEx) {
            aLogger.debug("Failed to check if device is factory fresh. " + pEx.getMessage());
            aLogger.trace(pEx);
            return false;
        }
    }

    @Override
    public boolean isSIMLocked(GenericChannel pChannel) {
        try {
            byte[] vData = readTaUnit(pChannel, 2010).getUnitData();
            return aS1SIMLockHelper.isSIMLocked(vData);
        } catch (S1SLFormatException pEx) {
            logS1SLFormatException(pEx);
            // Failures count as locked, the opposite default from isFactoryFresh and isActivated.
            return true;
        } catch (IOException pEx) {
            aLogger.debug("Failed to check if SIM is locked. " + pEx.getMessage());
            aLogger.trace(pEx);
            return true;
        }
    }

    @Override
    public boolean isActivated(GenericChannel pChannel) {
        try {
            byte[] vData = readTaUnit(pChannel, 2010).getUnitData();
            return aS1SIMLockHelper.isActivated(vData);
        } catch (S1SLFormatException pEx) {
            logS1SLFormatException(pEx);
            // Format and read failures report not activated.
            return false;
        } catch (IOException pEx) {
            aLogger.debug("Failed to check if device is activated. " + pEx.getMessage());
            aLogger.trace(pEx);
            return false;
        }
    }

    @Override
    public boolean isLoaderBundled(GenericChannel pChannel) throws IOException {
        String vType = aS1LoaderCommandHelper.readTagUsingVersionRequest(pChannel, "TYPE", S1_DEFAULT_COMMAND_TIMEOUT);
        // Case-insensitive match, so "s1_loader" also gives true; a missing TYPE tag gives false.
        return vType == null ? false : vType.equalsIgnoreCase("S1_LOADER");
    }

    @Override
    public boolean legacyIsFactoryFresh(GenericChannel pChannel) throws IOException {
        boolean vAttemptsIntact = true;
        try {
            // Works on a 106-byte slice starting at offset 438 of unit 2010.
            final int SIMLOCK_ALGORITHM_SIZE = 106;
            final int BEGIN_SIMLOCK_ALGORITHM = 438;

            final int FIRST_NCK_BYTE = 24;
            final int LAST_NCK_BYTE = 69;
            final int INCREMENTS = 9;
            byte[] vData = readTaUnit(pChannel, 2010).getUnitData();
            byte[] vCOPS2 = ByteUtils.getSubByteArray(vData, BEGIN_SIMLOCK_ALGORITHM, SIMLOCK_ALGORITHM_SIZE);

            // Visits offsets 24, 33, 42, 51, 60 and 69 of the slice, which is six bytes.
            for (int vCounter = FIRST_NCK_BYTE; vCounter <= LAST_NCK_BYTE; vCounter += INCREMENTS) {
                byte vNCKByte = vCOPS2[vCounter];
                String vAttempts = ByteUtils.byteToHexString(vNCKByte);
                // A byte passes when both of its hex digits are equal. For example, 0x55 passes
                // and 0x5A fails. The first failing byte returns false at once.
                vAttemptsIntact = vAttempts.charAt(0) == vAttempts.charAt(1);

                if (!vAttemptsIntact) {
                    return vAttemptsIntact;
                }
            }
        } catch (ArrayIndexOutOfBoundsException pEx) {
            // This situation should never occur, therefore we don't need to
            // propagate the exception upstack. If it does happen, it implies
            // that content
            // in TA Unit 2010 is malformed.
            aLogger.debug("ArrayIndexOutOfBoundsException legacyIsFactoryFresh");
            aLogger.trace(pEx);
            // Data too short for these offsets ends in false rather than an exception.
            vAttemptsIntact = false;
        }
        return vAttemptsIntact;
    }

    @Override
    public boolean legacyIsSIMLocked(GenericChannel pChannel) throws IOException {
        boolean vSimlockStatus = false;
        try {
            final int BEGIN_SECURITY_1 = 0;
            final int SECURITY_1_SIZE = 430;
            byte[] vData = readTaUnit(pChannel, 2010).getUnitData();
            byte[] vCOPS1 = ByteUtils.getSubByteArray(vData, BEGIN_SECURITY_1, SECURITY_1_SIZE);
            // The first 430 bytes of unit 2010 are handed to TASimlockParserImpl, which decides
            // the status.
            vSimlockStatus = TASimlockParserImpl.legacyGetTASimlockStatus(vCOPS1);
        } catch (ArrayIndexOutOfBoundsException pEx) {
            // This situation should never occur, therefore we don't need to
            // propagate the exception upstack. If it does happen, it implies
            // that content
            // in TA Unit 2010 is malformed.
            aLogger.debug("ArrayIndexOutOfBoundsException legacyIsSIMLocked");
            aLogger.trace(pEx);
            vSimlockStatus = true; // If it can't be verified, it is considered
                                   // SIMLocked.
        }
        return vSimlockStatus;
    }

    @Override
    public boolean legacyIsActivated(GenericChannel pChannel) throws IOException {
        try {
            final int BEGIN_SECURITY_1 = 0;
            final int SECURITY_1_SIZE = 430;
            final int TAMPER_BYTES_SIZE = 20;

            byte[] vData = readTaUnit(pChannel, 2010).getUnitData();
            byte[] vCOPS1 = ByteUtils.getSubByteArray(vData, BEGIN_SECURITY_1, SECURITY_1_SIZE);
            byte[] vTamperArray = new byte[TAMPER_BYTES_SIZE];
            // Compares the first 20 bytes with a new all-zero array. Any non-zero byte means
            // activated; 20 zero bytes mean not activated.
            byte[] vCheckBytes = ByteUtils.getSubByteArray(vCOPS1, BEGIN_SECURITY_1, TAMPER_BYTES_SIZE);
            return !Arrays.equals(vTamperArray, vCheckBytes);
        } catch (ArrayIndexOutOfBoundsException pEx) {
            // This situation should never occur, therefore we don't need to
            // propagate the exception upstack. If it does happen, it implies
            // that content
            // in TA Unit 2010 is malformed.
            aLogger.debug("ArrayIndexOutOfBoundsException legacyIsActivated");
            aLogger.trace(pEx);
        }
        // Also reached after the short-data case, so malformed data reports not activated.
        return false;
    }


    @Override
    public void verifySakeDeviceCert(byte[] pSakeDeviceCert, GenericChannel pChannel) throws IOException {
        byte[] vResponse = aS1AuthenticateHelper.verifySakeDeviceCert(pSakeDeviceCert, pChannel, S1_DEFAULT_COMMAND_TIMEOUT);
        // A null response means the certificate check is complete. Any non-null response means
        // another round is needed, and this throws instead of continuing.
        if (vResponse != null) {
            throw new IOException("Multiple SAKE Authentication required!!!");
        }
    }


    @Override
    public byte[] getSakeHello(GenericChannel pChannel) throws IOException {
        // The hello bytes are returned unchanged for the caller to use in the SAKE exchange.
        return aS1AuthenticateHelper.getSakeHello(pChannel, S1_DEFAULT_COMMAND_TIMEOUT);
    }

    @Override
    public void openTa(GenericChannel pChannel, int pPartition) throws IOException {
        // Only one partition can be open at a time. For example, openTa(2) then openTa(3) logs a
        // warning, and partition 2 stays open.
        if (aS1TAPartition == -1) {
            aS1TAHelper.openTa(pChannel, pPartition, S1_DEFAULT_COMMAND_TIMEOUT);
            // Set only after the helper call returns, so a failed open leaves the state at -1.
            aS1TAPartition = pPartition;
        } else {
            aLogger.warn(S1ProtocolErrorCodes.EC_F6_040, "TA partition already open (" + aS1TAPartition
                    + "), ignoring request to open partition (" + pPartition + ")");
        }
    }

    @Override
    public int closeTa(GenericChannel pChannel) throws IOException {
        // Captured before reset so the caller learns what was closed, or gets -1 if nothing was
        // open.
        int vPartition = aS1TAPartition;

        // With nothing open, no close command is sent.
        if (aS1TAPartition != -1) {
            aS1TAHelper.closeTa(pChannel, S1_DEFAULT_COMMAND_TIMEOUT);
            aS1TAPartition = -1;
        }

        return vPartition;
    }

    // ***********************PRIVATE FUNCTIONS*************************

    private String getAID(String pTagName, String pCN, GenericChannel pChannel)
            throws IOException {
        String vValue;
        // A reported HW config decides the source. Without one, the AID comes from the pTagName
        // tag; with one, it is looked up by pCN.
        HWConfig vHwConfig = getHWConfig(pChannel);
        if (vHwConfig == null) {
            vValue = aS1LoaderCommandHelper.readTagUsingVersionRequest(pChannel, pTagName, S1_DEFAULT_COMMAND_TIMEOUT);
        } else {
            vValue = vHwConfig.getAID(pCN);
        }
        return vValue;
    }

    private String getRootCertName(String pTagName, String pCN,
            GenericChannel pChannel) throws IOException {
        String vValue;
        HWConfig vHwConfig = getHWConfig(pChannel);
        if (vHwConfig != null) {
            // Builds "test", "live", "testlive" or "" from the two security bits. For example,
            // only the live bit set gives "live". The tag fallback returns the device's own text
            // instead.
            vValue = vHwConfig.isSecTestBitSet(pCN) ? "test" : "";
            vValue += vHwConfig.isSecLiveBitSet(pCN) ? "live" : "";
        } else {
            vValue = aS1LoaderCommandHelper.readTagUsingVersionRequest(pChannel, pTagName, S1_DEFAULT_COMMAND_TIMEOUT);
        }
        return vValue;
    }

    private OTPDataInfo getOTPData(GenericChannel pChannel) throws IOException {
        // No caching, so every call sends a new version request for OTP_DATA.
        return new OTPDataInfoImpl(aS1LoaderCommandHelper.readTagUsingVersionRequest(pChannel, "OTP_DATA", S1_DEFAULT_COMMAND_TIMEOUT));
    }

    private HWConfig getHWConfig(GenericChannel pChannel) throws IOException {
        HWConfig vHwConfig = null;
        // A missing HW_CONFIG_VER tag makes this return null. Otherwise a second request reads
        // HW_CONFIG, so an AID or root-cert lookup costs up to two round trips before the value
        // itself.
        String vHWConfigVer = aS1LoaderCommandHelper.readTagUsingVersionRequest(pChannel, "HW_CONFIG_VER", S1_DEFAULT_COMMAND_TIMEOUT);
        if (vHWConfigVer != null) {
            vHwConfig = new GenericHWConfig(aS1LoaderCommandHelper.readTagUsingVersionRequest(pChannel, "HW_CONFIG",
                    S1_DEFAULT_COMMAND_TIMEOUT), vHWConfigVer);
        }
        return vHwConfig;
    }


    @Override
    public void setSeparateHeaderAndPayload(final boolean pSendSeparated) {
        String vMess = "SIN header and payload will be sent ";
        vMess += pSendSeparated ? "in separate USB transactions" : "together in one USB transaction";
        aLogger.debug(vMess);
        // Only the SIN sender holds this flag; zip sends inherit it because they use the same
        // sender.
        aSinFileSender.setSeparateHeaderAndPayload(pSendSeparated);

    }

    @Override
    public Optional<String> getSECState(GenericChannel pChannel) throws IOException {
        // A missing SEC_STATE tag becomes an empty Optional rather than null.
        return Optional.ofNullable(aS1LoaderCommandHelper.readTagUsingVersionRequest(pChannel, "SEC_STATE",
                S1_DEFAULT_COMMAND_TIMEOUT));
    }


    @Override
    public void setCRCCalculation(GenericChannel pChannel) throws IOException {
        String vLoaderCRC = aS1LoaderCommandHelper.readTagUsingVersionRequest(pChannel, "IGNORE_CRC",
                S1_DEFAULT_COMMAND_TIMEOUT);
        // The device's IGNORE_CRC tag is mapped to a mode by IgnoreCRCTag.getCaluculationTag, and
        // the overload below applies it.
        setCRCCalculation(pChannel, IgnoreCRCTag.getCaluculationTag(vLoaderCRC));
    }


    @Override
    public void setCRCCalculation(GenericChannel pChannel, IgnoreCRCTag pIgnoreCRCTag) {
        // Stored first so that getCRCTag reports the new mode, then pushed to the SIN sender, the
        // loader sender and the three command helpers.
        aCrcTag = pIgnoreCRCTag;
        aLogger.debug("Setting CRC calculation: " + aCrcTag.name());
        // Sets the tag for every sender and helper
        aSinFileSender.setCRCCalculation(aCrcTag);
        aLoaderFileSender.setCRCCalculation(aCrcTag);
        aS1AuthenticateHelper.setCRCCalculation(aCrcTag);
        aS1LoaderCommandHelper.setCRCCalculation(aCrcTag);
        aS1TAHelper.setCRCCalculation(aCrcTag);
    }

    @Override
    public IgnoreCRCTag getCRCTag() {
        return aCrcTag;
    }

    @Override
    public void suppressWarnings(boolean pSuppressWarnings)  {
        aLogger.debug("Suppress warnings: " + pSuppressWarnings);
        // Fanned out to the same five objects that receive the CRC mode.
        aSinFileSender.suppressWarnings(pSuppressWarnings);
        aLoaderFileSender.suppressWarnings(pSuppressWarnings);
        aS1AuthenticateHelper.suppressWarnings(pSuppressWarnings);
        aS1LoaderCommandHelper.suppressWarnings(pSuppressWarnings);
        aS1TAHelper.suppressWarnings(pSuppressWarnings);
    }

    @Override
    public String getXCSKeyStore(GenericChannel pChannel) throws IOException {
        // Returned as the raw KEYSTORE tag text, or null when the tag is absent.
        return aS1LoaderCommandHelper.readTagUsingVersionRequest(pChannel, "KEYSTORE", S1_DEFAULT_COMMAND_TIMEOUT);
    }

    /**
     * Shared by the three SIM-lock checks; format problems are logged only at debug and trace
     * level.
     */
    private static void logS1SLFormatException(S1SLFormatException pEx) {
        aLogger.debug("Simlock data is not correct. " + pEx.getMessage());
        aLogger.trace(pEx);
    }
}
