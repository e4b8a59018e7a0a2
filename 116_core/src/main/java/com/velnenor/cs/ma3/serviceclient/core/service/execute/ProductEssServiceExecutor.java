/*
 * Runs a locally stored product service through bundle logic chosen by service type and the
 * context's hardware platform, reporting progress, elapsed time and outcome. executeService sizes
 * the progress task from service properties fetched through an OSGi-looked-up RemoteServiceRepo,
 * maps the service's file infos to a type-to-file map using the matching product's platform key,
 * then hands both to BundleLogicExecutor. Normal results, a missing bundle logic and any Throwable
 * all land in one ServiceResultHandler, which is applied in the finally block and may throw.
 * Override files registered through overrideFileAttribute are kept in a map and attached to the
 * attributes that getFileAttributes builds.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.sonyericsson.cs.ma.tess.engine.TessExceptionAnalyzer;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.updateplatform.UpdatePlatforms;
import com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogic;
import com.velnenor.cs.generic.progress.BytesToProgress;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.timing.StopWatch;
import com.velnenor.cs.ma.domain.service.EveServiceId;
import com.velnenor.cs.ma.fc.core.service.RemoteServiceRepo;
import com.velnenor.cs.ma.fc.core.service.ServiceProperties;
import com.velnenor.cs.ma.fc.domain.product.Product;
import com.velnenor.cs.ma.fc.domain.service.ExecutionCallback;
import com.velnenor.cs.ma.fc.domain.service.ExecutionInfo;
import com.velnenor.cs.ma.fc.domain.service.ProductEssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceExecutor;
import com.velnenor.cs.ma.fc.domain.service.ServiceFailedException;
import com.velnenor.cs.ma.fc.domain.service.ServiceFileInfo;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.ma.fc.domain.service.config.FileAttribute;
import com.velnenor.cs.ma.fc.domain.statistics.UsageEventLogger;
import com.velnenor.cs.ma.localstorage.service.LocalProductService;
import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionStats;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreMessages;
import com.velnenor.cs.ma3.serviceclient.core.service.context.ServiceContext;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.bundle.BundleLogicExecutor;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.bundle.BundleLogicFinder;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.bundle.EveExecutingServiceConfig;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.configure.FileAttributeImpl;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.configure.InternalTessFile;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An executor implementation for services loaded from an Tess file on disk.
 * Handles the execution of the services implemented in the TESS engine.
 *
 */
class ProductEssServiceExecutor implements ServiceExecutor {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private final ProductEssService aService;
    private final ServiceContext aServiceContext;
    private final CollectedDeviceUnitSessionStats aStatsCollector;
    /**
     * Keyed by the file key string; filled only by overrideFileAttribute and read by
     * getFileAttributes, where a key with no entry yields a null override.
     */
    private final Map<String, File> aOverrideFileMap;
    private final String aHardwarePlatform;

    /**
     * Initialize the executor.
     * @param service The service to execute.
     * @param serviceContext The context for the service execution.
     * @param statsCollector The collector to store the result in.
     * @param usageLogger The usage logger
     */
    ProductEssServiceExecutor(ProductEssService service, ServiceContext serviceContext,
            CollectedDeviceUnitSessionStats statsCollector,
            UsageEventLogger usageLogger) {
        aService = service;
        aServiceContext = serviceContext;
        aStatsCollector = statsCollector;
        // The platform is read once here, so later changes to the context's "HWPlatform"
        // identifier are not seen by this executor.
        aHardwarePlatform = aServiceContext.getIdentiferValue("HWPlatform");

        aOverrideFileMap = new HashMap<String, File>();
    }

    @Override
    public ExecutionInfo executeService(ExecutionCallback callback, ProgressMonitor monitor) throws ServiceFailedException {
        // A fresh handler per call collects the single result that the finally block applies.
        ServiceResultHandler resultHandler = new ServiceResultHandler(aStatsCollector);

        StopWatch stopWatch = new StopWatch();
        stopWatch.start();

        // Everything before the try block runs unguarded: a failing property lookup, a failing
        // cast or a missing product propagates directly, with no monitor.done, no timing log and
        // no result recorded.
        ServiceType serviceType = ServiceTypeTranslator.toTessType(aService.getType());
        long serviceSize = getServiceSize();
        // The service must be a LocalProductService, otherwise this cast throws
        // ClassCastException.
        Collection<ServiceFileInfo> fileInfos = ((LocalProductService)aService).getFileInfos();
        // The total byte size becomes the task's work units, so progress reported by the bundle
        // logic is measured against the service size.
        int workUnits = BytesToProgress.bytesToWorkUnits(serviceSize);

        Product product = aServiceContext.getMatchingProduct();
        if (product == null) {
            throw new IllegalStateException("Cannot execute a service without a known (matching) product.");
        }
        // The product's platform key decides how each file info's key is mapped to a type in the
        // map passed to the bundle logic.
        FileKeyMapper keyMapper = new FileKeyMapper(UpdatePlatforms.getInstance(), product.getPlatformKey());
        Map eveFileMap = keyMapper.createTypeToFileMap(fileInfos);

        EveExecutingServiceConfig executorServiceConfig =
                new EveExecutingServiceConfig(eveFileMap, monitor);

        // Once the task has begun, every path reaches monitor.done in the finally block.
        monitor.beginTask("", workUnits, false);
        try {
            // The lookup sits inside the try, so an exception thrown while finding the logic is
            // classified by analyzeException like an execution failure.
            GenericServiceLogic serviceLogic = BundleLogicFinder.getServiceBundleLogic(serviceType, aHardwarePlatform);
            ServiceResult result;

            if (serviceLogic != null) {
                aLogger.debug("Start service execution with Bundle logic");
                BundleLogicExecutor bundleLogicExecutor =
                        new BundleLogicExecutor(serviceType, serviceLogic, aServiceContext, callback);
                result =
                        bundleLogicExecutor.execute(executorServiceConfig, monitor, workUnits, true);
            } else {
                String errorMessage = new StringBuilder()
                        .append("Failed to find bundle logic for service type: ")
                        .append(serviceType).append(" on hardware platform: ")
                        .append(aHardwarePlatform).toString();

                aLogger.error(CoreErrorCodes.EC_A3_004, errorMessage);
                // A missing logic is recorded as a SERVICE_CORRUPT result with code -103 instead
                // of an exception; the handler decides later whether it becomes a thrown failure.
                result = new ServiceResult(ServiceResultType.SERVICE_CORRUPT, errorMessage, null, -103);
            }
            resultHandler.setResult(result);
        } catch (Throwable t) {
            analyzeException(t, resultHandler);
        } finally {
            monitor.done();

            stopWatch.stop();
            long executionTime = stopWatch.getTime();
            // Integer division by 1000 truncates, so a reading of 2999 is logged as 2.
            callback.log(MessageFormat.format(CoreMessages.MainScriptExecution_ServiceExecutionTime, executionTime / 1000));

            // If applying the result throws, the success log and return below are skipped and that
            // exception leaves the method.
            resultHandler.applyResultAndThrowExceptionIfNeeded();
        }

        callback.log(CoreMessages.SERVICE_ACTIONMESSAGE_SUCCESS);
        // Reached only when the handler did not throw; the returned info carries the elapsed time
        // and the handler's message.
        return new ExecutionInfoImpl(stopWatch.getTime(), resultHandler.getMessage());
    }

    /**
     * The service size is used to set the progress monitor max value.
     * @return The service size.
     */
    private long getServiceSize() {
        ServiceProperties properties = null;
        try {
            properties = getEveServiceProperties((EveServiceId)aService.getId(), aService.getLogicType(), aService.getServiceLink());
        } catch (ServiceSynchronizationException e) {
            throw new IllegalStateException("Failed to look up the service properties.", e);
        }
        // If the lookup throws, the failure is rethrown above with its cause, so properties is set
        // when this line is reached.
        return properties.getSize();
    }

    /**
     * Recognizes the type of exception given and applies it to the ResultHandler.
     * This method works with the types of exceptions thrown from the TESS engine.
     *
     * @param t The exception to recognize.
     * @param resultHandler The handler where the exception should be stored.
     */
    void analyzeException(Throwable t, ServiceResultHandler resultHandler) {
        // The analyzer's technical details go both into the session stats and into the warning
        // log, together with the cause it picks as relevant.
        TessExceptionAnalyzer analyzer = new TessExceptionAnalyzer();
        analyzer.analyze(t);
        final String technicalDetails = analyzer.getTechnicalDetails();

        aStatsCollector.addOtherInformation(technicalDetails);
        aLogger.warn(analyzer.getErrorCode(), technicalDetails, analyzer.getRelevantCause());

        ServiceResult result = new ServiceResult(analyzer.getResultType(), null, analyzer.getRelevantCause());

        Integer specificResultCode = null;

        // Phase decides the specific code: COMPILATION gives -37, INJECTION gives -38, EXECUTION
        // takes whatever the analyzer reports (which may be null), and any other phase gives none.
        switch (analyzer.getPhase()) {
            case COMPILATION:
                specificResultCode = -37;
                break;
            case INJECTION:
                specificResultCode = -38;
                break;
            case EXECUTION:
                specificResultCode = analyzer.getSpecificResultCode();
                break;
            default:
                specificResultCode = null;
        }

        // For example, an INJECTION failure calls setResult(result, -38), while a null code falls
        // back to the plain setResult.
        if (specificResultCode != null) {
            resultHandler.setResult(result, specificResultCode);
        } else {
            resultHandler.setResult(result);
        }
    }

    @Override
    public Collection<FileAttribute> getFileAttributes() {
        Collection<ServiceFileInfo> fileInfos = ((LocalProductService)aService).getFileInfos();
        // Sized to the number of file infos, since exactly one attribute is built per file info.
        List<FileAttribute> fileAttributes = new ArrayList<FileAttribute>(fileInfos.size());
        for (ServiceFileInfo fileInfo : fileInfos) {
            String key = fileInfo.getFileKeyString();
            InternalTessFile internalFile = new InternalTessFile(fileInfo);
            // Each attribute pairs the file info with its override, or with null when none was
            // registered for that key.
            FileAttributeImpl fileAttribute = new FileAttributeImpl(key, internalFile, aOverrideFileMap.get(key));
            fileAttributes.add(fileAttribute);
        }
        return fileAttributes;
    }

    @Override
    public void overrideFileAttribute(String key, File file) {
        // A later call with the same key replaces the earlier file; the key is not checked against
        // the service's file infos.
        aOverrideFileMap.put(key, file);
    }

    @Override
    public boolean isOverrideAttributeAllowed() {
        // Returns false whatever overrides have been stored.
        return false;
    }

    private ServiceProperties getEveServiceProperties(EveServiceId serviceId,
            LogicType serviceType, Link link) throws ServiceSynchronizationException {
        // The runtime class is handed to the lookup helper, which resolves the RemoteServiceRepo
        // anew on every call; getServiceSize triggers one such lookup per executeService.
        Class<?> ownerClass = getClass();

        OSGiServiceLookUp osgiLookUp = new OSGiServiceLookUpUtil(ownerClass);
        RemoteServiceRepo remoteServiceRepoImpl = osgiLookUp.getService(RemoteServiceRepo.class);

        // Any ServiceSynchronizationException from the repository passes to getServiceSize, which
        // wraps it in an IllegalStateException.
        return remoteServiceRepoImpl.getServiceInfo(serviceId, serviceType, link);
    }
}
