/*
 * Carries out device service steps over an FxTool channel and protocol: writing single TA units,
 * sending zip, sin and TA files, updating boot deliveries, handling SIM lock and remote lock,
 * collecting RCA diagnostics and shutting the device down. Many device writes are wrapped by
 * openTaInternal and closeTaInternal, which open and close TA partition 2 on their own. After a
 * caller takes over with openTa, the aManagedTAPartition flag turns those two into no-ops until
 * closeTa clears it. File names come from update.xml tags through the update XML helper, boot file
 * lists come from the stateful boot delivery parser, and zip and partition sends record per-file
 * size, duration and speed in the service execution logs container through trackSentFile.
 * Overloads without a partition mapper or virtual partitions fill in defaults: a mapper that maps
 * no file name, and virtual partitions that add nothing of their own.
 */
package com.velnenor.cs.device.io.fxtool.servicelogic.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.OverrideableParameter;
import com.velnenor.cs.device.io.fxtool.VirtualPartitions;
import com.velnenor.cs.device.io.fxtool.memory.api.MemoryConfiguration;
import com.velnenor.cs.device.io.fxtool.memory.api.MemoryConfigurationFactory;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.protocol.ta.TAFileSendingProtocol;
import com.velnenor.cs.device.io.generic.servicelogic.BootDeliveryXMLServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.FileSendResult;
import com.velnenor.cs.device.io.generic.servicelogic.MultiSelectXMLServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.RemoteLockServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.SIMLockServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.SakeException;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceExecutionLogsContainer;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.generic.servicelogic.UpdateXMLServiceLogicUtils;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.charset.StandardCharset;
import com.velnenor.cs.generic.file.IncreaseProgressZipFile;
import com.velnenor.cs.generic.file.ZipFileProgressReporting;
import com.velnenor.cs.generic.math.MathUtils;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.generic.zip.ZipUtility;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.CollectingStatus;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.domain.ta.ModifyTAUnitImpl;
import com.velnenor.cs.ma.domain.ta.TAFileParserImpl;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.domain.ta.TAUtils;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma3.secs.SECSAuthorizationException;
import com.velnenor.cs.ma3.secs.SECSTicketServerException;
import com.velnenor.swup.rca.api.exceptions.RCAHttpRequestException;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Each public operation takes the channel and protocol as arguments, but the instance keeps
 * mutable state between calls: the TA management flag and the boot delivery parser. Calls on one
 * instance therefore affect each other.
 */
public class FxToolServiceLogicUtilsImpl implements FxToolServiceLogicUtils {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * TA unit identifiers read or written by the setters below. Each one is paired with one of the
     * value constants that follow and is wrapped in a TAUnit together with the decoded bytes.
     */
    private static final int TA_DISABLE_CHARGE_ONLY = 2311;
    private static final int TA_FLASH_PROGRESS = 10100;
    private static final int TA_CSFLASH_TIMESTAMP = 10021;
    private static final int TA_SPC_UNIT = 2170;
    private static final int TA_SERVICE_MENU_UNIT = 2493;
    private static final int TA_WIPE_E_SIM = 10030;
    private static final int TA_ADVANCED_CALIBRATION = 2470;
    private static final int TA_IPS_SN_UNIT = 4898;
    private static final int TA_SUW_UNIT = 2806;
    private static final int TA_ANGLE_DATA_FOR_WLA = 4886;
    private static final int TA_ANGLE_DATA_FOR_FRONT_WLA = 4891;

    /**
     * Values are hex text that ByteUtils.decodeHex turns into bytes before they are wrapped in a
     * TAUnit. Several constants have the same text but are kept apart per unit, so a maintainer
     * can change one unit's value without changing the others.
     */
    private static final String TA_VALUE_DEFAULT_DISABLE = "0x00";
    private static final String TA_VALUE_DEFAULT_ENABLE = "0x01";
    private static final String TA_VALUE_ENABLE_CHARGEONLY = "0x00";
    private static final String TA_VALUE_DISABLE_CHARGEONLY_ONCE = "0x02";
    private static final String TA_VALUE_FLASH_IN_PROGRESS = "0x01";
    private static final String TA_VALUE_FLASH_NOT_IN_PROGRESS = "0x00";
    private static final String TA_VALUE_SUW_ENABLE = "0x00";
    private static final String TA_VALUE_SUW_DISABLE = "0x01";
    private static final String TA_VALUE_WIPE_E_SIM = "0x01";
    private static final String TA_VALUE_ANGLE_DATA_FOR_WLA_RESET = "0x00";
    /**
     * The pattern gives 19 characters. setFlashTimestamp passes it with a length of 20.
     */
    private static final String TA_FORMAT_CSFLASH_TIMESTAMP = "yyyy-MM-dd HH:mm:ss";
    private static final String EMPTY_STRING = "";
    private static final String ZIP_EXT = ".zip";

    private final SIMLockServiceLogicUtils aSIMLockUtils = new SIMLockServiceLogicUtils();
    private final FxToolDiagnosticsServiceLogicUtils aDiagUtils = new FxToolDiagnosticsServiceLogicUtils();
    final UpdateXMLServiceLogicUtils aUpdateXMLUtils = new UpdateXMLServiceLogicUtils();
    /**
     * This helper is stateful. parse stores what isValid, getVersion, getBootFiles and
     * getBootConfigFiles read later, so those calls must follow a successful parse on this same
     * instance, and only one boot delivery should be evaluated at a time.
     */
    private final BootDeliveryXMLServiceLogicUtils aBootDeliveryXMLUtils = new BootDeliveryXMLServiceLogicUtils();
    private final MultiSelectXMLServiceLogicUtils aMultiSelectXMLServiceLogicUtils =
            new MultiSelectXMLServiceLogicUtils();
    private RemoteLockServiceLogicUtils aRemoteLockUtils = new RemoteLockServiceLogicUtils();
    /**
     * False by default, so each TA operation opens partition 2 and closes it again itself. openTa
     * sets the flag and closeTa resets it. While it is true, the internal open and close calls do
     * nothing, so several writes can share one session that the caller manages.
     */
    private boolean aManagedTAPartition;
    /**
     * Appended to the exclusion list built by the full sendZipFile overload, so update.xml in the
     * service zip is left out on that path whatever the caller passes.
     */
    private final List<String> aDefaultExcludeFiles = new ArrayList<>(Arrays.asList("update.xml"));
    /**
     * Default mapper that answers Optional.empty() for every file name. Overloads that take no
     * mapper use it.
     */
    private final FileToPartitionMapper aDefaultFileToPartitionMapper = fileName -> Optional.empty();
    /**
     * Default VirtualPartitions that relies only on the interface's own default methods.
     */
    private final VirtualPartitions aDefaultVirtualPartitions = new VirtualPartitions() {};
    private FxToolSakeServiceLogicUtils aFxToolSakeServiceLogicUtils = new FxToolSakeServiceLogicUtils();

    @Override
    public void openTa(FxToolChannel pChannel, FxToolProtocol pFxToolProtocol, int pPartition) throws IOException {
        // The flag is set before opening, so later internal opens and closes leave the caller's
        // session alone. doOpenTa ignores the flag and closes any open partition before it opens
        // pPartition.
        manageTa(true);

        doOpenTa(pChannel, pFxToolProtocol, pPartition);
    }

    @Override
    public void closeTa(FxToolChannel pChannel, FxToolProtocol pFxToolProtocol) throws IOException {
        // The flag is cleared first, and TA operations then go back to opening and closing
        // partition 2 themselves. The close below runs whether or not a partition is currently
        // open.
        manageTa(false);

        doCloseTa(pChannel, pFxToolProtocol);
    }

    @Override
    public void manageTa(boolean pManage) {
        // Only the flag changes here; no partition is opened or closed. A caller who switches
        // management on this way must already have opened the partition it wants the following
        // writes to use.
        aManagedTAPartition = pManage;
    }

    @Override
    public void setFlashInProgress(FxToolChannel pChannel, FxToolProtocol pFxToolProtocol,
                                   boolean pStarted) throws IOException {
        // Partition 2 is opened only when TA is not managed by the caller. The same open, write,
        // close pattern repeats in every single-unit setter in this class.
        openTaInternal(pChannel, pFxToolProtocol, 2);
        aLogger.debug("Setting flashing in progress: " + pStarted);
        // Starts with the not-in-progress value. pStarted set to true switches it to the
        // in-progress value, which is then written to TA_FLASH_PROGRESS.
        String vValue = TA_VALUE_FLASH_NOT_IN_PROGRESS;
        if (pStarted) {
            vValue = TA_VALUE_FLASH_IN_PROGRESS;
        }
        TAUnit vTAUnit = new TAUnit(
                TA_FLASH_PROGRESS,
                ByteUtils.decodeHex(vValue));
        pFxToolProtocol.writeTAUnit(pChannel, vTAUnit);
        closeTaInternal(pChannel, pFxToolProtocol);
    }

    @Override
    public void setFlashTimestamp(FxToolChannel pChannel,
                                  FxToolProtocol pFxToolProtocol) throws IOException {
        openTaInternal(pChannel, pFxToolProtocol, 2);
        // A new SimpleDateFormat is built on each call. It uses the JVM's default locale and time
        // zone, so the stored timestamp is local time on the host running the tool.
        DateFormat vDateFormat = new SimpleDateFormat(TA_FORMAT_CSFLASH_TIMESTAMP);
        Date vDate = new Date();
        String vFlashTimestamp = vDateFormat.format(vDate);
        aLogger.debug("Setting flash timestamp: " + vFlashTimestamp);
        // The formatted text is turned into US-ASCII bytes by ByteUtils.stringToBytes with a
        // length of 20 and a true flag, then written as TA_CSFLASH_TIMESTAMP.
        TAUnit vTAUnit = new TAUnit(
                TA_CSFLASH_TIMESTAMP,
                ByteUtils.stringToBytes(vFlashTimestamp, 20, StandardCharset.US_ASCII_CHARSET, true));
        pFxToolProtocol.writeTAUnit(pChannel, vTAUnit);
        closeTaInternal(pChannel, pFxToolProtocol);
    }

    @Override
    public void setSpc(FxToolChannel pChannel, FxToolProtocol pFxToolProtocol, String pSpc) throws IOException {
        openTaInternal(pChannel, pFxToolProtocol, 2);
        // Unlike setIpsSN, the SPC value itself is not written to the log.
        aLogger.debug("Writing SPC to device");
        // The SPC text becomes US-ASCII bytes through stringToBytes with length -1 and flag false,
        // the same call shape that setIpsSN uses. No length or content check is made here.
        pFxToolProtocol.writeTAUnit(pChannel,
                new TAUnit(TA_SPC_UNIT, ByteUtils.stringToBytes(pSpc, -1, StandardCharset.US_ASCII_CHARSET, false)));
        closeTaInternal(pChannel, pFxToolProtocol);
    }

    @Override
    public void setIpsSN(FxToolChannel pChannel, FxToolProtocol pFxToolProtocol, String pIps) throws IOException {
        openTaInternal(pChannel, pFxToolProtocol, 2);
        // The IPS serial number is logged in full before it is written to TA_IPS_SN_UNIT.
        aLogger.debug("Writing IPS S/N to device: " + pIps);
        pFxToolProtocol.writeTAUnit(pChannel,
                new TAUnit(TA_IPS_SN_UNIT, ByteUtils.stringToBytes(pIps, -1, StandardCharset.US_ASCII_CHARSET, false)));
        closeTaInternal(pChannel, pFxToolProtocol);
    }

    @Override
    public void setEnableSUW(FxToolChannel pChannel, FxToolProtocol pFxToolProtocol) throws IOException {
        openTaInternal(pChannel, pFxToolProtocol, 2);
        aLogger.debug("Enable SUW on device.");
        // TA_SUW_UNIT takes TA_VALUE_SUW_ENABLE here and TA_VALUE_SUW_DISABLE in setDisableSUW.
        // The unit number is the same for both.
        pFxToolProtocol.writeTAUnit(pChannel, new TAUnit(TA_SUW_UNIT, ByteUtils.decodeHex(TA_VALUE_SUW_ENABLE)));
        closeTaInternal(pChannel, pFxToolProtocol);
    }

    @Override
    public void setDisableSUW(FxToolChannel pChannel, FxToolProtocol pFxToolProtocol) throws IOException {
        openTaInternal(pChannel, pFxToolProtocol, 2);
        aLogger.debug("Disable SUW on device.");
        pFxToolProtocol.writeTAUnit(pChannel, new TAUnit(TA_SUW_UNIT, ByteUtils.decodeHex(TA_VALUE_SUW_DISABLE)));
        closeTaInternal(pChannel, pFxToolProtocol);
    }

    @Override
    public Optional<String> sendPartitionImages(FxToolChannel pChannel, ExecutingServiceConfig pServiceConfig,
            FxToolProtocol pFxToolProtocol, ServiceFile pFile, String pPartitionImageFileNameTag,
            Map<OverrideableParameter, String> pParameterOverrides)
            throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        // The update.xml tag names the inner image file. A missing tag means nothing to send, so
        // the method returns empty. An empty or duplicated tag value makes getFileNameFromTag
        // throw ServiceMisconfiguredException.
        Optional<String> vPartitionImages = getFileNameFromTag(pServiceConfig, pFile, pPartitionImageFileNameTag);
        if (!vPartitionImages.isPresent()) {
            return Optional.empty();
        }
        String vPartitionImagesFileName = vPartitionImages.get();

        aLogger.debug("Updating partitions in file: " + vPartitionImagesFileName + " from " + pFile.getFileName());
        logFileInfo(pFile);

        // A missing service zip is a configuration error here, not a silent skip as in the
        // missing-tag case above.
        Optional<ZipFile> vZipFile = pServiceConfig.getZipFile(pFile);
        if (!vZipFile.isPresent()) {
            throw new ServiceMisconfiguredException("Failed to open service file");
        }

        // A missing inner entry also throws, naming the file that could not be opened.
        Optional<InputStream> vInputStream =
                ZipUtility.getInputStreamFromFileInZip(vZipFile.get(), vPartitionImagesFileName);
        if (!vInputStream.isPresent()) {
            throw new ServiceMisconfiguredException("Failed to open partition images file: "
                    + vPartitionImagesFileName);
        }
        // Starts empty so the finally block can track results even when sending throws before a
        // result is assigned; in that case nothing is recorded.
        List<FileSendResult> vFileSendResult = Collections.emptyList();
        try {
            // A name ending in .sin is sent as a single sin image after a memory size check. Any
            // other name is treated as a nested zip whose entries are filtered by the device's
            // memory configuration.
            if (vPartitionImagesFileName.endsWith(".sin")) {
                MemoryConfiguration vMemConf = MemoryConfigurationFactory.getMemoryConfiguration(pChannel);
                // The memory configuration comes from the channel. A lone sin image that does not
                // match it cannot be replaced by another image, so the call fails.
                if (!vMemConf.matchSize(vPartitionImagesFileName)) {
                    throw new ServiceMisconfiguredException(
                            "The only available partition image file doesn't match memory size");
                } else {
                    // The entry's size from the zip directory is passed along as the stream
                    // length, so the entry must exist even though the input stream was already
                    // opened by name.
                    ZipEntry vEntry = vZipFile.get().getEntry(vPartitionImagesFileName);
                    if (vEntry == null) {
                        throw new ServiceMisconfiguredException(
                                "No zip entry present for the given partition image file name");
                    }
                    vFileSendResult = pFxToolProtocol
                            .sendPartitionSinFileNoProgressHandling(
                                    pChannel,
                                    vInputStream.get(),
                                    vPartitionImagesFileName,
                                    vEntry.getSize(),
                                    Collections.emptyList(),
                                    aDefaultFileToPartitionMapper,
                                    pParameterOverrides,
                                    aDefaultVirtualPartitions);
                }
            } else {
                // Exclusions are computed by opening the same entry name in the service file
                // stored under FileKey.APP_SW and checking each inner entry against the memory
                // configuration. Matching entries are sent; the others are returned for exclusion.
                List<String> vExclusions = getExcludedPartitionImages(pChannel, pServiceConfig,
                        vPartitionImagesFileName);
                // The sixth argument is false here. The stream-based call in sendZipFile passes
                // pUseSecureErase in that position, and it passes false where this call passes
                // true.
                vFileSendResult = pFxToolProtocol.sendZipFile(
                        pChannel, vInputStream.get(), new TAFileParserImpl(), new ModifyTAUnitImpl(),
                        vExclusions, false, true, Collections.emptyList(),
                        aDefaultFileToPartitionMapper, pParameterOverrides, aDefaultVirtualPartitions);
            }

            // Returns the inner file name on success, so the caller can see which image file was
            // used.
            return Optional.of(vPartitionImagesFileName);
        } finally {
            // The stream is closed and results are tracked even on failure. For a .sin image the
            // tracking container is the outer service file's name; for a nested zip it is the
            // inner zip's name.
            vInputStream.get().close();
            trackSentFiles(pServiceConfig,
                    vPartitionImagesFileName.endsWith(".sin") ? pFile.getFileName() : vPartitionImagesFileName,
                    vFileSendResult);
        }
    }


    @Override
    public void sendZipFile(FxToolChannel pChannel, ExecutingServiceConfig pServiceConfig,
                            FxToolProtocol pFxToolProtocol, ServiceFile pFile, String[] pFilesToExclude,
                            boolean pUseSecureErase, Map<OverrideableParameter, String> pParameterOverrides)
            throws IOException {
        // Delegates with an empty available-partitions list.
        sendZipFile(
                pChannel,
                pServiceConfig,
                pFxToolProtocol,
                pFile,
                pFilesToExclude,
                pUseSecureErase,
                Collections.emptyList(),
                pParameterOverrides);
    }

    @Override
    public void sendZipFile(FxToolChannel pChannel, ExecutingServiceConfig pServiceConfig,
                            FxToolProtocol pFxToolProtocol, ServiceFile pFile, String[] pFilesToExclude,
                            boolean pUseSecureErase, List<String> pAvailablePartitions,
                            Map<OverrideableParameter, String> pParameterOverrides)
            throws IOException {
        // Delegates with the default mapper, which maps no file name, and the default virtual
        // partitions.
        sendZipFile(
                pChannel,
                pServiceConfig,
                pFxToolProtocol,
                pFile,
                pFilesToExclude,
                pUseSecureErase,
                pAvailablePartitions,
                aDefaultFileToPartitionMapper,
                pParameterOverrides,
                aDefaultVirtualPartitions);
    }

    @Override
    public void sendZipFile(FxToolChannel pChannel, ExecutingServiceConfig pServiceConfig,
                            FxToolProtocol pFxToolProtocol, ServiceFile pFile, String[] pFilesToExclude,
                            boolean pUseSecureErase, List<String> pAvailablePartitions,
                            FileToPartitionMapper pFileToPartitionMapper,
                            Map<OverrideableParameter, String> pParameterOverrides,
                            VirtualPartitions pVirtualPartitions)
            throws IOException {
        // Builds a new list so the caller's array is left untouched. A null array adds no extra
        // exclusions, and update.xml is always appended. Duplicates are kept: passing update.xml
        // yourself puts it in the list twice.
        List<String> vExcludeFiles = new ArrayList<>();
        if (pFilesToExclude != null) {
            vExcludeFiles.addAll(Arrays.asList(pFilesToExclude));
        }
        vExcludeFiles.addAll(aDefaultExcludeFiles);

        String vFileName = pFile.getFileName();
        aLogger.debug("Sending zip file: " + vFileName);
        // A name without .zip only logs a warning. Sending still goes ahead.
        if (!vFileName.endsWith(ZIP_EXT)) {
            aLogger.warn("\tFile is not a zip file: " + vFileName);
        }
        for (String vExcludeFile : vExcludeFiles) {
            aLogger.debug("\tExcluding: " + vExcludeFile);
        }
        aLogger.debug("\tSecure erase: " + pUseSecureErase);

        List<FileSendResult> vFileSendResult = Collections.emptyList();
        logFileInfo(pFile);
        try {
            // Partition 2 is opened before the file source is resolved. When the caller manages TA
            // this call does nothing.
            openTaInternal(pChannel, pFxToolProtocol, 2);

            // The progress-reporting zip is preferred. It is cast to ZipFileProgressReporting, so
            // every IncreaseProgressZipFile returned here must implement that type or a
            // ClassCastException is thrown. try-with-resources closes it after sending.
            Optional<IncreaseProgressZipFile> vZipFile = pServiceConfig.getIncreaseProgressZipFile(pFile);
            if (vZipFile.isPresent()) {
                try (ZipFile vZipFileEntry = vZipFile.get()) {
                    vFileSendResult = pFxToolProtocol.sendZipFile(
                            pChannel, vZipFileEntry, (ZipFileProgressReporting) vZipFileEntry, new TAFileParserImpl(),
                            new ModifyTAUnitImpl(), vExcludeFiles, pUseSecureErase, pAvailablePartitions,
                            pFileToPartitionMapper, pParameterOverrides, pVirtualPartitions);
                }
            } else {
                // Fallback when no progress zip is available: the service file is streamed, and
                // try-with-resources closes the stream.
                try (InputStream vInputStream = pServiceConfig.getInputStream(pFile)) {
                    vFileSendResult = pFxToolProtocol.sendZipFile(
                            pChannel, vInputStream, new TAFileParserImpl(), new ModifyTAUnitImpl(),
                            vExcludeFiles, pUseSecureErase, false, pAvailablePartitions,
                            pFileToPartitionMapper, pParameterOverrides, pVirtualPartitions);
                }
            }
            // Reached only when sending finished without an exception. The finally block below
            // records tracking for whatever results were assigned, or none if sending threw.
            closeTaInternal(pChannel, pFxToolProtocol);
        } finally {
            trackSentFiles(pServiceConfig, pFile.getFileName(), vFileSendResult);
        }
    }


    @Override
    public void sendFilesInZipFile(FxToolChannel pChannel, ExecutingServiceConfig pServiceConfig,
                                   FxToolProtocol pFxToolProtocol, ServiceFile pFile, String[] pFilesToSend,
                                   Map<OverrideableParameter, String> pParameterOverrides) throws IOException {

        // Delegates with an empty available-partitions list.
        sendFilesInZipFile(pChannel, pServiceConfig, pFxToolProtocol, pFile,
                pFilesToSend, Collections.emptyList(), pParameterOverrides);
    }

    @Override
    public void sendFilesInZipFile(FxToolChannel pChannel, ExecutingServiceConfig pServiceConfig,
                                   FxToolProtocol pFxToolProtocol, ServiceFile pFile, String[] pFilesToSend,
                                   List<String> pAvailablePartitions,
                                   Map<OverrideableParameter, String> pParameterOverrides) throws IOException {

        // Delegates with the default mapper and the default virtual partitions.
        sendFilesInZipFile(
                pChannel,
                pServiceConfig,
                pFxToolProtocol,
                pFile,
                pFilesToSend,
                pAvailablePartitions,
                aDefaultFileToPartitionMapper,
                pParameterOverrides,
                aDefaultVirtualPartitions);
    }

    @Override
    public void sendFilesInZipFile(FxToolChannel pChannel, ExecutingServiceConfig pServiceConfig,
                                   FxToolProtocol pFxToolProtocol, ServiceFile pFile, String[] pFilesToSend,
                                   List<String> pAvailablePartitions, FileToPartitionMapper pFileToPartitionMapper,
                                   Map<OverrideableParameter, String> pParameterOverrides,
                                   VirtualPartitions pVirtualPartitions)
            throws IOException {
        // With nothing to send, the method returns before logging, opening TA or touching the
        // service file, so no tracking entry is made.
        if (pFilesToSend == null || pFilesToSend.length == 0) {
            return;
        }

        aLogger.debug("Sending file(s) in zip file: " + pFile.getFileName());
        for (String vSendFile : pFilesToSend) {
            aLogger.debug("\tIncluding: " + vSendFile);
        }

        InputStream vInputStream = null;
        List<FileSendResult> vFileSendResult = Collections.emptyList();
        try {
            // The plain stream is opened before the choice between the two sources. The finally
            // block closes it even when the progress zip path is the one used.
            vInputStream = pServiceConfig.getInputStream(pFile);
            logFileInfo(pFile);
            openTaInternal(pChannel, pFxToolProtocol, 2);

            // Same source preference and cast requirement as in sendZipFile. The progress zip is
            // closed by try-with-resources.
            Optional<IncreaseProgressZipFile> vZipFile = pServiceConfig.getIncreaseProgressZipFile(pFile);
            if (vZipFile.isPresent()) {
                try (ZipFile vZipFileEntry = vZipFile.get()) {
                    vFileSendResult = pFxToolProtocol.sendFilesInZipFile(pChannel, vZipFileEntry,
                            (ZipFileProgressReporting) vZipFileEntry, new TAFileParserImpl(),
                            new ModifyTAUnitImpl(), Arrays.asList(pFilesToSend),
                            pAvailablePartitions, pFileToPartitionMapper, pParameterOverrides, pVirtualPartitions);
                }
            } else {
                // Only the listed entry names are sent. The available partitions, mapper,
                // overrides and virtual partitions are passed through unchanged.
                vFileSendResult = pFxToolProtocol.sendFilesInZipFile(pChannel, vInputStream,
                        new TAFileParserImpl(), new ModifyTAUnitImpl(),
                        Arrays.asList(pFilesToSend), pAvailablePartitions,
                        pFileToPartitionMapper, pParameterOverrides, pVirtualPartitions);
            }

            closeTaInternal(pChannel, pFxToolProtocol);
        } finally {
            // Tracking runs before the stream is closed. A null stream, left when getInputStream
            // threw, goes to StreamUtils.closeInputStream as it is.
            trackSentFiles(pServiceConfig, pFile.getFileName(), vFileSendResult);
            StreamUtils.closeInputStream(vInputStream);
        }
    }

    @Override
    public void sendFileInZipFile(FxToolChannel pChannel, ExecutingServiceConfig pServiceConfig,
                                  FxToolProtocol pFxToolProtocol, ServiceFile pFile, String pFileToSend,
                                  Map<OverrideableParameter, String> pParameterOverrides) throws IOException {

        // Delegates with an empty available-partitions list.
        sendFileInZipFile(pChannel, pServiceConfig, pFxToolProtocol, pFile, pFileToSend,
                Collections.emptyList(), pParameterOverrides);
    }

    @Override
    public void sendFileInZipFile(FxToolChannel pChannel, ExecutingServiceConfig pServiceConfig,
                                  FxToolProtocol pFxToolProtocol, ServiceFile pFile, String pFileToSend,
                                  List<String> pAvailablePartitions,
                                  Map<OverrideableParameter, String> pParameterOverrides) throws IOException {

        // Delegates with the default mapper and the default virtual partitions.
        sendFileInZipFile(
                pChannel,
                pServiceConfig,
                pFxToolProtocol,
                pFile,
                pFileToSend,
                pAvailablePartitions,
                aDefaultFileToPartitionMapper,
                pParameterOverrides,
                aDefaultVirtualPartitions);
    }

    @Override
    public void sendFileInZipFile(FxToolChannel pChannel, ExecutingServiceConfig pServiceConfig,
                                  FxToolProtocol pFxToolProtocol, ServiceFile pFile, String pFileToSend,
                                  List<String> pAvailableSlots,
                                  FileToPartitionMapper pFileToPartitionMapper,
                                  Map<OverrideableParameter, String> pParameterOverrides,
                                  VirtualPartitions pVirtualPartitions)
            throws IOException {

        aLogger.debug("Sending file in zip file: " + pFile.getFileName());
        aLogger.debug("\tEntry: " + pFileToSend);

        // Holds a single optional result rather than a list. It stays empty when no progress zip
        // is available, because this path only sends through the progress zip. In that case
        // nothing is sent or tracked, although TA is still opened and closed.
        Optional<FileSendResult> vFileSendResult = Optional.empty();
        try {
            logFileInfo(pFile);
            openTaInternal(pChannel, pFxToolProtocol, 2);

            Optional<IncreaseProgressZipFile> vZipFile = pServiceConfig.getIncreaseProgressZipFile(pFile);
            if (vZipFile.isPresent()) {
                try (ZipFile vZipFileEntry = vZipFile.get()) {
                    // pAvailableSlots goes in the same position that the other send methods use
                    // for available partitions.
                    vFileSendResult = pFxToolProtocol.sendFileInZipFile(pChannel, vZipFileEntry,
                            (ZipFileProgressReporting) vZipFileEntry, new TAFileParserImpl(),
                            new ModifyTAUnitImpl(), pFileToSend,
                            pAvailableSlots, pFileToPartitionMapper, pParameterOverrides,
                            pVirtualPartitions);
                }
            }
            closeTaInternal(pChannel, pFxToolProtocol);
        } finally {
            trackSentFile(pServiceConfig, pFile.getFileName(), vFileSendResult);
        }
    }

    @Override
    public void sendTaFile(FxToolChannel pChannel, ExecutingServiceConfig pServiceConfig,
                           FxToolProtocol pFxToolProtocol, ServiceFile pFile) throws IOException {
        aLogger.debug("Sending ta file: " + pFile.getFileName());
        InputStream vInputStream = null;
        try {
            vInputStream = pServiceConfig.getInputStream(pFile);
            logFileInfo(pFile);
            // Calls doCloseTa directly, ignoring aManagedTAPartition, so any partition the caller
            // opened is closed before the TA file is sent. No partition is reopened afterwards.
            doCloseTa(pChannel, pFxToolProtocol);
            // The parser reads the stream given at construction, and the finally block closes that
            // stream. No send results are tracked for TA files.
            pFxToolProtocol.sendTAFile(pChannel, new TAFileParserImpl(vInputStream), new ModifyTAUnitImpl());
        } finally {
            StreamUtils.closeInputStream(vInputStream);
        }
    }

    @Override
    public void sendTAFiles(FxToolChannel pChannel, FxToolProtocol pFxToolProtocol,
                            ExecutingServiceConfig pExecutingServiceConfig, boolean pFailIfNotComplete,
                            FileKey... pPossibleFileKeys) throws IOException {
        boolean vSendFiles = true;
        // Keys with no matching file are skipped. For example, with 3 keys of which 2 have files,
        // the list holds 2 files.
        List<ServiceFile> vServiceFiles = retrieveFilesByKey(pExecutingServiceConfig, pPossibleFileKeys);
        if (pFailIfNotComplete) {
            // With the fail flag set, every key must have a file. In the 3-keys, 2-files example
            // the flag makes vSendFiles false and the call throws. Without the flag the 2 files
            // are sent.
            vSendFiles = vServiceFiles.size() == pPossibleFileKeys.length;
        } // else we send if some files exists. Default true.

        // An empty result always throws, whatever the flag, so at least one TA file must be
        // configured.
        if (vServiceFiles.isEmpty() || !vSendFiles) {
            throw new FileNotFoundException("No TA file was found matching possible service types: "
                    + Arrays.toString(pPossibleFileKeys));
        }

        // Files are sent one at a time in key order. An exception on one file stops the remaining
        // files.
        for (ServiceFile vServiceFile : vServiceFiles) {
            sendTaFile(pChannel, pExecutingServiceConfig, pFxToolProtocol, vServiceFile);
        }
    }

    @Override
    public Optional<String> updateBootDelivery(FxToolChannel pChannel, ExecutingServiceConfig pServiceConfig,
                                               FxToolProtocol pFxToolProtocol, ServiceFile pFile,
                                               String pBootDeliveryZipFileNameTag, String pDeviceBootVersion,
                                               String pSystemBootInfo, boolean pForceUpdate,
                                               Map<OverrideableParameter, String> pParameterOverrides)
            throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        // Delegates with an empty available-partitions list.
        return updateBootDelivery(pChannel, pServiceConfig, pFxToolProtocol, pFile, pBootDeliveryZipFileNameTag,
                pDeviceBootVersion, pSystemBootInfo, pForceUpdate, Collections.emptyList(), pParameterOverrides);
    }

    @Override
    public Optional<String> updateBootDelivery(FxToolChannel pChannel, ExecutingServiceConfig pServiceConfig,
                                               FxToolProtocol pFxToolProtocol, ServiceFile pFile,
                                               String pBootDeliveryZipFileNameTag, String pDeviceBootVersion,
                                               String pSystemBootInfo, boolean pForceUpdate,
                                               List<String> pAvailablePartitions,
                                               Map<OverrideableParameter, String> pParameterOverrides)
            throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {

        // Delegates with an empty available-partitions list, the default mapper and the default
        // virtual partitions.
        return updateBootDelivery(
                pChannel,
                pServiceConfig,
                pFxToolProtocol,
                pFile,
                pBootDeliveryZipFileNameTag,
                pDeviceBootVersion,
                pSystemBootInfo,
                pForceUpdate,
                Collections.emptyList(),
                aDefaultFileToPartitionMapper,
                pParameterOverrides,
                aDefaultVirtualPartitions);
    }

    @Override
    public Optional<String> updateBootDelivery(FxToolChannel pChannel, ExecutingServiceConfig pServiceConfig,
                                               FxToolProtocol pFxToolProtocol, ServiceFile pFile,
                                               String pBootDeliveryZipFileNameTag, String pDeviceBootVersion,
                                               String pSystemBootInfo,
                                               boolean pForceUpdate, List<String> pAvailablePartitions,
                                               FileToPartitionMapper pFileToPartitionMapper,
                                               Map<OverrideableParameter, String> pParameterOverrides,
                                               VirtualPartitions pVirtualPartitions)
            throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        // With no tag in update.xml the method returns empty without any device access.
        Optional<String> vBootDeliveryZip = getFileNameFromTag(pServiceConfig, pFile, pBootDeliveryZipFileNameTag);
        if (!vBootDeliveryZip.isPresent()) {
            return Optional.empty();
        }
        String vBootDeliveryZipFileName = vBootDeliveryZip.get();

        aLogger.debug("Updating boot delivery in file: " + pFile.getFileName());
        logFileInfo(pFile);

        // An empty list covers three cases: the boot is already up to date, no configuration
        // applies to the device, or the metadata failed to parse. The private overload logs which
        // one occurred.
        List<String> vBootDeliveryFiles = getBootDeliveryFiles(pServiceConfig, pFile, vBootDeliveryZipFileName,
                pSystemBootInfo, pDeviceBootVersion, pForceUpdate);
        if (vBootDeliveryFiles != null && !vBootDeliveryFiles.isEmpty()) {
            // pOpenCloseTa is true, so sendBootDeliveryFiles calls doOpenTa for partition 2
            // directly, whatever aManagedTAPartition says.
            sendBootDeliveryFiles(
                    pChannel,
                    pServiceConfig,
                    pFxToolProtocol,
                    pFile,
                    vBootDeliveryZipFileName,
                    vBootDeliveryFiles.toArray(new String[vBootDeliveryFiles.size()]),
                    true,
                    pAvailablePartitions,
                    pFileToPartitionMapper,
                    pParameterOverrides,
                    pVirtualPartitions);
        }

        // The zip name is returned whether or not any boot file was sent.
        return Optional.of(vBootDeliveryZipFileName);
    }

    @Override
    public boolean customizeSimlock(FxToolChannel pChannel, ExecutingServiceConfig pServiceConfig,
            FxToolProtocol pFxToolProtocol, ServiceFile pSimlockTAFile, boolean pSimlockReusable) throws IOException,
            TamperSimlockException {
        aLogger.debug("Customizing SIM lock");

        // The decision comes from the SIM lock helper, based on pSimlockReusable and the service
        // config. TA is opened only when a file will actually be sent.
        boolean vActivationRequired = aSIMLockUtils.isActivationRequired(pSimlockReusable, pServiceConfig);
        aLogger.debug("Activation required: " + vActivationRequired);
        if (vActivationRequired) {
            openTaInternal(pChannel, pFxToolProtocol, 2);
            aSIMLockUtils.sendSimlockFile(pChannel, pServiceConfig, pFxToolProtocol, pSimlockTAFile);
            closeTaInternal(pChannel, pFxToolProtocol);
        } else {
            aLogger.debug("Skipping SIM lock customization");
        }
        aLogger.debug("SIM lock customization completed");

        // Returns the activation decision, not a success flag. Failures surface as exceptions
        // instead.
        return vActivationRequired;
    }

    @Override
    public boolean isActivationRequired(boolean pSimlockReusable, ExecutingServiceConfig pExecutingServiceConfig) {
        aLogger.debug("Checking if activation is required");
        // Same check as customizeSimlock, with no device access.
        boolean vActivationRequired = aSIMLockUtils.isActivationRequired(pSimlockReusable, pExecutingServiceConfig);
        aLogger.debug("Activation required: " + vActivationRequired);
        return vActivationRequired;
    }

    @Override
    public void tamperSimlockData(FxToolChannel pChannel, FxToolProtocol pFxToolProtocol)
            throws IOException, TamperSimlockException {
        aLogger.debug("Tampering SIM lock data");
        // Runs inside the same internal open and close pair as the other TA writes.
        openTaInternal(pChannel, pFxToolProtocol, 2);
        aSIMLockUtils.tamperSimlockData(pChannel, pFxToolProtocol);
        closeTaInternal(pChannel, pFxToolProtocol);
    }

    @Override
    public void signSimlock(FxToolChannel pChannel, ExecutingContext pContext,
            ExecutingServiceConfig pServiceConfig, FxToolProtocol pFxToolProtocol, String pDeviceID, byte[] pSystemInfo)
            throws IOException, SignSimlockException {
        aLogger.debug("Signing SIM lock");
        openTaInternal(pChannel, pFxToolProtocol, 2);
        // Authorization and ticket-server errors are wrapped in SignSimlockException. The close
        // after the try runs only when signing succeeds.
        try {
            aSIMLockUtils.signSimlock(pChannel, pContext, pFxToolProtocol, pDeviceID, pSystemInfo);
        } catch (SECSAuthorizationException | SECSTicketServerException pEx) {
            throw new SignSimlockException(pEx);
        }
        closeTaInternal(pChannel, pFxToolProtocol);
    }

    @Override
    public RCAResult storeRCADiagnostics(ExecutingContext pContext, FxToolChannel pChannel, FxToolProtocol pProtocol)
            throws IOException {
        // Both diagnostics and RCA collection must be enabled. Otherwise no TA access happens, a
        // NOT_ENABLED tracking event is sent for the device's unique id, and NOT_ENABLED is
        // returned.
        if (pContext.isDiagnosticsEnabled() && pContext.getRCAContext().isCollectionEnabled()) {
            openTaInternal(pChannel, pProtocol, 2);
            RCAResult vResult = aDiagUtils.storeRCADiagnostics(pContext, pChannel, pProtocol);
            closeTaInternal(pChannel, pProtocol);
            return vResult;
        } else {
            aLogger.warn("Diagnostics or RCA collection not enabled");
            aLogger.warn("Cannot collect and send RCA data");
            aDiagUtils.sendTrackingData(pChannel.getUniqueDeviceId().getUniqueDeviceId(),
                    CollectingStatus.NOT_ENABLED);
            return RCAResult.NOT_ENABLED;
        }
    }

    @Override
    public RCAResult storeRCADiagnosticsSynchronous(ExecutingContext pContext, FxToolChannel pChannel,
            FxToolProtocol pFxToolProtocol) throws IOException, RCAHttpRequestException, JAXBException,
            GeneralSecurityException {
        // Same gate as storeRCADiagnostics. In this variant the helper may also throw HTTP
        // request, JAXB or security exceptions, which pass straight to the caller.
        if (pContext.isDiagnosticsEnabled() && pContext.getRCAContext().isCollectionEnabled()) {
            openTaInternal(pChannel, pFxToolProtocol, 2);
            RCAResult vResult = aDiagUtils.storeRCADiagnosticsSynchronous(pContext, pChannel, pFxToolProtocol);
            closeTaInternal(pChannel, pFxToolProtocol);
            return vResult;
        } else {
            aLogger.warn("Diagnostics or RCA collection not enabled");
            aLogger.warn("Cannot collect and send RCA data");
            aDiagUtils.sendTrackingData(pChannel.getUniqueDeviceId().getUniqueDeviceId(),
                    CollectingStatus.NOT_ENABLED);
            return RCAResult.NOT_ENABLED;
        }
    }


    @Override
    public List<String> getTagValues(ExecutingServiceConfig pServiceConfig, ServiceFile pFile, String[] pTags)
            throws IOException, SAXException, ParserConfigurationException {
        // Thin delegate. getFileNameFromTag uses the same helper but applies the single-value
        // rules on top.
        return aUpdateXMLUtils.getTagValues(pServiceConfig, pFile, pTags);
    }

    @Override
    public Map<String, String> getMultiSelectValues(ExecutingServiceConfig pServiceConfig, ServiceFile pFile)
            throws IOException, SAXException, ParserConfigurationException {
        return aMultiSelectXMLServiceLogicUtils.getMultiSelectValues(pServiceConfig, pFile);
    }

    @Override
    public ServiceResult getCustomizeResult(boolean pActivationRequired, boolean pActivationPerformed) {
        // "Required" takes precedence. (true, true) gives "Activation needed!", (false, true)
        // gives "Activation performed!", and (false, false) keeps the default text. The result
        // type is always SUCCESSFUL.
        String vActMessage = "No activation needed.";
        if (pActivationRequired) {
            vActMessage = "Activation needed!";
        } else if (pActivationPerformed) {
            vActMessage = "Activation performed!";
        }
        return new ServiceResult(ServiceType.CUSTOMIZE, ServiceResultType.SUCCESSFUL, "Customize executed. "
                + vActMessage, null, null, pActivationRequired, pActivationPerformed);
    }

    @Override
    public ServiceResult getServiceTypeResult(boolean pActivationRequired, boolean pActivationPerformed,
            ServiceType pServiceType) {
        // With neither flag set, the message ends with "executed. " and its trailing space; a
        // service type named Flash gives "Flash executed. ". When both flags are set, "required"
        // wins as in getCustomizeResult.
        String vActMessage = EMPTY_STRING;
        if (pActivationRequired || pActivationPerformed) {
            if (pActivationRequired) {
                vActMessage = "Activation needed!";
            } else if (pActivationPerformed) {
                vActMessage = "Activation performed!";
            }
        }
        return new ServiceResult(pServiceType, ServiceResultType.SUCCESSFUL, pServiceType.getName() + " executed. " +
                vActMessage, null, null, pActivationRequired, pActivationPerformed);
    }

    @Override
    public void signRemoteLock(GenericChannel pChannel, ExecutingContext pContext,
            ExecutingServiceConfig pServiceConfig, TAFileSendingProtocol pProtocol, boolean pCommercialDevice,
            String pDeviceID, byte[] pSystemInfo) throws IOException, SignRemoteLockException {
        aLogger.debug("Signing remote lock");
        // Takes the generic channel and TA protocol types, which openTaInternal also accepts.
        // Errors are wrapped in the same way as in signSimlock.
        openTaInternal(pChannel, pProtocol, 2);
        try {
            aRemoteLockUtils.signRemoteLock(pChannel, pContext, pProtocol, pCommercialDevice, pDeviceID, pSystemInfo);
        } catch (SECSAuthorizationException | SECSTicketServerException pEx) {
            throw new SignRemoteLockException(pEx);
        }
        closeTaInternal(pChannel, pProtocol);
    }

    @Override
    public void synch(FxToolChannel pChannel, FxToolProtocol pFxToolProtocol) throws IOException {
        aLogger.info("Performing synch/purge");
        // Goes straight to the protocol, with no TA open or close.
        pFxToolProtocol.synch(pChannel);
    }

    @Override
    public void shutdown(FxToolChannel pChannel, FxToolProtocol pFxToolProtocol) throws IOException {
        aLogger.info("Shutdown device after USB disconnect");
        // An IOException is thrown to the caller. tryShutdownAndGetResult turns it into a result
        // instead.
        pFxToolProtocol.shutdown(pChannel, 1);
    }

    @Override
    public ServiceResult tryShutdownAndGetResult(FxToolChannel pChannel, FxToolProtocol pFxToolProtocol, ServiceResult pPendingResult) {
        // Only IOException is caught. A SUCCESSFUL pending result becomes SERVICE_FAILED carrying
        // the exception. An already failed result is returned unchanged, so the earlier failure is
        // still the one reported.
        ServiceResult vResult = pPendingResult;

        try {
            aLogger.info("Shutdown device after USB disconnect");
            pFxToolProtocol.shutdown(pChannel, 1);
        } catch (IOException pIOEx) {
            if (ServiceResultType.SUCCESSFUL == pPendingResult.getResultType()) {
                aLogger.error("Failed to shutdown after successful service. Changing service result.", pIOEx);
                vResult =  new ServiceResult(ServiceResultType.SERVICE_FAILED, pIOEx);
            } else {
                aLogger.warn("Failed to shutdown after failed service. May be caused by pending error.");
            }
        }
        return vResult;
    }

    private void openTaInternal(GenericChannel pChannel, TAFileSendingProtocol pProtocol, int pPartition)
            throws IOException {
        // When the caller manages TA this does nothing and pPartition is ignored. Callers reach
        // closeTaInternal only after their device work returns normally, so an exception leaves
        // the partition open until a later doOpenTa or doCloseTa closes it.
        if (!aManagedTAPartition) {
            doOpenTa(pChannel, pProtocol, pPartition);
        }
    }

    private void closeTaInternal(GenericChannel pChannel, TAFileSendingProtocol pProtocol) throws IOException {
        // A no-op while the caller manages TA; the caller's closeTa does the closing.
        if (!aManagedTAPartition) {
            doCloseTa(pChannel, pProtocol);
        }
    }

    /** Close possible open partition and then open the requested partition. */
    private void doOpenTa(GenericChannel pChannel, TAFileSendingProtocol pProtocol, int pPartition) throws IOException {
        // Closing first means an open never stacks on a partition that is already open. The
        // protocol's closeTa result decides whether anything is logged.
        doCloseTa(pChannel, pProtocol);
        pProtocol.openTa(pChannel, pPartition);
        aLogger.debug("Opened TA partition (" + TAUtils.partitionToString(pPartition) + ")");
    }

    /** Close the TA partition if it is open. */
    void doCloseTa(GenericChannel pChannel, TAFileSendingProtocol pProtocol) throws IOException {
        // closeTa returns the partition it closed, and -1 is taken to mean nothing was open.
        // Calling this with no open partition therefore only skips the log line.
        int vPartition = pProtocol.closeTa(pChannel);
        if (vPartition != -1) {
            aLogger.debug("Closed TA partition (" + TAUtils.partitionToString(vPartition) + ")");
        }
    }


    /**
     * Returns the name of a file that is specified in the properties most likely update.xml.
     *
     * @param pServiceConfig
     *            the service config
     * @param pFile
     *            the file that owns the file to fetch
     * @param pZipFileNameTag
     *            the tag which has the name to fetch
     * @return the name of the file if it is present in the property file
     * @throws IOException
     *             if IO fails
     * @throws SAXException
     *             if {@code pFile} contains bad formed xml
     * @throws ParserConfigurationException
     *             if an internal problem occurs in the parser
     * @throws ServiceMisconfiguredException
     *             if service config is wrong
     */
    protected Optional<String> getFileNameFromTag(ExecutingServiceConfig pServiceConfig,
            ServiceFile pFile, String pZipFileNameTag)
            throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        aLogger.debug("Fetching zip file name from tag: " + pZipFileNameTag);
        // The helper is asked for a single tag. Examples: ["boot.zip"] returns that name, [""]
        // throws with EC_D9_003, [] returns empty, and ["a.zip", "b.zip"] falls through to the
        // ambiguity error below.
        List<String> vTagValues = aUpdateXMLUtils.getTagValues(pServiceConfig, pFile, new String[] {pZipFileNameTag});
        if (vTagValues.size() == 1) {
            String vZipFileName = vTagValues.get(0);
            if (vZipFileName.equals(EMPTY_STRING)) {
                String vMessage =  "Invalid tag value: " + pZipFileNameTag;
                aLogger.error(FxToolServiceLogicErrorCodes.EC_D9_003, vMessage);
                throw new ServiceMisconfiguredException(vMessage);
            }
            return Optional.of(vZipFileName);
        } else if (vTagValues.isEmpty()) {
            return Optional.empty();
        }
        String vMsg = "Found multiple entries for " + pZipFileNameTag
                + " in update.xml, this is ambiguous and thus not allowed";
        aLogger.error(vMsg);
        throw new ServiceMisconfiguredException(vMsg);
    }

    protected List<String> getBootDeliveryFiles(ExecutingServiceConfig pServiceConfig, ServiceFile pFile, String
            pBootDeliveryZipFileName, String pSystemBootInfo, String pDeviceBootVersion, boolean pForceUpdate)
            throws IOException, SAXException, ParserConfigurationException {
        List<String> vFileNames = Collections.emptyList();
        // A missing service zip or a missing inner entry gives the immutable empty list rather
        // than an error. try-with-resources closes both the zip and the inner stream.
        Optional<ZipFile> vZipFileOptional = pServiceConfig.getZipFile(pFile);
        if (vZipFileOptional.isPresent()) {
            try (ZipFile vZipFile = vZipFileOptional.get()) {
                Optional<InputStream> vInputStreamOptional =
                        ZipUtility.getInputStreamFromFileInZip(vZipFile, pBootDeliveryZipFileName);
                if (vInputStreamOptional.isPresent()) {
                    try (InputStream vInputStream = vInputStreamOptional.get()) {
                        vFileNames = getBootDeliveryFiles(vInputStream, pSystemBootInfo, pDeviceBootVersion,
                                pForceUpdate);
                    }
                }
            }
        }
        return vFileNames;
    }

    private List<String> getBootDeliveryFiles(InputStream pInputStream, String pSystemBootInfo,
            String pDeviceBootVersion, boolean pForceUpdate)
            throws ParserConfigurationException, SAXException, IOException {
        aLogger.debug("Trying to find boot files based on (for QC a modified) SystemInfo and BootInfo: "
                + pSystemBootInfo);
        List<String> vFileNames = new ArrayList<>();
        try {
            // parse feeds pSystemBootInfo into the shared helper. isValid then reports whether a
            // configuration applied to this device, as the warning in its else branch states.
            if (aBootDeliveryXMLUtils.parse(pInputStream, pSystemBootInfo)) {
                if (aBootDeliveryXMLUtils.isValid()) {
                    String vVersion = aBootDeliveryXMLUtils.getVersion();
                    aLogger.debug("Boot version in service: " + vVersion);
                    aLogger.debug("Boot version in device: " + pDeviceBootVersion);
                    aLogger.debug("Boot update forced: " + pForceUpdate);
                    // The match is a case-insensitive substring test. For example, service version
                    // "ABC_1.2" contains device version "abc_1.2", so nothing is sent unless
                    // forced. An empty device version is contained in every string, so it also
                    // skips unless forced.
                    if (vVersion.toLowerCase().contains(pDeviceBootVersion.toLowerCase()) && !pForceUpdate) {
                        vFileNames.clear();
                        aLogger.debug("Boot will not be updated, already up-to-date");
                    } else {
                        // Boot files come first, then boot configuration files, each in the
                        // helper's order.
                        vFileNames.addAll(aBootDeliveryXMLUtils.getBootFiles());
                        vFileNames.addAll(aBootDeliveryXMLUtils.getBootConfigFiles());
                        aLogger.debug("Boot update needed...");
                    }
                } else {
                    aLogger.warn(FxToolServiceLogicErrorCodes.EC_D9_004, "Boot will not be updated, no applicable "
                            + "configuration found for this device");
                }
            } else {
                aLogger.warn(FxToolServiceLogicErrorCodes.EC_D9_005,
                        "Boot will not be updated, failed to parse boot delivery meta data");
            }
        } finally {
            // The stream is closed here even when parsing throws. The caller's try-with-resources
            // closes it again.
            StreamUtils.closeInputStream(pInputStream);
        }
        return vFileNames;
    }

    protected void sendBootDeliveryFiles(FxToolChannel pChannel, ExecutingServiceConfig pServiceConfig,
                                         FxToolProtocol pFxToolProtocol, ServiceFile pFile,
                                         String pBootDeliveryZipFileName,
                                         String[] pBootDeliveryFiles, boolean pOpenCloseTa,
                                         List<String> pAvailablePartitions,
                                         FileToPartitionMapper pFileToPartitionMapper,
                                         Map<OverrideableParameter, String> pParameterOverrides,
                                         VirtualPartitions pVirtualPartitions)
            throws IOException {
        aLogger.debug("Updating bootloader with file(s) in zip file: " + pBootDeliveryZipFileName + " ("
                + pFile.getFileName() + ")");
        for (String vFile : pBootDeliveryFiles) {
            aLogger.debug("\tIncluding: " + vFile);
        }

        List<FileSendResult> vFileSendResult = Collections.emptyList();
        try {
            // When pOpenCloseTa is true, doOpenTa is called directly, bypassing
            // aManagedTAPartition.
            if (pOpenCloseTa) {
                doOpenTa(pChannel, pFxToolProtocol, 2);
            }
            // A missing zip or entry returns without sending. The finally block still runs with
            // the empty list, so nothing is tracked.
            Optional<ZipFile> vZipFile = pServiceConfig.getZipFile(pFile);
            if (!vZipFile.isPresent()) {
                return;
            }
            try (ZipFile vZipFileEntry = vZipFile.get()) {
                Optional<InputStream> vInputStream =
                        ZipUtility.getInputStreamFromFileInZip(vZipFileEntry, pBootDeliveryZipFileName);
                if (!vInputStream.isPresent()) {
                    return;
                }
                try (InputStream vBootDeliveryZipInputStream = vInputStream.get()) {
                    // Streams the nested boot delivery zip and sends only the named entries.
                    // Tracking uses the inner zip's name as the container.
                    vFileSendResult = pFxToolProtocol.sendFilesInZipFile(pChannel, vBootDeliveryZipInputStream,
                            new TAFileParserImpl(), new ModifyTAUnitImpl(),
                            Arrays.asList(pBootDeliveryFiles), pAvailablePartitions,
                            pFileToPartitionMapper, pParameterOverrides, pVirtualPartitions);
                }
            }
        } finally {
            trackSentFiles(pServiceConfig, pBootDeliveryZipFileName, vFileSendResult);
        }
    }

    protected void logFileInfo(ServiceFile pFile) {
        // Tolerates a null file and logs a fixed message instead, so callers can pass any
        // ServiceFile.
        String vFileInfoLogRow = "File reference is null, could not log info about file";
        if (pFile != null) {
            vFileInfoLogRow = "File name: " + pFile.getFileName();
            vFileInfoLogRow += ", version: " + pFile.getVersion();
            vFileInfoLogRow += ", file size: " + pFile.getFileSize();
        }
        aLogger.debug(vFileInfoLogRow);
    }

    /**
     * Sets the restart flag and disables charge_only.
     *
     * @param pChannel
     *            communication channel to device
     * @param pFxToolProtocol
     *            used protocol for communication
     */
    @SuppressWarnings("unused")
    private void setDisableChargeMode(FxToolChannel pChannel, FxToolProtocol pFxToolProtocol) {
        aLogger.debug("Setting restart flag");
        // Reads, then writes only if needed. A failed read, empty data, or data equal to
        // TA_VALUE_ENABLE_CHARGEONLY all lead to writing TA_VALUE_DISABLE_CHARGEONLY_ONCE. Any
        // other stored value is left as it is.
        TAUnit vReadUnit = null;
        boolean vFailedToReadUnit = false;
        byte[] vData = null;
        String vDataString = "";
        try {
            openTaInternal(pChannel, pFxToolProtocol, 2);
            vReadUnit = pFxToolProtocol.readTaUnit(pChannel, TA_DISABLE_CHARGE_ONLY);
            vData = vReadUnit.getUnitData();
            // Makes text that can be compared with the constant by putting 0x in front of the hex
            // string of the data.
            vDataString = "0x" + ByteUtils.bytesToHexString(vData, vData.length).trim();
        } catch (IOException pIOException) {
            aLogger.debug("Could not read from unit disable charge only, default value of enable is used");
            aLogger.trace(pIOException);
            vFailedToReadUnit = true;
        }
        try {
            // vFailedToReadUnit is checked first, so vData, still null after a failed read, is
            // never dereferenced.
            if (vFailedToReadUnit || vData.length == 0 || vDataString.equals(TA_VALUE_ENABLE_CHARGEONLY)) {
                aLogger.debug("Setting disable charge only to enabled");
                TAUnit vWriteUnit = new TAUnit(TA_DISABLE_CHARGE_ONLY,
                        ByteUtils.decodeHex(TA_VALUE_DISABLE_CHARGEONLY_ONCE));
                pFxToolProtocol.writeTAUnit(pChannel, vWriteUnit);
            }
            // The close runs in the same try block. Exceptions from the open, read, write or close
            // are logged at debug level and swallowed, so this method never throws IOException.
            closeTaInternal(pChannel, pFxToolProtocol);
        } catch (IOException pEx) {
            aLogger.debug("Could not read or set disable charge flag: " + pEx.getMessage());
            aLogger.trace(pEx);
        }
    }

    private static List<ServiceFile> retrieveFilesByKey(ExecutingServiceConfig pExecutingServiceConfig,
        FileKey... pPossibleFileKeys) {
        // Keeps key order and skips keys with no ServiceFile attribute. A repeated key adds its
        // file again, which still counts toward the size check in sendTAFiles.
        List<ServiceFile> vServiceFiles = new ArrayList<>();
        for (FileKey vFileKey : pPossibleFileKeys) {
            ServiceFile vServiceFile = pExecutingServiceConfig.getAttribute(ServiceFile.class, vFileKey);
            if (vServiceFile != null) {
                vServiceFiles.add(vServiceFile);
            }
        }
        return vServiceFiles;
    }

    /**
     * Create tracking meta-data about all sent files.
     */
    private void trackSentFiles(ExecutingServiceConfig pServiceConfig, String pContainerName,
            List<FileSendResult> pFileSendResults) {
        // An empty list records nothing. Each result is tracked on its own under the same
        // container name.
        for (FileSendResult vFileSendResult : pFileSendResults) {
            trackSentFile(pServiceConfig, pContainerName, Optional.of(vFileSendResult));
        }
    }

    /**
     * Create tracking meta-data about sent file.
     */
    protected void trackSentFile(ExecutingServiceConfig pServiceConfig, String pContainerName,
                                 Optional<FileSendResult> pFileSendResult) {
        pFileSendResult.ifPresent(vResult -> {
            // Results with zero or negative size are skipped entirely, which keeps a zero byte
            // count out of the speed calculation. Speed comes from MathUtils.calculateSpeed using
            // the size, the duration and 2.
            long vDataSent = vResult.getFileSize();
            if (vDataSent > 0L) {
                long vDuration = vResult.getDuration();
                double vFileSendSpeed = MathUtils.calculateSpeed(vDataSent, vDuration, 2);
                // Nothing is recorded when the execution tracking has no logs container.
                pServiceConfig
                        .getServiceExecutionTrackingUtils()
                        .getServiceExecutionLogsContainer().ifPresent(vLogsContainer -> {
                            // The record holds the container name given by the caller, plus the
                            // result's own file name, size, duration, computed speed and success
                            // flag.
                            vLogsContainer.addSentFileToTracking(pContainerName,
                                    vResult.getFileName(),
                                    vResult.getFileSize(),
                                    vDuration,
                                    vFileSendSpeed,
                                    vResult.isSuccessful());
                        });
            }
        });
    }

    @Override
    public void sendSinFileNoProgressHandling(FxToolChannel pChannel, FxToolProtocol pFxToolProtocol,
                                              File pSinFile, boolean pUseSecureErase,
                                              Map<OverrideableParameter, String> pParameterOverrides)
            throws IOException {
        // Delegates with an empty available-partitions list.
        sendSinFileNoProgressHandling(
                pChannel,
                pFxToolProtocol,
                pSinFile,
                pUseSecureErase,
                Collections.emptyList(),
                pParameterOverrides);
    }

    @Override
    public void sendSinFileNoProgressHandling(FxToolChannel pChannel, FxToolProtocol pFxToolProtocol,
                                              File pSinFile, boolean pUseSecureErase,
                                              List<String> pAvailablePartitions,
                                              Map<OverrideableParameter, String> pParameterOverrides)
            throws IOException {
        // Delegates with the default mapper and the default virtual partitions.
        sendSinFileNoProgressHandling(pChannel,
                pFxToolProtocol,
                pSinFile,
                pUseSecureErase,
                Collections.emptyList(),
                aDefaultFileToPartitionMapper,
                pParameterOverrides,
                aDefaultVirtualPartitions);
    }

    @Override
    public void sendSinFileNoProgressHandling(FxToolChannel pChannel, FxToolProtocol pFxToolProtocol,
            File pSinFile,  boolean pUseSecureErase, List<String> pAvailablePartitions,
            FileToPartitionMapper pFileToPartitionMapper, Map<OverrideableParameter, String> pParameterOverrides,
            VirtualPartitions pVirtualPartitions)
            throws IOException {
        // There is no TA open or close and no tracking here. The file goes straight to the
        // protocol by path.
        aLogger.info("Sending sin file: " + pSinFile.getAbsolutePath());
        pFxToolProtocol.sendSinFileNoProgressHandling(pChannel, pSinFile, pUseSecureErase,
                pAvailablePartitions, pFileToPartitionMapper, pParameterOverrides, pVirtualPartitions);
    }

    @Override
    public void setLoaderLogs(ExecutingServiceConfig pConfig, FxToolChannel pChannel) {
        // Copies the channel's loader log into the logs container only when both exist. Otherwise
        // nothing changes.
        Optional<ServiceExecutionLogsContainer> vContainer = pConfig
                .getServiceExecutionTrackingUtils()
                .getServiceExecutionLogsContainer();
        if (vContainer.isPresent()) {
            pChannel.getLoaderLogs().ifPresent(vLog -> vContainer.get().setLoaderLog(Optional.of(vLog)));
        }
    }

    @Override
    public void setActivePartition(FxToolChannel pChannel, FxToolProtocol pFxToolProtocol, String pParameters)
            throws IOException {
        // Rejects null or empty parameter text before any device access. The text is then passed
        // on without parsing and without a TA open or close.
        if (pParameters == null || pParameters.isEmpty()) {
            throw new IllegalArgumentException("SetActivePartition did not contain any parameters");
        }
        pFxToolProtocol.setActivePartition(pChannel, pParameters);
    }

    @Override
    public void multiLockReset(FxToolChannel pChannel, FxToolProtocol pProtocol, String pDeviceId) throws IOException, SakeException {
        aLogger.debug("SAKE MultiLockResets");
        // Delegated to the SAKE helper, with no TA open or close here.
        aFxToolSakeServiceLogicUtils.multipleLockReset(pChannel, pProtocol, pDeviceId);
    }

    @Override
    public void resetFactoryResetProtection(FxToolChannel pChannel, FxToolProtocol pProtocol, String pDeviceId) throws IOException, SakeException {
        aLogger.debug("SAKE Reset Factory Protection");
        // Delegated to the SAKE helper in the same way as multiLockReset, with SakeException
        // passed to the caller.
        aFxToolSakeServiceLogicUtils.resetFactoryResetProtection(pChannel, pProtocol, pDeviceId);
    }

    /**
     * Get the names of the files that should be excluded from the partition image file.
     *
     *
     * @param pChannel protocol channel used
     * @param pServiceConfig service config reference
     * @param pPartitionImagesFileName name of partition image file
     *
     * @return list of files to exclude
     * @throws IOException if io fails
     * @throws ServiceMisconfiguredException if misconfigured service
     *
     */
    private static List<String> getExcludedPartitionImages(FxToolChannel pChannel,
            ExecutingServiceConfig pServiceConfig, String pPartitionImagesFileName)
            throws IOException, ServiceMisconfiguredException {
        // Reads from the service file stored under FileKey.APP_SW. A missing zip or inner entry
        // means no exclusions rather than an error.
        Optional<ZipFile> vZipFile = pServiceConfig.getZipFile(pServiceConfig
                .getAttribute(ServiceFile.class, FileKey.APP_SW));

        if (!vZipFile.isPresent()) {
            return Collections.emptyList();
        }
        Optional<InputStream> vInputStreamOpt = ZipUtility.getInputStreamFromFileInZip(vZipFile.get(),
                pPartitionImagesFileName);

        if (!vInputStreamOpt.isPresent()) {
            return Collections.emptyList();
        }
        try (InputStream vInputStream = vInputStreamOpt.get()) {
            // try-with-resources closes the inner stream after checkStreamForExclusion has read
            // the whole stream.
            return checkStreamForExclusion(pChannel, vInputStream);
        }
    }

    /**
     *
     * Check if any file in given stream should be excluded or not depending on memory settings.
     *
     * @param pInputStream
     *            the stream to check
     * @param pChannel
     *            channel used to extract memory information
     *
     *
     * @return list of files to exclude
     * @throws IOException
     *             if io fails
     * @throws ServiceMisconfiguredException
     *             if the included files fail the memory configuration check
     */
    public static List<String> checkStreamForExclusion(FxToolChannel pChannel, InputStream pInputStream)
            throws IOException, ServiceMisconfiguredException {
        List<String> vFilesToInclude = new ArrayList<>();
        List<String> vFilesToExclude = new ArrayList<>();

        // The ZipInputStream wraps the caller's stream and is not closed here. The caller owns
        // closing the stream.
        ZipInputStream vZipInputStream = new ZipInputStream(pInputStream);
        ZipEntry vCurrentZipEntry;

        MemoryConfiguration vMemConf = MemoryConfigurationFactory.getMemoryConfiguration(pChannel);

        while ((vCurrentZipEntry = vZipInputStream.getNextEntry()) != null) {
            // Names are lowercased with Locale.ENGLISH before matching and returned in lowercase.
            // For example, an entry "System_A.sin" is listed as "system_a.sin", so any comparison
            // downstream sees the lowercase form.
            String vEntryNameInLowerCase = vCurrentZipEntry.getName().toLowerCase(Locale.ENGLISH);

            // check if file match requirement and if so, check if should be excluded or not.
            if (vMemConf.matchSize(vEntryNameInLowerCase)) {
                vFilesToInclude.add(vEntryNameInLowerCase);
            } else {
                vFilesToExclude.add(vEntryNameInLowerCase);
                aLogger.info("\tExcluding " + vEntryNameInLowerCase);
            }
            // Each entry is skipped without reading its content, so only names are inspected.
            vZipInputStream.closeEntry();
        }
        // Runs after the whole stream has been read, over every included name. Directory entries
        // are included or excluded in the same way as files.
        vMemConf.getChecker().checkInclusions(vFilesToInclude);
        return vFilesToExclude;
    }

    @Override
    public void setDisableServiceMenu(FxToolChannel pChannel, FxToolProtocol pProtocol) throws IOException {
        openTaInternal(pChannel, pProtocol, 2);
        aLogger.debug("Disabling Service Menu in Device");
        // TA_SERVICE_MENU_UNIT is given TA_VALUE_DEFAULT_DISABLE here and TA_VALUE_DEFAULT_ENABLE
        // in setEnableServiceMenu.
        pProtocol.writeTAUnit(pChannel, new TAUnit(TA_SERVICE_MENU_UNIT, ByteUtils.decodeHex(TA_VALUE_DEFAULT_DISABLE)));
        closeTaInternal(pChannel, pProtocol);
    }

    @Override
    public void setEnableServiceMenu(FxToolChannel pChannel, FxToolProtocol pProtocol) throws IOException {
        openTaInternal(pChannel, pProtocol, 2);
        aLogger.debug("Enabling Service Menu in Device");
        // Same unit as setDisableServiceMenu, written with the enable value.
        pProtocol.writeTAUnit(pChannel, new TAUnit(TA_SERVICE_MENU_UNIT, ByteUtils.decodeHex(TA_VALUE_DEFAULT_ENABLE)));
        closeTaInternal(pChannel, pProtocol);
    }

    @Override
    public void setWipeESIM(FxToolChannel pChannel, FxToolProtocol pProtocol) throws IOException {
        openTaInternal(pChannel, pProtocol, 2);
        aLogger.debug("Wiping eSIM in Device");
        // A single write of TA_VALUE_WIPE_E_SIM. The unit is not read back.
        pProtocol.writeTAUnit(pChannel, new TAUnit(TA_WIPE_E_SIM, ByteUtils.decodeHex(TA_VALUE_WIPE_E_SIM)));
        closeTaInternal(pChannel, pProtocol);
    }

    @Override
    public void setDisableAdvancedCalibration(FxToolChannel pChannel, FxToolProtocol pProtocol) throws IOException {
        openTaInternal(pChannel, pProtocol, 2);
        aLogger.debug("Disable Advanced Calibration");
        // Uses the shared default disable value. No enable counterpart is shown in this class.
        pProtocol.writeTAUnit(pChannel, new TAUnit(TA_ADVANCED_CALIBRATION, ByteUtils.decodeHex(TA_VALUE_DEFAULT_DISABLE)));
        closeTaInternal(pChannel, pProtocol);
    }

    @Override
    public void resetWLA(FxToolChannel pChannel, FxToolProtocol pProtocol) throws IOException {
        openTaInternal(pChannel, pProtocol, 2);
        aLogger.debug("Reset of WLA, both front and back cameras.");
        // Both units get the same reset value within one open and close. If the first write
        // throws, the second is skipped.
        pProtocol.writeTAUnit(pChannel, new TAUnit(TA_ANGLE_DATA_FOR_WLA, ByteUtils.decodeHex(TA_VALUE_ANGLE_DATA_FOR_WLA_RESET)));
        pProtocol.writeTAUnit(pChannel, new TAUnit(TA_ANGLE_DATA_FOR_FRONT_WLA, ByteUtils.decodeHex(TA_VALUE_ANGLE_DATA_FOR_WLA_RESET)));
        closeTaInternal(pChannel, pProtocol);
    }
}
