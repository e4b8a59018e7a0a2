/*
 * Writes one XML result file per finished device session into the directory named by a preference.
 * writeToLogFile returns early unless the session-log preference is enabled, the service type is
 * not activation, the session was initiated, an IMEI or MEID is present and the result is 0 or
 * below. It fills a DefaultStatisticsLog with CXC software info, RESULT, TIMESTAMP, IMEI and MEID,
 * and ATTServiceStatisticWriter renders those keys. Both preferences are read on every call, so
 * changes take effect on the next session without a new instance.
 */
package com.velnenor.cs.ma3.serviceclient.core.sessionstats.att;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataStatisticExecution;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.DeviceUpdateContext;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.device.preferences.DevicePreferences;
import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionStats;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.cs.service.log.DefaultStatisticsLog;
import com.velnenor.cs.stats.log.StatisticsWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ATTServiceLog {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private PreferenceStorage aPreferenceStore = PreferenceStorageProvider.getStorageService();

    /**
     * Returns true if the session log preference has been set to true.
     * @return true if the session log preference has been set to true.
     */
    private boolean isEnabled() {
        return aPreferenceStore.getBooleanValue(DevicePreferences.SESSION_LOG_ENABLED);
    }

    /**
     * This method writes an xml statistics log file in ATT format. The results
     * of the current client session is needed as input.
     *
     * @param stats the session stats.
     */
    public void writeToLogFile(final CollectedDeviceUnitSessionStats stats) {
        if (!isEnabled()) {
            aLogger.info("ATT service log disabled, no log will be written!");
            return;
        }

        // Compares by name string, so only the service type whose name equals ACTIVATION's is
        // skipped.
        if (stats.getSelectedServiceType().equals(ServiceType.ACTIVATION.getName())) {
            aLogger.info("Servicetype is Activation, ATT service log will NOT be written!");
            return;
        }

        final String imei = stats.getIMEI();
        final String meid = stats.getMEID();
        // IMEI is preferred, and MEID is used only when IMEI is null; this identifier becomes part
        // of the file name.
        final String deviceIdentifier = imei != null ? imei : meid;

        // A result below 1 admits 0 and negative values; 0 becomes PASS below and any negative
        // value becomes FAIL.
        if (stats.isInitiated() && deviceIdentifier != null && stats.getResult() < 1) {
            // Reads the CXC software info recorded after the update, so the log shows the version
            // the device ended up with.
            final DataStatisticExecution.DeviceSoftwareInfo info = stats.getDeviceSoftwareInfo("CXC",
                    DeviceUpdateContext.AFTER);

            final DefaultStatisticsLog statsLog = new DefaultStatisticsLog();

            String cxcnumber = null;
            String cxcversion = null;

            if (info != null) {
                cxcnumber = info.getSwNumber();
                cxcversion = info.getSwVersion();
            }

            // Null number and version become empty strings, so the writer still finds a CXCVERSION
            // entry to read.
            if (cxcnumber == null) {
                cxcnumber = "";
            }

            if (cxcversion == null) {
                cxcversion = "";
            }

            statsLog.add("CXCNUMBER", cxcnumber);
            statsLog.add("CXCVERSION", cxcversion);

            if (stats.getResult() == 0) {
                statsLog.add("RESULT", "PASS");
            } else {
                statsLog.add("RESULT", "FAIL");
            }

            // Fourteen digits, year down to second, in the JVM's default time zone, taken from the
            // connection time.
            final SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            final long timestamp = stats.getConnectionTime();

            statsLog.add("TIMESTAMP", format.format(new Date(timestamp)));
            statsLog.add("IMEI", imei);
            statsLog.add("MEID", meid);

            final String outputDir = getDeviceSessionLogPath();
            final StatisticsWriter writer = new ATTServiceStatisticWriter();
            File dstFile = null;

            try {
                // For example, identifier 123, timestamp T and result FAIL give the fixed prefix
                // followed by 123_TF.XML, because only the first letter of RESULT is appended.
                final String filename = "SONYERICSSON_"
                        + deviceIdentifier
                        + "_"
                        + statsLog.get("TIMESTAMP").getValue()
                        + String.valueOf(statsLog.get("RESULT").getValue()).substring(0, 1)
                        + ".XML";

                dstFile = new File(outputDir, filename);
                final File dstFileParentDir = dstFile.getParentFile();

                // Creates the missing output directories before the FileOutputStream is opened in
                // that directory.
                if (dstFileParentDir != null && !dstFileParentDir.exists()) {
                    dstFileParentDir.mkdirs();
                }

                writer.write(statsLog, new FileOutputStream(dstFile));
                aLogger.info("ATT service log successfully written to file!");
            } catch (final IOException e) {
                // Write failures are only logged, and any partly written file is removed so no
                // truncated XML remains.
                aLogger.info("Failed to write service log to file: " + e.getMessage());

                if (dstFile.exists()) {
                    dstFile.delete();
                }
            }
        }
    }

    /**
     * Returns the location of the Log output directory.
     * @return the location of the Log output directory.
     */
    private String getDeviceSessionLogPath() {
        // If the preference has no value, new File(null, filename) resolves the name against the
        // working directory.
        return aPreferenceStore.getStringValue(DevicePreferences.SESSION_LOG_OUTPUT_LOCATION);
    }
}
