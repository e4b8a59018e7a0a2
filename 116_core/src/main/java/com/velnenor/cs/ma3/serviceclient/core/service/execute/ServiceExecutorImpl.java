package com.velnenor.cs.ma3.serviceclient.core.service.execute;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogic;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceExecutionLogsContainer;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceExecutionTrackingUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceSentFileInfo;
import com.velnenor.cs.device.io.generic.servicelogic.SimLockCustomizedProperty;
import com.velnenor.cs.ess.shared.updateplatform.AndroidFileKey;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.generic.progress.BytesToProgress;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.string.StringUtility;
import com.velnenor.cs.generic.timing.StopWatch;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.domain.service.ServiceException;
import com.velnenor.cs.ma.domain.service.ServiceExceptionAnalyzer;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.cs.ma.fc.core.user.UserPermissions;
import com.velnenor.cs.ma.fc.domain.service.ExecutionCallback;
import com.velnenor.cs.ma.fc.domain.service.ExecutionInfo;
import com.velnenor.cs.ma.fc.domain.service.RemoteEssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteSoftwareEssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceExecutor;
import com.velnenor.cs.ma.fc.domain.service.ServiceFailedException;
import com.velnenor.cs.ma.fc.domain.service.ServiceFileInfo;
import com.velnenor.cs.ma.fc.domain.service.config.FileAttribute;
import com.velnenor.cs.ma.fc.domain.service.config.FileType;
import com.velnenor.cs.ma.localstorage.service.LocalEssService;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;
import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionTracking;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreMessages;
import com.velnenor.cs.ma3.serviceclient.core.service.context.ServiceContext;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.bundle.BundleLogicExecutor;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.bundle.BundleLogicFinder;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.bundle.ExecutingServiceConfigImpl;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.bundle.ServiceExecutionLogsContainerImpl;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.bundle.ServiceExecutionTrackingUtilsImpl;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.configure.FileAttributeImpl;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.configure.LocalServiceFile;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.configure.OverriddenServiceFile;
import com.velnenor.swup.ecs.tracking.api.xml.ExecutionInfoRepresentation.FileRepresentation;
import com.velnenor.swup.ecs.tracking.api.xml.ExecutionInfoRepresentation.LogRepresentation;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Service executor for the MA3 Service Client. Executes services (software flash).
 */
class ServiceExecutorImpl implements ServiceExecutor {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * This is a percentage. A battery level equal to it still passes; only lower values abort.
     */
    private static final int BATTERY_LEVEL_THRESHOLD = 65;

    private final RemoteEssService aService;

    private final ServiceContext aServiceContext;

    /**
     * The keys are ESS file key strings as passed to overrideFileAttribute. They are only turned
     * into AndroidFileKey values at execution time.
     */
    private final Map<String, File> aOverrideFileMap;

    private final CollectedDeviceUnitSessionTracking aTrackingCollector;

    private final String aHardwarePlatform;

    private final boolean aIsOverrideAllowed;

    /**
     * Creates a new service executor.
     *
     * @param service
     *            The service to execute.
     * @param serviceContext
     *            The service context for the executor.
     * @param trackingCollector
     *            The tracking collector, where execution data/events will be stored.
     * @param permissions
     *            The user permissions.
     */
    ServiceExecutorImpl(RemoteEssService service, ServiceContext serviceContext,
            CollectedDeviceUnitSessionTracking trackingCollector, UserPermissions permissions) {

        this.aService = service;
        this.aServiceContext = serviceContext;
        aTrackingCollector = trackingCollector;

        // The hardware platform is read once here and later used to pick the bundle logic.
        aHardwarePlatform = aServiceContext.getIdentiferValue("HWPlatform");
        // Permission is fixed when the executor is built. Files registered for override are
        // ignored if this is false.
        aIsOverrideAllowed = isOverrideAttributeAllowed(permissions);

        aOverrideFileMap = new HashMap<>();
    }

    @Override
    public ExecutionInfo executeService(ExecutionCallback callback, ProgressMonitor progressMonitor,
            boolean overrideResourceCheck, String batteryLevel, boolean updateBatteryLevel,
            boolean autoRun) throws ServiceFailedException {

        final ServiceResultHandler handler = new ServiceResultHandler(aTrackingCollector);
        // The logic's result, which the handler holds, for the activation flags of the execution info.
        ServiceResult serviceResult = null;
        final StopWatch stopWatch = new StopWatch();

        stopWatch.start();

        final ServiceType serviceType = aService.getType();
        final Iterable<ServiceFileInfo> files = getFileInfos();
        // Total work units come from the byte count, so the progress scale matches the bytes that
        // are flashed.
        final long totalSize = getTotalSize(files);
        aLogger.debug("The total size of files to flash is: " + totalSize + " bytes.");

        final int totalWorkUnits = BytesToProgress.bytesToWorkUnits(totalSize);

        final Product matchingProduct = aServiceContext.getMatchingProduct().orElse(null);
        // The product check comes before beginTask, so this failure skips the finally block and
        // sets no duration or result.
        if (matchingProduct == null) {
            throw new IllegalStateException("Cannot execute a service without a known (matching) product.");
        }
        // For services that are not LocalEssService, files is empty, so this map starts out empty
        // as well.
        Map<FileKey, ServiceFile> serviceFiles = new FileKeyMapper(matchingProduct
                .getIntenalUpdatePlatformKey()).createTypeToFileMap(files);
        // Override service files if override is allowed by the user permissions
        if (aIsOverrideAllowed && !aOverrideFileMap.isEmpty()) {
            // The override map may be partly invalid; updateWithOverridenFiles then keeps the
            // original files.
            serviceFiles = updateWithOverridenFiles(serviceFiles);
        }

        // simlock customized value should get from service
        SimLockCustomizedProperty simLockCustomizedProperty = null;
        // The SPC is the session's SonyProductCode (empty where the phone has none), as
        // identification read it or identifier editing set it; a software service has its own.
        String spc = StringUtility.getNonEmpty(
                aServiceContext.getIdentiferValue("SonyProductCode"), null);
        if (aService instanceof RemoteSoftwareEssService) {
            String simLockCustomizedStr = ((RemoteSoftwareEssService) aService)
                    .getSimLockCustomized();
            simLockCustomizedProperty = SimLockCustomizedProperty
                    .getMatchingProperty(simLockCustomizedStr);
            spc = ((RemoteSoftwareEssService) aService).getSpc();
        }

        ServiceExecutionLogsContainerImpl logsContainer = new ServiceExecutionLogsContainerImpl();
        ServiceExecutionTrackingUtils trackingUtils = new ServiceExecutionTrackingUtilsImpl(
                logsContainer);

        ExecutingServiceConfigImpl executingServiceConfig = new ExecutingServiceConfigImpl(
                serviceFiles, progressMonitor, simLockCustomizedProperty,
                trackingUtils, serviceType, spc);

        // Initiate the progress monitor for the service execution.
        progressMonitor.beginTask("", totalWorkUnits, false);
        // Everything from here on, including the battery abort, ends in the finally block, so
        // duration, sent files and loader log are always tracked.
        try {
            final GenericServiceLogic bundleLogic = BundleLogicFinder.getServiceBundleLogic(
                    serviceType, aHardwarePlatform);

            aLogger.debug("Start service execution with bundle logic (" + serviceType + ", "
                    + bundleLogic.getClass().getName() + ")");

            final BundleLogicExecutor executor = new BundleLogicExecutor(serviceType, bundleLogic,
                    aServiceContext, callback);

            Bundle bundle = FrameworkUtil.getBundle(bundleLogic.getClass());
            final String bundleName = bundle.getSymbolicName();
            final String bundleVersion = bundle.getVersion().toString();
            aTrackingCollector.setLogicName(bundleName);
            aTrackingCollector.setLogicVersion(bundleVersion);

            // The pre-flash battery level is recorded even when the threshold check is skipped or
            // aborts the run.
            aTrackingCollector.setBatteryLevelPreFlash(batteryLevel);

            // Check battery level against threshold (only if requested)
            if (updateBatteryLevel && isBatteryBelowThreshold(batteryLevel)) {
                aLogger.info("Battery below threshold. Aborting!");
                // This ServiceException carries result code 21; analyzeException passes it on to
                // the handler through getSpecificResultCode.
                throw new ServiceException(
                        null,
                        null,
                        21,
                        ServiceResultType.DEVICE_BATTERY_LEVEL_BELOW_THRESHOLD,
                        "Service not started. Device battery level too low: " + batteryLevel
                                + ", threshold: " + BATTERY_LEVEL_THRESHOLD, null);
            }

            aLogger.debug("Bundle executed has symbolic name: " + bundleName + " and version: "
                    + bundleVersion);

            serviceResult = executor.execute(executingServiceConfig,
                    progressMonitor, totalWorkUnits, overrideResourceCheck);
            // Software info is updated only after a successful run of a local service; remote
            // services leave the AFTER info unchanged.
            if (serviceResult.getType().equals(ServiceResultType.SUCCESSFUL)
                    && aService instanceof LocalSoftwareEssService) {
                LocalSoftwareEssService service = (LocalSoftwareEssService) aService;
                List<SoftwareComponent> softwareComponents = service.getSoftwareComponents();
                for (SoftwareComponent softwareComponent : softwareComponents) {
                    // Component types other than APP_SW and CDF are skipped.
                    if (softwareComponent.getType().equals(
                            "APP_SW")) {
                        DeviceSoftwareInfo deviceSoftwareInfo = aTrackingCollector.getSwInfo(1,
                                DeviceUpdateContext.AFTER);
                        deviceSoftwareInfo.setSwNumber(softwareComponent.getPartIdOrEmptyString());
                        deviceSoftwareInfo.setSwVersion(softwareComponent.getVersion());
                    } else if (softwareComponent.getType()
                            .equals("CDF")) {
                        DeviceSoftwareInfo deviceSoftwareInfo = aTrackingCollector.getCdfInfo(1,
                                DeviceUpdateContext.AFTER);
                        deviceSoftwareInfo.setSwNumber(softwareComponent.getPartIdOrEmptyString());
                        deviceSoftwareInfo.setSwVersion(softwareComponent.getVersion());
                    }
                }
            }

            // check product ID change
            trackProductIDUpdate(trackingUtils);
            handler.setResult(serviceResult);
        } catch (Throwable ex) {
            analyzeException(ex, handler);

        } finally {
            progressMonitor.done();
            stopWatch.stop();
            long time = stopWatch.getTime();
            aTrackingCollector.setDuration(time);
            // The duration is in milliseconds and is shown in whole seconds, e.g. 61500 ms shows
            // as 61.
            callback.log(MessageFormat.format(CoreMessages.ServiceExecutionCompleted,
                    (time / 1000L)));

            // Track the files sent with flashing
            trackSentFiles(trackingUtils.getServiceExecutionLogsContainer().get());

            // Track the loader log
            trackLoaderLog(trackingUtils.getServiceExecutionLogsContainer().get());
            // This runs last in finally and throws for a failed result; the success log and return
            // below are reached only when it does not.
            handler.applyResultAndThrowExceptionIfNeeded();
        }

        callback.log(CoreMessages.Success);
        // The time is read again after stop, so it equals the value already tracked.
        return new ExecutionInfoImpl(stopWatch.getTime(), handler.getMessage(), serviceType, serviceResult);
    }

    /**
     * Replaces selected files with overriden files
     *
     * - Converts the string map based on ServiceFile names to a
     * map based file keys with common ServiceFiles
     * - Calls replaceOverridenFiles with the file maps
     * 
     * @param serviceFiles
     *            The service files
     * @return A map with all services files with the selected replaced by the overriden file
     */
    private Map<FileKey, ServiceFile> updateWithOverridenFiles(
            Map<FileKey, ServiceFile> serviceFiles) {
        Map<FileKey, ServiceFile> translatedOverridenFiles = getTranslatedOverridenFiles(
                serviceFiles, aOverrideFileMap);
        // The replacement is all or nothing: if even one override key is invalid or missing from
        // the service, no file is overridden.
        if (null != translatedOverridenFiles
                && aOverrideFileMap.size() == translatedOverridenFiles.size()) {
            serviceFiles = replaceOverridenFiles(translatedOverridenFiles, serviceFiles);
        }
        return serviceFiles;
    }

    /**
     * Does the actual replacement of overriden files. Replaces files with the same AndroidFileKey
     * as the overriden file.
     * 
     * @param overridenFiles
     *            The overriden files
     * @param serviceFiles
     *            The actual service files
     * @return A map of service files where the overiden files replaces the regular files.
     */
    private Map<FileKey, ServiceFile> replaceOverridenFiles(
            Map<FileKey, ServiceFile> overridenFiles, Map<FileKey, ServiceFile> serviceFiles) {

        for (Entry<FileKey, ServiceFile> entry : overridenFiles.entrySet()) {
            FileKey androidFileKey = entry.getKey();
            if (serviceFiles.containsKey(entry.getKey())) {
                String string = "Overriding " + androidFileKey + " With file "
                        + entry.getValue().getFileName();
                aLogger.debug(string);
                // The entry is removed before the new one is added, so the new key object replaces
                // the old one as well as its value.
                serviceFiles.remove(entry.getKey());
                serviceFiles.put(entry.getKey(), entry.getValue());
            }
        }
        return serviceFiles;
    }

    /**
     * Translates and overridden files map (string, file). To a map of AndroidFileKeys and
     * overridden service files. Sets "Overriden" as file checksum since tracking still requires
     * one.
     * 
     * @param serviceFiles
     *            The service files to replace with
     * @param overrideFiles
     *            Information contains ESS file key name and path to overriden file.
     * 
     * @return A map with overriden files and save FileKey
     */
    private Map<FileKey, ServiceFile> getTranslatedOverridenFiles(Map<FileKey, ServiceFile> serviceFiles,
            Map<String, File> overrideFiles) {
        Map<FileKey, ServiceFile> overridenFiles = new HashMap<>();

        // A key string that is not an AndroidFileKey constant makes valueOf throw; that entry is
        // logged and skipped, so the map ends up smaller.
        for (Entry<String, File> entry : overrideFiles.entrySet()) {
            try {
                String keystring = entry.getKey();
                File file = entry.getValue();
                AndroidFileKey fileKey = AndroidFileKey.valueOf(keystring);

                if (serviceFiles.containsKey(FileKey.valueOf(keystring))) {
                    FileType fileType = FileTypeTranslator.toFileTypeFromEss(fileKey);
                    // The checksum is the fixed text "Overriden" because tracking needs a value
                    // and no real checksum is computed for a local file.
                    ServiceFile overriddenFile = new OverriddenServiceFile(file, fileType,
                            "Overriden", new HashMap<String, String>());
                    overridenFiles.put(FileKey.valueOf(keystring), overriddenFile);
                }
            } catch (Exception e) {
                aLogger.error("File override could not be done", e);
            }

        }
        return overridenFiles;
    }

    /**
     * Gets the available files if of the underlying ESS.
     *
     * @return The file info.
     */
    private Iterable<ServiceFileInfo> getFileInfos() {
        // Only local ESS services have file infos; remote ones report none, which gives a size and
        // work total of zero.
        return aService instanceof LocalEssService ? ((LocalEssService) aService).getFileInfos()
                : Collections.<ServiceFileInfo> emptyList();
    }

    /**
     * Gets the total size of service file information.
     *
     * @param serviceFiles
     *            An ordered collection containing the service file information.
     * @return The total size
     */
    static long getTotalSize(Iterable<ServiceFileInfo> serviceFiles) {
        long totalSize = 0;
        for (ServiceFileInfo info : serviceFiles) {
            // The local file is stored as downloaded. For an entry whose local file is a readable
            // zip, the sum of its entries' uncompressed sizes is used. For example, entries of 10
            // and 20 bytes count as 30.
            final File file = info.getLocalFile();
            if (file != null && file.exists()) {
                try (ZipFile serviceFile = new ZipFile(file)) {
                    // continue skips the fallback line, so a file is never counted twice.
                    totalSize += serviceFile.stream().mapToLong(ZipEntry::getSize).sum();
                    continue;
                } catch (IOException e) {
                    // This exception will be thrown if the file is not in fact a zip file.
                    aLogger.warn("Exception when trying to get size from zip file, probably because the file is not in fact a zip file. File name: "
                            + info.getName()
                            + ", File key string: "
                            + info.getFileKeyString()
                            + ", File version: " + info.getVersion());
                    aLogger.trace(e);
                }
            }
            // Size used when the file is not read as a zip file.
            totalSize += info.getSize();
        }
        return totalSize;
    }

    /**
     * Analyzes an exception and set correct exception information to the result handler.
     *
     * @param ex
     *            The exception thrown during execution.
     * @param handler
     *            The service result handler.
     */
    void analyzeException(Throwable ex, ServiceResultHandler handler) {

        final ServiceExceptionAnalyzer exceptionAnalyzer = new ServiceExceptionAnalyzer();
        exceptionAnalyzer.analyze(ex);

        String details = exceptionAnalyzer.getTechnicalDetails();
        aLogger.warn(details, exceptionAnalyzer.getRelevantCause());

        final ServiceResult serviceRes = new ServiceResult(exceptionAnalyzer.getResultType(), null,
                exceptionAnalyzer.getRelevantCause());

        // A specific code from the analyzer takes priority over the default code for the result
        // type.
        final Integer resultCode = exceptionAnalyzer.getSpecificResultCode();
        if (resultCode != null) {
            handler.setResult(serviceRes, resultCode);
        } else {
            handler.setResult(serviceRes);
        }
    }

    @Override
    public Collection<FileAttribute> getFileAttributes() {
        Iterable<ServiceFileInfo> fileInfos = getFileInfos();
        List<FileAttribute> returnContent = new ArrayList<>();

        for (ServiceFileInfo fileInfo : fileInfos) {
            String fileKeyString = fileInfo.getFileKeyString();
            LocalServiceFile serviceFile = new LocalServiceFile(fileInfo);
            FileAttribute fileAttribute = new FileAttributeImpl(fileKeyString, serviceFile,
                    aOverrideFileMap.get(fileKeyString));
            returnContent.add(fileAttribute);
        }

        return returnContent;
    }

    @Override
    public void overrideFileAttribute(String fileKeyString, File overridingFile) {
        // A second call with the same key replaces the earlier file. Nothing is checked until
        // execution.
        aOverrideFileMap.put(fileKeyString, overridingFile);
    }

    @Override
    public boolean isOverrideAttributeAllowed() {
        return aIsOverrideAllowed;
    }

    @Override
    public RemoteEssService getService() {
        return aService;
    }

    static boolean isOverrideAttributeAllowed(UserPermissions userPermissions) {
        return userPermissions != null && userPermissions.isFlashLocalFilesAllowed();
    }

    private void trackSentFiles(
            ServiceExecutionLogsContainer serviceExecutionLogsContainer) {
        List<ServiceSentFileInfo> filesSent = serviceExecutionLogsContainer.getSentFiles();
        // With no sent files, max speed is never set on the tracking collector.
        if (filesSent == null || filesSent.isEmpty()) {
            return;
        }

        double maxSpeed = 0.0;
        for (ServiceSentFileInfo sentFile : filesSent) {
            aLogger.debug(sentFile.toString());
            double fileSpeed = sentFile.getSpeed();
            // Max speed starts at 0.0, so negative speeds never lower the result.
            maxSpeed = fileSpeed > maxSpeed ? fileSpeed : maxSpeed;
            FileRepresentation fileRepresentation = new FileRepresentation();
            fileRepresentation.setContainer(sentFile.getContainerName());
            fileRepresentation.setName(sentFile.getFileName());
            fileRepresentation.setSize(sentFile.getFileSize());
            fileRepresentation.setDuration(sentFile.getDuration());
            fileRepresentation.setSpeed(fileSpeed);
            fileRepresentation.setSuccess(sentFile.isSuccessful());
            aTrackingCollector.addExecutionInfoFile(fileRepresentation);
        }
        aLogger.debug("Max speed (MB/s): " + maxSpeed);
        aTrackingCollector.setMaxSpeed(maxSpeed);
    }

    /**
     * Add KDDI ProductID change into tracking collector.
     *
     * @param trackingUtils
     *            ServiceExecutionTrackingUtils
     */
    private void trackProductIDUpdate(ServiceExecutionTrackingUtils trackingUtils) {

        // The original and updated IDs are each tracked only if present; either one alone may be
        // recorded.
        if (trackingUtils.isProductIDPopulated()) {
            if (trackingUtils.getOriginalProductID().isPresent()) {
                aTrackingCollector.setOriginalKKDIProductID(trackingUtils.getOriginalProductID()
                        .get());
            }

            if (trackingUtils.getUpdatedProductID().isPresent()) {
                aTrackingCollector.setUpdatedKDDIProductID(trackingUtils.getUpdatedProductID()
                        .get());
            }

        }
    }

    /**
     * Add loader log into tracking collecter.
     *
     * @param executionLogsContainer
     *            ServiceExecutionLogsContainer
     */
    private void trackLoaderLog(ServiceExecutionLogsContainer executionLogsContainer) {
        if (executionLogsContainer.getLoaderLog().isPresent()) {
            LogRepresentation logRepresentation = null;
            logRepresentation = new LogRepresentation();
            logRepresentation.setComment("Loader Logs");
            logRepresentation.setData(executionLogsContainer.getLoaderLog().get());
            aTrackingCollector.addLogData("Loader Logs", executionLogsContainer.getLoaderLog()
                    .get(),
                    false);
        }
    }

    /**
     * Checks if battery level is below threshold. A battery level exactly at
     * BATTERY_LEVEL_THRESHOLD can still be flashed (only levels below the threshold fail).
     *
     * @param batteryLevel
     *            The battery level reported from the device, may be null.
     * @return true if battery level is below threshold (ie service should not run)
     */
    private boolean isBatteryBelowThreshold(String batteryLevel) {
        aLogger.info("Checking battery level against threshold");
        aLogger.info("Current battery level reported from device: " + batteryLevel);
        aLogger.info("Current battery level threshold: " + BATTERY_LEVEL_THRESHOLD);

        // Null and non-numeric levels both let the service run, on the assumption that AC power is
        // connected.
        if (batteryLevel == null) {
            // No battery data is treated as SUCCESS, we can still run
            // assuming AC is connected
            aLogger.info("Battery level could not be read from device.");
            return false;
        }
        Integer batLevel;
        try {
            // Values like " 70" or "70%" do not parse and so are treated as unknown, not as low.
            batLevel = new Integer(batteryLevel);
        } catch (NumberFormatException e) {
            aLogger.error("NumberFormatException probably from SystemInfo tag BATTERY.");
            aLogger.error(e.getMessage());
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, true);
            e.printStackTrace(pw);
            aLogger.error(sw.toString());

            // No battery data is treated as SUCCESS, we can still run
            // assuming AC is connected
            return false;
        }
        if (batLevel < BATTERY_LEVEL_THRESHOLD) {
            return true;
        } else {
            return false;
        }
    }
}
