package com.velnenor.cs.device.io.fxtool.servicelogic.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.OverrideableParameter;
import com.velnenor.cs.device.io.fxtool.protocol.utils.FileSender;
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
import com.velnenor.cs.ess.shared.updateplatform.AndroidFileKey;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.charset.StandardCharset;
import com.velnenor.cs.generic.file.ZipFileProgressReporting;
import com.velnenor.cs.generic.math.MathUtils;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.generic.zip.ZipUtility;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceRuntimeException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.domain.ta.ModifyTAUnitImpl;
import com.velnenor.cs.ma.domain.ta.TAFileParserImpl;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.domain.ta.TAUtils;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma3.secs.SECSAuthorizationException;
import com.velnenor.cs.ma3.secs.SECSTicketServerException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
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
 * Implementation of {@code FxToolServiceLogicUtils}.
 *
 */
public class FxToolServiceLogicUtilsImpl implements FxToolServiceLogicUtils {

    private static final LoggerInterface logger = LoggingHandler.createLogger();
    private static final int TA_DISABLE_CHARGE_ONLY = 2311;
    private static final int TA_FLASH_PROGRESS = 10100;
    private static final int TA_CSFLASH_TIMESTAMP = 10021;

    private static final String TA_VALUE_ENABLE_CHARGEONLY = "0x00";
    private static final String TA_VALUE_DISABLE_CHARGEONLY_ONCE = "0x02";
    private static final String TA_VALUE_FLASH_IN_PROGRESS = "0x01";
    private static final String TA_VALUE_FLASH_NOT_IN_PROGRESS = "0x00";
    private static final String TA_FORMAT_CSFLASH_TIMESTAMP = "yyyy-MM-dd HH:mm:ss";
    private static final String EMPTY_STRING = "";

    private final SIMLockServiceLogicUtils simLockUtils = new SIMLockServiceLogicUtils();
    private final FxToolDiagnosticsServiceLogicUtils diagUtils = new FxToolDiagnosticsServiceLogicUtils();
    final UpdateXMLServiceLogicUtils updateXmlUtils = new UpdateXMLServiceLogicUtils();
    private final BootDeliveryXMLServiceLogicUtils bootDeliveryXmlUtils = new BootDeliveryXMLServiceLogicUtils();
    private final MultiSelectXMLServiceLogicUtils multiSelectXmlUtils = new MultiSelectXMLServiceLogicUtils();
    private RemoteLockServiceLogicUtils remoteLockUtils = new RemoteLockServiceLogicUtils();

    private boolean managedTaPartition;
    private final List<String> defaultExcludeFiles = new ArrayList<String>(Arrays.asList("update.xml"));
    /**
     * Maps every file to no partitions, so the overloads without a mapper never redirect files by
     * name.
     */
    private final FileToPartitionMapper defaultFileToPartitionMapper = new FileToPartitionMapper() {

        @Override
        public String[] getPartitionByFileName(String inputFileName) {
            return new String[] {};
        }
    };

    private FxToolSakeServiceLogicUtils sakeUtils = new FxToolSakeServiceLogicUtils();

    /** {@inheritDoc} */
    @Override
    public void openTa(FxToolChannel channel, FxToolProtocol protocol, int partition) throws IOException {
        // The managed flag is set before the partition is opened, so later internal open and close
        // calls are skipped until closeTa clears it.
        manageTa(true);
        doOpenTa(channel, protocol, partition);
    }

    /** {@inheritDoc} */
    @Override
    public void closeTa(FxToolChannel channel, FxToolProtocol protocol) throws IOException {
        // The flag is cleared first, so internal open and close calls act on the partition again
        // from the next operation on.
        manageTa(false);
        doCloseTa(channel, protocol);
    }

    /** {@inheritDoc} */
    @Override
    public void manageTa(boolean ta) {
        this.managedTaPartition = ta;
    }

    /** {@inheritDoc} */
    @Override
    public void setFlashInProgress(FxToolChannel channel, FxToolProtocol protocol, boolean flashInProgress)
            throws IOException {
        // TA partition 2 is used for every internal open in this class.
        openTaInternal(channel, protocol, 2);
        logger.debug("Setting flashing in progress: " + flashInProgress);
        final String taValue = flashInProgress ? TA_VALUE_FLASH_IN_PROGRESS : TA_VALUE_FLASH_NOT_IN_PROGRESS;
        protocol.writeTAUnit(channel, new TAUnit(TA_FLASH_PROGRESS, ByteUtils.decodeHex(taValue)));
        closeTaInternal(channel, protocol);
    }

    @Override
    public void setFlashTimestamp(FxToolChannel channel, FxToolProtocol protocol) throws IOException {
        openTaInternal(channel, protocol, 2);
        // SimpleDateFormat is not thread-safe, so a new instance is created on each call and the
        // time uses the JVM default time zone.
        final String currentTime = new SimpleDateFormat(TA_FORMAT_CSFLASH_TIMESTAMP).format(new Date());
        logger.debug("Setting flash timestamp: " + currentTime);
        protocol.writeTAUnit(
                channel,
                new TAUnit(TA_CSFLASH_TIMESTAMP, ByteUtils.stringToBytes(currentTime, 20, StandardCharset.US_ASCII_CHARSET, true)));
        closeTaInternal(channel, protocol);
    }

    /** {@inheritDoc} */
    @Override
    public String sendPartitionImages(FxToolChannel channel, ExecutingServiceConfig serviceConfig, FxToolProtocol protocol,
            ServiceFile updateXMLFile, String tagName, Map<OverrideableParameter, String> parameters) throws IOException, SAXException, ParserConfigurationException {
        String inputFileName = getZipFileNameFromTag(serviceConfig, updateXMLFile, tagName);
        if (inputFileName == null) {
            return null;
        }
        logger.debug("Updating partitions in file: " + inputFileName + " from " + updateXMLFile.getFileName());
        logFileInfo(updateXMLFile);

        Optional<ZipFile> zipFile = serviceConfig.getZipFile(updateXMLFile);
        // The stream is looked up only when the zip file is present; otherwise it stays empty.
        Optional<InputStream> is = zipFile.isPresent()
                ? ZipUtility.getInputStreamFromFileInZip(zipFile.get(), inputFileName) : Optional.<InputStream>empty();
        try {
            if (zipFile.isPresent()) {
                // Names ending in ".sin" are sent as a single partition file using the entry's
                // size from the zip; any other name is treated as a zip and sent whole, minus the
                // partition images whose lun size does not match the device.
                if (inputFileName.endsWith(".sin")) {
                    ZipEntry zipFileEntry = zipFile.get().getEntry(inputFileName);
                    protocol.sendPartitionSinFileNoProgressHandling(channel,
                            is.get(), inputFileName, zipFileEntry.getSize(), Collections.emptyList(),
                            defaultFileToPartitionMapper, parameters);
                } else {
                    // This reads through the nested image once to build the exclusion list, and
                    // that read queries the device for each lun before the send starts.
                    List<String> excludedPartitionImages = getExcludedPartitionImages(protocol, channel, serviceConfig, inputFileName);

                    protocol.sendZipFile(channel, is.get(), new TAFileParserImpl(), new ModifyTAUnitImpl(), excludedPartitionImages, false,
                            true, Collections.emptyList(), defaultFileToPartitionMapper, parameters);
                }
            }
        } finally {
            // The stream is closed only when one was opened.
            if (is.isPresent()) {
                is.get().close();
            }
        }
        return inputFileName;
    }

    /** {@inheritDoc} */
    @Override
    public void sendZipFile(FxToolChannel channel, ExecutingServiceConfig serviceConfig, FxToolProtocol protocol, ServiceFile zipFile,
            String[] excludeFiles, boolean secureErase, Map<OverrideableParameter, String> parameters) throws IOException {
        sendZipFile(channel, serviceConfig, protocol, zipFile, excludeFiles, secureErase, Collections.emptyList(), parameters);
    }

    /** {@inheritDoc} */
    @Override
    public void sendZipFile(FxToolChannel channel, ExecutingServiceConfig serviceConfig, FxToolProtocol protocol, ServiceFile zipFile,
            String[] excludeFiles, boolean secureErase, List<String> unitsToExcludeFromSecureErase, Map<OverrideableParameter, String> parameters) throws IOException {
        sendZipFile(channel, serviceConfig, protocol, zipFile, excludeFiles,
                secureErase, unitsToExcludeFromSecureErase, defaultFileToPartitionMapper, parameters);
    }

    /** {@inheritDoc} */
    @Override
    public void sendZipFile(FxToolChannel channel, ExecutingServiceConfig serviceConfig, FxToolProtocol protocol, ServiceFile zipFile,
            String[] excludeFiles, boolean secureErase, List<String> unitsToExcludeFromSecureErase,
            FileToPartitionMapper partitionMapper, Map<OverrideableParameter, String> parameters) throws IOException {
        // Caller exclusions come first and "update.xml" is always appended, so it is never sent
        // even when the caller passes null.
        final List<String> excludedFiles = new ArrayList<String>();
        if (excludeFiles != null) {
            excludedFiles.addAll(Arrays.asList(excludeFiles));
        }
        excludedFiles.addAll(defaultExcludeFiles);

        logger.debug("Sending zip file: " + zipFile.getFileName());
        for (String excluded : excludedFiles) {
            logger.debug("	Excluding: " + excluded);
        }
        logger.debug("	Secure erase: " + secureErase);

        // Starts empty so the finally block can track results even when sending fails before any
        // result exists.
        List<FileSendResult> result = Collections.emptyList();
        logFileInfo(zipFile);
        try {
            // Opened before the zip is read; if the send throws, closeTaInternal is skipped and
            // the partition stays open, while tracking still runs in the finally block.
            openTaInternal(channel, protocol, 2);

            Optional<ZipFileProgressReporting> zipFileProgress = serviceConfig.getIncreaseProgressZipFile(zipFile);
            if (zipFileProgress.isPresent()) {
                // The progress-reporting object is also a ZipFile; it is cast both ways, and
                // try-with-resources closes it after the send.
                try (ZipFile zf = (ZipFile) zipFileProgress.get()) {
                    result = protocol.sendZipFile(channel, zf, (ZipFileProgressReporting) zf, new TAFileParserImpl(),
                            new ModifyTAUnitImpl(), excludedFiles, secureErase,
                            unitsToExcludeFromSecureErase, partitionMapper, parameters);
                }
            } else {
                try (InputStream is = serviceConfig.getInputStream(zipFile)) {
                    result = protocol.sendZipFile(channel, is, new TAFileParserImpl(), new ModifyTAUnitImpl(), excludedFiles,
                            secureErase, false, unitsToExcludeFromSecureErase, partitionMapper, parameters);
                }
            }
            closeTaInternal(channel, protocol);
        } finally {
            trackSentFiles(serviceConfig, zipFile.getFileName(), result);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void sendFilesInZipFile(FxToolChannel channel, ExecutingServiceConfig serviceConfig, FxToolProtocol protocol,
            ServiceFile zipFile, String[] fileNames, Map<OverrideableParameter, String> parameters)
                    throws IOException {
        sendFilesInZipFile(channel, serviceConfig, protocol, zipFile, fileNames, Collections.emptyList(), parameters);
    }

    /** {@inheritDoc} */
    @Override
    public void sendFilesInZipFile(FxToolChannel channel, ExecutingServiceConfig serviceConfig, FxToolProtocol protocol,
            ServiceFile zipFile, String[] fileNames, List<String> unitsToExcludeFromSecureErase,
            Map<OverrideableParameter, String> parameters)
                    throws IOException {
        // The caller's unitsToExcludeFromSecureErase is passed on with the default partition mapper.
        sendFilesInZipFile(channel, serviceConfig, protocol, zipFile, fileNames, unitsToExcludeFromSecureErase,
                defaultFileToPartitionMapper, parameters);
    }

    /** {@inheritDoc} */
    @Override
    public void sendFilesInZipFile(FxToolChannel channel, ExecutingServiceConfig serviceConfig, FxToolProtocol protocol,
            ServiceFile zipFile, String[] fileNames, List<String> unitsToExcludeFromSecureErase, FileToPartitionMapper partitionMapper,
            Map<OverrideableParameter, String> parameters)
                    throws IOException {
        // A null or empty name list returns at once without opening TA or the stream.
        if (fileNames == null || fileNames.length == 0) {
            return;
        }
        logger.debug("Sending file(s) in zip file: " + zipFile.getFileName());
        for (String fileName : fileNames) {
            logger.debug("	Including: " + fileName);
        }

        InputStream is = null;
        List<FileSendResult> result = Collections.emptyList();
        try {
            is = serviceConfig.getInputStream(zipFile);
            logFileInfo(zipFile);
            openTaInternal(channel, protocol, 2);

            Optional<ZipFileProgressReporting> zipFileProgress = serviceConfig.getIncreaseProgressZipFile(zipFile);
            if (zipFileProgress.isPresent()) {
                try (ZipFile zf = (ZipFile) zipFileProgress.get()) {
                    result = protocol.sendFilesInZipFile(channel, zf, (ZipFileProgressReporting) zf, new TAFileParserImpl(),
                            new ModifyTAUnitImpl(), Arrays.asList(fileNames), unitsToExcludeFromSecureErase,
                            partitionMapper, parameters);
                }
            } else {
                result = protocol.sendFilesInZipFile(channel, is, new TAFileParserImpl(), new ModifyTAUnitImpl(), Arrays.asList(fileNames),
                        unitsToExcludeFromSecureErase, partitionMapper, parameters);
            }
            closeTaInternal(channel, protocol);
        } finally {
            trackSentFiles(serviceConfig, zipFile.getFileName(), result);
            StreamUtils.closeInputStream(is);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void sendFileInZipFile(FxToolChannel channel, ExecutingServiceConfig serviceConfig, FxToolProtocol protocol,
            ServiceFile zipFile, String fileName, Map<OverrideableParameter, String> parameters)
                    throws IOException {
        sendFileInZipFile(channel, serviceConfig, protocol, zipFile, fileName, Collections.emptyList(), parameters);
    }

    /** {@inheritDoc} */
    @Override
    public void sendFileInZipFile(FxToolChannel channel, ExecutingServiceConfig serviceConfig, FxToolProtocol protocol,
            ServiceFile zipFile, String fileName, List<String> unitsToExcludeFromSecureErase, Map<OverrideableParameter, String> parameters)
                    throws IOException {
        sendFileInZipFile(channel, serviceConfig, protocol, zipFile, fileName,
                unitsToExcludeFromSecureErase, defaultFileToPartitionMapper, parameters);
    }

    /** {@inheritDoc} */
    @Override
    public void sendFileInZipFile(FxToolChannel channel, ExecutingServiceConfig serviceConfig, FxToolProtocol protocol,
            ServiceFile zipFile, String fileName, List<String> unitsToExcludeFromSecureErase, FileToPartitionMapper partitionMapper,
            Map<OverrideableParameter, String> parameters)
                    throws IOException {
        logger.debug("Sending file in zip file: " + zipFile.getFileName());
        logger.debug("	Entry: " + fileName);
        Optional<FileSendResult> result = Optional.empty();
        try {
            logFileInfo(zipFile);
            openTaInternal(channel, protocol, 2);

            Optional<ZipFileProgressReporting> zipFileProgress = serviceConfig.getIncreaseProgressZipFile(zipFile);
            // Without a progress-reporting zip the entry is sent from the plain zip stream.
            if (zipFileProgress.isPresent()) {
                try (ZipFile zf = (ZipFile) zipFileProgress.get()) {
                    result = protocol.sendFileInZipFile(channel, zf, (ZipFileProgressReporting) zf, new TAFileParserImpl(),
                            new ModifyTAUnitImpl(), fileName, unitsToExcludeFromSecureErase, partitionMapper, parameters);
                }
            } else {
                try (InputStream is = serviceConfig.getInputStream(zipFile)) {
                    List<FileSendResult> results = protocol.sendFilesInZipFile(channel, is, new TAFileParserImpl(),
                            new ModifyTAUnitImpl(), Collections.singletonList(fileName), unitsToExcludeFromSecureErase,
                            partitionMapper, parameters);
                    result = results.isEmpty() ? Optional.<FileSendResult>empty() : Optional.of(results.get(0));
                }
            }
            closeTaInternal(channel, protocol);
        } finally {
            trackSentFile(serviceConfig, zipFile.getFileName(), result);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void sendTaFile(FxToolChannel channel, ExecutingServiceConfig serviceConfig, FxToolProtocol protocol,
            ServiceFile taFile) throws IOException {
        logger.debug("Sending ta file: " + taFile.getFileName());
        InputStream is = null;
        try {
            is = serviceConfig.getInputStream(taFile);
            logFileInfo(taFile);
            // TA is closed directly, bypassing the managed flag, before the TA file is sent, so a
            // partition the caller opened is closed too.
            doCloseTa(channel, protocol);
            protocol.sendTAFile(channel, new TAFileParserImpl(is), new ModifyTAUnitImpl());
        } finally {
            StreamUtils.closeInputStream(is);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void sendTAFiles(FxToolChannel channel, FxToolProtocol protocol, ExecutingServiceConfig serviceConfig,
            boolean mandatory, AndroidFileKey... keys) throws IOException {

        List<ServiceFile> files = retrieveFilesByKey(serviceConfig, keys);
        // When mandatory, every key must resolve to a file; otherwise any found file is enough,
        // but finding none always throws.
        boolean filesFoundOk = mandatory ? files.size() == keys.length : true;

        if (files.isEmpty() || !filesFoundOk) {
            String message = "No TA file was found matching possible service types: "
                    + Arrays.toString(keys);
            throw new FileNotFoundException(message);
        }
        for (ServiceFile taFile : files) {
            sendTaFile(channel, serviceConfig, protocol, taFile);
        }
    }

    @Override
    public String updateBootDelivery(FxToolChannel channel, ExecutingServiceConfig serviceConfig,
            FxToolProtocol protocol, ServiceFile updateXMLFile, String zipFileName,
            String bootInfoString, String systemInfoString, boolean forced,
            Map<OverrideableParameter, String> parameters) throws IOException,
            SAXException, ParserConfigurationException {
        return updateBootDelivery(channel, serviceConfig, protocol, updateXMLFile, zipFileName, bootInfoString,
                systemInfoString, forced, Collections.emptyList(), parameters);
    }

    @Override
    public String updateBootDelivery(FxToolChannel channel, ExecutingServiceConfig serviceConfig,
            FxToolProtocol protocol,
            ServiceFile updateXMLFile, String zipFileName, String bootInfoString,
            String systemInfoString,
            boolean forced, List<String> unitsToExcludeFromSecureErase, Map<OverrideableParameter, String> parameters)
                    throws IOException, SAXException, ParserConfigurationException {
        return updateBootDelivery(channel, serviceConfig, protocol, updateXMLFile, zipFileName, bootInfoString,
                systemInfoString, forced, unitsToExcludeFromSecureErase, defaultFileToPartitionMapper, parameters);
    }

    @Override
    public String updateBootDelivery(FxToolChannel channel, ExecutingServiceConfig serviceConfig,
            FxToolProtocol protocol,
            ServiceFile updateXMLFile, String zipFileName, String bootInfoString,
            String systemInfoString,
            boolean forced, List<String> unitsToExcludeFromSecureErase, FileToPartitionMapper partitionMapper,
            Map<OverrideableParameter, String> parameters)
                    throws IOException, SAXException, ParserConfigurationException {
        String inputFileName = getZipFileNameFromTag(serviceConfig, updateXMLFile, zipFileName);
        if (inputFileName == null) {
            return null;
        }

        logger.debug("Updating boot delivery in file: " + updateXMLFile.getFileName());
        logFileInfo(updateXMLFile);
        // A null or empty list means the boot is up to date or no configuration applies, so
        // nothing is sent and the zip name is still returned.
        List<String> irmbFilesToUpdate = getBootDeliveryFiles(serviceConfig, updateXMLFile, inputFileName, systemInfoString,
                bootInfoString, forced);
        if (irmbFilesToUpdate != null && !irmbFilesToUpdate.isEmpty()) {
            // Passing true opens TA partition 2 directly, whatever the managed flag says, and no
            // close follows in that method.
            sendBootDeliveryFiles(channel, serviceConfig, protocol, updateXMLFile, inputFileName,
                    irmbFilesToUpdate.toArray(new String[irmbFilesToUpdate.size()]), true, unitsToExcludeFromSecureErase,
                    partitionMapper, parameters);
        }
        return inputFileName;
    }

    @Override
    public boolean customizeSimlock(FxToolChannel channel, ExecutingServiceConfig serviceConfig, FxToolProtocol protocol,
            ServiceFile simLockServiceFile, boolean avoidSimLock) throws IOException, TamperSimlockException {
        logger.debug("Customizing SIM lock");
        // First check if customization is needed
        boolean activateImmediately = simLockUtils.isActivationRequired(simLockServiceFile, avoidSimLock, serviceConfig);
        logger.debug("Activation required: " + activateImmediately);
        if (activateImmediately) {
            // If yes activate it
            openTaInternal(channel, protocol, 2);
            simLockUtils.sendSimlockFile(channel, serviceConfig, protocol, simLockServiceFile);
            closeTaInternal(channel, protocol);
        } else {
            logger.debug("Skipping SIM lock customization");
        }
        logger.debug("SIM lock customization completed");
        return activateImmediately;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isActivationRequired(ServiceFile simLockServiceFile, boolean avoidSimLock, ExecutingServiceConfig serviceConfig) {
        logger.debug("Checking if activation is required");
        boolean activationRequired = simLockUtils.isActivationRequired(simLockServiceFile, avoidSimLock, serviceConfig);
        logger.debug("Activation required: " + activationRequired);
        return activationRequired;
    }

    /** {@inheritDoc} */
    @Override
    public void tamperSimlockData(FxToolChannel channel, FxToolProtocol protocol) throws IOException,
            TamperSimlockException {
        logger.debug("Tampering SIM lock data");
        openTaInternal(channel, protocol, 2);
        simLockUtils.tamperSimlockData(channel, protocol);
        closeTaInternal(channel, protocol);
    }

    @Override
    public void signSimlock(FxToolChannel channel, ExecutingContext context, ExecutingServiceConfig serviceConfig,
            FxToolProtocol protocol,
            String secretVersion, byte[] salt) throws IOException, SignSimlockException,
            SECSAuthorizationException, SECSTicketServerException {
        logger.debug("Signing SIM lock");
        openTaInternal(channel, protocol, 2);
        simLockUtils.signSimlock(channel, context, protocol, secretVersion, salt);
        closeTaInternal(channel, protocol);
    }

    /** {@inheritDoc} */
    @Override
    public void storeRCADiagnostics(ExecutingContext executingContext, FxToolChannel channel, FxToolProtocol protocol,
            boolean rebootPhone) throws IOException {
        openTaInternal(channel, protocol, 2);
        diagUtils.storeRCADiagnostics(executingContext, channel, protocol, rebootPhone);
        closeTaInternal(channel, protocol);
    }

    /** {@inheritDoc} */
    @Override
    public List<String> getTagValues(ExecutingServiceConfig serviceConfig, ServiceFile updateXMLFile,
            String[] selectTagNames) throws IOException, SAXException, ParserConfigurationException {
        return updateXmlUtils.getTagValues(serviceConfig, updateXMLFile, selectTagNames);
    }

    /** {@inheritDoc} */
    @Override
    public Map<String, String> getMultiSelectValues(ExecutingServiceConfig serviceConfig, ServiceFile file)
            throws IOException, SAXException, ParserConfigurationException {
        return multiSelectXmlUtils.getMultiSelectValues(serviceConfig, file);
    }

    /** {@inheritDoc} */
    @Override
    public ServiceResult getCustomizeResult(boolean activateImmediately) {
        String activateMessage = "No activation needed.";
        if (activateImmediately) {
            activateMessage = "Activation needed!";
        }
        return new ServiceResult(ServiceResultType.SUCCESSFUL, "Customize executed. " + activateMessage, null);
    }

    @Override
    public void signRemoteLock(GenericChannel channel, ExecutingContext context, ExecutingServiceConfig serviceConfig,
            TAFileSendingProtocol protocol,
            boolean activateRemoteLock, String secretVersion, byte[] salt) throws IOException, SignRemoteLockException,
            SECSAuthorizationException, SECSTicketServerException {
        logger.debug("Signing remote lock");
        openTaInternal(channel, protocol, 2);
        remoteLockUtils.signRemoteLock(channel, context, protocol, activateRemoteLock, secretVersion, salt);
        closeTaInternal(channel, protocol);
    }

    @Override
    public void synch(FxToolChannel channel, FxToolProtocol protocol) throws IOException {
        logger.info("Performing synch/purge");
        protocol.synch(channel);
    }

    @Override
    public void shutdown(FxToolChannel channel, FxToolProtocol protocol) throws IOException {
        logger.info("Shutdown device after USB disconnect");
        // The second argument is passed through as given; its meaning is defined by the protocol.
        protocol.shutdown(channel, 1);
    }

    /**
     * When the caller has taken over TA handling through openTa or manageTa(true), internal open
     * and close calls do nothing, so a caller can wrap several operations in one open partition.
     */
    private void openTaInternal(GenericChannel channel, TAFileSendingProtocol protocol, int partition) throws IOException {
        if (!managedTaPartition) {
            doOpenTa(channel, protocol, partition);
        }
    }

    private void closeTaInternal(GenericChannel channel, TAFileSendingProtocol protocol) throws IOException {
        if (!managedTaPartition) {
            doCloseTa(channel, protocol);
        }
    }

    private void doOpenTa(GenericChannel channel, TAFileSendingProtocol protocol, int partition) throws IOException {
        // Any partition that is already open is closed first, so only the requested partition is
        // open afterwards.
        doCloseTa(channel, protocol);

        protocol.openTa(channel, partition);
        logger.debug("Opened TA partition (" + TAUtils.partitionToString(partition) + ")");
    }

    /**
     * Package-private and not guarded by managedTaPartition, so it closes whatever partition is
     * open even while the caller manages TA; a result of -1 is treated as nothing having been
     * open.
     */
    void doCloseTa(GenericChannel channel, TAFileSendingProtocol protocol) throws IOException {
        int closedPartition = protocol.closeTa(channel);

        if (closedPartition != -1) {
            logger.debug("Closed TA partition (" + TAUtils.partitionToString(closedPartition) + ")");
        }
    }

    protected String getZipFileNameFromTag(ExecutingServiceConfig serviceConfig, ServiceFile updateXMLFile,
            String tagName) throws IOException, SAXException, ParserConfigurationException {
        logger.debug("Fetching zip file name from tag: " + tagName);
        List<String> inputFileNames = updateXmlUtils.getTagValues(serviceConfig, updateXMLFile, new String[] { tagName });
        // Exactly one value is required; zero or several values log a warning and return null,
        // which the callers treat as nothing to do, while a single empty value is an error.
        if (inputFileNames.size() == 1) {
            String inputFileName = inputFileNames.get(0);
            if (inputFileName.equals(EMPTY_STRING)) {
                String errorMsg = "Invalid tag value: " + tagName;
                logger.error(FxToolServiceLogicErrorCodes.EC_D9_003, errorMsg);
                throw new ServiceRuntimeException(errorMsg);
            }
            return inputFileName;
        } else {
            String errorMessage = "Zip file name " + tagName + " not found.";
            logger.warn(FxToolServiceLogicErrorCodes.EC_D9_006, errorMessage);
            return null;
        }
    }

    protected List<String> getBootDeliveryFiles(ExecutingServiceConfig serviceConfig, ServiceFile updateXMLFile,
            String inputFileName, String systemInfoString, String bootInfoString, boolean forced) throws IOException,
            SAXException, ParserConfigurationException {
        Optional<ZipFile> zipFile = serviceConfig.getZipFile(updateXMLFile);
        List<String> bootFiles = Collections.emptyList();
        if (zipFile.isPresent()) {
            try (ZipFile zf = (ZipFile) zipFile.get()) {
                Optional<InputStream> is = ZipUtility.getInputStreamFromFileInZip(zf, inputFileName);
                if (is.isPresent()) {
                    try (InputStream ips = is.get()) {
                        bootFiles = getBootDeliveryFiles(ips, systemInfoString, bootInfoString, forced);
                    }
                }
            }
        }
        return bootFiles;
    }

    private List<String> getBootDeliveryFiles(final InputStream inputStream, String modifiedSystemInfo, String bootInfoString, boolean forced)
            throws ParserConfigurationException,
            SAXException, IOException {
        logger.debug("Trying to find boot files based on (for QC a modified) SystemInfo and BootInfo: " + modifiedSystemInfo);
        List<String> fileNames = new ArrayList<String>();
        try {
            if (bootDeliveryXmlUtils.parse(inputStream, modifiedSystemInfo)) {
                if (bootDeliveryXmlUtils.isValid()) {
                    String bootVersion = bootDeliveryXmlUtils.getVersion();
                    logger.debug("Boot version in service: " + bootVersion);
                    logger.debug("Boot version in device: " + bootInfoString);
                    logger.debug("Boot update forced: " + forced);
                    // Up to date means the service boot version contains the device boot string,
                    // ignoring case, so an empty device string always matches and only forced
                    // triggers the update.
                    if (bootVersion.toLowerCase().contains(bootInfoString.toLowerCase()) && !forced) {
                        // Boot is already up to date, no need to update
                        fileNames.clear();
                        logger.debug("Boot will not be updated, already up-to-date");
                    } else { // Boot version is not up to date or update is forced,
                             // proceed with boot update
                        fileNames.addAll(bootDeliveryXmlUtils.getBootFiles());
                        fileNames.addAll(bootDeliveryXmlUtils.getBootConfigFiles());
                        logger.debug("Boot update needed...");
                    }
                } else {
                    logger.warn(FxToolServiceLogicErrorCodes.EC_D9_004,
                            "Boot will not be updated, no applicable configuration found for this device");
                    return fileNames;
                }
            } else {
                logger.warn(FxToolServiceLogicErrorCodes.EC_D9_005,
                        "Boot will not be updated, failed to parse boot delivery meta data");
                return fileNames;
            }
        } finally {
            // The stream is closed here as well as by the caller's try-with-resources, so it is
            // closed twice.
            StreamUtils.closeInputStream(inputStream);
        }
        return fileNames;
    }

    protected void sendBootDeliveryFiles(FxToolChannel channel, ExecutingServiceConfig serviceConfig,
            FxToolProtocol protocol,
            ServiceFile updateXMLFile, String inputFileName, String[] irmbFilesToUpdate, boolean openBootTa,
            List<String> unitsToExcludeFromSecureErase,
            FileToPartitionMapper partitionMapper, Map<OverrideableParameter, String> parameters)
                    throws IOException {
        logger.debug("Updating bootloader with file(s) in zip file: " + inputFileName + " (" + updateXMLFile.getFileName() + ")");
        for (String fileName : irmbFilesToUpdate) {
            logger.debug("	Including: " + fileName);
        }
        List<FileSendResult> result = Collections.emptyList();
        try {
            if (openBootTa) {
                doOpenTa(channel, protocol, 2);
            }

            Optional<ZipFile> zipFile = serviceConfig.getZipFile(updateXMLFile);
            if (zipFile.isPresent()) {
                try (ZipFile zf = (ZipFile) zipFile.get()) {
                    Optional<InputStream> is = ZipUtility.getInputStreamFromFileInZip(zf, inputFileName);
                    if (is.isPresent()) {
                        try (InputStream ips = is.get()) {
                            result = protocol.sendFilesInZipFile(channel, ips, new TAFileParserImpl(),
                                    new ModifyTAUnitImpl(),
                                    Arrays.asList(irmbFilesToUpdate),
                                    unitsToExcludeFromSecureErase, partitionMapper, parameters);
                        }
                    }
                }
            }
        } finally {
            trackSentFiles(serviceConfig, inputFileName, result);
        }
    }

    protected void logFileInfo(ServiceFile serviceFile) {
        String logString = "File reference is null, could not log info about file";

        if (serviceFile != null) {
            logString = "File name: " + serviceFile.getFileName();
            logString += ", version: " + serviceFile.getVersion();
            logString += ", file size: " + serviceFile.getFileSize();
        }

        logger.debug(logString);
    }

    /**
     * Any read failure, empty data or a "0x00" value leads to writing "0x02"; all write failures
     * are logged and swallowed, so this never throws.
     */
    private void setDisableChargeMode(FxToolChannel channel, FxToolProtocol protocol) {
        logger.debug("Setting restart flag");
        TAUnit taUnit;
        boolean failed = false;
        byte[] byteArray = null;
        String taUnitStr = "";
        try {
            openTaInternal(channel, protocol, 2);
            taUnit = protocol.readTaUnit(channel, TA_DISABLE_CHARGE_ONLY);
            byteArray = taUnit.getUnitData();
            // Comparing with "0x00" works only for single-byte data, since longer data gives a
            // longer string that never matches.
            taUnitStr = "0x" + ByteUtils.bytesToHexString(byteArray, byteArray.length).trim();

        } catch (IOException e) {
            logger.debug("Could not read from unit disable charge only, default value of enable is used");
            logger.trace(e);
            failed = true;
        }
        try {
            // failed is checked first so the null byteArray left by a failed read is never
            // dereferenced.
            if (failed || byteArray.length == 0 || taUnitStr.equals(TA_VALUE_ENABLE_CHARGEONLY)) {
                logger.debug("Setting disable charge only to enabled");
                byte[] bytesOut = ByteUtils.decodeHex(TA_VALUE_DISABLE_CHARGEONLY_ONCE);
                protocol.writeTAUnit(channel, new TAUnit(TA_DISABLE_CHARGE_ONLY, bytesOut));
            }
            closeTaInternal(channel, protocol);
        } catch (IOException e) {
            logger.debug("Could not read or set disable charge flag: " + e.getMessage());
            logger.trace(e);
        }
    }

    private static List<ServiceFile> retrieveFilesByKey(ExecutingServiceConfig serviceConfig, AndroidFileKey... keys) {
        List<ServiceFile> result = new ArrayList<>();
        for (AndroidFileKey key : keys) {
            // Keys with no file attribute are skipped, so the result may hold fewer entries than
            // keys, in key order.
            ServiceFile f = (ServiceFile) serviceConfig.getAttribute(ServiceFile.class, key);
            if (f != null) {
                result.add(f);
            }
        }
        return result;
    }

    private void trackSentFiles(ExecutingServiceConfig serviceConfig, String fileName, List<FileSendResult> results) {
        for (FileSendResult result : results) {
            trackSentFile(serviceConfig, fileName, Optional.of(result));
        }
    }

    protected void trackSentFile(ExecutingServiceConfig serviceConfig, String fileName,
            Optional<FileSendResult> result) {
        result.ifPresent(fileResult -> {
            long totalSize = fileResult.getFileSize();
            // Results of zero or negative size are not tracked, which also avoids a speed
            // calculation with no data.
            if (totalSize > 0) {
                long totalTimeMillis = fileResult.getDuration();
                // Speed comes from size and duration rounded to 2 decimals, in MB/s going by the
                // name.
                double speedMbs = MathUtils.calculateSpeed(totalSize, totalTimeMillis, 2);
                serviceConfig.getServiceExecutionTrackingUtils().getServiceExecutionLogsContainer().ifPresent(
                        container -> container.addSentFileToTracking(fileName, fileResult.getFileName(), fileResult.getFileSize(), totalTimeMillis, speedMbs,
                                fileResult.isSuccessful()));
            }
        });
    }

    @Override
    public void sendSinFileNoProgressHandling(FxToolChannel channel, FxToolProtocol protocol, File sinFile, boolean secureErase,
            Map<OverrideableParameter, String> parameters) throws IOException {
        sendSinFileNoProgressHandling(channel, protocol, sinFile, secureErase, Collections.emptyList(), parameters);
    }

    @Override
    public void sendSinFileNoProgressHandling(FxToolChannel channel, FxToolProtocol protocol, File sinFile, boolean secureErase,
            List<String> unitsToExcludeFromSecureErase,
            Map<OverrideableParameter, String> parameters) throws IOException {
        sendSinFileNoProgressHandling(channel, protocol, sinFile, secureErase, unitsToExcludeFromSecureErase,
                defaultFileToPartitionMapper, parameters);
    }

    @Override
    public void sendSinFileNoProgressHandling(FxToolChannel channel, FxToolProtocol protocol, File sinFile, boolean secureErase,
            List<String> unitsToExcludeFromSecureErase,
            FileToPartitionMapper partitionMapper, Map<OverrideableParameter, String> parameters) throws IOException {
        logger.info("Sending sin file: " + sinFile.getAbsolutePath());

        protocol.sendSinFileNoProgressHandling(channel, sinFile, secureErase, unitsToExcludeFromSecureErase,
                partitionMapper, parameters);
    }

    @Override
    public void setLoaderLogs(ExecutingServiceConfig serviceConfig, FxToolChannel channel) {
        Optional<ServiceExecutionLogsContainer> container = serviceConfig.getServiceExecutionTrackingUtils().getServiceExecutionLogsContainer();
        // The loader log is set only when both a logs container and loader logs exist; otherwise
        // nothing is recorded.
        if (container.isPresent() && channel.getLoaderLogs().isPresent()) {
            container.get().setLoaderLog(channel.getLoaderLogs());
        }
    }

    /** {@inheritDoc} */
    @Override
    public void setActivePartion(final FxToolChannel channel, final FxToolProtocol protocol, String partitionValue) throws IOException {
        // Null or empty values are rejected before any device call.
        if (partitionValue != null && !partitionValue.isEmpty()) {
            protocol.setActivePartition(channel, partitionValue);
        } else {
            throw new IllegalArgumentException("SetActivePartion did not contain any parameters");
        }
    }

    /** {@inheritDoc} */
    @Override
    public void multiLockReset(final FxToolChannel channel, final FxToolProtocol protocol, final String multiLockResets)
            throws IOException,
            SECSAuthorizationException, SECSTicketServerException, SakeException {
        logger.debug("SAKE MultiLockResets");
        sakeUtils.multipleLockReset(channel, protocol, multiLockResets);
    }

    @Override
    public void resetFactoryResetProtection(final FxToolChannel channel, final FxToolProtocol protocol, final String accountManagers)
            throws IOException,
            SECSAuthorizationException, SECSTicketServerException, SakeException {
        logger.debug("SAKE Reset Factory Protection");
        sakeUtils.resetFactoryResetProtection(channel, protocol, accountManagers);
    }

    private static List<String> getExcludedPartitionImages(FxToolProtocol protocol, FxToolChannel channel, ExecutingServiceConfig serviceConfig,
            String imageName)
            throws IOException {
        // The exclusion list is always built from the APP_SW service file, whatever update file
        // the caller passed to sendPartitionImages.
        ServiceFile serviceFile = (ServiceFile) serviceConfig.getAttribute(ServiceFile.class, AndroidFileKey.APP_SW);
        Optional<ZipFile> zipFile = serviceConfig.getZipFile(serviceFile);
        if (!zipFile.isPresent()) {
            return Collections.emptyList();
        }

        Optional<InputStream> zipEntryInputStream = ZipUtility.getInputStreamFromFileInZip(zipFile.get(), imageName);
        if (!zipEntryInputStream.isPresent()) {
            return Collections.emptyList();
        }
        ArrayList<String> list = new ArrayList<>();
        try (InputStream is = zipEntryInputStream.get()) {
            // The image named by imageName is itself a zip, so its entries are read as a nested
            // stream from inside the APP_SW zip file.
            ZipInputStream zis = new ZipInputStream(is);
            // The loop header calls closeEntry after every iteration, so each nested entry is
            // skipped to its end before getNextEntry reads the next one; the outer stream is
            // closed by the try block, not by the ZipInputStream.
            for (ZipEntry tempEntry; (tempEntry = zis.getNextEntry()) != null; zis.closeEntry()) {
                Optional<String> exclude = checkEntryForExclusion(protocol, channel, tempEntry);
                // Each entry's name is added to the list only when checkEntryForExclusion returned
                // a value, so entries with no lun or a matching size contribute nothing.
                exclude.map(list::add);
            }
        }

        return list;
    }

    /**
     * Returns the lower-cased entry name when the entry name carries both a lun and a lun size and
     * the size differs, ignoring case, from the size the device reports for that lun; otherwise
     * returns empty.
     */
    private static Optional<String> checkEntryForExclusion(FxToolProtocol protocol, FxToolChannel channel, ZipEntry tempEntry) throws IOException {
        // Lower-cased with a fixed English locale so the lun and size lookups do not depend on the
        // default locale, and the returned name is also lower case.
        final String lowerCase = tempEntry.getName().toLowerCase(Locale.ENGLISH);
        final Optional<String> currentLun = FileSender.getLun(lowerCase);
        final Optional<String> currentSize = FileSender.getLunSize(lowerCase);

        if (currentLun.isPresent() && currentSize.isPresent()) {
            // One device query is made for every entry whose name carries both a lun and a size,
            // so the number of calls grows with the number of such entries.
            final String deviceLunSize = protocol.getLunSize(channel, currentLun.get());

            if (!currentSize.get().equalsIgnoreCase(deviceLunSize)) {
                logger.info("Excluding " + lowerCase + ". Size of lun " + currentLun.get() +
                        " in device is: " + deviceLunSize + " kB");
                return Optional.of(lowerCase);
            }
        }
        return Optional.empty();
    }
}
