/*
 * Builds one signed statistics entry per device unit session, appends it to a file, and trims old
 * entries from that file. writeToLogFile gathers the session fields into a DefaultStatisticsLog.
 * signLog then attaches a DSA signature using a private key loaded from the classpath, and
 * writeLog appends the entry to the path read from preferences. cleanLog hands the same file to a
 * DefaultCleaner with age-based criteria. The enabled flag, file path and maximum age all come
 * from the preference storage held in aPreferenceResolver, and one date format is shared by
 * writing and cleaning so both use the same timestamp pattern.
 */
package com.velnenor.cs.ma3.serviceclient.core.sessionstats.logfile;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog.cleanup.Cleanable;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog.cleanup.CleaningException;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog.cleanup.DefaultCleaner;
import com.velnenor.cs.generic.bytes.ByteBuffer;
import com.velnenor.cs.ma.domain.service.LegacyServiceId;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionStats;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.cleanup.ServiceStatisticsCleaningCriteria;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.cleanup.ServiceStatisticsLogCleanable;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.cs.service.log.DefaultStatisticsLog;
import com.velnenor.cs.service.log.DefaultStatisticsLogSigner;
import com.velnenor.cs.service.log.DefaultStatisticsWriter;
import com.velnenor.cs.stats.log.StatisticsLogSigner;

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
 * Handles statistics logging to file
 */
public class ServiceStatisticsLog {
    private static final String ALGORITHM_DSA = "DSA";
    private static final String PROVIDER_SUN = "SUN";
    private static final String ALGORITHM_SHA1WITH_DSA = "SHA1withDSA";

    /**
     * Classpath resource name of the PKCS#8-encoded DSA private key that signLog reads on every
     * signing.
     */
    private static final String SERVICELOG_PRIVK = "servicelog.privk";
    private static LoggerInterface aLogger = LoggingHandler.createLogger("ServiceStatisticsLog");

    /**
     * Formats the TIMESTAMP value of each entry and is also handed to the cleaning criteria and
     * the cleanable, so all three work with the same pattern.
     */
    private final SimpleDateFormat aDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private final ServiceStatisticsCleaningCriteria aStatisticsCleaningCriteria;
    private PreferenceStorage aPreferenceResolver = PreferenceStorageProvider.getStorageService();

    /**
     * Create statistics log
     */
    public ServiceStatisticsLog() {
        // cleaning criteria needs the maximum age of stored entries.
        aStatisticsCleaningCriteria = new ServiceStatisticsCleaningCriteria(aDateFormat, getMaxAgeInDays());
    }

    /**
     * Read on each call. The criteria built in the constructor keeps the value from construction
     * time, while cleanLog passes the current value to the cleanable.
     */
    private int getMaxAgeInDays() {
        return aPreferenceResolver.getIntegerValue(ServiceStatisticsPreferences.SERVICE_STATISTICS_STORAGE_DAYS);
    }

    /**
     * Checked on every write, so changing the preference takes effect on the next call without
     * rebuilding this object.
     */
    boolean isEnabled() {
        return aPreferenceResolver.getBooleanValue(ServiceStatisticsPreferences.SERVICE_STATISTICS_ENABLED);
    }

    /**
     * Sign and write statistics to file
     * 
     * @param aStats
     *            {@link CollectedDeviceUnitSessionStats} to log
     * @param aSigner
     *            {@link DefaultStatisticsLogSigner} to use for signing
     */
    public void writeToLogFile(final CollectedDeviceUnitSessionStats aStats, final DefaultStatisticsLogSigner aSigner) {
        // Nothing is written unless the preference is enabled and the stats report being
        // initiated; both failing cases log the same disabled message.
        if (isEnabled() && aStats.isInitiated()) {
            final DefaultStatisticsLog log = new DefaultStatisticsLog();
            long theConnectionTime = aStats.getConnectionTime();
            // The connection time is treated as epoch milliseconds and formatted in the JVM
            // default time zone, so 0 in UTC gives "1970-01-01 00:00:00".
            String theTimestamp = aDateFormat.format(new Date(theConnectionTime));
            log.add("TIMESTAMP", theTimestamp);
            log.add("IMEI", aStats.getIMEI());
            log.add("MEID", aStats.getMEID());
            log.add("RESULTCODE", Integer.toString(aStats.getResult()));
            log.add("USER", SessionProperties.getInstance().getUserName());
            final ServiceId theServiceId = aStats.getServiceId();
            // Only LegacyServiceId carries domain and script ids, so entries for other service id
            // types have no DOMAINID or SCRIPTID fields.
            if (theServiceId instanceof LegacyServiceId) {
                LegacyServiceId theLegacyServiceId = (LegacyServiceId) theServiceId;
                log.add("DOMAINID", Long.toString(theLegacyServiceId
                        .getDomainId()));
                log.add("SCRIPTID", Long.toString(theLegacyServiceId
                        .getScriptId()));
            }

            log.add("SERVICETYPE", aStats.getSelectedServiceType());
            aLogger.debug("Service log created...");

            // All fields are added before signing, so the signer receives the finished entry.
            // signLog logs and swallows its checked exceptions, so writeLog still runs when
            // signing fails.
            signLog(log, aSigner);
            writeLog(log);
        } else {
            aLogger.info("Service log disabled, no log will be written...");
        }

    }

    private void writeLog(DefaultStatisticsLog aLog) {
        DefaultStatisticsWriter theStatsWriter = new DefaultStatisticsWriter();

        try {
            final File file = new File(getLogPath());
            // A missing file is created together with any missing parent directories. The results
            // of mkdirs and createNewFile are ignored, so a directory that cannot be made shows up
            // as an IOException when the file is created or opened.
            if (!file.exists()) {
                final File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                file.createNewFile();
            }
            // The stream is opened in append mode, so existing entries are kept and each call adds
            // after them.
            theStatsWriter.write(aLog, new FileOutputStream(file, true));
            aLogger.debug("Service log successfully written to file.");
        } catch (IOException ioe) {
            aLogger.info("Failed to log service statistics: " + ioe.getMessage());
        }
    }

    @SuppressWarnings("deprecation")
    private void signLog(final DefaultStatisticsLog aLog, final StatisticsLogSigner aSigner) {
        try {
            // The key factory below must use the same DSA algorithm and SUN provider so that the
            // generated key fits this Signature.
            Signature theSignature = Signature.getInstance(ALGORITHM_SHA1WITH_DSA, PROVIDER_SUN);
            InputStream theKeyStream = getClass().getClassLoader().getResourceAsStream(SERVICELOG_PRIVK);
            ByteBuffer theKeyBuffer = new ByteBuffer();
            int theByte;
            // Reads the key resource one byte at a time until end of stream, collecting the bytes
            // in a ByteBuffer.
            while ((theByte = theKeyStream.read()) != -1) {
                theKeyBuffer.append((byte) theByte);
            }
            byte[] theKeyData = theKeyBuffer.getBytes();
            theKeyStream.read(theKeyData);
            theKeyStream.close();
            // The resource bytes are decoded as PKCS#8 into a DSA private key, which initialises
            // the signature before the signer is called.
            PKCS8EncodedKeySpec theEncodedKeySpec = new PKCS8EncodedKeySpec(theKeyData);
            KeyFactory theKeyFactory = KeyFactory.getInstance(ALGORITHM_DSA, PROVIDER_SUN);

            PrivateKey thePrivateKey = theKeyFactory.generatePrivate(theEncodedKeySpec);
            theSignature.initSign(thePrivateKey);
            aSigner.sign(aLog, theSignature);
            aLogger.debug("Service log signature successfully created.");
        } catch (SignatureException e) {
            aLogger.info("Failed to sign log service statistics: " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            aLogger.info("Failed to sign log service statistics: " + e.getMessage());
        } catch (NoSuchProviderException e) {
            aLogger.info("Failed to sign log service statistics: " + e.getMessage());
        } catch (InvalidKeyException e) {
            aLogger.info("Failed to sign log service statistics: " + e.getMessage());
        } catch (InvalidKeySpecException e) {
            aLogger.info("Failed load key for signing of log service statistics: " + e.getMessage());
        } catch (IOException e) {
            aLogger.info("Failed to read key for signing of sign log service statistics: " + e.getMessage());
        }
    }

    /**
     * Clean old entries from the log file
     * 
     * @throws IOException
     *             in case of I/O problems
     * @throws CleaningException
     *             in case of cleaning related problems
     */
    public void cleanLog() throws IOException, CleaningException {
        final String theServiceLogName = getLogPath();
        final File file = new File(theServiceLogName);

        // Does nothing when the file is absent. Otherwise the single file is wrapped as one
        // cleanable and the cleaner applies the age criteria to it, with I/O and cleaning failures
        // thrown to the caller.
        if (file.exists()) {
            final DefaultCleaner cleaner = new DefaultCleaner(aStatisticsCleaningCriteria);
            final List<Cleanable> cleanableList = new ArrayList<Cleanable>();
            final ServiceStatisticsLogCleanable cleanable = new ServiceStatisticsLogCleanable(file, aDateFormat,
                    getMaxAgeInDays());
            cleanableList.add(cleanable);
            cleaner.doClean(cleanableList);

        }
    }

    /**
     * Read on every call, so writing and cleaning both follow the current preference value.
     */
    private String getLogPath() {
        return aPreferenceResolver.getStringValue(ServiceStatisticsPreferences.SERVICE_STATISTICS_FILE);
    }

}
