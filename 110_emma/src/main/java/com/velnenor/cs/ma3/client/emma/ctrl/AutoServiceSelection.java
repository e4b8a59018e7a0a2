package com.velnenor.cs.ma3.client.emma.ctrl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.dist.representation.deviceservice.AndroidVersionUpdateType;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.download.ServiceComparator;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSession;
import com.velnenor.cs.ma.fc.core.network.BackendCommunicationException;
import com.velnenor.cs.ma.fc.core.service.LocalServiceRepo;
import com.velnenor.cs.ma.fc.core.service.RemoteServiceRepo;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteSoftwareEssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceNotApplicableException;
import com.velnenor.cs.ma.fc.domain.service.ServiceNotFoundException;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.model.AutoServiceSelectionConfig;
import com.velnenor.cs.ma3.client.emma.ui.model.ServiceSelectionResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Helper class for automatic service selection.
 */
class AutoServiceSelection {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private final AutoServiceSelectionConfig aConfig;
    private final DeviceUnitSession aDevUnitSession;

    AutoServiceSelection(AutoServiceSelectionConfig pConfig, DeviceUnitSession pDevUnitSession) {
        aConfig = pConfig;
        aDevUnitSession = pDevUnitSession;
    }

    /**
     * Finds the service defined in configuration from the available services. Selection is only done if sales item
     * defined in the configuration matches or if it is not defined.
     *
     * @param pServices The available services.
     *
     * @return A service selection result with result=RESULT_SELECTED and matching service or null, never a result with
     *         null service.
     */
    ServiceSelectionResult findMatchingService(Collection<? extends EssService> pServices) {
        ServiceId vTargetId = aConfig.getServiceId();
        SalesItem vSalesItem = aConfig.getSalesItem();

        for (EssService vService : pServices) {
            // getServiceId is called without a null check, so the configuration must define a
            // service id.
            if (vTargetId.equals(vService.getId())) {
                // If a sales item is defined in the configuration, it must be one of the service's sales items.
                if (vSalesItem == null || vService.getSalesItems().contains(vSalesItem)) {
                    vSalesItem = checkSalesItem(vSalesItem, vService);
                    return new ServiceSelectionResult(ServiceSelectionResult.SelectionResult.SELECTION_RESULT_SELECTED,
                            vService, vSalesItem);
                }
            }
        }
        // null means no service matched the id, or none with the id carried the configured sales
        // item.
        return null;
    }

    /**
     * With a sales item configured, it is returned as is; with none and several or no service
     * sales items, null is returned.
     */
    private SalesItem checkSalesItem(SalesItem pSalesItem, EssService pService) {
        // Without a configured sales item, the service's only sales item is used if it has exactly one.
        return (pSalesItem == null && pService.getSalesItems().size() == 1) ? pService.getSalesItems().get(0)
            : pSalesItem;
    }

    /**
     * Autoselects services from given service origins. The validity of the service is checked from both local and remote
     * repositories.
     *
     * @param pServices The available services.
     * @param pLocalServices Whether the services are local ones.
     * @param pDeviceAndroidVersion Current Android version on the device as a string.
     * @param pLocalServiceRepo Service repository for local services.
     * @param pRemoteServiceRepo Service repository for remote services.
     *
     * @return A service selection result describing result of selection process, or null if no service was selected.
     *
     * @throws BackendCommunicationException If communication with the backend failed.
     * @throws ServiceSynchronizationException If services could not be synchronized.
     * @throws ServiceNotApplicableException If the service track does not match the device.
     * @throws ServiceNotFoundException If the configured service is not found in the local repository.
     */
    ServiceSelectionResult selectServiceAutomatically(Collection<? extends EssService> pServices,
        boolean pLocalServices, String pDeviceAndroidVersion, LocalServiceRepo pLocalServiceRepo,
            RemoteServiceRepo pRemoteServiceRepo) throws BackendCommunicationException,
            ServiceSynchronizationException, ServiceNotApplicableException, ServiceNotFoundException {
        ServiceSelectionResult vResult;

        // A matched service with update type NA is returned at once, before the obsolete check,
        // the track lookup or the device check.
        vResult = findMatchingService(pServices);
        // Android version update type NA means that there aren't any update conditions so we can just
        // return the matching service.
        if (vResult != null
                && AndroidVersionUpdateType.NA.equals(vResult.getSelectedService().getAndroidVersionUpdateType())) {
            return vResult;
        }

        // Check service obsoleteness.
        vResult = checkObsolete(vResult, pRemoteServiceRepo, pLocalServiceRepo);
        // A track result, when present, always wins over vResult, including the match that
        // survived the obsolete check.
        ServiceSelectionResult vServiceFromTrack = getServiceFromTrack(pDeviceAndroidVersion,
                pRemoteServiceRepo);

        if (vServiceFromTrack == null) {
            // Throws when the configured service is not in the local repo, and returns null when
            // it is present but does not fit the device.
            if (!isDeviceMatchingAutoService(pLocalServiceRepo)) {
                return null;
            }

            List<? extends EssService> vMatchingServices = pServices.stream()
            // check all sales items match the current selected sales item
            .filter(pService -> pService.getSalesItems().stream().allMatch(pSalesItem ->
            aConfig.getSalesItem() == null
            || pSalesItem.equals(aConfig.getSalesItem())
            ))
            .toList();
            vResult = getBestSoftwareServiceSelection(decode(pDeviceAndroidVersion), vMatchingServices);
        }

        return vServiceFromTrack != null ? vServiceFromTrack : vResult;
    }

    /**
     * Only a LocalSoftwareEssService can be checked against the device; any other service type
     * counts as no match.
     */
    private boolean isDeviceMatchingAutoService(LocalServiceRepo pLocalServiceRepo) throws ServiceNotFoundException {
        // Although this is flagged being auto selected service, check if it matches connected device locally.
        Optional<EssService> vAutoSelectedService = pLocalServiceRepo.getLocalService(aConfig.getServiceId());
        if (vAutoSelectedService.isEmpty()) {
            throw new ServiceNotFoundException(
                    EmmaUIMessages.ServiceExecutionWrapper_ServerErrorNotAccessibleAnymore);
        }
        EssService service;
        if ((service = vAutoSelectedService.get()) instanceof LocalSoftwareEssService) {
            LocalSoftwareEssService vAutoSelectedSoftwareService = (LocalSoftwareEssService) service;
            if (!aDevUnitSession.isValidSoftwareServices(Arrays.asList(vAutoSelectedSoftwareService))) {
                aLogger.info("Local auto selected software service doesn't match connected device");
                return false;
            }
        } else {
            aLogger.info("Local auto selected software service cannot be matched with connected device. "
                    + "Service is missing.");
            return false;
        }
        return true;
    }

    private ServiceSelectionResult getServiceFromTrack(String pDeviceAndroidVersion,
            RemoteServiceRepo pRemoteServiceRepo) throws ServiceSynchronizationException,
            ServiceNotApplicableException {
        return getBestSoftwareServiceSelection(decode(pDeviceAndroidVersion),
                getValidAutoSelectedServiceTrack(pRemoteServiceRepo));
    }

    private ServiceSelectionResult checkObsolete(ServiceSelectionResult pServiceSelection,
            RemoteServiceRepo pRemoteServiceRepo, LocalServiceRepo pLocalServiceRepo)
            throws ServiceSynchronizationException {
        // If obsolete delete service and return null.
        if (pServiceSelection != null && pRemoteServiceRepo.isObsolete(pServiceSelection.getSelectedService())) {
            aLogger.debug("Deleting obsolete service: " + pServiceSelection.getSelectedService().toString());
            pLocalServiceRepo.deleteService(pServiceSelection.getSelectedService());
            pServiceSelection = null;
        }
        return pServiceSelection;
    }

    /**
     * Returns null when no RemoteSoftwareEssService is given, or when the best one needs more than
     * one Android version step.
     */
    private ServiceSelectionResult getBestSoftwareServiceSelection(int pDeviceAndroidVersion,
            Collection<? extends EssService> pServices) {
        ArrayList<RemoteSoftwareEssService> vServices = new ArrayList<>();
        pServices.forEach(pService -> {
            if (pService instanceof RemoteSoftwareEssService) {
                RemoteSoftwareEssService vService = (RemoteSoftwareEssService)pService;
                vServices.add(vService);
            }});
        if (vServices.isEmpty()) {
            return null;
        }

        // After sorting by ServiceComparator against the configured key and release state and the
        // device version, the first element is taken as the best.
        Collections.sort(vServices, (pService1, pService2)
                -> ServiceComparator.compareServices(aConfig.getMetaServiceKey(),
                        pService1.getMetaServiceKey(),
                        pService2.getMetaServiceKey(),
                        aConfig.getReleaseState(),
                        pService1.getReleaseState(),
                        pService2.getReleaseState(),
                        pDeviceAndroidVersion,
                        pService1.getAndroidVersion(),
                        pService2.getAndroidVersion()));

        RemoteSoftwareEssService vBestSoftwareEssService = vServices.get(0);

        // Allows at most one version step: with device version 11, a best service at 12 passes and
        // one at 13 gives null unless its update type is NA.
        if (!AndroidVersionUpdateType.NA
                .equals(vBestSoftwareEssService.getAndroidVersionUpdateType())
                && decode(vBestSoftwareEssService.getAndroidVersion()) > (pDeviceAndroidVersion
                        + 1)) {
            return null;
        }

        // Blockers are set on the session as a side effect, only for the service that is returned.
        aDevUnitSession.setBlockers(vBestSoftwareEssService);
        return new ServiceSelectionResult(ServiceSelectionResult.SelectionResult.SELECTION_RESULT_SELECTED,
                vBestSoftwareEssService,
                aConfig.getSalesItem());
    }

    /**
     * Returns auto selected track if it is valid to current connected device.
     *
     * @param pRemoteServiceRepo Remote service repository.
     * @return Track services from remote server. If no track link is configured, an empty list is returned.
     * @throws ServiceSynchronizationException
     * @throws ServiceNotApplicableException If the track services don't match the connected device.
     */
    private List<LocalSoftwareEssService> getValidAutoSelectedServiceTrack(RemoteServiceRepo pRemoteServiceRepo)
            throws ServiceSynchronizationException, ServiceNotApplicableException {
        Optional<Link> vTrackLink = Optional.ofNullable(aConfig.getTrackLink());
        // A missing track link is not an error; the empty list makes getServiceFromTrack return
        // null.
        if (!vTrackLink.isPresent()) {
            aLogger.warn("Track link not found in auto service selection configuration");
            return Collections.emptyList();
        }

        List<LocalSoftwareEssService> vServiceTrack = pRemoteServiceRepo
                .getServicesFromTrack(aConfig.getServiceId(), vTrackLink.get());

        // Check that track services matches current connected device.
        if (!aDevUnitSession.isValidSoftwareServices(vServiceTrack)) {
            aLogger.info("Track services don't match connected device");
            throw new ServiceNotApplicableException("Service track does not match the device");
        }

        return vServiceTrack;
    }

    /**
     * Requests the backend for available remote services.
     *
     * @return List of available remote services.
     */
    List<EssService> getRemoteServices() {
        try {
            return aDevUnitSession.getAvailableRemoteServices();
        } catch (BackendCommunicationException pEx) {
            aLogger.debug("Exception when searching for remote services. We are probably offline. Just ignore.", pEx);
            return Collections.emptyList();
        }
    }

    /**
     * null or empty gives 0. Integer.decode accepts decimal, 0x or # hex and leading-zero octal,
     * so "010" decodes to 8; a non-numeric string throws NumberFormatException.
     */
    private int decode(String pIntAsString) {
        if (pIntAsString == null || pIntAsString.isEmpty()) {
            return 0;
        } else {
            return Integer.decode(pIntAsString);
        }
    }

}
