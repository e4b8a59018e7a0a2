/*
 * Writes and prunes ATTDeviceSessionLog XML files for finished device sessions. writeLogFile
 * checks four things: the SESSION_LOG_ENABLED preference, an initiated session, a selected service
 * type other than activation or theft-protection unlock, and a non-positive result. It then builds
 * six entries and hands them to ATTDeviceSessionLogWriter, passing the SESSION_LOG_OUTPUT_LOCATION
 * path. cleanup deletes aged .xml files with its own name prefix from that same directory, using
 * SESSION_LOG_STORAGE_DAYS as the age limit. Preferences are read on every call, so changed
 * settings apply without a new instance.
 */
package com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.device.preferences.DevicePreferences;
import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionTracking;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.DeviceSoftwareInfo;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.DeviceUpdateContext;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.servicelog.devicesession.att.ATTDeviceSessionLog;
import com.velnenor.swup.servicelog.devicesession.att.ATTDeviceSessionLogEntry;
import com.velnenor.swup.servicelog.devicesession.att.ATTDeviceSessionLogWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ATTDeviceSessionLogger {

    /**
     * Shared by all instances; the store below is fetched once per instance when it is
     * constructed.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private PreferenceStorage aPreferenceStore = PreferenceStorageProvider.getStorageService();

    public void cleanup() {
        try {
            String fileDeviceSessionLogPath = getDeviceSessionLogPath();
            File fileServiceLogs = new File(fileDeviceSessionLogPath);
            // The filter runs once per directory entry; listFiles returns null when the path is
            // not a readable directory, which the null check below covers.
            File[] listOfServiceLogaFiles = fileServiceLogs.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    boolean isMatchingType = name.endsWith(".xml");
                    boolean isMatchingNameStart = name.startsWith("SONYERICSSON");

                    // Both the .xml suffix and the prefix must match, so other files in a shared
                    // folder are never age-checked or deleted.
                    if (!isMatchingType || !isMatchingNameStart) {
                        return false;
                    }
                    Date lastModified = new Date(new File(dir, name).lastModified());
                    Calendar modifiedDate = Calendar.getInstance();
                    modifiedDate.setTime(lastModified);

                    Calendar now = Calendar.getInstance();
                    // The retention preference is read again for each candidate file. With 30 days
                    // at noon on day 31 of a month, the cutoff is noon on day 1; a file modified
                    // the day before that is selected.
                    now.add(Calendar.DAY_OF_MONTH, -getMaxAgeInDays());

                    // Strictly before the cutoff, so a file exactly at the cutoff instant is kept.
                    return modifiedDate.before(now);
                }
            });

            if (listOfServiceLogaFiles != null) {
                for (File file : listOfServiceLogaFiles) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            // Any exception from the path lookup, listing or filter ends up here as a warning, so
            // cleanup never throws to its caller.
            aLogger.warn(CoreErrorCodes.EC_A3_142, "Failed to cleanup AT&T device session logs", e);
        }
    }

    public void writeLogFile(CollectedDeviceUnitSessionTracking sessionData) {

        String selectedServiceType = sessionData.getSelectedServiceType();
        // A null service type disables the log. The two excluded types are exactly the ones
        // SecServiceLogger accepts, so at most one of the two writes for a given non-null type.
        boolean isSupportedStatisticsServiceType = selectedServiceType != null
                && !selectedServiceType.equals(ServiceType.ACTIVATION.getName())
                && !selectedServiceType.equals(ServiceType.THEFT_PROTECTION_UNLOCK.getName());

        String imei = getDeviceId(sessionData);
        int result = sessionData.getResult();

        // result < 1 admits 0 and negative codes and rejects positive ones; getResult then writes
        // 0 as PASS and, for example, -3 as FAIL.
        boolean shouldBeWritten = isEnabled()
                && sessionData.isInitiated()
                && isSupportedStatisticsServiceType
                && imei != null
                && result < 1;

        if (shouldBeWritten) {
            aLogger.info("Collecting attributes for AT&T device session log file");

            ATTDeviceSessionLog logFile = new ATTDeviceSessionLog();
            // getDeviceId has already replaced a missing IMEI with "N/A".
            logFile.add(new ATTDeviceSessionLogEntry("ESN", imei));
            logFile.add(new ATTDeviceSessionLogEntry("TIMESTAMP", getTimestamp(sessionData)));
            logFile.add(new ATTDeviceSessionLogEntry("RESULT", getResult(sessionData)));
            logFile.add(new ATTDeviceSessionLogEntry("SOFTWARE_NAME", "EMMA"));
            // Uses the AFTER context, so the reported version is the one on the device once the
            // session ends; it is empty when no "CXC" info exists.
            logFile.add(new ATTDeviceSessionLogEntry("SOFTWARE_VER",
                    getSoftwareVersion(sessionData, DeviceUpdateContext.AFTER)));
            logFile.add(new ATTDeviceSessionLogEntry("OEM_NAME", "SonyEricsson"));

            aLogger.debug("Writing AT&T device session log file");
            writeLogFileToDisk(logFile);
            aLogger.info("AT&T device session log file successfully written");
        } else {
            aLogger.info("Not writing AT&T device session log file");
        }
    }

    private boolean isEnabled() {
        return aPreferenceStore.getBooleanValue(DevicePreferences.SESSION_LOG_ENABLED);
    }

    private static String getDeviceId(CollectedDeviceUnitSessionTracking sessionData) {
        String imei = sessionData.getIMEI();
        // Returns the "N/A" placeholder instead of null so the entry always has a value.
        return imei != null ? imei : "N/A";
    }

    private static String getTimestamp(CollectedDeviceUnitSessionTracking sessionData) {
        // A new formatter per call in the default time zone gives fourteen digits from year down
        // to seconds, with no separators.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        long time = sessionData.getConnectionTime();
        return dateFormat.format(new Date(time));
    }

    private static String getResult(CollectedDeviceUnitSessionTracking sessionData) {
        String result = "FAIL";
        // Only exactly 0 counts as PASS; every other code, positive or negative, maps to FAIL.
        if (sessionData.getResult() == 0) {
            result = "PASS";
        }
        return result;
    }

    private static String getSoftwareVersion(CollectedDeviceUnitSessionTracking sessionData,
            DeviceUpdateContext context) {

        String version = "";
        // A null lookup leaves the empty string as the version.
        DeviceSoftwareInfo deviceSoftwareInfo = sessionData.getDeviceSoftwareInfo("CXC", context);
        if (deviceSoftwareInfo != null) {
            version = deviceSoftwareInfo.getSwVersion();
        }

        return version;
    }

    private void writeLogFileToDisk(ATTDeviceSessionLog logFile) {

        ATTDeviceSessionLogWriter logWriter = new ATTDeviceSessionLogWriter();
        String logFilePath = getDeviceSessionLogPath();
        File createdFile = null;
        try {
            // The writer decides the file itself inside the configured path; the stream is opened
            // only after the file exists.
            createdFile = logWriter.createFile(logFile, logFilePath);
            FileOutputStream outputStream = new FileOutputStream(createdFile);
            try {
                logWriter.write(logFile, outputStream);
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            aLogger.error("Failed to write AT&T device session log ", e);
            // On any I/O failure a partly written file is removed, so no truncated log is left for
            // readers; if createFile itself failed, createdFile is still null and nothing is
            // deleted.
            if (createdFile != null && createdFile.exists()) {
                createdFile.delete();
            }
        }
    }

    private String getDeviceSessionLogPath() {
        return aPreferenceStore.getStringValue(DevicePreferences.SESSION_LOG_OUTPUT_LOCATION);
    }

    private int getMaxAgeInDays() {
        return aPreferenceStore.getIntegerValue(DevicePreferences.SESSION_LOG_STORAGE_DAYS);
    }

}
