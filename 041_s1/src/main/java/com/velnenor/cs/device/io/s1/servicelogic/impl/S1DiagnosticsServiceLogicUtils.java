/*
 * Collects root-cause-analysis diagnostics from a device over the S1 protocol and hands them to
 * the RCA service, posting a tracking status event for each outcome. storeRCADiagnostics is the
 * only entry point. It checks that the RCA service is available, that collection is enabled, that
 * the service is configured and that storage is not full. It then gathers client info, cached
 * version tags, all MiscTA units and, optionally, the apps.log partition. For the partition
 * readout, the partition entry comes from the device's partition list and the block size from its
 * memory device info string. After a successful send it blanks the crash-log TA units and, when
 * apps.log was requested, writes the availability flag back to not-available. Most device errors
 * during reading and cleanup are logged and swallowed rather than thrown.
 */
package com.velnenor.cs.device.io.s1.servicelogic.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.protocol.filesystem.PartitionEntry;
import com.velnenor.cs.device.io.generic.protocol.filesystem.PartitionEntry.Partition;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.TimedProgress;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.generic.string.StringUtility;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.CollectingStatus;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingCollectionStatusEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingDataKey;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.domain.ta.TAUtils;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.swup.rca.api.RCAContext;
import com.velnenor.swup.rca.api.RCARepresentation;
import com.velnenor.swup.rca.api.RCAService;
import com.velnenor.swup.rca.api.xml.ClientInfoRepresentation;
import com.velnenor.swup.rca.api.xml.SystemInfoRepresentation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Diagnostics utility methods for S1 (ANDROID) protocol.
 */
class S1DiagnosticsServiceLogicUtils {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * MiscTA ID idd test data
     */
    private static final int TA_IDD_REPORT_DATA = 0x09A2;

    /**
     * MiscTA flag indicating that IDD report data is available for retrieval
     */
    private static final String TA_VALUE_IDD_REPORT_DATA_AVAILABLE     = "0x01";
    /**
     * Written to TA_IDD_REPORT_DATA after a successful send that included apps.log. Until the
     * device sets the flag again, a later run that requests apps.log stops at NOT_ENABLED.
     */
    private static final String TA_VALUE_IDD_REPORT_DATA_NOT_AVAILABLE = "0x00";

    /**
     * RCA data collection units to wipe when RCA is done...
     */
    private static final int[] RCA_DIAG_CRASHLOG_UNITS = {
                                                              10000,
                                                              10001,
                                                              10002,
                                                              10003,
                                                              10004,
                                                              10005,
                                                              10006,
                                                              10007,
                                                              10008,
                                                              10009
    };

    /**
     * Percentage of total work allocated for partition readout (apps.log)
     */
    private static final int PARTITION_READOUT_WORK_PERCENT = 20;

    /**
     * Start of exception log for suppression prefix
     */
    private static final String SUPPRESSING_EXCEPTION = "Suppressing exception during diagnostics retrieval: ";


    /**
     * Reads RCA diagnostics (MiscTA and optionally apps.log) from the connected device and sends them to the RCA
     * service.
     *
     * @param pContext
     *        Execution context
     * @param pChannel
     *        Channel
     * @param pS1Protocol
     *        S1 protocol
     * @param pCommercialDevice
     *        If this RCA is for a commercial device
     * @param pIncludeAppsLog
     *        If apps.log shall be read
     */
    public void storeRCADiagnostics(ExecutingContext pContext, GenericChannel pChannel, S1Protocol pS1Protocol,
            boolean pCommercialDevice, boolean pIncludeAppsLog) {

        // Check if the RCA service is available
        final RCAService vRCAService = LookupServices.getService(
                getClass(), RCAService.class );

        // Default to failed, changed below if not enabled etc.
        sendTrackingData( pChannel.getUniqueDeviceId().getUniqueDeviceId(), CollectingStatus.FAILED );

        // Without the RCA service nothing else runs, and the FAILED status posted above is the
        // final one for this call.
        if ( vRCAService != null ) {
            // pIncludeAppsLog doubles as the request to check the device's availability flag, so a
            // run without apps.log skips that TA read entirely.
            if (!isRCACollectionEnabled(pContext, pChannel, pS1Protocol, pCommercialDevice, pIncludeAppsLog)) {
                sendTrackingData( pChannel.getUniqueDeviceId().getUniqueDeviceId(), CollectingStatus.NOT_ENABLED );
                return;
            }

            if (!vRCAService.checkConfig()) {
                sendTrackingData( pChannel.getUniqueDeviceId().getUniqueDeviceId(), CollectingStatus.NOT_CONFIGURED );
                aLogger.warn(S1ServiceLogicErrorCodes.EC_D9_014, "Will not store RCA diagnostics, RCA data collection service not configured");
                return;
            }

            if (vRCAService.isStorageMaxSize()) {
                sendTrackingData( pChannel.getUniqueDeviceId().getUniqueDeviceId(), CollectingStatus.COLLECTOR_FULL );
                aLogger.warn(S1ServiceLogicErrorCodes.EC_D9_015, "Will not store RCA diagnostics, RCA storage has max size");
                return;
            }

            aLogger.info("Storing RCA diagnostics");
            final RCARepresentation vRCARep = new RCARepresentation();

            // An IOException while gathering data stops the run: nothing is sent, and the FAILED
            // status posted above stands.
            try {
                // Set generic RCA data
                final ClientInfoRepresentation vClientInfoRep = vRCARep.getClientInfoRepresentation();
                // The RCA context may be null; the client info is then left as the representation
                // created it.
                RCAContext vRCAContext = pContext.getRCAContext();
                if (vRCAContext != null) {
                    vClientInfoRep.setClientName(vRCAContext.getClientName());
                    vClientInfoRep.setClientUser(vRCAContext.getClientUser());
                    vClientInfoRep.setClientVersion(vRCAContext.getClientVersion());
                    vClientInfoRep.setClientInternalIpAddress(vRCAContext.getClientInternalIPAddress());
                    vClientInfoRep.setClientTime(vRCAContext.getClientTime());
                }

                // Set generic Device data (version information)
                final SystemInfoRepresentation vSystemInfoRep = vRCARep.getSystemInfoRepresentation();
                // Version tags come from the cached version response; a missing key gives null
                // through the cast rather than an error.
                final Properties vVersionResponse = pS1Protocol.getCachedVersionResponseTags(pChannel);

                vSystemInfoRep.setPhoneId( (String) vVersionResponse.get( "PHONE_ID" ) );
                vSystemInfoRep.setRamInfo( (String) vVersionResponse.get("RAM_INFO") );
                vSystemInfoRep.setMemDevs( (String) vVersionResponse.get("MEMDEVS") );

                // Set generic Device data (product information)
                vSystemInfoRep.setBootId(pContext.getIdentficationResult().getIdentifier("BootSWId"));

                // Extract the S1 data
                final List<TAUnit> vMiscTaData = extractMiscTaData(pChannel, pS1Protocol);
                // An empty list from a failed readout is still formatted and sent.
                vRCARep.setMiscTaData(TAUtils.formatTaData(2, vMiscTaData));

                // Extract apps.log data if requested
                vRCARep.setAppsLogIncluded(pIncludeAppsLog);
                if ( pIncludeAppsLog) {
                    final ByteArrayOutputStream vBaos = new ByteArrayOutputStream();
                    // Bytes left in the stream by a failed read are dropped, because the data is
                    // set only on success; the apps-log-included flag stays true either way.
                    boolean vSuccessful = readPartitionData(pContext, pChannel, pS1Protocol,
                            Partition.APPS_LOG, vBaos);
                    if(vSuccessful) {
                        vRCARep.setAppsLogData(vBaos.toByteArray());
                    }
                    vBaos.close();
                }
            } catch (IOException ioEx) {
                // An IOException here returns before sending, so the crash-log units and the
                // availability flag on the device are left as they were.
                aLogger.debug(SUPPRESSING_EXCEPTION + ioEx.getMessage());
                aLogger.trace(ioEx);
                return;
            }

            // ...and send them to the RCA service
            vRCAService.sendRCAData(vRCARep);

            // Posted once sendRCAData returns; the cleanup steps below swallow their exceptions,
            // so they cannot change this status.
            sendTrackingData( pChannel.getUniqueDeviceId().getUniqueDeviceId(), CollectingStatus.SUCCESFUL );

            // Crash-log units are blanked only after the data has been handed over, so a run that
            // stops earlier keeps them on the device.
            clearMiscTaData(pChannel, pS1Protocol, RCA_DIAG_CRASHLOG_UNITS);

            // Reset only when apps.log was included, matching the availability check done in
            // isRCACollectionEnabled.
            resetRCADiagDataAvailableFlag(pChannel, pS1Protocol, pIncludeAppsLog);

            aLogger.info("Done storing RCA diagnostics.");
        }
    }

    /**
     * Each call posts a separate event keyed RCADataCollection, so one run can post FAILED
     * followed by a more specific status.
     */
    private void sendTrackingData( final String pDeviceId, final CollectingStatus pStatus ) {
        EventService vEventService = getEventService();
        vEventService.postEvent( new TrackingCollectionStatusEvent(
                pDeviceId, TrackingDataKey.RCADataCollection, pStatus ) );
    }

    /**
     * Diagnostics must be enabled, the RCA context must be present with collection enabled, and
     * the device must be commercial. The TA availability check applies only when
     * pCheckRCADiagDataAvailability is true. Example: all four conditions hold and the check flag
     * is false, so the result is true without touching the device.
     */
    private boolean isRCACollectionEnabled(ExecutingContext pContext, GenericChannel pChannel, S1Protocol pS1Protocol, boolean pCommercialMode,
            boolean pCheckRCADiagDataAvailability) {

        final RCAContext vRCAContext = pContext.getRCAContext();
        // Collection needs diagnostics enabled, RCA collection enabled and a commercial device.
        if ( pContext.isDiagnosticsEnabled() && vRCAContext != null && vRCAContext.isCollectionEnabled() && pCommercialMode ) {
            // See if we want to read the MiscTa flag that indicates that IDD test data is available
            if (pCheckRCADiagDataAvailability && !isRCADiagDataAvailable(pChannel, pS1Protocol)) {
                aLogger.debug("No RCA data available.");
                return false;
            }
            aLogger.debug("RCA data available.");
            return true;
        }
        return false;
    }

    private static boolean isRCADiagDataAvailable(GenericChannel pChannel, S1Protocol pS1Protocol) {
        try {
            TAUnit vUnit = pS1Protocol.readTaUnit(pChannel, TA_IDD_REPORT_DATA);
            byte[] vData = vUnit.getUnitData();
            aLogger.debug("RCA data availability flag (TA_IDD_REPORT_DATA): " + ByteUtils.bytesToHexString(vData, vData.length));
            // The unit must equal the decoded AVAILABLE constant exactly, so extra or missing
            // bytes also count as not available.
            if (!Arrays.equals(vData, ByteUtils.decodeHex(TA_VALUE_IDD_REPORT_DATA_AVAILABLE))) {
                return false;
            }
        } catch (Exception ioEx) {
            aLogger.debug(SUPPRESSING_EXCEPTION + ioEx.getMessage());
            aLogger.trace(ioEx);
            return false;
        }
        return true;
    }

    private List<TAUnit> extractMiscTaData(GenericChannel pChannel, S1Protocol pS1Protocol) {
        aLogger.debug("Extracting MiscTA for diagnostics");
        // Starts from an immutable empty list, so a failed readAllTA still returns a non-null
        // result.
        List<TAUnit> vUnits = Collections.emptyList();

        // Suppress protocol warnings while reading; a failure here is only logged.
        pS1Protocol.suppressWarnings(true);
        try {
            vUnits = pS1Protocol.readAllTA(pChannel);
        } catch (Exception e) {
            aLogger.warn("Failed to read TA units for RCA");
            aLogger.warn("Suppressing exception during diagnostics retrieval: ", e);
        }
        // Not in a finally, but it is still reached after any Exception because the catch above
        // handles it.
        pS1Protocol.suppressWarnings(false);

        return vUnits;
    }

    /**
     * Returns true only after the whole readout has completed. A null entry, an oversized
     * partition and any exception all give false.
     */
    private boolean readPartitionData(ExecutingContext pExecutingContext, GenericChannel pChannel, S1Protocol pS1Protocol,
                                      Partition pPartition, OutputStream pOutput) {
        aLogger.debug("Reading " + pPartition.getName() + " partition data...");
        try {
            PartitionEntry vPartitionEntry = getPartitionEntry(pChannel, pS1Protocol, pPartition);
            if(vPartitionEntry != null) { // Then read data...
                final long vStartBlock = vPartitionEntry.getStartBlock();
                final long vNbrOfBlocks = vPartitionEntry.getNbrOfBlocks();
                long vBlockSize = getBlockSize(pChannel, pS1Protocol, pPartition.getMid());
                // Block count times block size. For example, 2048 blocks of 512 give 1048576,
                // which must not exceed the partition's max size. A block size of 0 from
                // getBlockSize makes this 0.
                final long vPartitionSize = vNbrOfBlocks * vBlockSize;
                if(vPartitionSize <= pPartition.getMaxSize()) {
                    // Progress is reported as PARTITION_READOUT_WORK_PERCENT of the total work;
                    // stop() in the finally ends it even when the read throws.
                    final TimedProgress vRCAWork = new TimedProgress(pExecutingContext, PARTITION_READOUT_WORK_PERCENT);
                    try {
                        vRCAWork.start(); // Percent = PARTITION_READOUT_WORK_PERCENT
                        pS1Protocol.readMemoryImage(pChannel, vStartBlock, vNbrOfBlocks, pPartition.getMid(), pOutput);
                        vRCAWork.done();
                    } finally {
                        vRCAWork.stop();
                    }

                    return true;
                } else {
                    aLogger.warn(S1ServiceLogicErrorCodes.EC_D9_018, pPartition.getName() + " partition too large: " + vPartitionSize + " (" + pPartition.getMaxSize() + " max)");
                }
            } else {
                aLogger.warn(S1ServiceLogicErrorCodes.EC_D9_019, pPartition.getName() + " partition was null, no data stored.");
            }
        } catch (Exception ioEx) {
            aLogger.debug(SUPPRESSING_EXCEPTION + ioEx.getMessage());
            aLogger.trace(ioEx);
        }

        return false;
    }

    /**
     * Returns null for partition list versions above 0x06 or when no entry matches.
     */
    private static PartitionEntry getPartitionEntry(GenericChannel pChannel, S1Protocol pS1Protocol, Partition pPartition) throws IOException {
        final int vPartitionListVersion = pS1Protocol.getPartitionListVersion(pChannel);

        if(vPartitionListVersion > 0x06) { // -- Limit the formats we can parse
            aLogger.warn(S1ServiceLogicErrorCodes.EC_D9_021, "Unsupported partition list version: " + vPartitionListVersion);
            return null;
        }

        final PartitionEntry vPartitionEntries[] = pS1Protocol.getPartitionList(pChannel, pPartition.getMid());
        PartitionEntry vPartitionEntry = null;
        // The loop does not break, so when several entries match, the last one wins.
        for (PartitionEntry vCurrentPartitionEntry : vPartitionEntries) {
            // Versions below 0x05 match on numeric partition id, and versions 0x05 and 0x06 match
            // on name, ignoring case. Example: with version 0x04, getPartitionId() is compared
            // with pPartition.getId().
            if(vPartitionListVersion < 0x05) {
                // Older partition lists are matched by partition id
                if(vCurrentPartitionEntry.getPartitionId() == pPartition.getId()) {
                    vPartitionEntry = vCurrentPartitionEntry;
                }
            } else if(vPartitionListVersion >= 0x05) {
                // Partition names were introduced with partition list version 5
                if(vCurrentPartitionEntry.getPartitionName().equalsIgnoreCase(pPartition.getName())) {
                    vPartitionEntry = vCurrentPartitionEntry;
                }
            }
        }
        return vPartitionEntry;
    }

    /**
     * The info string is a comma-separated list of devices, each with colon-separated fields:
     * type, MID, total size, boot size, boot RW size and boot RO size. Type 1 or 2 is then
     * followed by the block size; type 3 and above add a min partition size before it. Returns 0
     * when no matching device has type 1 or above. A matching entry with too few fields throws
     * NoSuchElementException, which readPartitionData catches.
     */
    private static long getBlockSize(GenericChannel pChannel, S1Protocol pS1Protocol, int pMID) throws IOException {
        long vBlockSize = 0;
        final String vMemoryDeviceInfo = pS1Protocol.getMemoryDeviceInfo(pChannel);
        StringTokenizer vMemoryDeviceInfoTokenizer = new StringTokenizer(vMemoryDeviceInfo, ",");

        while (vMemoryDeviceInfoTokenizer.hasMoreTokens()) {
            final String vDevice = vMemoryDeviceInfoTokenizer.nextToken();
            StringTokenizer vDeviceTokenizer = new StringTokenizer(vDevice, ":");
            // type
            byte[] vTypeBytes = ByteUtils.decodeHex(vDeviceTokenizer.nextToken());
            long vType = ByteUtils.bytesToLong(vTypeBytes, false);
            // id
            String vDeviceMID = vDeviceTokenizer.nextToken();
            String vTargetMID = StringUtility.hexStringFromAnyInteger(pMID, 2);
            // The target MID string is compared against the device token with 0x prefixed,
            // ignoring case; other devices are skipped before their size fields are read.
            if(!vTargetMID.equalsIgnoreCase("0x" + vDeviceMID)) {
                continue;
            }
            // Move on to token with the correct info
            // Total size
            vDeviceTokenizer.nextToken();
            // Boot size
            vDeviceTokenizer.nextToken();
            // Boot RW size
            vDeviceTokenizer.nextToken();
            // Boot RO size
            vDeviceTokenizer.nextToken();
            if(vType == 1 || vType == 2) {
                // Root block size for NOR. RAW NAND uses block size as partition size.
                byte[] vBlockSizeBytes = ByteUtils.decodeHex(vDeviceTokenizer.nextToken());
                vBlockSize = ByteUtils.bytesToLong(vBlockSizeBytes, false);
                break;
            } else if(vType >= 3) {
                // Skip Min partition size
                vDeviceTokenizer.nextToken();
                // Root block size for eMMC
                byte[] vBlockSizeBytes = ByteUtils.decodeHex(vDeviceTokenizer.nextToken());
                vBlockSize = ByteUtils.bytesToLong(vBlockSizeBytes, false);
                break;
            }
        }
        return vBlockSize;
    }

    /**
     * Each listed id is overwritten with zero-length data. The catch sits outside the loop, so the
     * first failing write leaves the remaining units unwritten.
     */
    private void clearMiscTaData(GenericChannel pChannel, S1Protocol pS1Protocol, int[] pUnits) {
        aLogger.debug("Erasing diagnostics data from MiscTA...");

        try {
            for (int vI = 0; vI < pUnits.length; vI++) {
                // Write an empty unit with the same TA id
                int vCurrentUnit = pUnits[vI];
                TAUnit vUnit = new TAUnit(vCurrentUnit, new byte[0]);
                pS1Protocol.writeTAUnit(pChannel, vUnit);
            }
        } catch (Exception ioEx) {
            aLogger.debug(SUPPRESSING_EXCEPTION + ioEx.getMessage());
            aLogger.trace(ioEx);
        }
    }

    /**
     * Reset TA flag for RCA data collection.
     */
    private static void resetRCADiagDataAvailableFlag(GenericChannel pChannel, S1Protocol pS1Protocol, boolean pResetRCADiagDataAvailability) {
        if (pResetRCADiagDataAvailability) {
            try {
                pS1Protocol.writeTAUnit(pChannel, new TAUnit(TA_IDD_REPORT_DATA, ByteUtils.decodeHex(TA_VALUE_IDD_REPORT_DATA_NOT_AVAILABLE)));
            } catch (Exception ioEx) {
                aLogger.debug(SUPPRESSING_EXCEPTION + ioEx.getMessage());
                aLogger.trace(ioEx);
            }
        }
    }

    /**
     * Looked up from the bundle each time a tracking status is posted.
     */
    private EventService getEventService() {
        return LookupServices.getServiceFromBundle( getClass(), EventService.class );
    }


}
