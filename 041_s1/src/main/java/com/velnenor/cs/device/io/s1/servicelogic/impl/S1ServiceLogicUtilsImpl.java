/*
 * Runs device service steps over an S1Protocol and GenericChannel. It writes single TA units,
 * sends loader, sin, TA and zip-packed files, pushes a loader flag mask, and hands SIM lock,
 * remote lock, diagnostics, tracking and XML lookups to helpers built in the constructor. Most
 * operations wrap device work in openTaInternal and closeTaInternal, which do nothing while
 * aManagedTAPartition is set by openTa, so a caller can keep one partition open across many calls
 * until closeTa. File sends build FileSendResult objects that trackSentFile passes to the
 * execution log container.
 */
package com.velnenor.cs.device.io.s1.servicelogic.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.servicelogic.BootDeliveryXMLServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.FileSendResult;
import com.velnenor.cs.device.io.generic.servicelogic.MultiSelectXMLServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.RemoteLockServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.SIMLockServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.generic.servicelogic.TrackingServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.UpdateXMLServiceLogicUtils;
import com.velnenor.cs.device.io.s1.IgnoreCRCTag;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.charset.StandardCharset;
import com.velnenor.cs.generic.file.IncreaseProgressZipFile;
import com.velnenor.cs.generic.file.ZipFileProgressReporting;
import com.velnenor.cs.generic.math.MathUtils;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.generic.zip.ZipUtility;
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
import com.velnenor.cs.ma.fc.device.channel.StreamingChannel;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
* <p>Implementation of S1ServiceLogicUtils, see interface documentation for details.</p>
*/
public class S1ServiceLogicUtilsImpl implements S1ServiceLogicUtils {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Sent as a 2-byte version field ahead of the 4-byte flag mask in setLoaderConfiguration.
     */
    private static final int LOADER_CONFIG_VERSION = 1;
    /**
     * Single-bit flags combined into aLoaderConfigData, for example final verification disabled
     * plus large packets gives 1 | 8 = 9, and adding ignore-CRC gives 13.
     */
    private static final int LOADER_CONFIG_DISABLE_FINAL_VERIFICATION = 1 << 0;
    private static final int LOADER_CONFIG_DISABLE_ERASE_BEFORE_WRITE = 1 << 1;
    private static final int LOADER_CONFIG_IGNORE_CRC = 1 << 2;
    private static final int LOADER_CONFIG_ALLOW_LARGE_PACKETS = 1 << 3;

    /**
     * TA unit numbers written or read by the methods below, which all open partition 2 for them.
     */
    private static final int TA_FLASH_STARTUP_SHUTDOWN_RESULT = 2227;
    private static final int TA_BOOT_CONFIG = 2301;
    private static final int TA_DISABLE_CHARGE_ONLY = 2311;
    @Deprecated
    private static final int TA_FOTA_REPART = 2402;
    @Deprecated
    private static final int TA_GDFS_SYNCH_STATUS = 0xFDE8;
    private static final int TA_FLASH_PROGRESS = 10100;
    private static final int TA_FLA_FLA = 2002;
    private static final int TA_CSFLASH_TIMESTAMP = 10021;
    private static final int TA_PHONE_LOCK = 2040;
    private static final int TA_TOTAL_CALL_TIME = 2041;
    private static final int TA_KDDI_PRODUCT_ID = 2042;

    /**
     * Hex strings go through ByteUtils.decodeHex to become the unit data bytes that are written.
     */
    @Deprecated
    private static final String TA_VALUE_RESET_FOTA_REPARTITIONING = "0x00";
    private static final String TA_VALUE_RESET_FLA_FLA = "0x00";
    private static final String TA_VALUE_ENABLE_CHARGEONLY = "0x00";
    private static final String TA_VALUE_DISABLE_CHARGEONLY_ONCE = "0x02";
    @Deprecated
    private static final String TA_VALUE_RESET_GDFS_SYNCH_STATUS = "0x00";
    private static final String TA_VALUE_RESET_BOOT_CONFIG = "0x00";
    private static final String TA_VALUE_RESET_STARTUP_FLAG = "0xAA";
    private static final String TA_VALUE_FLASH_IN_PROGRESS = "0x01"; // 1
    private static final String TA_VALUE_FLASH_NOT_IN_PROGRESS = "0x00"; // 0
    /**
     * SimpleDateFormat pattern that yields 19 characters, which setFlashTimestamp writes into a
     * 20-length field.
     */
    private static final String TA_FORMAT_CSFLASH_TIMESTAMP = "yyyy-MM-dd HH:mm:ss";
    private static final String TA_VALUE_RESET_PHONE_LOCK = "0x00";
    private static final String TA_VALUE_RESET_TOTAL_CALL_TIME = "0x00000000";

    /**
     * Compared with tag values from the update XML so that such a value is rejected as a
     * misconfiguration.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Helpers are created per instance in the constructor and are not replaced afterwards, except
     * that aRemoteLockUtils is not final.
     */
    private final SIMLockServiceLogicUtils aSIMLockUtils;
    private final S1DiagnosticsServiceLogicUtils aDiagUtils;
    private final TrackingServiceLogicUtils aTrackingUtils;
    /**
     * Package-private, unlike the other helpers, so other classes in this package can reach the
     * same UpdateXML helper.
     */
    final UpdateXMLServiceLogicUtils aUpdateXMLUtils;
    private final BootDeliveryXMLServiceLogicUtils aBootDeliveryXMLUtils;
    private final MultiSelectXMLServiceLogicUtils aMultiSelectXMLServiceLogicUtils;
    private RemoteLockServiceLogicUtils aRemoteLockUtils;

    /**
     * Loader flag mask, starting at 0 with every bit clear. The enable methods clear bits 0 and 1,
     * but the ignore-CRC and large-packet bits are only ever set, so once set they stay set for
     * the life of this object.
     */
    private int aLoaderConfigData = 0;
    /**
     * When false, setLoaderConfiguration changes nothing on the device. configureLoader clears it
     * so that several flag changes become a single send.
     */
    private boolean aSetLoaderConfig = true;
    /**
     * When true, openTaInternal and closeTaInternal are skipped, and the caller of openTa and
     * closeTa owns the partition's lifetime.
     */
    private boolean aManagedTAPartition = false;
    /**
     * Entry names appended to every exclusion list in sendZipFile, whatever the caller passes.
     */
    private final List<String> aDefaultExcludeFiles;

    /**
    * Create new instance.
	*/
	public S1ServiceLogicUtilsImpl() {
        aSIMLockUtils = new SIMLockServiceLogicUtils();
        aDiagUtils = new S1DiagnosticsServiceLogicUtils();
        aTrackingUtils = new TrackingServiceLogicUtils();
        aUpdateXMLUtils = new UpdateXMLServiceLogicUtils();
        aBootDeliveryXMLUtils = new BootDeliveryXMLServiceLogicUtils();
        aMultiSelectXMLServiceLogicUtils = new MultiSelectXMLServiceLogicUtils();
        aRemoteLockUtils = new RemoteLockServiceLogicUtils();
        // A mutable ArrayList copy, so the default exclusions can grow without touching the
        // fixed-size Arrays.asList view.
        aDefaultExcludeFiles = new ArrayList<String>(Arrays.asList("update.xml"));
	}

    @Override
    public void openTa(GenericChannel pChannel, S1Protocol pS1Protocol, int pPartition) throws IOException {
        // The managed flag is set before the open, so every internal open and close after this is
        // skipped and pPartition stays open across later calls.
        manageTa(true);
        doOpenTa(pChannel, pS1Protocol, pPartition);
    }

    @Override
    public void closeTa(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException {
        // The managed flag is cleared first, then whatever partition is open gets closed, and
        // doCloseTa runs even if openTa was never called.
        manageTa(false);
        doCloseTa(pChannel, pS1Protocol);
    }

    @Override
    public void manageTa(boolean pManage) {
        // Only flips the flag, with no device traffic, so the caller must open or close the
        // partition itself.
        aManagedTAPartition = pManage;
    }

    @Override
    @Deprecated
    public void resetFotaRepartitioningFlag(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException {
        // Pattern shared by the single-unit writers: open partition 2 unless managed, write one
        // unit holding the decoded constant, then close. If writeTAUnit throws, the close is
        // skipped, but the next doOpenTa closes it first.
        openTaInternal(pChannel, pS1Protocol, 2);
        aLogger.debug("Resetting FOTA repartitioning flag");
        pS1Protocol.writeTAUnit(pChannel, new TAUnit(TA_FOTA_REPART, ByteUtils.decodeHex(TA_VALUE_RESET_FOTA_REPARTITIONING)));
        closeTaInternal(pChannel, pS1Protocol);
    }

    @Override
    public void resetStartupReason(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException {
        openTaInternal(pChannel, pS1Protocol, 2);
        aLogger.debug("Resetting startup reason");
        pS1Protocol.writeTAUnit(pChannel, new TAUnit(TA_BOOT_CONFIG, ByteUtils.decodeHex(TA_VALUE_RESET_BOOT_CONFIG)));
        closeTaInternal(pChannel, pS1Protocol);
    }

    @Override
    @Deprecated
    public void resetStartupFlag(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException {
        openTaInternal(pChannel, pS1Protocol, 2);
        aLogger.debug("Resetting startup flag");
        pS1Protocol.writeTAUnit(pChannel, new TAUnit(TA_FLASH_STARTUP_SHUTDOWN_RESULT,
                ByteUtils.decodeHex(TA_VALUE_RESET_STARTUP_FLAG)));
        closeTaInternal(pChannel, pS1Protocol);
    }

    @Override
    @Deprecated
    public void resetStartupFlag(GenericChannel pChannel, S1Protocol pS1Protocol, ExecutingContext pContext, Boolean pReset) throws IOException {
        // Resets only when the context allows it and pReset is exactly TRUE. A null or FALSE
        // pReset does nothing.
        if (pContext.resetStartupFlags() && pReset != null && pReset.equals(Boolean.TRUE)) {
            resetStartupFlag(pChannel, pS1Protocol);
        }
    }

    @Override
    public void resetFLAFLA(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException {
        openTaInternal(pChannel, pS1Protocol, 2);
        aLogger.debug("Resetting flash flag (FLA-FLA)");
        pS1Protocol.writeTAUnit(pChannel, new TAUnit(TA_FLA_FLA, ByteUtils.decodeHex(TA_VALUE_RESET_FLA_FLA)));
        closeTaInternal(pChannel, pS1Protocol);
    }

    @Override
    public void setFlashInProgress(GenericChannel pChannel, S1Protocol pS1Protocol, boolean pStarted) throws IOException {
        openTaInternal(pChannel, pS1Protocol, 2);
        aLogger.debug("Setting flashing in progress: " + pStarted);

        // The flag is written as one decoded byte string, chosen by pStarted, into
        // TA_FLASH_PROGRESS.
        String vValue = pStarted ? TA_VALUE_FLASH_IN_PROGRESS : TA_VALUE_FLASH_NOT_IN_PROGRESS;
        pS1Protocol.writeTAUnit(pChannel, new TAUnit(TA_FLASH_PROGRESS,
                ByteUtils.decodeHex(vValue)));
        closeTaInternal(pChannel, pS1Protocol);
    }

	@Override
	public void setFlashTimestamp(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException {
		openTaInternal(pChannel, pS1Protocol, 2);

		//Save current time
		DateFormat vDateFormat = new SimpleDateFormat(TA_FORMAT_CSFLASH_TIMESTAMP);
        Date vDate = new Date();
        // No time zone is set on the format, so the JVM default zone is used. A new formatter is
        // built on each call because SimpleDateFormat keeps mutable state.
        String vFlashTimestamp = vDateFormat.format(vDate);

        aLogger.debug("Setting flash timestamp: " + vFlashTimestamp);

        // The 19-character timestamp is converted as US-ASCII with length 20 and the true flag.
        // writeKDDIProductId, by contrast, passes -1 and false.
        pS1Protocol.writeTAUnit(pChannel, new TAUnit(TA_CSFLASH_TIMESTAMP,
        		ByteUtils.stringToBytes(vFlashTimestamp, 20, StandardCharset.US_ASCII_CHARSET, true)));
        closeTaInternal(pChannel, pS1Protocol);
	}

    @Override
    public void resetPhoneLock(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException {
        openTaInternal(pChannel, pS1Protocol, 2);
        aLogger.debug("Resetting phone lock");
        pS1Protocol.writeTAUnit(pChannel, new TAUnit(TA_PHONE_LOCK, ByteUtils.decodeHex(TA_VALUE_RESET_PHONE_LOCK)));
        closeTaInternal(pChannel, pS1Protocol);
    }

    @Override
    public void resetTotalCallTime(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException {
        openTaInternal(pChannel, pS1Protocol, 2);
        aLogger.debug("Resetting total call time");
        pS1Protocol.writeTAUnit(pChannel, new TAUnit(TA_TOTAL_CALL_TIME, ByteUtils.decodeHex(TA_VALUE_RESET_TOTAL_CALL_TIME)));
        closeTaInternal(pChannel, pS1Protocol);
    }

    @Override
    public String readKDDIProductId(GenericChannel pChannel, S1Protocol pS1Protocol, ExecutingServiceConfig pServiceConfig)
            throws IOException {
        openTaInternal(pChannel, pS1Protocol, 2);
        // The unit data is decoded as US-ASCII. The partition is closed before the value is logged
        // and stored as the original product id in execution tracking.
        String vProductId = ByteUtils.bytesToString(pS1Protocol.readTaUnit(pChannel, TA_KDDI_PRODUCT_ID).getUnitData(),
                StandardCharset.US_ASCII_CHARSET, true);
        closeTaInternal(pChannel, pS1Protocol);
        aLogger.debug("Read KDDI product id: " + vProductId);
        pServiceConfig.getServiceExecutionTrackingUtils().setOriginalProductID(vProductId);
        return vProductId;
    }

    @Override
    public void writeKDDIProductId(GenericChannel pChannel, S1Protocol pS1Protocol, ExecutingServiceConfig pServiceConfig,
            String pProductId) throws IOException {
        openTaInternal(pChannel, pS1Protocol, 2);
        aLogger.debug("Writing KDDI product id: " + pProductId);
        // Tracking records the updated product id only after both the write and the close succeed,
        // so a failed write leaves tracking unchanged.
        pS1Protocol.writeTAUnit(pChannel, new TAUnit(TA_KDDI_PRODUCT_ID,
                ByteUtils.stringToBytes(pProductId, -1, StandardCharset.US_ASCII_CHARSET, false)));
        closeTaInternal(pChannel, pS1Protocol);
        pServiceConfig.getServiceExecutionTrackingUtils().setUpdatedProductID(pProductId);
    }

    @Override
    public void writeNewMacAddress(ExecutingContext pContext, GenericChannel pChannel, S1Protocol pS1Protocol,
            int pPartition, TAUnit[] pUnits) throws IOException {
        // Exactly one address is requested per unit, keyed by the device id, before the partition
        // is opened. vMacAddresses is indexed together with pUnits, so it must hold at least
        // pUnits.length entries.
        String[] vMacAddresses = pContext.getNewMACAddresses(pS1Protocol.getDeviceId(pChannel), pUnits.length);
        openTaInternal(pChannel, pS1Protocol, pPartition);
        // Only each unit's number is taken from pUnits. Its data is replaced by the address bytes.
        for (int i = 0; i < pUnits.length; i++) {
            aLogger.debug("Writing MAC address " + vMacAddresses[i] + " to TA unit " + pUnits[i].getUnitNumber());
            // The address is written as its bytes, e.g. "00:1A:2B:3C:4D:5E" as 6 bytes.
            pS1Protocol.writeTAUnit(pChannel, new TAUnit(pUnits[i].getUnitNumber(),
                    ByteUtils.decodeHex(vMacAddresses[i].replace(":", ""))));
        }
        closeTaInternal(pChannel, pS1Protocol);
    }

	@Override
    public void useMaxUSBBufferSize(GenericChannel pChannel) {
        // Raises the streaming sub-channel's buffer cap to Integer.MAX_VALUE and sends nothing to
        // the device.
        pChannel.getSubChannel(StreamingChannel.class).setMaxBufferSize(Integer.MAX_VALUE);
    }

    @Override
    public void enableFinalVerification(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException {
        aLogger.debug("Enabeling final flash verification");
        // Clears bit 0 only, so a mask of 9 becomes 8, then sends the whole mask rather than just
        // this bit.
        aLoaderConfigData &= ~LOADER_CONFIG_DISABLE_FINAL_VERIFICATION;
        setLoaderConfiguration(pChannel, pS1Protocol);
    }

    @Override
    public void disableFinalVerification(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException {
        aLogger.debug("Disabeling final flash verification");
        // Sets bit 0, so a mask of 8 becomes 9. Inside configureLoader nothing is sent yet.
        aLoaderConfigData |= LOADER_CONFIG_DISABLE_FINAL_VERIFICATION;
        setLoaderConfiguration(pChannel, pS1Protocol);
    }

    @Override
    public void enableEraseBeforeWrite(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException {
        aLogger.debug("Enabeling erase before write");
        // Clears bit 1, so a mask of 10 becomes 8.
        aLoaderConfigData &= ~LOADER_CONFIG_DISABLE_ERASE_BEFORE_WRITE;
        setLoaderConfiguration(pChannel, pS1Protocol);
    }

    @Override
    public void disableEraseBeforeWrite(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException {
        aLogger.debug("Disabeling erase before write");
        // Sets bit 1, so a mask of 8 becomes 10.
        aLoaderConfigData |= LOADER_CONFIG_DISABLE_ERASE_BEFORE_WRITE;
        setLoaderConfiguration(pChannel, pS1Protocol);
    }

    @Override
    public void disableCRCCalculation(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException {
        aLogger.debug("Disabling CRC calculation");
        // No method clears this bit, so once CRC calculation is disabled it stays disabled for
        // this instance.
        aLoaderConfigData |= LOADER_CONFIG_IGNORE_CRC;
        setLoaderConfiguration(pChannel, pS1Protocol);
    }

    @Override
    public void allowLargePackets(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException {
        aLogger.debug("Allowing large packets from device to host");
        // Sets bit 3, and like the CRC bit it has no matching clear method.
        aLoaderConfigData |= LOADER_CONFIG_ALLOW_LARGE_PACKETS;
        setLoaderConfiguration(pChannel, pS1Protocol);
    }

    @Override
    public void sendLoader(GenericChannel pChannel, ExecutingServiceConfig pServiceConfig, S1Protocol pS1Protocol,
            ServiceFile pFile) throws IOException {
        aLogger.debug("Sending loader file: " + pFile.getFileName());
        InputStream vInputStream = null;
        FileSendResult vFileSendResult = null;
        try {
            // The stream is opened before any device traffic, so a missing file fails before a
            // partition is touched.
            vInputStream = pServiceConfig.getInputStream(pFile);
            logFileInfo(pFile);
            // Calls doCloseTa directly, not closeTaInternal, so any open partition is closed even
            // in managed mode before the loader goes out.
            doCloseTa(pChannel, pS1Protocol);
            // Timing covers only the loader transfer, not the version query after it.
            vFileSendResult = new FileSendResult(pFile.getFileName(), pFile.getFileSize());
            vFileSendResult.fileSendStart();
            pS1Protocol.sendLoader(pChannel, vInputStream);
            vFileSendResult.fileSendStop();
            pS1Protocol.getLoaderVersion(pChannel);
        } finally {
            // Runs on failure too. A null result means the failure happened before the result was
            // created, so nothing is tracked. Otherwise the result is tracked with whatever
            // isSuccessful reports.
            trackSentFile(pServiceConfig, Optional.ofNullable(vFileSendResult));
            StreamUtils.closeInputStream(vInputStream);
        }
    }

    @Override
    public void configureLoader(GenericChannel pChannel, ExecutingServiceConfig pServiceConfig, S1Protocol pS1Protocol, boolean pDisableFinalVerification)
            throws IOException {
        // CRC calculation is set on the protocol first, and getCRCTag is read below afterwards.
        pS1Protocol.setCRCCalculation(pChannel);

        // Temporarily disable loader configuration changes
        aSetLoaderConfig = false;

        // While aSetLoaderConfig is false, these calls only change aLoaderConfigData and send
        // nothing.
        if (pDisableFinalVerification) {
            disableFinalVerification(pChannel, pS1Protocol);
        }

        // Any tag other than CALCULATE sets the ignore-CRC bit.
        if (!pS1Protocol.getCRCTag().equals(IgnoreCRCTag.CALCULATE)) {
            disableCRCCalculation(pChannel, pS1Protocol);
        }
        
        // Large packets are always allowed by this method, whatever the arguments.
        allowLargePackets(pChannel, pS1Protocol);

        // Enable loader configuration changes again
        aSetLoaderConfig = true;

        // One send of the combined mask. For example, verification disabled with CRC ignored gives
        // 1 | 4 | 8 = 13.
        setLoaderConfiguration(pChannel, pS1Protocol);

    }

    @Override
    public String sendPartitionImage(GenericChannel pChannel, ExecutingServiceConfig pServiceConfig, S1Protocol pS1Protocol, ServiceFile pFile,
            String pPartitionImageFileNameTag) throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        // The entry name is looked up before any device traffic. An unusable tag throws
        // ServiceMisconfiguredException and nothing is sent or tracked.
        String vPartitionImageFileName = getPartitionImageFileName(pServiceConfig, pFile, pPartitionImageFileNameTag);
        aLogger.debug("Sending partition image in file: " + pFile.getFileName());
        aLogger.debug("\tEntry: " + vPartitionImageFileName);

        Optional<FileSendResult> vFileSendResult = Optional.empty();

        try {
            logFileInfo(pFile);
            // Any open partition is closed both before and after the send, ignoring managed mode.
            doCloseTa(pChannel, pS1Protocol);

            // When a random-access ZipFile is available, the entry is sent with a no-op progress
            // callback. Otherwise the archive is streamed without progress. Both return an
            // Optional result.
            Optional<ZipFile> vZipFileOptional = pServiceConfig.getZipFile(pFile);
            if (vZipFileOptional.isPresent()) {
                try (ZipFile vZipFile = vZipFileOptional.get()) { //try-with-resources ensures ZipFile is closed
                    //using a no-op ZipFileProgressReporting
                    vFileSendResult = pS1Protocol.sendFileInZipFile(pChannel, vZipFile, entry -> {},
                            new TAFileParserImpl(), new ModifyTAUnitImpl(), vPartitionImageFileName);
                }
            } else {
                try (InputStream vInputStream = pServiceConfig.getInputStreamNoProgress(pFile)) {
                    //not using ZipFileProgressReporting
                    vFileSendResult = pS1Protocol.sendFileInZipFile(pChannel, vInputStream, new TAFileParserImpl(),
                            new ModifyTAUnitImpl(), vPartitionImageFileName);
                }
            }

            doCloseTa(pChannel, pS1Protocol);
        } finally {
            // Tracked with the outer file name as the container. An empty Optional, from a failure
            // before the send returned, tracks nothing.
            trackSentFile(pServiceConfig, pFile.getFileName(), vFileSendResult);
        }
        // Returns the entry name read from the XML, not the outer file name.
        return vPartitionImageFileName;
    }

    @Override
    public void sendSinFile(GenericChannel pChannel, ExecutingServiceConfig pServiceConfig, S1Protocol pS1Protocol, ServiceFile pFile) throws IOException {
        aLogger.debug("Sending sin file: " + pFile.getFileName());
        InputStream vInputStream = null;
        FileSendResult vFileSendResult = null;
        try {
            vInputStream = pServiceConfig.getInputStream(pFile);
            logFileInfo(pFile);
            // Unlike sendLoader, this goes through openTaInternal, so managed mode is respected
            // and partition 2 is used otherwise.
            openTaInternal(pChannel, pS1Protocol, 2);
            vFileSendResult = new FileSendResult(pFile.getFileName(), pFile.getFileSize());
            vFileSendResult.fileSendStart();
            pS1Protocol.sendSinFile(pChannel, vInputStream);
            vFileSendResult.fileSendStop();
            closeTaInternal(pChannel, pS1Protocol);
        } finally {
            trackSentFile(pServiceConfig, Optional.ofNullable(vFileSendResult));
            StreamUtils.closeInputStream(vInputStream);
        }
    }

    @Override
    public void sendZipFile(GenericChannel pChannel, ExecutingServiceConfig pServiceConfig, S1Protocol pS1Protocol, ServiceFile pFile, String[] pFilesToExclude)
            throws IOException {
        // Caller exclusions come first, then the defaults, and duplicates are kept. For example,
        // {"a.sin"} becomes ["a.sin", "update.xml"], and null gives just ["update.xml"].
        List<String> vExcludeFiles = new ArrayList<String>();
        if (pFilesToExclude != null) {
            vExcludeFiles.addAll(Arrays.asList(pFilesToExclude));
        }
        vExcludeFiles.addAll(aDefaultExcludeFiles);
        aLogger.debug("Sending zip file: " + pFile.getFileName());
        for (String vExcludeFile: vExcludeFiles) {
            aLogger.debug("\tExcluding: " + vExcludeFile);
        }

        // Stays an empty list if anything fails before sendZipFile returns, so the finally block
        // then tracks nothing.
        List<FileSendResult> vFileSendResults = Collections.emptyList();
        logFileInfo(pFile);

        try {
            openTaInternal(pChannel, pS1Protocol, 2);

            // The cast below relies on the object returned here also implementing
            // ZipFileProgressReporting, so progress is reported per entry.
            Optional<IncreaseProgressZipFile> vZipFileOptional = pServiceConfig.getIncreaseProgressZipFile(pFile);
            if (vZipFileOptional.isPresent()) {
                try (ZipFile vZipFile = vZipFileOptional.get()) { //try-with-resources ensures ZipFile is closed
                    vFileSendResults = pS1Protocol.sendZipFile(pChannel, vZipFile, (ZipFileProgressReporting) vZipFile, new TAFileParserImpl(), new ModifyTAUnitImpl(), vExcludeFiles);
                 }
            } else {
                try (InputStream vInputStream = pServiceConfig.getInputStream(pFile)) {
                    vFileSendResults = pS1Protocol.sendZipFile(pChannel, vInputStream, new TAFileParserImpl(), new ModifyTAUnitImpl(), vExcludeFiles);
                }
            }
            closeTaInternal(pChannel, pS1Protocol);
        } finally {
            // Each per-entry result is tracked with the outer file name as its container.
            trackSentFiles(pServiceConfig, pFile.getFileName(), vFileSendResults);
        }
    }

    @Override
    public void sendFilesInZipFile(GenericChannel pChannel, ExecutingServiceConfig pServiceConfig, S1Protocol pS1Protocol,
            ServiceFile pFile, String[] pFilesToSend) throws IOException {
        // With a null or empty array the method does nothing at all: no partition open, no stream,
        // no tracking.
        if (pFilesToSend != null && pFilesToSend.length != 0) {
            aLogger.debug("Sending file(s) in zip file: " + pFile.getFileName());
            for (String vSendFile: pFilesToSend) {
            aLogger.debug("\tIncluding: " + vSendFile);
            }

            InputStream vInputStream = null;
            List<FileSendResult> vFileSendResults = Collections.emptyList();
            try {
                // The stream is opened before the branch and closed in the finally block. Only the
                // streamed branch below reads from it.
                vInputStream = pServiceConfig.getInputStream(pFile);
                logFileInfo(pFile);
                openTaInternal(pChannel, pS1Protocol, 2);

                Optional<IncreaseProgressZipFile> vZipFileOptional = pServiceConfig.getIncreaseProgressZipFile(pFile);
                if (vZipFileOptional.isPresent()) {
                    try (ZipFile vZipFile = vZipFileOptional.get()) { //try-with-resources ensures ZipFile is closed
                        // Only the named entries are sent. Names are handed over as a fixed-size
                        // list view of pFilesToSend.
                        vFileSendResults = pS1Protocol.sendFilesInZipFile(pChannel, vZipFile, (ZipFileProgressReporting) vZipFile, new TAFileParserImpl(), new ModifyTAUnitImpl(), Arrays.asList(pFilesToSend));
                    }
                } else {
                    vFileSendResults = pS1Protocol.sendFilesInZipFile(pChannel, vInputStream, new TAFileParserImpl(), new ModifyTAUnitImpl(), Arrays.asList(pFilesToSend));
                }

                closeTaInternal(pChannel, pS1Protocol);
            } finally {
                trackSentFiles(pServiceConfig, pFile.getFileName(), vFileSendResults);
                StreamUtils.closeInputStream(vInputStream);
            }
        }
    }

    @Override
    public void sendFileInZipFile(GenericChannel pChannel, ExecutingServiceConfig pServiceConfig, S1Protocol pS1Protocol,
            ServiceFile pFile, String pFileToSend) throws IOException {
        aLogger.debug("Sending file in zip file: " + pFile.getFileName());
        aLogger.debug("\tEntry: " + pFileToSend);

        Optional<FileSendResult> vFileSendResult = Optional.empty();

        try {
            logFileInfo(pFile);
            openTaInternal(pChannel, pS1Protocol, 2);

            // Same two-path choice as sendZipFile, but for one named entry, returning an Optional
            // result.
            Optional<IncreaseProgressZipFile> vZipFileOptional = pServiceConfig.getIncreaseProgressZipFile(pFile);
            if (vZipFileOptional.isPresent()) {
                try (ZipFile vZipFile = vZipFileOptional.get()) { //try-with-resources ensures ZipFile is closed
                    vFileSendResult = pS1Protocol.sendFileInZipFile(pChannel, vZipFile, (ZipFileProgressReporting) vZipFile, new TAFileParserImpl(), new ModifyTAUnitImpl(), pFileToSend);
                }
            } else {
                try (InputStream vInputStream = pServiceConfig.getInputStream(pFile)) {
                    vFileSendResult = pS1Protocol.sendFileInZipFile(pChannel, vInputStream, new TAFileParserImpl(), new ModifyTAUnitImpl(), pFileToSend);
                }
            }

            closeTaInternal(pChannel, pS1Protocol);
        } finally {
            // Tracked with the outer file name as the container.
            trackSentFile(pServiceConfig, pFile.getFileName(), vFileSendResult);
        }
    }

    @Override
    public void sendTaFile(GenericChannel pChannel, ExecutingServiceConfig pServiceConfig, S1Protocol pS1Protocol, ServiceFile pFile) throws IOException {
        aLogger.debug("Sending ta file: " + pFile.getFileName());
        InputStream vInputStream = null;
        // The result is created before the stream opens, so it is tracked even when getInputStream
        // fails, provided the file size is above 0.
        FileSendResult vResult = new FileSendResult(pFile.getFileName(), pFile.getFileSize());
        try {
            vInputStream = pServiceConfig.getInputStream(pFile);
            logFileInfo(pFile);
            // Any open partition is closed directly, ignoring managed mode, before the TA file is
            // parsed and sent.
            doCloseTa(pChannel, pS1Protocol);
            vResult.fileSendStart();
            // The parser wraps the raw stream, and ModifyTAUnitImpl is passed along for the
            // protocol to apply while sending.
            pS1Protocol.sendTAFile(pChannel, new TAFileParserImpl(vInputStream), new ModifyTAUnitImpl());
            vResult.fileSendStop();
        } finally {
            trackSentFile(pServiceConfig, Optional.ofNullable(vResult));
            StreamUtils.closeInputStream(vInputStream);
        }
    }

    @Override
    @Deprecated
	public void sendTAFiles(GenericChannel pChannel, S1Protocol pS1Protocol, ExecutingServiceConfig pExecutingServiceConfig,
	        boolean pFailIfNotComplete, String... pPossibleFileTypes) throws IOException {
        boolean vSendFiles = true;
        List<ServiceFile> vServiceFiles = retrieveFilesByType(pExecutingServiceConfig, pPossibleFileTypes);

        if (pFailIfNotComplete) {
            // With pFailIfNotComplete, every listed type must resolve. For example, 3 types with 2
            // found sends nothing and throws.
            vSendFiles = vServiceFiles.size() == pPossibleFileTypes.length;
        }

        // Without the completeness check, any non-empty subset is sent in argument order, and each
        // file opens and closes its own partition.
        if (!vServiceFiles.isEmpty() && vSendFiles) {
            for (ServiceFile vServiceFile : vServiceFiles) {
                sendTaFile(pChannel, pExecutingServiceConfig, pS1Protocol, vServiceFile);
            }
        } else {
            // Also thrown when no file was found, so the message covers both the empty and the
            // incomplete case.
            throw new FileNotFoundException("No TA file was found matching possible service types: " + Arrays.toString(pPossibleFileTypes));
        }
    }

    @Override
    public void sendTAFiles(GenericChannel pChannel, S1Protocol pS1Protocol, ExecutingServiceConfig pExecutingServiceConfig,
            boolean pFailIfNotComplete, FileKey... pPossibleFileKeys) throws IOException {
        boolean vSendFiles = true;
        // Same logic as the type-based variant, keyed by FileKey. Duplicate keys count toward the
        // expected length but resolve to duplicate entries.
        List<ServiceFile> vServiceFiles = retrieveFilesByKey(pExecutingServiceConfig, pPossibleFileKeys);

        if (pFailIfNotComplete) {
            vSendFiles = vServiceFiles.size() == pPossibleFileKeys.length;
        }

        // Files are sent one at a time, so a failure midway leaves earlier files already sent and
        // tracked.
        if (!vServiceFiles.isEmpty() && vSendFiles) {
            for (ServiceFile vServiceFile : vServiceFiles) {
                sendTaFile(pChannel, pExecutingServiceConfig, pS1Protocol, vServiceFile);
            }
        } else {
            throw new FileNotFoundException("No TA file was found matching possible service types: " + Arrays.toString(pPossibleFileKeys));
        }
    }

    @Override
    @Deprecated
    public boolean updateBootIfNeeded(GenericChannel pChannel, ExecutingServiceConfig pServiceConfig, S1Protocol pS1Protocol, ServiceFile pS1Boot,
            ServiceFile pS1BootConfig, String pDeviceBootVersion) throws IOException {
        // pS1Boot null means no update and false. equalsIgnoreCase treats a null
        // pDeviceBootVersion as unequal, so an update runs.
        aLogger.debug("S1 Boot version in device: "+pDeviceBootVersion);
        // If no S1 Boot available in the tool data then no FOTA is needed.
        if (pS1Boot != null) {
            String vServiceBootVersion = pS1Boot.getVersion();
            aLogger.debug("S1 Boot version in service: "+vServiceBootVersion);
            // If the boot version in device and service is different, then update fota.
            if (!vServiceBootVersion.equalsIgnoreCase(pDeviceBootVersion)) {
                // In case we have different versions for S1 Boot in device and service then we do fota.
                //this is the fota execution block
                aLogger.debug("Updating S1 Boot...");
                // Order matters: the sin file first, then the optional TA config. Only this path
                // returns true.
                sendSinFile(pChannel, pServiceConfig, pS1Protocol, pS1Boot);
                if (pS1BootConfig != null) {
                    aLogger.debug("Updating boot configuration...");
                    sendTaFile(pChannel, pServiceConfig, pS1Protocol, pS1BootConfig);
                }
                return true;
            } else {
                // Device and service boot versions are equal
                aLogger.debug("S1 Boot already up-to-date and will not be updated");
            }
        } else {
            // No boot file available in service
            aLogger.debug("No S1 Boot available");
        }
        return false;
    }

    @Override
    @Deprecated
    public boolean updateBoot(GenericChannel pChannel, ExecutingServiceConfig pServiceConfig, S1Protocol pS1Protocol,
            ServiceFile pS1Boot, ServiceFile pS1BootConfig, String pDeviceBootVersion) throws IOException {
        // The boot config is sent exactly once when present: inside updateBootIfNeeded if an
        // update ran, otherwise here.
        boolean vReturn = updateBootIfNeeded(pChannel, pServiceConfig, pS1Protocol, pS1Boot, pS1BootConfig, pDeviceBootVersion);
        if (pS1BootConfig != null && !vReturn) {
            aLogger.debug("Updating boot configuration...");
            sendTaFile(pChannel, pServiceConfig, pS1Protocol, pS1BootConfig);
        }
        return vReturn;
    }

    @Override
    public String updateBootDelivery(GenericChannel pChannel, ExecutingServiceConfig pServiceConfig, S1Protocol pS1Protocol,
            ServiceFile pFile, String pBootDeliveryZipFileNameTag, String pVersionResponse, String pDeviceBootVersion, boolean pForceUpdate)
            throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        // A missing tag gives null, and the method returns null with no traffic. A tag value equal
        // to EMPTY_STRING throws instead.
        String vBootDeliveryZipFileName = getBootDeliveryZipFileName(pServiceConfig, pFile, pBootDeliveryZipFileNameTag);
        if (vBootDeliveryZipFileName == null) {
            return null; //no boot delivery zip file found, do not update boot
        }
        aLogger.debug("Updating boot delivery in file: " + pFile.getFileName());
        logFileInfo(pFile);

        // The list is empty when the boot is already current, the XML fails to parse, or the inner
        // zip entry is missing. Then nothing is sent, but the zip name is still returned.
        List<String> vBootDeliveryFiles = getBootDeliveryFiles(pServiceConfig, pFile, vBootDeliveryZipFileName, pVersionResponse, pDeviceBootVersion,
                pForceUpdate);
        if (vBootDeliveryFiles != null && !vBootDeliveryFiles.isEmpty()) {
            // Passing true makes sendBootDeliveryFiles open partition 2 via doOpenTa, which
            // bypasses managed mode.
            sendBootDeliveryFiles(pChannel, pServiceConfig, pS1Protocol, pFile, vBootDeliveryZipFileName,
                    vBootDeliveryFiles.toArray(new String[vBootDeliveryFiles.size()]), true);
        }
        return vBootDeliveryZipFileName;
    }

    @Override
    public boolean customizeSimlock(GenericChannel pChannel, ExecutingServiceConfig pServiceConfig, S1Protocol pS1Protocol, ServiceFile pSimlockTAFile,
            boolean pSimlockReusable) throws IOException, TamperSimlockException {
        aLogger.debug("Customizing SIM lock");
        // The SIM lock file is sent only when activation is required, and the returned boolean
        // tells the caller which happened.
        boolean vActivationRequired = aSIMLockUtils.isActivationRequired(pSimlockReusable, pServiceConfig);
        aLogger.debug("Activation required: " + vActivationRequired);
        if (vActivationRequired) {
            openTaInternal(pChannel, pS1Protocol, 2);
            aSIMLockUtils.sendSimlockFile(pChannel, pServiceConfig, pS1Protocol, pSimlockTAFile);
            closeTaInternal(pChannel, pS1Protocol);
        } else {
            aLogger.debug("Skipping SIM lock customization");
        }
        aLogger.debug("SIM lock customization completed");
        return vActivationRequired;
    }

    @Override
    public boolean isActivationRequired(boolean pSimlockReusable, ExecutingServiceConfig pExecutingServiceConfig) {
        aLogger.debug("Checking if activation is required");
        boolean vActivationRequired = aSIMLockUtils.isActivationRequired(pSimlockReusable, pExecutingServiceConfig);
        aLogger.debug("Activation required: " + vActivationRequired);
        return vActivationRequired;
    }

    @Override
    public void tamperSimlockData(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException, TamperSimlockException {
        aLogger.debug("Tampering SIM lock data");
        openTaInternal(pChannel, pS1Protocol, 2);
        aSIMLockUtils.tamperSimlockData(pChannel, pS1Protocol);
        closeTaInternal(pChannel, pS1Protocol);
    }

    @Override
    @Deprecated
    public void signSimlockAndResetSyncStatus(GenericChannel pChannel, ExecutingContext pContext,
	    ExecutingServiceConfig pServiceConfig, S1Protocol pS1Protocol, String pDeviceID) throws Exception {
        aLogger.debug("Signing SIM lock");
        openTaInternal(pChannel, pS1Protocol, 2);
        // Uses the protocol's cached version response rather than querying the device again.
        byte[] vVersionResponse = pS1Protocol.getCachedVersionResponseBytes(pChannel);
        aSIMLockUtils.signSimlock(pChannel, pContext, pS1Protocol, pDeviceID, vVersionResponse);
        // The sync status unit is written inside the same open partition, before it is closed.
        resetSyncStatusTAUnit(pChannel, pS1Protocol);
        closeTaInternal(pChannel, pS1Protocol);
    }

    @Override
    public void signSimlock(GenericChannel pChannel, ExecutingContext pContext, ExecutingServiceConfig pServiceConfig, S1Protocol pS1Protocol,
            String pDeviceID) throws IOException, SignSimlockException {
        aLogger.debug("Signing SIM lock");
        openTaInternal(pChannel, pS1Protocol, 2);
        byte[] vVersionResponse = pS1Protocol.getCachedVersionResponseBytes(pChannel);
        try {
            // The two authorization and ticket-server exceptions are wrapped in
            // SignSimlockException. An IOException passes through, and in every failure case the
            // partition is not closed here.
            aSIMLockUtils.signSimlock(pChannel, pContext, pS1Protocol, pDeviceID, vVersionResponse);
        } catch (SECSAuthorizationException | SECSTicketServerException pEx) {
            throw new SignSimlockException(pEx);
        }
        closeTaInternal(pChannel, pS1Protocol);
    }

    @Override
    public void signRemoteLock(GenericChannel pChannel, ExecutingContext pContext, ExecutingServiceConfig pServiceConfig, S1Protocol pS1Protocol,
            boolean pCommercialDevice, String pDeviceID, byte[] pVersionResponse) throws IOException, SignRemoteLockException {
        aLogger.debug("Signing remote lock");
        openTaInternal(pChannel, pS1Protocol, 2);
        try {
            // Unlike signSimlock, the version response comes from the caller, not the protocol
            // cache.
            aRemoteLockUtils.signRemoteLock(pChannel, pContext, pS1Protocol, pCommercialDevice, pDeviceID, pVersionResponse);
        } catch (SECSAuthorizationException | SECSTicketServerException pEx) {
            throw new SignRemoteLockException(pEx);
        }
        closeTaInternal(pChannel, pS1Protocol);
    }

    @Override
    @Deprecated
    public void storeMiscTADiagnostics(ExecutingContext pContext, GenericChannel pChannel,
            S1Protocol pS1Protocol, int pVersion, boolean pCommercialDevice) throws IOException {
        openTaInternal(pChannel, pS1Protocol, 2);
        // Delegates to the RCA diagnostics helper with pIncludeAppsLog fixed to false.
        aDiagUtils.storeRCADiagnostics(pContext, pChannel, pS1Protocol, pCommercialDevice, false);
        closeTaInternal(pChannel, pS1Protocol);
    }

    @Override
    public void storeRCADiagnostics(ExecutingContext pContext, GenericChannel pChannel,
            S1Protocol pS1Protocol, boolean pCommercialDevice, boolean pIncludeAppsLog) throws IOException {
        openTaInternal(pChannel, pS1Protocol, 2);

        // Partition 2 is opened first, so the helper can read or write TA units directly.
        aDiagUtils.storeRCADiagnostics(pContext, pChannel, pS1Protocol, pCommercialDevice, pIncludeAppsLog);
        closeTaInternal(pChannel, pS1Protocol);
    }

    @Override
    @Deprecated
    public void storeAppSWTrackingAfter(ExecutingContext pContext, ServiceFile pAppSWFile) {
        aLogger.debug("Saving App-SW tracking after flash");
        aTrackingUtils.storeAppSWTrackingAfter(pContext, pAppSWFile);
    }

    @Override
    @Deprecated
    public void storeTrackingAfter(ExecutingContext pContext, ServiceFile pAppSWFile, ServiceFile pCDFFile) {
        aLogger.debug("Saving tracking after flash");
        aTrackingUtils.storeTrackingAfter(pContext, pAppSWFile, pCDFFile);
    }

    @Override
    public List<String> getTagValues(ExecutingServiceConfig pServiceConfig, ServiceFile pFile, String... pTags) throws IOException, SAXException,
            ParserConfigurationException {
        return aUpdateXMLUtils.getTagValues(pServiceConfig, pFile, pTags);
    }

    @Override
    public Map<String, String> getMultiSelectValues(ExecutingServiceConfig pServiceConfig, ServiceFile pFile) throws IOException, SAXException,
            ParserConfigurationException {
        return aMultiSelectXMLServiceLogicUtils.getMultiSelectValues(pServiceConfig, pFile);
    }

    @Override
    public ServiceResult getCustomizeResult(boolean pActivationRequired, boolean pActivationPerformed) {
        // Required takes precedence: required and performed together still report "Activation
        // needed!". The result type is SUCCESSFUL in every case.
        String vActMessage = "No activation needed.";
        if (pActivationRequired) {
            vActMessage = "Activation needed!";
        } else if (pActivationPerformed) {
            vActMessage = "Activation performed!";
        }
        return new ServiceResult(ServiceType.CUSTOMIZE, ServiceResultType.SUCCESSFUL, "Customize executed. " + vActMessage, null, null,
                pActivationRequired, pActivationPerformed);
    }

    @Override
    public void closeS1(GenericChannel pChannel, S1Protocol pS1Protocol, boolean pRestart) throws IOException {
        // The restart path first resets FLA-FLA, opening and closing partition 2 unless managed,
        // then restarts. The shutdown path writes nothing.
        if (pRestart) {
            resetFLAFLA(pChannel, pS1Protocol);
            pS1Protocol.restart(pChannel);
        } else {
            pS1Protocol.shutdown(pChannel);
        }
    }

    private void openTaInternal(GenericChannel pChannel, S1Protocol pS1Protocol, int pPartition) throws IOException {
        // Skipped while a caller holds the partition through openTa, so nested operations do not
        // close it under them.
        if (!aManagedTAPartition) {
            doOpenTa(pChannel, pS1Protocol, pPartition);
        }
    }

    private void closeTaInternal(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException {
        if (!aManagedTAPartition) {
            doCloseTa(pChannel, pS1Protocol);
        }
    }

    private void doOpenTa(GenericChannel pChannel, S1Protocol pS1Protocol, int pPartition) throws IOException {
        // Always closes first, so at most one partition is open. Opening any partition drops the
        // previous one.
        doCloseTa(pChannel, pS1Protocol);
        pS1Protocol.openTa(pChannel, pPartition);
        aLogger.debug("Opened TA partition (" + TAUtils.partitionToString(pPartition) + ")");
    }

    void doCloseTa(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException {
        // The protocol reports which partition it closed. A result of -1 skips the log line.
        int vPartition = pS1Protocol.closeTa(pChannel);
        if (vPartition != -1) {
            aLogger.debug("Closed TA partition (" + TAUtils.partitionToString(vPartition) + ")");
        }
    }

    private String getPartitionImageFileName(ExecutingServiceConfig pServiceConfig, ServiceFile pFile, String pPartitionImageFileNameTag)
            throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        aLogger.debug("Fetching partition image file name");
        // Exactly one value is required. Zero or several values throw with EC_D9_002, and a value
        // equal to EMPTY_STRING throws with EC_D9_001.
        List<String> vTagValues = aUpdateXMLUtils.getTagValues(pServiceConfig, pFile, new String[] { pPartitionImageFileNameTag });
        if (vTagValues.size() == 1) {
            String vPartitionImageFileName = vTagValues.get(0);
            if (vPartitionImageFileName.equals(EMPTY_STRING)) {
                String vMessage = "Invalid tag value: " + pPartitionImageFileNameTag;
                aLogger.error(S1ServiceLogicErrorCodes.EC_D9_001, vMessage);
                throw new ServiceMisconfiguredException(vMessage);
            }
            return vPartitionImageFileName;
        } else {
            String vMessage = "Error when getting the expected system partition image file name.";
            aLogger.error(S1ServiceLogicErrorCodes.EC_D9_002, vMessage);
            throw new ServiceMisconfiguredException(vMessage);
        }
    }

    protected String getBootDeliveryZipFileName(ExecutingServiceConfig pServiceConfig, ServiceFile pFile, String pBootDeliveryZipFileNameTag)
            throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        aLogger.debug("Fetching boot delivery zip file name");
        List<String> vTagValues = aUpdateXMLUtils.getTagValues(pServiceConfig, pFile, new String[] { pBootDeliveryZipFileNameTag });
        // Unlike the partition image lookup, a count other than one only warns and returns null,
        // which callers treat as nothing to update.
        if (vTagValues.size() == 1) {
            String vBootDeliveryZipFileName = vTagValues.get(0);
            if (vBootDeliveryZipFileName.equals(EMPTY_STRING)) {
                String vMessage = "Invalid tag value: " + pBootDeliveryZipFileNameTag;
                aLogger.error(S1ServiceLogicErrorCodes.EC_D9_003, vMessage);
                throw new ServiceMisconfiguredException(vMessage);
            }
            return vBootDeliveryZipFileName;
        } else {
            aLogger.warn(S1ServiceLogicErrorCodes.EC_D9_006, "S1 Boot will not be updated, boot delivery zip file not found.");
            return null;
        }
    }

    protected List<String> getBootDeliveryFiles(ExecutingServiceConfig pServiceConfig, ServiceFile pFile, String pBootDeliveryZipFileName,
            String pVersionResponse, String pDeviceBootVersion, boolean pForceUpdate) throws IOException, SAXException, ParserConfigurationException {
        // The boot delivery archive is a zip nested inside pFile. Its entry
        // pBootDeliveryZipFileName is opened as a stream and parsed. If the entry is absent, the
        // immutable empty list is returned.
        Optional<ZipFile> vZipFileOptional = pServiceConfig.getZipFile(pFile);
        List<String> vFileNames = Collections.emptyList();
        if (vZipFileOptional.isPresent()) {
            try (ZipFile vZipFile = vZipFileOptional.get()) {
                Optional<InputStream> vInputStreamOptional = ZipUtility.getInputStreamFromFileInZip(vZipFile, pBootDeliveryZipFileName);
                if (vInputStreamOptional.isPresent()) {
                    try (InputStream vInputStream = vInputStreamOptional.get()) {
                        vFileNames = getBootDeliveryFiles(vInputStream, pVersionResponse, pDeviceBootVersion, pForceUpdate);
                    }
                }
            }
        } else {
            // The streamed path uses the no-progress stream, so reading the nested archive does
            // not advance progress reporting.
            Optional<ZipInputStream> vZipInputStreamOptional = ZipUtility.getInputStreamFromFileInZip(pServiceConfig.getInputStreamNoProgress(pFile),
                    pBootDeliveryZipFileName);
            if (vZipInputStreamOptional.isPresent()) {
                try (ZipInputStream vZipInputStream = vZipInputStreamOptional.get()) {
                    vFileNames = getBootDeliveryFiles(vZipInputStream, pVersionResponse, pDeviceBootVersion, pForceUpdate);
                }
            }
        }
        return vFileNames;
    }

    private List<String> getBootDeliveryFiles(InputStream pInputStream, String pVersionResponse, String pDeviceBootVersion, boolean pForceUpdate)
            throws ParserConfigurationException, SAXException, IOException {
        List<String> vFileNames = new ArrayList<String>();
        try {
            // A parse failure or an invalid configuration only warns and leaves the list empty, so
            // the boot is not updated.
            if (aBootDeliveryXMLUtils.parse(pInputStream, pVersionResponse)) {
                if (aBootDeliveryXMLUtils.isValid()) {
                    String vVersion = aBootDeliveryXMLUtils.getVersion();
                    aLogger.debug("S1 Boot version in service: " + vVersion);
                    aLogger.debug("S1 Boot version in device: " + pDeviceBootVersion);
                    aLogger.debug("S1 Boot update forced: " + pForceUpdate);
                    // Case-insensitive substring test, not equality. For example, service version
                    // "Boot-1.2" contains device version "1.2", so no update runs unless forced.
                    // pDeviceBootVersion must not be null here.
                    if (vVersion.toLowerCase().contains(pDeviceBootVersion.toLowerCase())
                            && !pForceUpdate) {
                        vFileNames.clear();
                        aLogger.debug("S1 Boot will not be updated, already up-to-date");
                    } else {
                        // Boot files come before config files, and that order is kept for sending.
                        vFileNames.addAll(aBootDeliveryXMLUtils.getBootFiles());
                        vFileNames.addAll(aBootDeliveryXMLUtils.getBootConfigFiles());
                        aLogger.debug("S1 Boot update needed...");
                    }
                } else {
                    aLogger.warn(S1ServiceLogicErrorCodes.EC_D9_004,
                            "S1 Boot will not be updated, no applicable configuration found for this device");
                }
            } else {
                aLogger.warn(S1ServiceLogicErrorCodes.EC_D9_005,
                        "S1 Boot will not be updated, failed to parse boot delivery meta data");
            }
        } finally {
            // The stream is closed here even though callers also close it through
            // try-with-resources.
            StreamUtils.closeInputStream(pInputStream);
        }
        return vFileNames;
    }

	protected void sendBootDeliveryFiles(GenericChannel pChannel, ExecutingServiceConfig pServiceConfig, S1Protocol pS1Protocol, ServiceFile pFile,
	        String pBootDeliveryZipFileName, String[] pBootDeliveryFiles, boolean pOpenCloseTa) throws IOException {
		// Only logs the entries, then sends the named files from inside the nested boot delivery
		// archive.
		aLogger.debug("Updating S1 Boot with file(s) in zip file: " + pBootDeliveryZipFileName + " (" + pFile.getFileName() + ")");
		for (String vFile : pBootDeliveryFiles) {
		    aLogger.debug("\tIncluding: " + vFile);
		}

        List<FileSendResult> vFileSendResults = Collections.emptyList();
        try {
            // Opens partition 2 through doOpenTa, ignoring managed mode. This method never closes
            // it.
            if (pOpenCloseTa) {
                doOpenTa(pChannel, pS1Protocol, 2);
            }
            Optional<ZipFile> vZipFileOptional = pServiceConfig.getZipFile(pFile);
            if (vZipFileOptional.isPresent()) {
                try (ZipFile vZipFile = vZipFileOptional.get()) { //try-with-resources ensures ZipFile is closed
                    // The nested archive is read as a plain stream, so no per-entry progress is
                    // reported on either path.
                    Optional<InputStream> vInputStreamOptional = ZipUtility.getInputStreamFromFileInZip(vZipFile, pBootDeliveryZipFileName);
                    if (vInputStreamOptional.isPresent()) {
                        try (InputStream vInputStream = vInputStreamOptional.get()) { //try-with-resources ensures InputStream is closed
                            vFileSendResults = pS1Protocol.sendFilesInZipFile(pChannel, vInputStream,
                                    new TAFileParserImpl(), new ModifyTAUnitImpl(), Arrays.asList(pBootDeliveryFiles));
                        }
                    }
                }
            } else {
                Optional<ZipInputStream> vZipInputStreamOptional = ZipUtility.getInputStreamFromFileInZip(pServiceConfig.getInputStreamNoProgress(pFile), pBootDeliveryZipFileName);
                if (vZipInputStreamOptional.isPresent()) {
                    try (ZipInputStream vZipInputStream = vZipInputStreamOptional.get()) { //try-with-resources ensures ZipInputStream is closed
                        vFileSendResults = pS1Protocol.sendFilesInZipFile(pChannel, vZipInputStream,
                                new TAFileParserImpl(), new ModifyTAUnitImpl(), Arrays.asList(pBootDeliveryFiles));
                    }
                }
            }
        } finally {
            // Results are tracked under the nested zip's name as the container, not the outer file
            // name.
            trackSentFiles(pServiceConfig, pBootDeliveryZipFileName, vFileSendResults);
        }
    }

    @Deprecated
    private void resetSyncStatusTAUnit(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException {
        aLogger.debug("Resetting synch status");
        pS1Protocol.writeTAUnit(pChannel, new TAUnit(TA_GDFS_SYNCH_STATUS, ByteUtils.decodeHex(TA_VALUE_RESET_GDFS_SYNCH_STATUS)));
    }

    protected void logFileInfo(ServiceFile pFile) {
        // Null-safe: a null file logs a fixed message instead of throwing.
        String vFileInfoLogRow = "File reference is null, could not log info about file";
        if (pFile != null) {
            vFileInfoLogRow = "File name: " + pFile.getFileName();
            vFileInfoLogRow = vFileInfoLogRow + ", version: " + pFile.getVersion();
            vFileInfoLogRow = vFileInfoLogRow + ", file size: " + pFile.getFileSize();
        }

        aLogger.debug(vFileInfoLogRow);
    }

    @SuppressWarnings("unused")
    private void setDisableChargeMode(GenericChannel pChannel, S1Protocol pS1Protocol) {
        aLogger.debug("Setting restart flag");
        TAUnit vReadUnit;
        boolean vFailedToReadUnit = false;
        byte[] vData = null;
        String vDataString = "";
        try {
            openTaInternal(pChannel, pS1Protocol, 2);
            vReadUnit = pS1Protocol.readTaUnit(pChannel, TA_DISABLE_CHARGE_ONLY);
            vData = vReadUnit.getUnitData();
            // A "0x" prefix is added to the trimmed hex so it can be compared with the
            // "0x"-prefixed constants.
            vDataString = "0x" + ByteUtils.bytesToHexString(vData, vData.length).trim();
        } catch (IOException vIOException) {
            aLogger.debug("Could not read from unit disable charge only, default value of enable is used");
            aLogger.trace(vIOException);
            vFailedToReadUnit = true;
        }
        try {
            if (vFailedToReadUnit || vData.length == 0 || vDataString.equals(TA_VALUE_ENABLE_CHARGEONLY)) {
                aLogger.debug("Setting disable charge only to enabled");
                TAUnit vWriteUnit = new TAUnit(TA_DISABLE_CHARGE_ONLY, ByteUtils.decodeHex(TA_VALUE_DISABLE_CHARGEONLY_ONCE));
                pS1Protocol.writeTAUnit(pChannel, vWriteUnit);
            }
            closeTaInternal(pChannel, pS1Protocol);
        } catch (IOException pEx) {
            aLogger.debug("Could not read or set disable charge flag: " + pEx.getMessage());
            aLogger.trace(pEx);
        }
    }

    private void setLoaderConfiguration(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException {
        // Skipped while configureLoader batches changes. Each send carries the full mask, not a
        // delta.
        if (aSetLoaderConfig) {
            byte[] vVersion = ByteUtils.intToBytes(LOADER_CONFIG_VERSION, 2, false);
            // The mask is encoded in 4 bytes, so for example 13 is sent as the 4-byte form of 13
            // alongside version 1 in 2 bytes.
            byte[] vData = ByteUtils.intToBytes(aLoaderConfigData, 4, false);
            aLogger.debug("Setting loader configuration: " + ByteUtils.bytesToHexString(vData, 4));
            pS1Protocol.setLoaderConfiguration(pChannel, vVersion, vData);
        }
    }

    @Deprecated
    private List<ServiceFile> retrieveFilesByType(ExecutingServiceConfig pExecutingServiceConfig, String... pPossibleFileTypes) {
        List<ServiceFile> vServiceFiles = new ArrayList<ServiceFile>();
        for (String vFileType : pPossibleFileTypes) {
            ServiceFile vServiceFile = pExecutingServiceConfig.getAttribute(ServiceFile.class, vFileType);
            if (vServiceFile != null) {
                vServiceFiles.add(vServiceFile);
            }
        }
        return vServiceFiles;
    }

    /**
     * Same filtering as the type-based lookup, keyed by FileKey.
     */
    private static List<ServiceFile> retrieveFilesByKey(ExecutingServiceConfig pExecutingServiceConfig, FileKey... pPossibleFileKeys) {
        List<ServiceFile> vServiceFiles = new ArrayList<ServiceFile>();
        for (final FileKey vFileKey : pPossibleFileKeys) {
            ServiceFile vServiceFile = pExecutingServiceConfig.getAttribute(ServiceFile.class, vFileKey);
            if (vServiceFile != null) {
                vServiceFiles.add(vServiceFile);
            }
        }

        return vServiceFiles;
    }

    private void trackSentFiles(ExecutingServiceConfig pServiceConfig, String pContainerName, List<FileSendResult> pFileSendResults) {
        // An empty list, the default when sending failed early, tracks nothing.
        for (FileSendResult vFileSendResult : pFileSendResults) {
            trackSentFile(pServiceConfig, pContainerName, Optional.of(vFileSendResult));
        }
    }

    private void trackSentFile(ExecutingServiceConfig pServiceConfig, Optional<FileSendResult> pFileSendResult) {
        // A null container name marks a file sent on its own, not from inside an archive.
        trackSentFile(pServiceConfig, null, pFileSendResult);
    }

    protected void trackSentFile(ExecutingServiceConfig pServiceConfig, String pContainerName, Optional<FileSendResult> pFileSendResult) {
        pFileSendResult.ifPresent(vResult -> {
            long vDataSent = vResult.getFileSize();

            // A size of zero or less skips tracking entirely, so no speed is computed from it.
            if (vDataSent > 0) {

                long vDuration = vResult.getDuration();
                // Speed is derived from the file size and the measured duration through
                // MathUtils.calculateSpeed with argument 2.
                double vFileSendSpeed = MathUtils.calculateSpeed(vDataSent, vDuration, 2);

                // Recorded only when the tracking utils supply a log container. Otherwise the
                // result is dropped without error.
                pServiceConfig.getServiceExecutionTrackingUtils().getServiceExecutionLogsContainer().ifPresent(
                        vLogsContainer -> vLogsContainer.addSentFileToTracking(pContainerName, vResult.getFileName(), vResult.getFileSize(), vDuration,
                                vFileSendSpeed, vResult.isSuccessful()));
            }
        });

    }

}
