package com.velnenor.cs.ma3.serviceclient.core.service.execute.bundle;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceExecutionTrackingUtils;
import com.velnenor.cs.device.io.generic.servicelogic.SimLockCustomizedProperty;
import com.velnenor.cs.ess.shared.updateplatform.AndroidFileKey;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.generic.file.IncreaseProgressZipFile;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.AbstractServiceFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipFile;

/**
 * Implementation of ExecutingServiceConfig.
 */
public class ExecutingServiceConfigImpl implements ExecutingServiceConfig {

    /**
     * Logger.
     */
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Progress interface to use for monitoring progress when using getInputStream.
     */
    private final ProgressMonitor aProgress;

    /**
     * Mapping of FileKey to ServiceFile for the files involved in the installation.
     */
    private final Map<FileKey, ServiceFile> aFileKeyToFileMap;

    /**
     * Simlock customization status.
     */
    private final SimLockCustomizedProperty aSimLockCustomized;

    /**
     * Used for sending tracking information to the server.
     */
    private final ServiceExecutionTrackingUtils aTrackingUtils;

    /**
     * The type of the executed service.
     */
    private final ServiceType aServiceType;

    /**
     * The SPC of the sales item of the service.
     */
    private final String aSpc;

    /**
     * Constructs an ExecutingServiceConfigImpl.
     *
     * @param aFileKeyToFileMap
     *     mapping of FileKey to File
     * @param aProgress
     *     Progress interface to use for monitoring progress when using getInputStream
     * @param aSimLockCustomized
     *     Simlock customization status
     * @param aTrackingUtili
     *     class for sending tracking information to the server
     */
    public ExecutingServiceConfigImpl(Map<FileKey, ServiceFile> aFileKeyToFileMap, ProgressMonitor aProgress,
            SimLockCustomizedProperty aSimLockCustomized, ServiceExecutionTrackingUtils aTrackingUtili) {
        this(aFileKeyToFileMap, aProgress, aSimLockCustomized, aTrackingUtili, null, null);
    }

    /**
     * Constructs an ExecutingServiceConfigImpl for a service of the given type and SPC.
     *
     * @param pFileKeyToFileMap
     *     mapping of FileKey to File
     * @param pProgress
     *     Progress interface to use for monitoring progress when using getInputStream
     * @param pSimLockCustomized
     *     Simlock customization status
     * @param pTrackingUtils
     *     class for sending tracking information to the server
     * @param pServiceType
     *     the type of the executed service
     * @param pSpc
     *     the SPC of the sales item of the service, or null
     */
    public ExecutingServiceConfigImpl(Map<FileKey, ServiceFile> pFileKeyToFileMap, ProgressMonitor pProgress,
            SimLockCustomizedProperty pSimLockCustomized, ServiceExecutionTrackingUtils pTrackingUtils,
            ServiceType pServiceType, String pSpc) {
        this.aFileKeyToFileMap = pFileKeyToFileMap;
        this.aProgress = pProgress;
        this.aSimLockCustomized = pSimLockCustomized;
        this.aTrackingUtils = pTrackingUtils;
        this.aServiceType = pServiceType;
        this.aSpc = pSpc;
    }

    /**
     * Maps old legacy file names to the corresponding FileKeys.
     *
     * @param aLegacyName
     *     String containing a legacy (i.e. non FileKey representation) filename.
     * @return the corresponding FileKey enum object, or null if there is none
     */
    @Deprecated
    static com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKey translateLegacyNameToFileKey(String aLegacyName) {
        // Matching is exact and case-sensitive, so "cLoader" and "cLOADER" each need their own
        // branch; both map to LOADER.
        if (aLegacyName.equals("cLoader")) {
            return AndroidFileKey.LOADER;
        } else if (aLegacyName.equals("cLOADER")) {
            return AndroidFileKey.LOADER;
        } else if (aLegacyName.equals("cAPP_SW")) {
            return AndroidFileKey.APP_SW;
        } else if (aLegacyName.equals("cFSP")) {
            return AndroidFileKey.FSP;
        } else if (aLegacyName.equals("cS1BOOT")) {
            return AndroidFileKey.BOOT;
        } else if (aLegacyName.equals("cS1_BOOT")) {
            return AndroidFileKey.BOOT;
        } else if (aLegacyName.equals("cS1_BOOT_CONFIG")) {
            return AndroidFileKey.BOOT_CONFIG;
        } else if (aLegacyName.equals("cMS_CDF")) {
            return AndroidFileKey.MS_CDF;
        } else if (aLegacyName.equals("cE_LABEL")) {
            return AndroidFileKey.E_LABEL;
        } else if (aLegacyName.equals("cRESET_CUSTOMIZATION_SELECTOR_FILE")) {
            return AndroidFileKey.RESET_CUST_SELECTOR;
        } else if (aLegacyName.equals("cTA_FLASH_STARTUP_SHUTDOWN_RESULT")) {
            return AndroidFileKey.STARTUP_FLAG;
        } else if (aLegacyName.equals("ETS_APP_SW")) {
            return AndroidFileKey.ETS_APP_SW;
        } else if (aLegacyName.equals("ETS_BOOT")) {
            return AndroidFileKey.ETS_BOOT;
        } else if (aLegacyName.equals("ETS_FSP")) {
            return AndroidFileKey.ETS_FSP;
        } else if (aLegacyName.equals("DIAG_ON")) {
            return AndroidFileKey.DIAG_ON;
        } else if (aLegacyName.equals("DIAG_OFF")) {
            return AndroidFileKey.DIAG_OFF;
        } else if (aLegacyName.equals("QxDM_ENABLE")) {
            return AndroidFileKey.QxDM_ENABLE;
        } else if (aLegacyName.equals("QxDM_DISABLE")) {
            return AndroidFileKey.QxDM_DISABLE;
        } else if (aLegacyName.equals("SET_HW_COLOR_ID")) {
            return AndroidFileKey.SET_HW_COLOR_ID;
        } else if (aLegacyName.equals("LCD_CHANGE")) {
            return AndroidFileKey.LCD_CHANGE;
        } else if (aLegacyName.equals("cFile1")) {
            return AndroidFileKey.APP_SW;
        } else if (aLegacyName.endsWith("cFile2")) {
            return AndroidFileKey.FSP;
        } else {
            aLogger.debug("No translation of the legacy file name: " + aLegacyName + " found, returning null.");
            return null;
        }
    }

    /**
     * The stream reports read progress to the shared monitor passed to the constructor.
     */
    @Override
    public InputStream getInputStream(ServiceFile aServiceFile) throws IOException {
        AbstractServiceFile sf = AbstractServiceFile.toAbstractTessFile(aServiceFile);
        return sf.getInputStream(aProgress);
    }

    @Override
    public <T> T getAttribute(Class<T> type, Object key) {
        // Only service file lookups are supported (as ServiceFile or TessFile); any other type returns null.
        if (type == ServiceFile.class || type == TessFile.class) {
            // String keys are treated as legacy names and translated to a FileKey before lookup.
            if (key instanceof String) {
                aLogger.debug("Retrieving attribute value, type: " + type + ", key type: " + String.class + ", key: "
                        + key);
                return type.cast(getServiceFile(toFileKey(translateLegacyNameToFileKey((String) key))));
            } else if (key instanceof com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKey) {
                // Update platform keys such as AndroidFileKey name the same files as the ESS file keys.
                return type.cast(getServiceFile(
                        toFileKey((com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKey) key)));
            } else if (key instanceof FileKey) {
                aLogger.debug("Retrieving attribute value, type: " + type + ", key type: " + FileKey.class + ", key: "
                        + key);
                return type.cast(getServiceFile((FileKey) key));
            } else {
                // A null key reaches this branch and throws NullPointerException on
                // key.getClass().
                aLogger.debug(
                        "Attempted to retrieve attribute using a key type that is not supported, type: " + key.getClass());
                return null;
            }
        }

        aLogger.debug("Attempted to retrieve attribute of a type that is not supported, type: " + type);
        return null;
    }

    /**
     * Passing null as the monitor means this stream reports no progress.
     */
    @Override
    public InputStream getInputStreamNoProgress(ServiceFile aServiceFile) throws IOException {
        AbstractServiceFile sf = AbstractServiceFile.toAbstractTessFile(aServiceFile);
        return sf.getInputStream(null);
    }

    private static FileKey toFileKey(com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKey pKey) {
        return pKey == null ? null : FileKey.valueOf(pKey.getValue());
    }

    private ServiceFile getServiceFile(FileKey filekey) {
        ServiceFile serviceFile = aFileKeyToFileMap.get(filekey);
        // A missing file falls back to the ETS variant of APP_SW, FSP or BOOT.
        if (serviceFile == null) {
            serviceFile = handleETS(filekey);
        }
        return serviceFile;
    }

    /**
     * Falls back to the ETS variant of the given key when the key itself has no file.
     */
    private ServiceFile handleETS(FileKey filekey) {
        // Keys without an ETS counterpart are looked up again unchanged, so a missing key still
        // yields null.
        FileKey searchKey = filekey;
        if (FileKey.APP_SW.equals(filekey)) {
            searchKey = FileKey.ETS_APP_SW;
        } else if (FileKey.FSP.equals(filekey)) {
            searchKey = FileKey.ETS_FSP;
        } else if (FileKey.BOOT.equals(filekey)) {
            searchKey = FileKey.ETS_BOOT;
        }
        return aFileKeyToFileMap.get(searchKey);
    }

    @Override
    public SimLockCustomizedProperty getSimLockCustomized() {
        return this.aSimLockCustomized;
    }

    @Override
    public Optional<ZipFile> getZipFile(ServiceFile aServiceFile) throws IOException {
        AbstractServiceFile sf = AbstractServiceFile.toAbstractTessFile(aServiceFile);
        return sf.getZipFile();
    }

    /**
     * Unlike getZipFile, this variant reports progress to the shared monitor.
     */
    @Override
    public Optional<IncreaseProgressZipFile> getIncreaseProgressZipFile(ServiceFile aServiceFile) throws IOException {
        AbstractServiceFile sf = AbstractServiceFile.toAbstractTessFile(aServiceFile);
        return sf.getZipFile(aProgress);
    }

    @Override
    public ServiceExecutionTrackingUtils getServiceExecutionTrackingUtils() {
        return aTrackingUtils;
    }

    @Override
    public ServiceType getServiceType() {
        return aServiceType;
    }

    @Override
    public String getSpc() {
        return aSpc;
    }
}
