package com.velnenor.cs.ma.fc.core.service;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.domain.device.ClientDeviceProblem;
import com.velnenor.cs.ma.domain.service.ServiceBlocker;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.domain.service.EssService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Entity for holding information about available updates
 */
public class MatchingUpdateServices {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final List<EssService> aExecutableServices;
    private UpdateRecommendation aRecommendation;
    private String aSoftwareRevision;
    private Optional<ClientDeviceProblem> aDeviceProblem;

    public MatchingUpdateServices(List<EssService> pServices, String pSoftwareRevision,
            UpdateRecommendation pRecommendation, ClientDeviceProblem pDeviceProblem) {

        // First pass drops services blocked by an NFC rollback; any drop here is counted below as
        // an NFC device problem.
        List<EssService> vExecutableServices = pServices.stream()
                .filter(pService -> !pService.getBlockers().contains(ServiceBlocker.ROLLBACK_SERVICE_NFC)) // NFC shall block on a higher level
                .collect(Collectors.toList());

        // Set the approximate device problem
        // We set the device problem based on if there some NFC services have been removed.
        // Main asumption here is that pDeviceProblem is already set if there are any ROLLBACK_SERVICE_NFC (blocker),
        // if it exist NO PROBLEM and the size of the service removed, we then know that we have found a NFC rollback
        // impacted device, meaning we get due to rollback blockers from the FW too high FW version and have to return an
        // approximation of NFC rollback.
        aDeviceProblem = ClientDeviceProblem.NO_PROBLEM.equals(pDeviceProblem) && vExecutableServices.size() != pServices.size()
                ? Optional.of(ClientDeviceProblem.ROLLBACK_NFC_VERSION_TOO_HIGH)
                : Optional.ofNullable(pDeviceProblem);

        aLogger.info("Nbr of NFC rollback services removed: " + (pServices.size() - vExecutableServices.size()));

        // Second pass drops rollback-blocked services from what is left, so each service is
        // counted in only one of the two passes.
        aExecutableServices = vExecutableServices.stream()
                .filter(vExecutableService -> !vExecutableService.getBlockers().contains(ServiceBlocker.ROLLBACK_SERVICE)) // Rollback service search shall block on a higher level
                .collect(Collectors.toList());

        aSoftwareRevision = pSoftwareRevision;
        aRecommendation = pRecommendation;

        // Set the approximate device problem (Admin rollback version to high)
        // Main asumption here is that pDeviceProblem is already set if there are any ROLLBACK_SERVICE (blocker),
        // if it exist NO PROBLEM and that some rollback services have been removed, we know that we have found a
        // rollback impacted device, meaning we get due to rollback blockers from the FW too high Admin rollback and have to return an
        // approximation of a too high rollback counter.
        if (!aDeviceProblem.isPresent() || ClientDeviceProblem.NO_PROBLEM.equals(aDeviceProblem.get())) {
            // With nothing dropped here, this falls back to the caller's original problem, which
            // may be null and gives an empty Optional.
            aDeviceProblem = aExecutableServices.size() != vExecutableServices.size()
                    ? Optional.of(ClientDeviceProblem.ROLLBACK_COUNTER_TOO_HIGH)
                    : Optional.ofNullable(pDeviceProblem);
        }

        aLogger.info("Nbr of rollback services removed: " + (vExecutableServices.size() - aExecutableServices.size()));

        if (aDeviceProblem.isPresent()) {
            aDeviceProblem.ifPresent(pDevProb -> {
                aLogger.debug("Found the following device problem: " + pDevProb);
            });
        }
    }

    /**
     * Create an empty result.
     */
    public MatchingUpdateServices() {
        // A null problem here gives an empty device problem and an empty service list.
        this(new ArrayList<>(), null, UpdateRecommendation.UNKOWN, null);
    }

    /**
     *
     * Create an empty result with a reason for an empty result.
     *
     * @param pDeviceProblem the enum representing the reason for an empty result
     */
    public MatchingUpdateServices(ClientDeviceProblem pDeviceProblem) {
        this(new ArrayList<>(), null, UpdateRecommendation.UNKOWN, pDeviceProblem);
    }

    public UpdateRecommendation getRecommendation() {
        return aRecommendation;
    }

    public String getSoftwareRevision() {
        return aSoftwareRevision;
    }

    /**
     * Get a list of the executable services.
     *
     * @return {@link List} of {@link EssService}.
     */
    public List<EssService> getExecutableServices() {
        // The view is read-only, but it still reflects a later clear(), since clear() empties the
        // backing list.
        return Collections.unmodifiableList(aExecutableServices);
    }

    /**
     * Get specific services by a specific category and service types.
     *
     * If the service category is null, any service category will match.
     *
     * @param pTypes The service type.
     * @param pCategory The software category.
     * @return {@link List} of {@link EssService}. An empty list will be returned if nothing matches.
     */
    public List<EssService> getServices(final List<ServiceType> pTypes, final String pCategory) {
        StringBuilder vDbgMessage = new StringBuilder();
        vDbgMessage.append("Filtering services based on category: ");
        if (pCategory != null) {
            if (pCategory.isEmpty()) {
                vDbgMessage.append("<empty>");
            } else {
                vDbgMessage.append(pCategory);
            }
        } else {
            vDbgMessage.append("<not present>");
        }
        vDbgMessage.append(", and service type(s): ");
        vDbgMessage.append(pTypes.toString());
        aLogger.debug(vDbgMessage.toString());

        // A null category matches every category, but an empty string matches only services whose
        // category equals it. A service is kept only if its type is in pTypes.
        List<com.velnenor.cs.ma.fc.domain.service.EssService> vServiceList = aExecutableServices
                .stream()
                .filter(vService -> (pCategory == null || pCategory.equals(vService.getSoftwareCategory())) && pTypes
                    .contains(vService.getType()))
                .collect(Collectors.toList());

        vDbgMessage = new StringBuilder();
        vDbgMessage.append(aExecutableServices.size() - vServiceList.size());
        vDbgMessage.append(" service(s) of totally ");
        vDbgMessage.append(aExecutableServices.size());
        vDbgMessage.append(" filtered out. Returning ");
        vDbgMessage.append(vServiceList.size());
        vDbgMessage.append(" service(s)");
        aLogger.debug(vDbgMessage.toString());

        return vServiceList;
    }

    /**
     * Check if there are any update available.
     *
     * @return true if there are at least one service, else false.
     */
    /**
     * The first executable service of one of the types, of any category.
     *
     * @param pTypes the service types to look for
     * @return the service, or null when none has one of the types
     */
    public EssService getService(final List<ServiceType> pTypes) {
        List<EssService> vServices = getServices(pTypes, null);
        return vServices.isEmpty() ? null : vServices.get(0);
    }

    public boolean hasUpdate() {
        return !aExecutableServices.isEmpty();
    }

    @Override
    public String toString() {
        return "MatchingUpdates, SW Revision: " + aSoftwareRevision + ", Recommendation: " + aRecommendation +
                ", Services: " + aExecutableServices;
    }

    /**
     * Get the device problem if it exist.
     *
     * A device problem is any problem found on the device that is not caused by EMMA. This can for instance be due to the
     * device having received an update that makes it not compatible with a certain service update.
     *
     * @return ClientDeviceProblem, empty if no problem have been identified.
     *
     */
    public Optional<ClientDeviceProblem> getDeviceProblems() {
        return aDeviceProblem;
    }

    /**
     *
     * Clear the current object information.
     */
    public void clear() {
        aExecutableServices.clear();
        aRecommendation = UpdateRecommendation.UNKOWN;
        aSoftwareRevision = null;
    }
}
