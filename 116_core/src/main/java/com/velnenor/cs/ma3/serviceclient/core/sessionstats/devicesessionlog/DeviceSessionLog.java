/*
 * Builds a record of one device session from the collected session statistics and writes it as an
 * XML file, but only when a preference turns this on. writeLogFile first checks that switch and
 * that the statistics were initiated. It then gathers the software number and version for the
 * "CXC" and "CDA" entries in the before, target and after update contexts. Those go into a
 * DefaultStatisticsLog together with the device identity, result, timestamp, user and service
 * fields. writeLogFileToDisk names the file from the device id, timestamp and result, places it in
 * the configured output directory and serializes it through DeviceSessionLogWriter.
 */
package com.velnenor.cs.ma3.serviceclient.core.sessionstats.devicesessionlog;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataStatisticExecution;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.DeviceUpdateContext;
import com.velnenor.cs.equinox.preferences.EquinoxPreferenceStorageImpl;
import com.velnenor.cs.ma.domain.service.LegacyServiceId;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.fc.device.preferences.DevicePreferences;
import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionStats;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.service.log.DefaultStatisticsLog;
import com.velnenor.cs.stats.log.StatisticsWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.Platform;

/**
 * Class for writing a log file for the whole device session. The log file will contain info about
 * the physical device and also about what software is on the device before, during and after the
 * service has been executed.
 */
public class DeviceSessionLog {

    /** Log entry */
    public static final String ENTRY_TIMESTAMP = "TIMESTAMP";
    /** Log entry */
    public static final String ENTRY_IMEI = "IMEI";
    /** Log entry */
    public static final String ENTRY_MEID = "MEID";
    /** Log entry */
    public static final String ENTRY_RESULT = "RESULT";
    /** Log entry */
    public static final String ENTRY_DOMAIN_ID = "DOMAIN_ID";
    /** Log entry */
    public static final String ENTRY_SERVICE_ID = "SERVICE_ID";
    /** Log entry */
    public static final String ENTRY_USER_ID = "USER_ID";
    /** Log entry */
    public static final String ENTRY_SERVICE_TYPE = "SERVICE_TYPE";
    /** Log entry */
    public static final String ENTRY_APPSW_BEFORE = "APPSW_BEFORE";
    /** Log entry */
    public static final String ENTRY_APPSW_TARGET = "APPSW_TARGET";
    /** Log entry */
    public static final String ENTRY_APPSW_AFTER = "APPSW_AFTER";
    /** Log entry */
    public static final String ENTRY_CDF_BEFORE = "CDF_BEFORE";
    /** Log entry */
    public static final String ENTRY_CDF_TARGET = "CDF_TARGET";
    /** Log entry */
    public static final String ENTRY_CDF_AFTER = "CDF_AFTER";
    /** Log entry */
    public static final String ENTRY_MODEL = "MODEL";
    /** Log entry */
    public static final String ENTRY_MSN = "MSN";
    /** Log entry */
    public static final String ENTRY_SALES_ITEM = "SALES_ITEM";
    /** Log entry */
    public static final String ENTRY_USB_PORT = "USB_PORT";

    /** Not Applicable */
    public static final String VALUE_NA = "NA";

    /**
     * Four-digit year, then two digits each for month, day, 24-hour hour, minute and second,
     * giving 14 digits with no separators that sort chronologically as text; the value also
     * becomes part of the file name.
     */
    private static final String DATE_FORMAT = "yyyyMMddHHmmss";
    /**
     * PASS and FAIL are written as the RESULT entry and also appear in the file name, so a
     * directory listing shows the outcome.
     */
    private static final String RESULT_PASS = "PASS";
    private static final String RESULT_FAIL = "FAIL";
    /**
     * The prefix, device id, timestamp and result are joined with underscores, and this extension
     * is appended.
     */
    private static final String FILENAME_PREFIX = "SEMC";
    private static final String FILE_EXTENSION = ".xml";

    private final static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Backed by the platform preferences service; the enable flag and output path are read on
     * every call, so a changed preference applies from the next write.
     */
    private final PreferenceStorage aPreferenceStore = new EquinoxPreferenceStorageImpl(
            Platform.getPreferencesService());

    /**
     * Writes a device session log from the supplied input to a file
     *
     * @param stats The statistics for this device session
     */
    public void writeLogFile(CollectedDeviceUnitSessionStats stats) {
        // The disabled check comes first, so when logging is off the statistics are never
        // inspected; both cases log the same message and write nothing.
        if (!isEnabled() || !stats.isInitiated()) {
            aLogger.info("DeviceSessionLog found no valuabel device statistics");
            return;
        }

        aLogger.info("DeviceSessionLog collecting attributes for logfile...");

        ServiceId serviceId = stats.getServiceId();
        String selectedServiceType = stats.getSelectedServiceType();

        // Each getter looks up the software info on its own, and a missing entry yields "NA"
        // rather than null.
        String appSWID = getAppSWID(stats, DeviceUpdateContext.BEFORE);
        String appSWVer = getAppSWVer(stats, DeviceUpdateContext.BEFORE);
        String appSWIDTarget = getAppSWID(stats, DeviceUpdateContext.TARGET);
        String appSWVerTarget = getAppSWVer(stats, DeviceUpdateContext.TARGET);
        String appSWIDAfter = getAppSWID(stats, DeviceUpdateContext.AFTER);
        String appSWVerAfter = getAppSWVer(stats, DeviceUpdateContext.AFTER);

        String cdfid = getCDFID(stats, DeviceUpdateContext.BEFORE);
        String cdfVer = getCDFVer(stats, DeviceUpdateContext.BEFORE);
        String cdfidTarget = getCDFID(stats, DeviceUpdateContext.TARGET);
        String cdfVerTarget = getCDFVer(stats, DeviceUpdateContext.TARGET);
        String cdfidAfter = getCDFID(stats, DeviceUpdateContext.AFTER);
        String cdfVerAfter = getCDFVer(stats, DeviceUpdateContext.AFTER);

        DefaultStatisticsLog log = new DefaultStatisticsLog();
        log.add(ENTRY_TIMESTAMP, getTimeStamp(stats));
        log.add(ENTRY_IMEI, stats.getIMEI());
        log.add(ENTRY_MEID, stats.getMEID());
        log.add(ENTRY_RESULT, getResult(stats));
        // The service and domain ids are added only for legacy ids; for any other ServiceId type
        // both entries are absent, and the writer prints them as NA.
        if (serviceId instanceof LegacyServiceId) {
            LegacyServiceId id = (LegacyServiceId) serviceId;
            log.add(ENTRY_SERVICE_ID, Long.toString(id.getScriptId()));
            log.add(ENTRY_DOMAIN_ID, Long.toString(id.getDomainId()));
        }
        // The user name comes from the session-wide singleton, not from the device statistics.
        log.add(ENTRY_USER_ID, SessionProperties.getInstance().getUserName());
        log.add(ENTRY_SERVICE_TYPE, selectedServiceType);
        log.add(ENTRY_MODEL, stats.getModel());
        log.add(ENTRY_MSN, stats.getMSN());
        log.add(ENTRY_SALES_ITEM, stats.getSalesItemId());
        log.add(ENTRY_USB_PORT, stats.getUSBPort());
        // Number and version are joined by one space, so a context with no software info reads "NA
        // NA".
        log.add(ENTRY_APPSW_BEFORE, appSWID + " " + appSWVer);
        log.add(ENTRY_APPSW_TARGET, appSWIDTarget + " " + appSWVerTarget);
        log.add(ENTRY_APPSW_AFTER, appSWIDAfter + " " + appSWVerAfter);
        log.add(ENTRY_CDF_BEFORE, cdfid + " " + cdfVer);
        log.add(ENTRY_CDF_TARGET, cdfidTarget + " " + cdfVerTarget);
        log.add(ENTRY_CDF_AFTER, cdfidAfter + " " + cdfVerAfter);

        aLogger.info("DeviceSessionLog writing logfile...");
        writeLogFileToDisk(stats, log);
    }

    /**
     * Returns the software number of the "CXC" entry for the given context, or "NA" when the
     * statistics hold no such entry.
     */
    private String getAppSWID(CollectedDeviceUnitSessionStats stats, DeviceUpdateContext context) {
        String result = VALUE_NA;
        DataStatisticExecution.DeviceSoftwareInfo deviceSoftwareInfo =
                stats.getDeviceSoftwareInfo("CXC", context);
        if (deviceSoftwareInfo != null) {
            result = deviceSoftwareInfo.getSwNumber();
        }
        return result;
    }

    /**
     * Same lookup as getAppSWID, but returns the version field.
     */
    private String getAppSWVer(CollectedDeviceUnitSessionStats stats, DeviceUpdateContext context) {
        String result = VALUE_NA;
        DataStatisticExecution.DeviceSoftwareInfo deviceSoftwareInfo =
                stats.getDeviceSoftwareInfo("CXC", context);
        if (deviceSoftwareInfo != null) {
            result = deviceSoftwareInfo.getSwVersion();
        }
        return result;
    }

    /**
     * Returns the software number of the "CDA" entry for the given context, or "NA" when none is
     * recorded.
     */
    private String getCDFID(CollectedDeviceUnitSessionStats stats, DeviceUpdateContext context) {
        String result = VALUE_NA;
        DataStatisticExecution.DeviceSoftwareInfo deviceSoftwareInfo =
                stats.getDeviceSoftwareInfo("CDA", context);
        if (deviceSoftwareInfo != null) {
            result = deviceSoftwareInfo.getSwNumber();
        }
        return result;
    }

    /**
     * Same lookup as getCDFID, but returns the version field.
     */
    private String getCDFVer(CollectedDeviceUnitSessionStats stats, DeviceUpdateContext context) {
        String result = VALUE_NA;
        DataStatisticExecution.DeviceSoftwareInfo deviceSoftwareInfo =
                stats.getDeviceSoftwareInfo("CDA", context);
        if (deviceSoftwareInfo != null) {
            result = deviceSoftwareInfo.getSwVersion();
        }
        return result;
    }

    /**
     * Only a result code of exactly 0 counts as PASS; every other value, negative ones included,
     * gives FAIL.
     */
    private String getResult(CollectedDeviceUnitSessionStats stats) {
        String result = RESULT_FAIL;
        if (stats.getResult() == 0) {
            result = RESULT_PASS;
        }
        return result;
    }

    /**
     * The connection time is taken as milliseconds since the epoch, as Date expects, and formatted
     * in the default time zone; a new formatter is created per call because SimpleDateFormat keeps
     * mutable state.
     */
    private String getTimeStamp(CollectedDeviceUnitSessionStats stats) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        long connectionTime = stats.getConnectionTime();
        return format.format(new Date(connectionTime));
    }

    private void writeLogFileToDisk(CollectedDeviceUnitSessionStats stats, DefaultStatisticsLog log) {
        String imei = stats.getIMEI();
        String meid = stats.getMEID();
        // IMEI wins when present, and MEID is the fallback; if both are null, the file name
        // contains the text "null".
        String id = imei != null ? imei : meid;

        String deviceSessionLogPath = getDeviceSessionLogPath();
        StatisticsWriter writer = new DeviceSessionLogWriter();
        File file = null;

        try {
            // Gives SEMC_<id>_<14-digit timestamp>_<PASS or FAIL>.xml. Timestamp and result are
            // read back from the log, so writeLogFile must have added both first.
            String fileName =
                    FILENAME_PREFIX + "_" + id + "_" + log.get(ENTRY_TIMESTAMP).getValue() + "_"
                            + log.get(ENTRY_RESULT).getValue() + FILE_EXTENSION;
            file = new File(deviceSessionLogPath, fileName);
            File parentFile = file.getParentFile();
            // Missing directories are created. The mkdirs result is not checked, so a failure
            // shows up as an IOException when the stream opens.
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            writer.write(log, new FileOutputStream(file));
            aLogger.info("Device Session log successfully written to file!");
        }
        catch (IOException e) {
            aLogger.info("Failed to write device session log to file: " + e.getMessage());
            // Removes a partly written file so no truncated log is left with a normal-looking
            // name.
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Read on every write, so the directory can change between sessions.
     */
    private String getDeviceSessionLogPath() {
        return aPreferenceStore.getStringValue(DevicePreferences.SESSION_LOG_OUTPUT_LOCATION);
    }

    /**
     * Checked on every writeLogFile call before any statistics are read.
     */
    private boolean isEnabled() {
        return aPreferenceStore.getBooleanValue(DevicePreferences.SESSION_LOG_ENABLED);
    }
}
