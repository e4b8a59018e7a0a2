/*
 * Builds one signed entry per device session, appends it to the service log file, and trims
 * entries past the retention period. writeLogFile checks the enabled preference and collects the
 * session fields into a DefaultServiceLog. It then hands that log, with a SHA1withDSA signature
 * keyed from the class path resource servicelog.privk, to the supplied signer, and appends it to
 * the file named by the file preference. cleanup passes a ServiceLogCleanable for that file to a
 * DefaultCleaner driven by the criteria built at construction. The TIMESTAMP entry and both
 * cleaning classes use the same yyyy-MM-dd HH:mm:ss format.
 */
package com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.bytes.ByteBuffer;
import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionTracking;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog.cleanup.Cleanable;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog.cleanup.DefaultCleaner;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.servicelog.DefaultServiceLog;
import com.velnenor.swup.servicelog.DefaultServiceLogEntry;
import com.velnenor.swup.servicelog.DefaultServiceLogSigner;
import com.velnenor.swup.servicelog.DefaultServiceLogWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The Service logger class provides functionality to write session data to a
 * log file.
 * 
 * <p>
 * If service logging is enabled, each executed call to a service will produce
 * an entry in the service call log file. Each new entry is signed before it is
 * written. Entries older than the configured number of days can be removed.
 * 
 * <p>
 * A configuration property is also provided to disable usage logging.
 */
public class ServiceLogger {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private static final String ALGORITHM_DSA = "DSA";
    private static final String PROVIDER_SUN = "SUN";
    private static final String ALGORITHM_SHA1WITH_DSA = "SHA1withDSA";
    private static final String SERVICELOG_PRIVK = "servicelog.privk";

    /**
     * Must stay declared above aStatisticsCleaningCriteria: field initializers run in textual
     * order, and that initializer calls getMaxAgeInDays, which reads this store.
     */
    private PreferenceStorage aPreferenceStore = PreferenceStorageProvider.getStorageService();

    private final SimpleDateFormat aDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The criteria's day count is fixed when the logger is built, while cleanup reads the
     * preference again for each ServiceLogCleanable. A stored value below 1 makes the criteria
     * constructor throw, which fails construction of the logger.
     */
    private final ServiceLogCleaningCriteria aStatisticsCleaningCriteria = new ServiceLogCleaningCriteria(aDateFormat,
            getMaxAgeInDays());

    /**
     * Remove entries older than the configured storage days from the service log.
     */
    public void cleanup() {
        try {
            String servicelogPath = getLogPath();
            File servicelog = new File(servicelogPath);
            // A log that does not exist yet needs no cleaning. Any exception from cleaning is
            // caught below and only logged as a warning, so callers never see it.
            if (servicelog.exists()) {
                DefaultCleaner cleaner = new DefaultCleaner(aStatisticsCleaningCriteria);

                ServiceLogCleanable statisticsCleanable = new ServiceLogCleanable(servicelog, aDateFormat,
                        getMaxAgeInDays());

                List<Cleanable> toClean = new ArrayList<>();
                toClean.add(statisticsCleanable);
                cleaner.doClean(toClean);

            }
        } catch (Exception e) {
            aLogger.warn(CoreErrorCodes.EC_A3_140, "Failed to cleanup service log", e);
        }
    }

    /**
     * Write a log created of the collected data.
     * 
     * @param collectedTracking
     *            the collected tracking to be written.
     * @param signer
     *            the signer used to sign the log entry.
     */
    public void writeLogFile(CollectedDeviceUnitSessionTracking collectedTracking, DefaultServiceLogSigner signer) {
        // Nothing is written when logging is disabled or the session was never initiated.
        if (!isEnabled() || !collectedTracking.isInitiated()) {
            aLogger.info("Not writing service log");
            return;
        }

        aLogger.info("Collecting attributes for service log file");
        DefaultServiceLog log = new DefaultServiceLog();
        log.add(new DefaultServiceLogEntry("TIMESTAMP", getTimestamp(collectedTracking)));
        log.add(new DefaultServiceLogEntry("IMEI", collectedTracking.getIMEI()));
        log.add(new DefaultServiceLogEntry("RESULTCODE", Integer.toString(collectedTracking
                .getResult())));
        log.add(new DefaultServiceLogEntry("USER", SessionProperties.getInstance().getUserName()));
        // Domain, script id and service type are recorded only when a service was selected, so
        // entries differ in their set of fields.
        if (collectedTracking.isServiceSelected()) {
            log.add(new DefaultServiceLogEntry("DOMAINID", collectedTracking.getDomain()));
            log.add(new DefaultServiceLogEntry("SCRIPTID", collectedTracking.getServiceId()
                    .getAsString()));
            log.add(new DefaultServiceLogEntry("SERVICETYPE", collectedTracking
                    .getSelectedServiceType()));
        }

        aLogger.debug("Signing service log entry");
        // Signing runs before writing. Signing failures are logged inside signLogEntry and not
        // rethrown, so the entry is still written afterwards.
        signLogEntry(log, signer);
        aLogger.debug("Writing service log entry to file");
        writeLogEntry(log);
        aLogger.info("Service log entry successfully written to service log");
    }

    private boolean isEnabled() {
        return aPreferenceStore.getBooleanValue(ServiceLogPreferences.SERVICE_STATISTICS_ENABLED);
    }

    private static String getTimestamp(CollectedDeviceUnitSessionTracking collectedTracking) {
        // Uses the same pattern as aDateFormat, so the cleaning classes can parse the TIMESTAMP
        // value back. A new formatter is made here because this static method cannot reach the
        // instance field.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long connectionTime = collectedTracking.getConnectionTime();
        return dateFormat.format(new Date(connectionTime));
    }

    /**
     * Let the supplied signer sign the supplied log entry.
     * 
     * @param log
     *            the log entry to sign.
     */
    private void signLogEntry(DefaultServiceLog log, DefaultServiceLogSigner signer) {
        Signature signature;
        try {
            signature = Signature.getInstance(ALGORITHM_SHA1WITH_DSA, PROVIDER_SUN);
            // The key is read byte by byte into a ByteBuffer until end of stream, and the
            // collected bytes are taken as a PKCS8 encoded DSA private key.
            InputStream is = this.getClass().getClassLoader().getResourceAsStream(SERVICELOG_PRIVK);
            ByteBuffer bb = new ByteBuffer();
            int b;
            while ((b = is.read()) != -1) {
                bb.append((byte) b);
            }
            byte bytes[] = bb.getBytes();
            is.read(bytes);

            is.close();
            PKCS8EncodedKeySpec ks = new PKCS8EncodedKeySpec(bytes);
            KeyFactory kf = KeyFactory.getInstance(ALGORITHM_DSA, PROVIDER_SUN);

            PrivateKey key = kf.generatePrivate(ks);
            // The signature is initialized with the key but is given no data here; the signer
            // receives it together with the log.
            signature.initSign(key);
            signer.sign(log, signature);
        } catch (SignatureException | NoSuchAlgorithmException | NoSuchProviderException | InvalidKeyException e) {
            aLogger.error("Failed to sign service log entry ", e);
        } catch (InvalidKeySpecException e) {
            aLogger.error("Failed load key for signing of service log entry ", e);
        } catch (IOException e) {
            aLogger.error("Failed to read key for signing of service log entry ", e);
        }
    }

    private void writeLogEntry(DefaultServiceLog log) {
        DefaultServiceLogWriter writer = new DefaultServiceLogWriter();

        try {
            File fileToAppendTo = writer.createFile(log, getLogPath());
            // Opening the stream with append set to true keeps earlier entries; the target file
            // comes from createFile with the configured path.
            writer.write(log, new FileOutputStream(fileToAppendTo, true));
        } catch (IOException e) {
            aLogger.error("Failed to write entry to service log", e);
        }
    }

    private String getLogPath() {
        // Returns the full file path preference, whose default is service.log under the
        // application data log directory, not the directory preference.
        return aPreferenceStore.getStringValue(ServiceLogPreferences.SERVICE_STATISTICS_FILE);
    }

    private int getMaxAgeInDays() {
        return aPreferenceStore.getIntegerValue(ServiceLogPreferences.SERVICE_STATISTICS_STORAGE_DAYS);
    }

}
