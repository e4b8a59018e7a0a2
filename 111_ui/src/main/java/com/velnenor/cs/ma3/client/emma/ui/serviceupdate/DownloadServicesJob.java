/*
 * Downloads a list of services through the remote service repository, reports weighted progress,
 * and posts a download event. downloadServices first plans the work. createFileMap lists each
 * service's file resources by content id. removeLocalFiles drops files already present locally.
 * updateDownloadMap totals the remaining bytes and work units per service index. Those totals set
 * each service's share of one SubMonitor. Each service is then synchronized in list order under
 * its own child monitor. The outcome (success, failure or cancel) is turned into a
 * ManualServiceDownloadEvent, and the progress adapter is marked done.
 */
package com.velnenor.cs.ma3.client.emma.ui.serviceupdate;

import com.google.common.annotations.VisibleForTesting;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.filedownload.FileDownloadUtil;
import com.velnenor.cs.generic.progress.BytesToProgress;
import com.velnenor.cs.generic.progress.ProgressToBytesUtil;
import com.velnenor.cs.generic.progress.SubMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.managelocalservices.ManualServiceDownloadEvent;
import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.cs.ma.fc.core.service.RemoteServiceRepo;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIErrorCodes;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;
import com.velnenor.swup.ecs.communication.api.exception.BadRequestException;
import com.velnenor.swup.ecs.communication.api.exception.DeniedAccessException;
import com.velnenor.swup.ecs.communication.api.exception.EntityNotFoundException;
import com.velnenor.swup.ecs.communication.api.exception.EntityObsoleteException;
import com.velnenor.swup.ecs.communication.api.exception.EnvironmentConfigurationException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Job for downloading a list of services
 */
class DownloadServicesJob {
    /**
     * List order matters: the list indexes are the keys that tie the planning maps to the
     * per-service progress arrays.
     */
    private final List<EssService>             aServices;
    private final RemoteServiceRepo            aRemoteServiceRepo;
    /**
     * Receives the ManualServiceDownloadEvent both for planning failures and for the final outcome
     * of the download loop.
     */
    private EventService aEventService;
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Creates a new job for downloading a specified list of services.
     * @param pServices the services to download
     */
    DownloadServicesJob(
            final List<EssService> pServices,
            final EventService pEventService, final RemoteServiceRepo pRemoteServiceRepo) {
        aRemoteServiceRepo = pRemoteServiceRepo;
        aServices = pServices;
        aEventService = pEventService;
    }

  /**
   * Creates a new job for downloading a specified list of services.
   * @param pPackages the services to download
   */
  @VisibleForTesting
  DownloadServicesJob(final List<EssService> pPackages,
                      final RemoteServiceRepo pRemoteServiceRepo, final EventService pEventService) {
    // Same assignments as the other constructor. Only the parameter order differs, which keeps the
    // two overloads distinct.
    aRemoteServiceRepo = pRemoteServiceRepo;
    aServices = pPackages;
    aEventService = pEventService;
  }

  /**
   * Downloads the services
   * @param pProgressAdapter the progress adapter to report progress and receive a cancel event
   * @throws UserCanceledException
   * @throws ServiceSynchronizationException
   */
    void downloadServices(final DownloadProgressAdapter pProgressAdapter)
    throws ServiceSynchronizationException, UserCanceledException {
        
        int vNbrServices = aServices.size();
        // Starts as FAIL, so the planning-phase catch and any exception not caught below report
        // failure unless the download loop completes.
        ManualServiceDownloadEvent.Status vStatus = ManualServiceDownloadEvent.Status.FAIL;

        // Per-service work units and share of the total work, indexed like aServices. The share is
        // what setServiceInfo receives.
        int[] vWorks = new int[vNbrServices];
        float[] vWorksPercent = new float[vNbrServices];
        
        int vTotalWork = 0;
        long vTotalSize = 0;
        
        // Maps content id to (index of the first service that lists the file, file size). A file
        // shared by several services is charged only to the first one.
        Map<Long, AbstractMap.SimpleEntry<Integer, Long>> vServicesFilesMap = new HashMap<Long, AbstractMap.SimpleEntry<Integer, Long>>();
        // Maps service index to (bytes still to download, work units for those bytes).
        Map<Integer, AbstractMap.SimpleEntry<Long, Integer>> vDownloadInfoMap = new HashMap<Integer, AbstractMap.SimpleEntry<Long, Integer>>();
        
        try {
            // These three steps must run in this order. createFileMap seeds every index with (0,
            // 0), so the lookups below never miss. updateDownloadMap must only count the files
            // left after local ones are removed.
            createFileMap(aServices, vServicesFilesMap, vDownloadInfoMap);
            removeLocalFiles(vServicesFilesMap);
            updateDownloadMap(vServicesFilesMap, vDownloadInfoMap);
            
            for (int vI = 0; vI < vNbrServices; vI++) {
                AbstractMap.SimpleEntry<Long, Integer> vEntry =  vDownloadInfoMap.get(vI);
                int vWork = vEntry.getValue();
                vTotalWork += vWork;
                vTotalSize += vEntry.getKey();
                vWorks[vI] = vWork;
                
            }
            for (int vI = 0; vI < vNbrServices; vI++) {
                // Example: works of 30 and 10 give a total of 40 and shares of 0.75 and 0.25. A
                // zero total yields shares of 0 instead of dividing by zero.
                vWorksPercent[vI] = (vTotalWork != 0) ? (float) vWorks[vI] / vTotalWork : 0;
            }
            // When nothing needs downloading, each service still gets one work unit and an equal
            // share, so the monitor has work to divide. Example: three services give a total work
            // of 3 and shares of 1/3 each.
            if (vTotalSize == 0) {
                vTotalWork = 0;
                for (int vI = 0; vI < vNbrServices; vI++) {
                    vWorks[vI] = 1;
                    vWorksPercent[vI] = 1.0f / vNbrServices;
                    vTotalWork += vWorks[vI];
                }
            }
        } catch (EnvironmentConfigurationException | DeniedAccessException | AuthorizationException
                | BadRequestException | EntityNotFoundException |  EntityObsoleteException
                | IOException pEx) {
            // This path posts its own FAIL event with the service count, because the finally block
            // that calls sendEventOnDone belongs to the later try.
            aEventService.postEvent(new ManualServiceDownloadEvent(vStatus, aServices.size()));
            // Uses -4 as the status code, the same value the synchronization catch below falls
            // back to when an error carries none.
            throw new ServiceSynchronizationException(
                    EmmaUIMessages.DownloadServicesJob_FailedServiceDownload,
                    pEx, -4);
        }
        String vSizeStr = MessageFormat.format(EmmaUIMessages.DownloadServices_TotalSize,
                ProgressToBytesUtil.bytesToSizeString(vTotalSize));
        // The total set here is handed out through newChild(vWorks[vI]), so the children's work
        // adds up to vTotalWork.
        SubMonitor vTotalProgress = SubMonitor.convert(pProgressAdapter, vSizeStr, vTotalWork);
        
        // Declared outside the loop so the catch block can name the service whose synchronization
        // failed.
        EssService vService = null;
        
        try {
            for (int vI = 0; vI < vNbrServices; vI++) {
                vService = aServices.get(vI);
                int vSubWork = vWorks[vI];
                SubMonitor vSubProgress = vTotalProgress.newChild(vSubWork);
                
                float vWorkPercent = vWorksPercent[vI]; 
                pProgressAdapter.setServiceInfo(vService.getName(), vWorkPercent);
                aRemoteServiceRepo.synchronize(vService, vSubProgress);
            }
            vTotalProgress.cleanupChild();
            pProgressAdapter.setSuccessful();
            vStatus = ManualServiceDownloadEvent.Status.SUCCESS;
        } catch (ServiceSynchronizationException pSSEx) {
            vStatus = ManualServiceDownloadEvent.Status.FAIL;
            // Wraps the error with the failing service's name. It keeps the original cause when
            // there is one, so callers can inspect the underlying exception type. It also carries
            // over the status and HTTP codes, using -4 when no status is set.
            ServiceSynchronizationException vMultiSynchException = new ServiceSynchronizationException(
                    EmmaUIMessages.DownloadServicesJob_FailedDownload + " "
                            + vService.getName() + ".\n" + pSSEx.getMessage(),
                    (pSSEx.getCause() != null) ? pSSEx.getCause() : pSSEx,
                    (pSSEx.getStatusCode() != null) ? pSSEx.getStatusCode().intValue() : -4,
                    pSSEx.getHttpStatusCode());
            aLogger.error(EmmaUIErrorCodes.EC_B1_00C, vMultiSynchException.getMessage(), pSSEx);
            throw vMultiSynchException;
        } catch (UserCanceledException pEx) {
            vStatus = ManualServiceDownloadEvent.Status.CANCELLED;
            // Rethrown unchanged; only the status reported by the finally block differs.
            throw pEx;
        } finally {
            // Runs after success, failure or cancel of the download loop. At most one event is
            // posted here, and the adapter is finished in every case.
            sendEventOnDone(pProgressAdapter, vStatus);
            pProgressAdapter.done();
        }
    }

    /**
     * The parameter aServices shadows the field but is the same list passed from downloadServices.
     * Each index gets a zero entry before its files are read, so services with no new files still
     * appear in the download map.
     */
    private void createFileMap(List<EssService> aServices,
            Map<Long, AbstractMap.SimpleEntry<Integer, Long>> aServicesFilesMap,
            Map<Integer, AbstractMap.SimpleEntry<Long, Integer>> aDownloadInfoMap)
            throws EnvironmentConfigurationException, IOException,
            DeniedAccessException, AuthorizationException, BadRequestException,
            EntityNotFoundException, EntityObsoleteException {

            for (int vI = 0 ; vI < aServices.size(); vI++) {
                aDownloadInfoMap.put(vI, new AbstractMap.SimpleEntry<Long, Integer>(Long.valueOf(0L),Integer.valueOf(0)));

                EssService vService = aServices.get(vI);
                List<FileResource> vFileResources = aRemoteServiceRepo.getServiceFileResources(vService);
                for (FileResource resource : vFileResources) {
                    // The first service listing a content id keeps it. Example: if services 0 and
                    // 1 both list content 7, its size counts only toward service 0.
                    if (!aServicesFilesMap.containsKey(resource.getContentId())) {
                        aServicesFilesMap.put(resource.getContentId(), new AbstractMap.SimpleEntry<Integer, Long>(vI, resource.getSize()));
                    }
                }
            }
    }
    
    private void sendEventOnDone(final DownloadProgressAdapter pProgressAdapter,
            final ManualServiceDownloadEvent.Status pStatus) {
        // Reads the work actually reported to the adapter, which can be less than planned after a
        // failure or cancel.
        int vTotalWorked = pProgressAdapter.getTotalWorked();
        // Nothing was downloaded and nothing failed, so there is nothing to report
        
        if (vTotalWorked <= 0 && pStatus == ManualServiceDownloadEvent.Status.SUCCESS) {  
            return;
        }
        Optional<Double> vAverageDownloadSpeed = FileDownloadUtil
                .getLatestAverageDownloadSpeed();
        // The measured average speed is attached only when some work was reported. Otherwise the
        // event carries just the status and the service count.
        if (vAverageDownloadSpeed.isPresent() && vTotalWorked > 0) {
            aEventService.postEvent(new ManualServiceDownloadEvent(pStatus,
                    aServices.size(), vAverageDownloadSpeed.get().intValue()));
        } else {
            aEventService.postEvent(new ManualServiceDownloadEvent(pStatus,
                    aServices.size()));
        }
    }

    private void removeLocalFiles(Map<Long, AbstractMap.SimpleEntry<Integer, Long>> pServicesFilesMap) {
        // Drops each entry whose content id and size already exist locally, so it adds no bytes or
        // work to the plan.
        pServicesFilesMap.entrySet().removeIf(item -> {
                        Long vContentId = item.getKey();
                        AbstractMap.SimpleEntry<Integer, Long> vPair = pServicesFilesMap.get(vContentId);
                        Long vSize = vPair.getValue();
                        return aRemoteServiceRepo.fileExistsLocally
                                (vContentId, vSize);});
    }
    
    /**
     * Adds each remaining file's size and its work units to the owning service's totals. Example:
     * files of 200 and 50 bytes owned by service 0 give it 250 bytes plus the sum of the two
     * per-file work-unit counts, not a conversion of 250.
     */
    private static void updateDownloadMap(
            final Map<Long, AbstractMap.SimpleEntry<Integer, Long>> pServicesFilesMap,
            final Map<Integer, AbstractMap.SimpleEntry<Long, Integer>> pDownloadInfoMap) {
        for (Map.Entry<Long, AbstractMap.SimpleEntry<Integer, Long>> item : pServicesFilesMap
                .entrySet()) {
            Long vContentId = item.getKey();
            AbstractMap.SimpleEntry<Integer, Long> vPair = pServicesFilesMap.get(vContentId);
            Integer vI = vPair.getKey();
            Long vSize = vPair.getValue();
            int vWork = BytesToProgress.bytesToWorkUnits(vSize);
            AbstractMap.SimpleEntry<Long, Integer> vOldEntry = pDownloadInfoMap.get(vI);
            pDownloadInfoMap.put(vI, new AbstractMap.SimpleEntry<Long, Integer>(
                    Long.valueOf(vOldEntry.getKey() + vSize), Integer.valueOf(vOldEntry.getValue() + vWork)));
        }
    }
}
