/*
 * Writes and prunes SecServiceLog XML files, only for sessions whose selected service type is
 * activation or theft-protection unlock, the two types ATTDeviceSessionLogger skips. Its enable
 * flag, directory and retention come from ServiceLogPreferences rather than DevicePreferences, so
 * it is configured apart from the other two loggers. writeLogFile collects nine entries, including
 * this machine's host name and the session user, and hands them to SecServiceLogWriter. cleanup
 * deletes .xml files with its own prefix once they are older than the configured number of days.
 */
package com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionTracking;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.DeviceSoftwareInfo;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.DeviceUpdateContext;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.servicelog.sec.SecServiceLog;
import com.velnenor.swup.servicelog.sec.SecServiceLogEntry;
import com.velnenor.swup.servicelog.sec.SecServiceLogWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SecServiceLogger {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private PreferenceStorage aPreferenceStore = PreferenceStorageProvider.getStorageService();

    public void cleanup() {
        try {
            String serviceLogPath = getServiceLogPath();

            File fileServiceLogs = new File(serviceLogPath);
            // listFiles returns null when the directory is missing or unreadable; the check below
            // skips deletion then.
            File[] listOfServiceLogaFiles = fileServiceLogs.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    boolean isMatchingType = name.endsWith(".xml");
                    boolean isMatchingNameStart = name.startsWith("IMEI");

                    if (!isMatchingType || !isMatchingNameStart) {
                        return false;
                    }
                    Date lastModified = new Date(new File(dir, name).lastModified());
                    Calendar modifiedDate = Calendar.getInstance();
                    modifiedDate.setTime(lastModified);

                    Calendar now = Calendar.getInstance();
                    // Cutoff is now minus the configured days, reread per file. With 14 days, a
                    // log modified 15 days ago is deleted and one from 13 days ago is kept.
                    now.add(Calendar.DAY_OF_MONTH, -getMaxAgeInDays());

                    return modifiedDate.before(now);
                }
            });

            if (listOfServiceLogaFiles != null) {
                for (File file : listOfServiceLogaFiles) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            // Any exception becomes a warning under this error code, so cleanup never fails its
            // caller.
            aLogger.warn(CoreErrorCodes.EC_A3_143, "Failed to cleanup sec. service logs", e);
        }
    }

    public void writeLogFile(CollectedDeviceUnitSessionTracking sessionData) {

        String selectedServiceType = sessionData.getSelectedServiceType();
        // Null service types are rejected, and only the two listed types pass; this is the reverse
        // of the filter in ATTDeviceSessionLogger.
        boolean isSupportedStatisticsServiceType = selectedServiceType != null
                && (selectedServiceType.equals(ServiceType.ACTIVATION.getName())
                || selectedServiceType.equals(ServiceType.THEFT_PROTECTION_UNLOCK.getName()));

        // No result filter applies here, so pass, fail and incomplete outcomes are all written.
        boolean shouldBeWritten = isEnabled() && sessionData.isInitiated() && isSupportedStatisticsServiceType;

        if (shouldBeWritten) {
            aLogger.info("Collecting attributes for sec. service log file");

            SecServiceLog logFile = new SecServiceLog();
            // Same connection time in two patterns: a readable one with milliseconds for the
            // entry, and a compact one for the TIMESTAMP_FILE entry, which is built with the extra
            // false argument.
            logFile.add(new SecServiceLogEntry("Timestamp", getTimestamp(sessionData, "yyyy-MM-dd HH:mm:ss.SSS")));
            logFile.add(new SecServiceLogEntry("TIMESTAMP_FILE", getTimestamp(sessionData, "yyyyMMddHHmmssSSS"), false));
            // Empty when the local host cannot be resolved, as getStationId shows.
            logFile.add(new SecServiceLogEntry("StationID", getStationId()));
            logFile.add(new SecServiceLogEntry("UserID", SessionProperties.getInstance().getUserName()));
            logFile.add(new SecServiceLogEntry("OEM", "Sony"));
            logFile.add(new SecServiceLogEntry("IMEI", getDeviceId(sessionData)));
            logFile.add(new SecServiceLogEntry("OSPlatform", "Android"));
            // Uses the BEFORE context, so the version recorded is the one the device had when the
            // session started.
            logFile.add(new SecServiceLogEntry("OSVersion", getSoftwareVersion(sessionData, DeviceUpdateContext.BEFORE)));
            logFile.add(new SecServiceLogEntry("Outcome", getResult(sessionData)));

            aLogger.debug("Writing sec. service log file");
            writeLogFileToDisk(logFile);
            aLogger.info("Sec. service log file successfully written");
        } else {
            aLogger.info("Not writing sec. service log file");
        }
    }

    private boolean isEnabled() {
        return aPreferenceStore.getBooleanValue(ServiceLogPreferences.SERVICE_STATISTICS_ENABLED);
    }

    private static String getTimestamp(CollectedDeviceUnitSessionTracking sessionData, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        long time = sessionData.getConnectionTime();
        return dateFormat.format(new Date(time));
    }

    private static String getStationId() {
        // Starts empty so a failed lookup still yields a non-null value.
        String computerName = "";
        try {
            InetAddress ipAddress = InetAddress.getLocalHost();
            computerName = ipAddress.getHostName();
        } catch (UnknownHostException e) {
            // The failure is only logged; the empty name is returned and writing continues.
            aLogger.error("Failed to get station Id", e);
        }
        return computerName;
    }

    private static String getDeviceId(CollectedDeviceUnitSessionTracking sessionData) {
        String imei = sessionData.getIMEI();
        // A missing IMEI is written as "N/A", never null.
        return imei != null ? imei : "N/A";
    }

    private static String getSoftwareVersion(CollectedDeviceUnitSessionTracking sessionData,
            DeviceUpdateContext context) {

        // Stays empty when no "CXC" info exists for the given context.
        String version = "";
        DeviceSoftwareInfo deviceSoftwareInfo = sessionData.getDeviceSoftwareInfo("CXC", context);
        if (deviceSoftwareInfo != null) {
            version = deviceSoftwareInfo.getSwVersion();
        }

        return version;
    }

    private static String getResult(CollectedDeviceUnitSessionTracking sessionData) {
        // Three-way mapping: 0 is "pass", a positive code such as 2 is "incomplete", and a
        // negative one such as -1 is "fail".
        String result = "fail";
        int resultstmp = sessionData.getResult();
        if (resultstmp == 0) {
            result = "pass";
        } else if (resultstmp > 0) {
            result = "incomplete";
        }
        return result;
    }

    private void writeLogFileToDisk(SecServiceLog logFile) {
        String logFilePath = getServiceLogPath();
        SecServiceLogWriter logWriter = new SecServiceLogWriter();
        File createdFile = null;
        try {
            // The writer creates the target file from the log and the configured path, before any
            // stream is opened; the finally block below closes the stream even if write throws.
            createdFile = logWriter.createFile(logFile, logFilePath);
            FileOutputStream outputStream = new FileOutputStream(createdFile);
            try {
                logWriter.write(logFile, outputStream);
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            aLogger.error("Failed to write sec. service log ", e);
            // Deletes a partly written file after an I/O error so no truncated log remains; if
            // creation failed, createdFile is null and nothing is removed.
            if (createdFile != null && createdFile.exists()) {
                createdFile.delete();
            }
        }
    }

    private String getServiceLogPath() {
        // A separate preference from the device-session directory, so these logs can live in their
        // own folder.
        return aPreferenceStore.getStringValue(ServiceLogPreferences.SERVICE_STATISTICS_LOCATION);
    }

    private int getMaxAgeInDays() {
        // Retention for these logs only, independent of SESSION_LOG_STORAGE_DAYS.
        return aPreferenceStore.getIntegerValue(ServiceLogPreferences.SERVICE_STATISTICS_STORAGE_DAYS);
    }

}
