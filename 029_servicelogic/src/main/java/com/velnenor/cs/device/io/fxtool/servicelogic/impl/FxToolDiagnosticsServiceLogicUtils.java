/*
 * Collects diagnostics from a device over an FX tool channel and hands them to an RCA service
 * looked up through OSGi. Both public entry points first ask getRCAStoreResult whether to collect.
 * That check weighs the diagnostics settings, the device's security state, an availability flag
 * read from the device, and the service's configuration and storage, and it posts a tracking
 * status event for its decision. Only on SUCCESS is a representation built from client info,
 * system info, TA units and the appslog partition, then sent. After that, SUCCESFUL is posted and
 * the device's crash-log units and flag are reset. Device read and write failures during
 * collection and cleanup are logged and suppressed.
 */
package com.velnenor.cs.device.io.fxtool.servicelogic.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.memory.api.MemoryConfigurationFactory;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils.RCAResult;
import com.velnenor.cs.device.io.generic.protocol.filesystem.Partition;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.TimedProgress;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.CollectingStatus;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingCollectionStatusEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingDataKey;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.domain.ta.TAUtils;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.rca.api.RCAContext;
import com.velnenor.swup.rca.api.RCARepresentation;
import com.velnenor.swup.rca.api.RCAService;
import com.velnenor.swup.rca.api.exceptions.RCAHttpRequestException;
import com.velnenor.swup.rca.api.xml.ClientInfoRepresentation;
import com.velnenor.swup.rca.api.xml.SystemInfoRepresentation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Optional;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Fx Tool diagnostics service logic utility.
 *
 */
class FxToolDiagnosticsServiceLogicUtils {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * TA unit read as the data-available flag and rewritten to the not-available value after a
     * finished collection; it is also listed in RCA_DIAG_DATA_UNITS, so its current value goes
     * into the collected data.
     */
    private static final int TA_IDD_REPORT_DATA = 0x09A2;

    private static final String TA_VALUE_IDD_REPORT_DATA_AVAILABLE = "0x01";

    private static final String TA_VALUE_IDD_REPORT_DATA_NOT_AVAILABLE = "0x00";

    /**
     * Units that are only read into the report; unlike RCA_DIAG_CRASHLOG_UNITS, they are never
     * cleared afterwards.
     */
    private static final int[] RCA_DIAG_DATA_UNITS = {
            0x0802, 0x0873, 0x089A, 0x089D, 0x089E, 0x089F, 0x08A2, 0x08B2, 0x08B3, 0x08B4, 0x08B5,
            0x0902, 0x0903, 0x0904, 0x0905, 0x090A, 0x09A2, 0x09AB, 0x09AF, 0x09BB, 0x09FB, 0x1324,
            0x1332, 0x1333, 0x1334, 0x1335, 0x1336, 0x1356, 0x135A, 0x271B, 0x271C, 0x2724, 0x2726,
            0x2727, 0x2728, 0x2729, 0x2774, 0x1046E, 0x1046F };

    /**
     * Units that are read into the report and then overwritten with empty data once the RCA has
     * been handed over.
     */
    private static final int[] RCA_DIAG_CRASHLOG_UNITS = {
            0x2710, 0x2711, 0x2712, 0x2713, 0x2714, 0x2715, 0x2716, 0x2717, 0x2718, 0x2719 };

    private static final int PARTITION_READOUT_WORK_PERCENT = 20;

    /**
     * 32 MiB, that is 33,554,432 bytes; passed as the read cap to getPartition and also, as 32,768
     * KiB, the basis of the progress estimate.
     */
    private static final int PARTITION_MAX_SIZE = 32 * 1024 * 1024;

    private static final String SUPPRESS_EXCEPTION_MSG = "Supressing exception during diagnostics retrieval: ";

    /**
     * Store a RCA if applicable
     * @param executingContext
     * @param channel
     * @param fxTool
     * @return SUCCESS if the RCA was handed to the RCA service, NOT_ENABLED, NOT_APPLICABLE or
     *         NO_DATA if no RCA is collected for that reason, FAIL otherwise
     */
    public RCAResult storeRCADiagnostics(ExecutingContext executingContext, FxToolChannel channel,
            FxToolProtocol fxTool) {
        // The lookup may yield null; getRCAStoreResult then returns FAIL, so rcaService is
        // dereferenced only on SUCCESS, when it is known to be non-null.
        RCAService rcaService = new OSGiServiceLookUpUtil(getClass()).getService(RCAService.class);
        RCAResult result = getRCAStoreResult(executingContext, channel, fxTool, rcaService);
        if (result == RCAResult.SUCCESS) {
            // Data is read from the device only after the decision is SUCCESS, so no unit is read
            // when collection is declined.
            rcaService.sendRCAData(collectRCADiagnostics(executingContext, channel, fxTool));
            finishRCADiagnostics(channel, fxTool);
        }
        return result;
    }

    /**
     * Store a RCA if applicable and send it to the RCA server before returning
     * @param executingContext
     * @param channel
     * @param fxTool
     * @return SUCCESS if the RCA was sent to the RCA server, NOT_ENABLED, NOT_APPLICABLE or
     *         NO_DATA if no RCA is collected for that reason, FAIL otherwise
     * @throws IOException if the RCA could not be stored or the request failed
     * @throws RCAHttpRequestException if the RCA server did not accept the RCA
     */
    public RCAResult storeRCADiagnosticsSynchronous(ExecutingContext executingContext, FxToolChannel channel,
            FxToolProtocol fxTool) throws IOException, RCAHttpRequestException {
        RCAService rcaService = new OSGiServiceLookUpUtil(getClass()).getService(RCAService.class);
        RCAResult result = getRCAStoreResult(executingContext, channel, fxTool, rcaService);
        if (result == RCAResult.SUCCESS) {
            // If the synchronous send throws, finishRCADiagnostics is skipped and the exception
            // propagates, so the device keeps its crash-log units and flag.
            rcaService.sendRCADataSynchronous(collectRCADiagnostics(executingContext, channel, fxTool));
            finishRCADiagnostics(channel, fxTool);
        }
        return result;
    }

    /**
     * Returns SUCCESS if a RCA shall be collected and the RCA service can take it, otherwise the
     * reason why not; the tracking status of that reason is posted.
     */
    private RCAResult getRCAStoreResult(ExecutingContext executingContext, FxToolChannel channel,
            FxToolProtocol fxTool, RCAService rcaService) {
        // FAILED is posted first as the default; every later branch that declines posts a more
        // specific status after it, and a null service leaves FAILED as the only event.
        sendTrackingData(channel.getUniqueDeviceId().getUniqueDeviceId(), CollectingStatus.FAILED);
        RCAResult result = RCAResult.FAIL;
        if (rcaService != null) {
            // getRCACollectionResult returns only SUCCESS, NOT_ENABLED, NOT_APPLICABLE or NO_DATA,
            // so the valueOf mapping below never receives FAIL.
            RCAResult collectionResult = getRCACollectionResult(executingContext, channel, fxTool,
                    isCommercialDevice(executingContext));
            if (collectionResult == RCAResult.SUCCESS) {
                // Service configuration is checked before storage size, so an unconfigured service
                // reports NOT_CONFIGURED even when its storage is also full.
                if (rcaService.checkConfig()) {
                    if (!rcaService.isStorageMaxSize()) {
                        result = RCAResult.SUCCESS;
                    } else {
                        sendTrackingData(channel.getUniqueDeviceId().getUniqueDeviceId(),
                                CollectingStatus.COLLECTOR_FULL);
                        aLogger.warn(
                                FxToolServiceLogicErrorCodes.EC_D9_015,
                                "Will not store RCA diagnostics, RCA storage has max size");
                    }
                } else {
                    sendTrackingData(channel.getUniqueDeviceId().getUniqueDeviceId(),
                            CollectingStatus.NOT_CONFIGURED);
                    aLogger.warn(
                            FxToolServiceLogicErrorCodes.EC_D9_014,
                            "Will not store RCA diagnostics, RCA data collection service not configured");
                }
            } else {
                // NOT_ENABLED, NOT_APPLICABLE and NO_DATA carry the names of their collecting status.
                sendTrackingData(channel.getUniqueDeviceId().getUniqueDeviceId(),
                        CollectingStatus.valueOf(collectionResult.name()));
                result = collectionResult;
            }
        }
        return result;
    }

    /**
     * Collects the RCA representation from the device. A failed read is suppressed, so a partial
     * representation is still returned and stored rather than lost.
     */
    private RCARepresentation collectRCADiagnostics(ExecutingContext executingContext,
            FxToolChannel channel, FxToolProtocol fxTool) {
        aLogger.info("Storing RCA diagnostics");
        RCARepresentation rcaRepresentation = new RCARepresentation();

        try {
            ClientInfoRepresentation clientInfoRepresentation = rcaRepresentation
                    .getClientInfoRepresentation();
            // Client fields are filled only when a context exists; otherwise they keep whatever
            // defaults the representation starts with.
            final RCAContext rcaContext = executingContext.getRCAContext();
            if (rcaContext != null) {
                clientInfoRepresentation.setClientName(rcaContext.getClientName());
                clientInfoRepresentation.setClientUser(rcaContext.getClientUser());
                clientInfoRepresentation.setClientVersion(rcaContext.getClientVersion());
                clientInfoRepresentation
                        .setClientInternalIpAddress(rcaContext.getClientInternalIPAddress());
                clientInfoRepresentation.setClientTime(rcaContext.getClientTime());
            }

            SystemInfoRepresentation systemInfoRepresentation = rcaRepresentation
                    .getSystemInfoRepresentation();
            // A device without a phone id still gets an entry, set to the empty string.
            systemInfoRepresentation.setPhoneId(fxTool.getPhoneId(channel).orElse(""));
            systemInfoRepresentation.setMemDevs(MemoryConfigurationFactory.getMemoryConfiguration(channel)
                    .getMemoryDeviceInfo());
            systemInfoRepresentation.setBootId(executingContext.getIdentficationResult()
                    .getIdentifier("BootSWId"));

            // Data units come first and crash-log units after them, each group in array order,
            // with unreadable or empty units left out.
            ArrayList<TAUnit> diagUnits = extractMiscTaData(channel, fxTool,
                    RCA_DIAG_DATA_UNITS);
            diagUnits.addAll(extractMiscTaData(channel, fxTool, RCA_DIAG_CRASHLOG_UNITS));
            rcaRepresentation.setMiscTaData(TAUtils.formatTaData(2, diagUnits));

            // Getting appslog.
            rcaRepresentation.setAppsLogIncluded(false);
            // The appslog buffer is attached only when the partition read succeeds;
            // readPartitionData swallows its own failures, so a missing appslog never aborts
            // collection.
            readPartitionData(executingContext, channel, fxTool, "appslog").ifPresent(
                    partition -> rcaRepresentation.setAppsLogData(partition.getBuffer()));
        } catch (IOException e) {
            // Only IOException is caught here; one thrown at any step leaves the later fields
            // unset, while unchecked exceptions propagate to the caller.
            aLogger.debug(SUPPRESS_EXCEPTION_MSG + e.getMessage());
            aLogger.trace(e);
        }
        return rcaRepresentation;
    }

    /**
     * Posts the SUCCESFUL status and clears the RCA data on the device. Called only after the
     * RCA was handed over or sent, so a failure to send leaves the crash log units and the
     * availability flag on the device for the next collection.
     */
    private void finishRCADiagnostics(FxToolChannel channel, FxToolProtocol fxTool) {
        sendTrackingData(channel.getUniqueDeviceId().getUniqueDeviceId(),
                CollectingStatus.SUCCESFUL);
        clearMiscTaData(channel, fxTool, RCA_DIAG_CRASHLOG_UNITS);
        resetRCADiagDataAvailableFlag(channel, fxTool);
        aLogger.info("Done storing RCA diagnostics.");
    }

    /**
     * Posts a status event keyed by RCADataCollection for the given device; the event service is
     * looked up again on every call.
     */
    void sendTrackingData(String deviceId, CollectingStatus collectingStatus) {
        getEventService().postEvent(
                new TrackingCollectionStatusEvent(deviceId, TrackingDataKey.RCADataCollection,
                        collectingStatus));
    }

    /**
     * Returns SUCCESS if RCA data shall be collected, otherwise the reason why not.
     */
    private static RCAResult getRCACollectionResult(ExecutingContext executingContext,
            FxToolChannel channel, FxToolProtocol fxTool, boolean commercialDevice) {
        RCAResult collectionResult = RCAResult.NOT_ENABLED;
        final RCAContext rcaContext = executingContext.getRCAContext();
        // When diagnostics are disabled, short-circuiting skips isCollectionEnabled and the result
        // stays NOT_ENABLED.
        if ((executingContext.isDiagnosticsEnabled()) && (rcaContext.isCollectionEnabled())) {
            // Forced collection returns SUCCESS without checking the commercial state or reading
            // the availability flag from the device.
            if (rcaContext.isCollectionForced()) {
                collectionResult = RCAResult.SUCCESS;
            } else {
                // Example: with commercialDevice false and collection limited to commercial
                // devices, the result is NOT_APPLICABLE and the device is never read; if either
                // condition differs, the availability flag decides between SUCCESS and NO_DATA.
                if ((commercialDevice) || (!rcaContext.isCollectionOnlyCommercial())) {
                    if (isRCADiagDataAvailable(channel, fxTool)) {
                        aLogger.debug("RCA data available.");
                        collectionResult = RCAResult.SUCCESS;
                    } else {
                        aLogger.debug("No RCA data available.");
                        collectionResult = RCAResult.NO_DATA;
                    }
                } else {
                    collectionResult = RCAResult.NOT_APPLICABLE;
                }
            }
        }
        return collectionResult;
    }

    /**
     * A device counts as commercial only when its security state type is known to be COMMERCIAL.
     */
    private static boolean isCommercialDevice(ExecutingContext executingContext) {
        // An empty security state type yields false, so an unidentified device is treated as
        // non-commercial.
        return executingContext.getIdentficationResult().getSecurityStateType()
                .filter(SecurityStateType.COMMERCIAL::equals).isPresent();
    }

    private static boolean isRCADiagDataAvailable(FxToolChannel channel, FxToolProtocol fxTool) {
        try {
            TAUnit taDataUnit = fxTool.readTaUnit(channel, TA_IDD_REPORT_DATA);
            byte[] report = taDataUnit.getUnitData();
            aLogger.debug("RCA data availability flag (TA_IDD_REPORT_DATA): "
                    + ByteUtils.bytesToHexString(report, report.length));
            // The comparison is byte for byte against the decoded available value, so a report of
            // any other length or content, including an empty one, counts as no data.
            if (!Arrays.equals(report, ByteUtils.decodeHex(TA_VALUE_IDD_REPORT_DATA_AVAILABLE))) {
                return false;
            }
            return true;
        } catch (Exception e) {
            aLogger.debug(SUPPRESS_EXCEPTION_MSG + e.getMessage());
            aLogger.trace(e);
        }
        return false;
    }

    private static ArrayList<TAUnit> extractMiscTaData(FxToolChannel channel,
            FxToolProtocol fxTool, int[] unitIds) {
        TAUnit miscData;

        aLogger.debug("Extracting diagnostics data from MiscTA: " + Arrays.toString(unitIds));
        ArrayList<TAUnit> arrayList = new ArrayList<TAUnit>();

        for (int i = 0; i < unitIds.length; i++) {
            int miscId = unitIds[i];
            try {
                miscData = fxTool.readTaUnit(channel, miscId);
                byte[] data = miscData.getUnitData();
                // Null and empty data are both skipped with a warning; a unit that fails to read
                // is skipped with debug logs only, and the loop goes on to the next id.
                if (data != null) {
                    if (data.length > 0) {
                        aLogger.debug("Extracted unit: " + miscData.getUnitNumber());
                        arrayList.add(miscData);
                        continue;
                    }
                }
                aLogger.warn(FxToolServiceLogicErrorCodes.EC_D9_007,
                        "Unit was null or empty: " + miscData.getUnitNumber());
            } catch (Exception e) {
                aLogger.debug("Failed to read unit: " + miscId);
                aLogger.debug(SUPPRESS_EXCEPTION_MSG + e.getMessage());
                aLogger.trace(e);
            }
        }
        // Never null; the list may be empty when no unit could be read.
        return arrayList;
    }

    private Optional<Partition> readPartitionData(final ExecutingContext context,
            final FxToolChannel channel, final FxToolProtocol fxtoolProtocol,
            final String partitionName) {
        aLogger.debug("Reading " + partitionName + " partition data with max size set to "
                + PARTITION_MAX_SIZE / 1024 / 1024 + " MB..."
                );

        try {
            // Example: the 32,768 KiB cap against a work amount of 16,384 gives 200; against
            // 100,000 the integer division gives 0, raised to 1.
            final int progressBarMaxValue = getEstimatedWorkPercentage(PARTITION_MAX_SIZE
                    / 1024, context.getOriginalFileTransferWorkAmount());
            final TimedProgress timedProgress = new TimedProgress(context, progressBarMaxValue);
            final Partition partition;
            try {
                // done() runs only after a successful read, while stop() in the finally block ends
                // the progress timer even when getPartition throws.
                timedProgress.start();
                partition = fxtoolProtocol.getPartition(channel, partitionName, PARTITION_MAX_SIZE);
                timedProgress.done();
            } finally {
                timedProgress.stop();
            }

            // The size is shown in whole megabytes by integer division, so a partition under 1 MB
            // logs as 0.
            aLogger.debug("..." + partitionName + " read. Size: "
                    + partition.getSize() / 1024 / 1024 + " MB");

            return Optional.of(partition);
        } catch (Exception e) {
            aLogger.debug(SUPPRESS_EXCEPTION_MSG + e.getMessage());
            aLogger.trace(e);
        }
        return Optional.empty();
    }

    private static int getEstimatedWorkPercentage(final int anticipatedDownloadSize,
            final int originalFileTransferWorkAmount) {
        // Division happens before multiplying by 100, so the estimate moves in steps of 100 and
        // has a floor of 1.
        return Math.max(1, (anticipatedDownloadSize / originalFileTransferWorkAmount)
                * 100);
    }

    private static void clearMiscTaData(GenericChannel iface, FxToolProtocol protocol,
            int[] unitIds) {
        aLogger.debug("Erasing diagnostics data from MiscTA...");
        // One try block wraps the whole loop, so a failed write stops the remaining units in the
        // array from being cleared, while units already written stay empty.
        try {
            for (int i = 0; i < unitIds.length; i++) {
                int miscId = unitIds[i];
                protocol.writeTAUnit(iface, new TAUnit(miscId, new byte[0]));
            }
        } catch (Exception e) {
            aLogger.debug(SUPPRESS_EXCEPTION_MSG + e.getMessage());
            aLogger.trace(e);
        }
    }

    private static void resetRCADiagDataAvailableFlag(GenericChannel iface, FxToolProtocol protocol) {
        try {
            // Once the not-available value is written, later availability checks fail and
            // collection yields NO_DATA unless it is forced.
            protocol.writeTAUnit(
                    iface,
                    new TAUnit(TA_IDD_REPORT_DATA, ByteUtils
                            .decodeHex(TA_VALUE_IDD_REPORT_DATA_NOT_AVAILABLE)));
        } catch (Exception e) {
            aLogger.debug(SUPPRESS_EXCEPTION_MSG + e.getMessage());
            aLogger.trace(e);
        }
    }

    private EventService getEventService() {
        // Resolved through the bundle that loaded this class rather than through a context stored
        // at activation.
        BundleContext bundleContext = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        return new OSGiServiceLookUpUtil(bundleContext).getService(EventService.class);
    }

}
