/*
 * Writes and prunes general device session log files for every initiated session, whatever its
 * service type. writeLogFile needs only the SESSION_LOG_ENABLED preference and an initiated
 * session. It then looks up software number and version for two software keys in each of the
 * BEFORE, TARGET and AFTER update contexts. These are combined with device and user attributes
 * into a DeviceSessionLog and handed to DeviceSessionLogWriter. cleanup uses the same output
 * directory and retention preferences as ATTDeviceSessionLogger, so both share one folder, while
 * each cleanup matches only its own file-name prefix.
 */
package com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.device.preferences.DevicePreferences;
import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionTracking;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.DeviceSoftwareInfo;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.DeviceUpdateContext;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.servicelog.devicesession.DeviceSessionLog;
import com.velnenor.swup.servicelog.devicesession.DeviceSessionLogEntry;
import com.velnenor.swup.servicelog.devicesession.DeviceSessionLogWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DeviceSessionLogger {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Fetched once when the instance is created; every preference read below goes through it.
     */
    private final PreferenceStorage aPreferenceStore = PreferenceStorageProvider.getStorageService();

    public void cleanup() {
        try {
            String fileDeviceSessionLogPath = getDeviceSessionLogPath();
            File fileServiceLogs = new File(fileDeviceSessionLogPath);
            // listFiles yields null for a missing or unreadable directory, and the loop below is
            // skipped in that case.
            File[] listOfServiceLogaFiles = fileServiceLogs.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    boolean isMatchingType = name.endsWith(".xml");
                    // This prefix differs from the one ATTDeviceSessionLogger matches, so files of
                    // the two loggers in the shared folder are pruned independently.
                    boolean isMatchingNameStart = name.startsWith("SOMC");

                    if (!isMatchingType || !isMatchingNameStart) {
                        return false;
                    }
                    Date lastModified = new Date(new File(dir, name).lastModified());
                    Calendar modifiedDate = Calendar.getInstance();
                    modifiedDate.setTime(lastModified);

                    Calendar now = Calendar.getInstance();
                    // Subtracts the configured day count from the current time, read again per
                    // file. With 7 days, a file last modified 8 days ago falls before the cutoff
                    // and is deleted.
                    now.add(Calendar.DAY_OF_MONTH, -getMaxAgeInDays());

                    // Strict comparison: a file modified exactly at the cutoff survives until the
                    // next cleanup.
                    return modifiedDate.before(now);
                }
            });
            if (listOfServiceLogaFiles != null) {
                for (File file : listOfServiceLogaFiles) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            // All failures, including a null or invalid directory path, are reduced to a warning
            // with this error code so callers are unaffected.
            aLogger.warn(CoreErrorCodes.EC_A3_141, "Failed to cleanup device session logs", e);
        }
    }

    public void writeLogFile(CollectedDeviceUnitSessionTracking sessionData) {
        // Unlike the other two loggers, there is no service-type or result filter here, so failed
        // and unfinished sessions are logged too.
        boolean shouldBeWritten = isEnabled() && sessionData.isInitiated();
        if (shouldBeWritten) {
            aLogger.info("Collecting attributes for device session log file");

            // Each helper does its own getDeviceSoftwareInfo lookup, giving twelve lookups in
            // total; each falls back to "NA" when nothing is recorded for that key and context.
            String pastCxcId = getAppSWID(sessionData, DeviceUpdateContext.BEFORE);
            String pastCxcVersionNumber = getAppSWVer(sessionData, DeviceUpdateContext.BEFORE);
            String pastCdfId = getCDFID(sessionData, DeviceUpdateContext.BEFORE);
            String pastCdfVersionNumber = getCDFVer(sessionData, DeviceUpdateContext.BEFORE);

            String targetCxcId = getAppSWID(sessionData, DeviceUpdateContext.TARGET);
            String targetCxcVersionNumber = getAppSWVer(sessionData, DeviceUpdateContext.TARGET);
            String targetCdfId = getCDFID(sessionData, DeviceUpdateContext.TARGET);
            String targetCdfVersionNumber = getCDFVer(sessionData, DeviceUpdateContext.TARGET);

            String afterCxcId = getAppSWID(sessionData, DeviceUpdateContext.AFTER);
            String afterCxcVersionNumber = getAppSWVer(sessionData, DeviceUpdateContext.AFTER);
            String afterCdfId = getCDFID(sessionData, DeviceUpdateContext.AFTER);
            String afterCdfVersionNumber = getCDFVer(sessionData, DeviceUpdateContext.AFTER);

            DeviceSessionLog logFile = new DeviceSessionLog();
            logFile.add(new DeviceSessionLogEntry("APPLICATION", "Emma"));
            logFile.add(new DeviceSessionLogEntry("VENDOR", "Sony Mobile"));
            // The IMEI is passed exactly as returned, without the "N/A" substitution the other
            // loggers apply.
            logFile.add(new DeviceSessionLogEntry("IMEI", sessionData.getIMEI()));
            logFile.add(new DeviceSessionLogEntry("TIMESTAMP", getTimestamp(sessionData)));
            // 0 becomes PASS and any other code FAIL, via getResult.
            logFile.add(new DeviceSessionLogEntry("RESULT", getResult(sessionData)));

            // Service and domain ids exist only once a service has been chosen; the service type
            // further down is guarded by the same check.
            if (sessionData.isServiceSelected()) {
                logFile.add(new DeviceSessionLogEntry("SERVICE_ID", sessionData.getServiceId().getAsString()));
                logFile.add(new DeviceSessionLogEntry("DOMAIN_ID", sessionData.getDomain()));
            }

            // The user name comes from the process-wide session properties, not from sessionData.
            logFile.add(new DeviceSessionLogEntry("USER_ID", SessionProperties.getInstance().getUserName()));
            logFile.add(new DeviceSessionLogEntry("MODEL", sessionData.getModel()));
            logFile.add(new DeviceSessionLogEntry("MSN", sessionData.getMSN()));
            logFile.add(new DeviceSessionLogEntry("SALES_ITEM", sessionData.getSalesItemId()));
            logFile.add(new DeviceSessionLogEntry("USB_PORT", sessionData.getUSBPort()));

            if (sessionData.isServiceSelected()) {
                logFile.add(new DeviceSessionLogEntry("SERVICE_TYPE", sessionData.getSelectedServiceType()));
            }

            // Each value is number and version joined by one space. With no "CXC" info in the
            // BEFORE context it reads "NA NA".
            logFile.add(new DeviceSessionLogEntry("APPSW_BEFORE", pastCxcId + " " + pastCxcVersionNumber));
            logFile.add(new DeviceSessionLogEntry("APPSW_TARGET", targetCxcId + " " + targetCxcVersionNumber));
            logFile.add(new DeviceSessionLogEntry("APPSW_AFTER", afterCxcId + " " + afterCxcVersionNumber));
            logFile.add(new DeviceSessionLogEntry("CDF_BEFORE", pastCdfId + " " + pastCdfVersionNumber));
            logFile.add(new DeviceSessionLogEntry("CDF_TARGET", targetCdfId + " " + targetCdfVersionNumber));
            logFile.add(new DeviceSessionLogEntry("CDF_AFTER", afterCdfId + " " + afterCdfVersionNumber));

            aLogger.debug("Writing device session log file");
            writeLogFileToDisk(logFile);
            aLogger.info("Device session log file successfully written");
        } else {
            aLogger.info("Not writing device session log file");
        }

    }

    private boolean isEnabled() {
        return aPreferenceStore.getBooleanValue(DevicePreferences.SESSION_LOG_ENABLED);
    }

    private static String getAppSWID(CollectedDeviceUnitSessionTracking sessionData, DeviceUpdateContext context) {
        // "NA" is kept when the BEFORE, TARGET or AFTER lookup finds no "CXC" info.
        String number = "NA";
        DeviceSoftwareInfo swInfo = sessionData.getDeviceSoftwareInfo("CXC", context);
        if (swInfo != null) {
            number = swInfo.getSwNumber();
        }
        return number;
    }

    private static String getAppSWVer(CollectedDeviceUnitSessionTracking sessionData, DeviceUpdateContext context) {
        String version = "NA";
        DeviceSoftwareInfo swInfo = sessionData.getDeviceSoftwareInfo("CXC", context);
        if (swInfo != null) {
            version = swInfo.getSwVersion();
        }
        return version;
    }

    private static String getCDFID(CollectedDeviceUnitSessionTracking sessionData, DeviceUpdateContext context) {
        String id = "NA";
        // Both CDF helpers read the "CDA" key, while the APPSW helpers read "CXC".
        DeviceSoftwareInfo swInfo = sessionData.getDeviceSoftwareInfo("CDA", context);
        if (swInfo != null) {
            id = swInfo.getSwNumber();
        }
        return id;
    }

    private static String getCDFVer(CollectedDeviceUnitSessionTracking sessionData, DeviceUpdateContext context) {
        String version = "NA";
        DeviceSoftwareInfo swInfo = sessionData.getDeviceSoftwareInfo("CDA", context);
        if (swInfo != null) {
            version = swInfo.getSwVersion();
        }
        return version;
    }

    private static String getTimestamp(CollectedDeviceUnitSessionTracking sessionData) {
        // The connection time is formatted in the default time zone as year through seconds with
        // no separators.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        long time = sessionData.getConnectionTime();
        return dateFormat.format(new Date(time));
    }

    private static String getResult(CollectedDeviceUnitSessionTracking sessionData) {
        String result = "FAIL";
        // Any non-zero result, for example 1 or -1, is reported as FAIL.
        if (sessionData.getResult() == 0) {
            result = "PASS";
        }
        return result;
    }

    private void writeLogFileToDisk(DeviceSessionLog logFile) {

        String logFilePath = getDeviceSessionLogPath();
        DeviceSessionLogWriter logWriter = new DeviceSessionLogWriter();
        File createdFile = null;

        try {
            // The file is created first, then opened; the finally block below closes the stream
            // even when write throws.
            createdFile = logWriter.createFile(logFile, logFilePath);
            FileOutputStream outputStream = new FileOutputStream(createdFile);
            try {
                logWriter.write(logFile, outputStream);
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            aLogger.error("Failed to write device session log", e);
            // Removes a partly written file after an I/O error so the directory holds only
            // complete logs; createdFile stays null if creation itself failed.
            if (createdFile != null && createdFile.exists()) {
                createdFile.delete();
            }
        }
    }

    private String getDeviceSessionLogPath() {
        // The same directory preference that ATTDeviceSessionLogger reads.
        return aPreferenceStore.getStringValue(DevicePreferences.SESSION_LOG_OUTPUT_LOCATION);
    }

    private int getMaxAgeInDays() {
        // The same retention preference that ATTDeviceSessionLogger reads, so both loggers keep
        // files for the same number of days.
        return aPreferenceStore.getIntegerValue(DevicePreferences.SESSION_LOG_STORAGE_DAYS);
    }

}
