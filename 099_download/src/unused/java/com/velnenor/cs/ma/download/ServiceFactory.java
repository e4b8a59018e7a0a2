/*
 * Turns backend service representations into domain service objects and picks which
 * software-update services apply to a device. createServices runs createService on each
 * representation; createService maps the logic type to a ServiceType with toServiceType, then
 * builds a software or product service based on the representation's runtime class.
 * createMatchingUpdates walks a map of software services to their components and skips any entry
 * without an APP_SW component. It keeps update services that pass a version comparison, or all of
 * them for CR devices, plus content erase/refresh services, and derives one target APP_SW version.
 * All members are static, and the logger is the only shared state.
 */
package com.velnenor.cs.ma.download;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.softwarerevisionlogic.RevisionComparator;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ess.shared.software.SoftwareComponentType;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.domain.device.ClientDeviceProblem;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.service.Service;
import com.velnenor.cs.ma.domain.service.ServiceIdImpl;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.sw.Customization;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.cs.ma.download.internal.DownloadErrorCodes;
import com.velnenor.cs.ma.fc.core.network.BackendCommunicationException;
import com.velnenor.cs.ma.fc.core.service.MatchingUpdateServices;
import com.velnenor.cs.ma.fc.core.service.UpdateRecommendation;
import com.velnenor.cs.ma.fc.domain.service.RemoteEssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteProductEssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteSoftwareEssService;
import com.velnenor.cs.ma3.serviceclient.core.service.UpdateOptionCalculator;
import com.velnenor.cs.ma3.serviceclient.core.service.UpdateRecommendationBuilder;
import com.velnenor.swup.ecs.communication.api.service.ECSAbstractServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.product.ECSProductServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.software.ECSCustomizationRepresentation;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceInfoRepresentation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Translates web service representations to service objects.
 */
final class ServiceFactory {

    /**
     * Private constructor so the class is never instantiated; every member is used statically.
     */
    private ServiceFactory() {
    }

    /**
     * One logger shared by all static methods; it holds no per-call state.
     */
    private static final LoggerInterface LOGGER = LoggingHandler.createLogger();

    /**
     * Create SU/SUCE/SUCR match request.
     *
     * @param isCRDevice If ignoring calculation.
     * @param identifiers List of identifiers
     * @param matchServices Map of software services and their components
     * @param problem The problem
     *
     * @return The list of matching update services
     */
    static MatchingUpdateServices createMatchingUpdates(boolean isCRDevice,
            Collection<Identifier> identifiers,
            Map<RemoteSoftwareEssService, List<SoftwareComponent>> matchServices,
            ClientDeviceProblem problem)
            throws BackendCommunicationException {

        // Collects every service kept by the loop, in the map's iteration order; both update and
        // content services end up here.
        List<Service> matchingSoftwareServices = new ArrayList<>();
        // Stays UNKOWN unless a normal-category, non-CR update service passes comparison; if
        // several do, the last one in map iteration order wins.
        UpdateRecommendation updateRecommendation = UpdateRecommendation.UNKOWN;
        // Only read by the debug log in the else branch below; it never affects which result is
        // returned.
        boolean updateAvailable = false;
        boolean appContentUpdate = false;

        // Iterate over all services.
        for (Map.Entry<RemoteSoftwareEssService, List<SoftwareComponent>> entry : matchServices.entrySet()) {

            RemoteSoftwareEssService service = entry.getKey();
            List<SoftwareComponent> softwareComponents = entry.getValue();

            LOGGER.debug("Service name: " + service.getName() + " of type: "
                    + service.getLogicType() + " retrieved from ESS match method.");

            // An entry whose components include no APP_SW item is skipped before its logic type is
            // checked, so it sets neither flag.
            if (!isSWComponentsValid(softwareComponents)) {
                continue;
            }

            // isLogicType calls equals on the service's logic type, so this line expects
            // getLogicType to be non-null.
            if (isLogicType(service.getLogicType(), LogicType.SOFTWARE_UPDATE,
                    LogicType.CR_SOFTWARE_UPDATE)) {

                updateAvailable = true;

                // For CR devices no version comparison runs, so every update service with an
                // APP_SW component is kept and updateRecommendation stays UNKOWN.
                if (!isCRDevice) {

                    // Perform version comparison
                    UpdateRecommendation updateOption = getUpdateRecommendation(identifiers,
                            softwareComponents);

                    // Any other comparison outcome drops the service from the result, although
                    // updateAvailable has already been set.
                    if (updateOption.equals(UpdateRecommendation.UPDATE_AVAILABLE)
                            || updateOption.equals(UpdateRecommendation.PRODUCT_UP_TO_DATE)) {

                        matchingSoftwareServices.add(service);

                        // A service outside the normal category is still kept in the list but
                        // cannot set the overall recommendation.
                        if (service.isCategoryNormal()) {
                            updateRecommendation = updateOption;
                        }
                    }

                } else {
                    matchingSoftwareServices.add(service);
                }

            } else if (isLogicType(service.getLogicType(),
                    LogicType.SOFTWARE_UPDATE_CONTENT_ERASE,
                    LogicType.SOFTWARE_UPDATE_CONTENT_REFRESH)) {

                appContentUpdate = true;
                matchingSoftwareServices.add(service);
            }
        }

        // A full result needs at least one content erase/refresh service, because appContentUpdate
        // is only set where a service is also added. Example: one SU service that passes
        // comparison and no SUCE/SUCR service gives a list of size 1 with appContentUpdate false,
        // so the method takes the else branch and returns a problem-only result.
        if (!matchingSoftwareServices.isEmpty() && appContentUpdate) {
            // The version comes from the components of every normal-category entry in
            // matchServices, including entries the loop skipped or dropped, not just from the kept
            // list.
            String versionToUpdateTo = getVersionFromServices(
                    SoftwareComponentType.APP_SW, matchingSoftwareServices, matchServices);
            return new MatchingUpdateServices(matchingSoftwareServices, versionToUpdateTo,
                    updateRecommendation, problem);
        } else {
            LOGGER.debug("Matching services size: " + matchingSoftwareServices.size());
            LOGGER.debug(
                    "Found SU: " + updateAvailable + ". Found SUCE/SUCR: " + appContentUpdate + ".");
            // Logged as a warning with an error code even though no exception is thrown; the
            // caller gets an empty result instead.
            LOGGER.warn(DownloadErrorCodes.EC_A6_B02,
                    "Update recommendation: " + updateRecommendation + ".");

            // This result carries only the problem, so matching services, version and
            // recommendation are not passed on.
            return new MatchingUpdateServices(problem);
        }
    }

    /**
     * Builds one domain service from a representation and returns null in two cases: the logic
     * type maps to no ServiceType, or the representation is neither the software nor the product
     * subclass. The shared fields are read first, and the subclass fields are read inside the
     * matching branch.
     */
    static RemoteEssService createService(ECSAbstractServiceInfoRepresentation service) {

        final String logicTypeName = service.getName();
        final LogicType logicType = service.getLogicType();
        final String modelId = service.getModelId();
        final String productId = service.getProductId();
        final String productName = service.getProductName();
        final ReleaseState releaseState = service.getReleaseState();
        final Link link = service.getLink();
        // Resolved before any subclass-specific work, so an unsupported or null logic type returns
        // early and the subclass getters are never called.
        final ServiceType serviceType = toServiceType(logicType);

        if (serviceType == null) {
            LOGGER.warn(DownloadErrorCodes.EC_A6_B00,
                    "Could not find a corresponding servicetype for: " + logicType);
            return null;
        }
        final RemoteEssService createdService;
        // Built before the class check, so it is also created for representations that end in the
        // unknown-class branch.
        ModelName modelName = new ModelName(service.getModelName());

        // The software subclass is tested first; any object that is an instance of both checked
        // types is treated as a software service.
        if (service instanceof ECSSoftwareServiceInfoRepresentation) {
            ECSSoftwareServiceInfoRepresentation softwareService =
                    (ECSSoftwareServiceInfoRepresentation) service;
            // The customization is passed to the new service exactly as the representation returns
            // it; toCustomization is not applied here.
            Customization customization = softwareService.getCustomization();
            String id = softwareService.getId();
            ServiceIdImpl serviceId = new ServiceIdImpl(id);
            String version = softwareService.getSoftwareVersion();
            String serviceCategory = softwareService.getSoftwareCategory();
            String ownerId = softwareService.getOwner();
            final String simLockCustomized = softwareService.getSimlockCustomized();
            Link trackLink = softwareService.getTrackLink();

            createdService =
                    createSoftwareService(logicTypeName, serviceType, ownerId, id, serviceId,
                            version, serviceCategory, customization, logicType, link, modelId,
                            modelName, productId, productName, simLockCustomized, releaseState,
                            trackLink);

        } else if (service instanceof ECSProductServiceInfoRepresentation) {
            ECSProductServiceInfoRepresentation productServiceInfo =
                    (ECSProductServiceInfoRepresentation) service;

            String id = productServiceInfo.getId();
            ServiceIdImpl serviceId = new ServiceIdImpl(id);
            // This chain calls getKey and getValue on each result in turn, so the security state
            // type and its key must both be non-null.
            final String securityStateKey = productServiceInfo.getSecurityStateType()
                    .getKey().getValue();
            createdService =
                    createProductService(serviceId, link, serviceType, logicType, modelId,
                            modelName, logicTypeName, productId, productName, securityStateKey,
                            releaseState);

        } else {
            // Only the simple class name is logged; the method then returns null, which
            // createServices drops.
            String simpleClassName = service.getClass().getSimpleName();
            LOGGER.error(DownloadErrorCodes.EC_A6_00B,
                    "Unknown AbstractDeviceServiceInfoRepresentation class: " + simpleClassName);
            return null;
        }

        return createdService;
    }

    /**
     * Creates a service from the provided arguments.
     *
     * @param name the name
     * @param serviceType the service type
     * @param ownerId the owner id
     * @param id the id
     * @param serviceId the service id
     * @param version the version
     * @param serviceCategory the service category
     * @param customization the customization
     * @param logicType Service logic type
     * @param detailsLink link for the details page
     * @param modelId Model ID
     * @param modelName Model name
     * @param productId The Sales Item ID.
     * @param productName The product name
     * @param simLockCustomized New label for SIM lock based on variant parent
     * @param releaseState the release state
     * @param trackLink the track link
     * @return the service
     */
    private static RemoteEssService createSoftwareService(final String name,
            final ServiceType serviceType, final String ownerId, final String id,
            final ServiceIdImpl serviceId, final String version, final String serviceCategory,
            final Customization customization, final LogicType logicType, final Link detailsLink,
            final String modelId, final ModelName modelName, final String productId,
            final String productName, final String simLockCustomized,
            final ReleaseState releaseState, final Link trackLink) {
        // The constructor takes its arguments in a different order from this method's parameters:
        // the service id comes first, and name becomes the service name.
        return new RemoteSoftwareEssService(serviceId, name, serviceType,
                modelId, modelName, logicType,
                detailsLink, ownerId, serviceCategory, customization, version, simLockCustomized,
                releaseState, trackLink);
    }

    /**
     * Creates a service from the provided arguments.
     *
     * @param serviceId the service identifier
     * @param link the link to the service details
     * @param serviceType the service type
     * @param logicType the logic type
     * @param modelId the model id
     * @param modelName the model name
     * @param logicTypeName the name of the logic type
     * @param productId the product id
     * @param productName the product name
     * @param securityStateKey the security state key
     * @param releaseState the release state
     * @return the created service
     */
    private static RemoteEssService createProductService(final ServiceIdImpl serviceId,
            final Link link, final ServiceType serviceType, final LogicType logicType,
            final String modelId, final ModelName modelName, final String logicTypeName,
            final String productId, final String productName, final String securityStateKey,
            final ReleaseState releaseState) {
        // logicTypeName goes right after logicType here, while the model fields follow it; keep
        // this order in step with the constructor.
        return new RemoteProductEssService(serviceId, link, serviceType, logicType, logicTypeName,
                modelId, modelName, releaseState);
    }

    /**
     * Create services from a collection of service representations.
     *
     * @param services the services
     * @return the services
     */
    static List<RemoteEssService> createServices(
            final Collection<ECSAbstractServiceInfoRepresentation> services) {

        // Sized to the input, but the list can end up shorter because null results are dropped; an
        // empty input gives an empty list.
        List<RemoteEssService> domainServices = new ArrayList<>(services.size());

        for (ECSAbstractServiceInfoRepresentation service : services) {

            // Each representation is converted on its own, so one unsupported entry does not stop
            // the rest, and output order follows input order.
            RemoteEssService newService = createService(service);
            if (newService != null) {
                domainServices.add(newService);
            }
        }
        return domainServices;
    }

    /**
     * Convert a web SW representation to a Customization object.
     *
     * @param customization the customization to convert
     * @return the converted customization
     */
    static Customization toCustomization(ECSCustomizationRepresentation customization) {
        // The sales item list is passed through as returned by the representation.
        List<String> salesItemIdList = customization.getSalesItems();
        return new Customization(customization.getCDFId(), customization.getCustomizationName(),
                salesItemIdList);
    }

    /**
     * Convert a logic type to the matching service type.
     *
     * @param logicType the logic type to convert
     * @return the matching service type, or null if there is none
     */
    static ServiceType toServiceType(final LogicType logicType) {
        ServiceType result;
        // A null logic type returns null without logging, unlike an unmapped value, which hits the
        // default branch and logs a warning.
        if (logicType != null) {
            switch (logicType) {
                // Standard and CR software updates map to the same UPDATE type, so the logic type
                // is still needed to tell them apart.
                case SOFTWARE_UPDATE:
                case CR_SOFTWARE_UPDATE:
                    result = ServiceType.UPDATE;
                    break;
                case SOFTWARE_UPDATE_CONTENT_REFRESH:
                    result = ServiceType.UPDATE_CONTENT_REFRESH;
                    break;
                case SOFTWARE_UPDATE_CONTENT_ERASE:
                    result = ServiceType.UPDATE_CONTENT_ERASE;
                    break;
                case CUSTOMIZE:
                    result = ServiceType.CUSTOMIZE;
                    break;
                case REFURBISH:
                    result = ServiceType.REFURBISH;
                    break;
                case ACTIVATION:
                    result = ServiceType.ACTIVATION;
                    break;
                case MEM_STICK_CONTENT_LOAD:
                    result = ServiceType.MEM_STICK_CONTENT_LOAD;
                    break;
                case EMBEDDED_TEST_SOFTWARE:
                    result = ServiceType.EMBEDDED_TEST_SOFTWARE;
                    break;
                // Enabling and disabling diagnostics share one DIAG type; the direction survives
                // only in the logic type.
                case DIAG_ON:
                case DIAG_OFF:
                    result = ServiceType.DIAG;
                    break;
                // Both QxDM states also collapse into the single QXDM type.
                case QxDM_DISABLE:
                case QxDM_ENABLE:
                    result = ServiceType.QXDM;
                    break;
                case USB_CHARGING_ENABLE:
                    result = ServiceType.USB_CHARGING_ENABLE;
                    break;
                case USB_CHARGING_DISABLE:
                    result = ServiceType.USB_CHARGING_DISABLE;
                    break;
                case QXDM_AND_USB_DEBUG_ENABLE_ONCE:
                    result = ServiceType.QXDM_AND_USB_ENABLE_ONCE;
                    break;
                case QXDM_AND_USB_DEBUG_DISABLE:
                    result = ServiceType.QXDM_AND_USB_DISABLE;
                    break;
                case THEFT_PROTECTION_UNLOCK:
                    result = ServiceType.THEFT_PROTECTION_UNLOCK;
                    break;
                case SET_HW_COLOR_ID:
                    result = ServiceType.SET_HW_COLOR_ID;
                    break;
                case AGED_BATTERY_RESET:
                    result = ServiceType.AGED_BATTERY_RESET;
                    break;
                case BOOT_UPDATE:
                    result = ServiceType.BOOT_UPDATE;
                    break;
                case UPDATE_PRODUCT_ID:
                    result = ServiceType.UPDATE_PRODUCT_ID;
                    break;
                case LCD_CHANGE:
                    result = ServiceType.LCD_CHANGE;
                    break;
                case TYPE_APPROVAL_MODE_ENABLE:
                    result = ServiceType.TYPE_APPROVAL_MODE_ENABLE;
                    break;
                case TYPE_APPROVAL_MODE_DISABLE:
                    result = ServiceType.TYPE_APPROVAL_MODE_DISABLE;
                    break;
                case SET_BOOTLOADER_STATUS_LOCKED:
                    result = ServiceType.SET_BOOT_LOADER_STATUS_LOCK;
                    break;
                case FIRMWARE_UPDATE:
                    result = ServiceType.FIRMWARE_UPDATE;
                    break;
                case MULTIPLE_LOCK_RESET:
                    result = ServiceType.MULTIPLE_LOCK_RESET;
                    break;
                // Any logic type not listed above logs a warning and gives null, which makes
                // createService skip that representation.
                default:
                    LOGGER.warn(DownloadErrorCodes.EC_A6_010,
                            "Could not match the following logic type to a service type: "
                                    + logicType);
                    result = null;
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Determine if a logic type matches any other type in the provided vararg list.
     *
     * @param logicType logic type to determine
     * @param other other logic types to match against
     * @return true if matched, false otherwise
     */
    static boolean isLogicType(LogicType logicType, LogicType... other) {
        // Returns true on the first equal value; with no varargs the loop never runs and the
        // result is false.
        for (LogicType logic : other) {
            if (logicType.equals(logic)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when the list holds at least one APP_SW component; an empty list gives false and a
     * debug message.
     */
    private static boolean isSWComponentsValid(List<SoftwareComponent> swList) {

        if (!findType(SoftwareComponentType.APP_SW, swList)) {
            LOGGER.debug("Did not find an APP_SW file in SU/SUCE/SUCR service");
            return false;
        }

        return true;
    }

    /**
     * Returns the one version shared by every component of the requested type across
     * normal-category entries. Example: APP_SW versions "1.0" and "1.0" give "1.0", while "1.0"
     * and "2.0" give null as soon as the mismatch is found. If no component has a non-empty
     * version, the result is null.
     */
    private static String getVersionFromServices(final SoftwareComponentType type,
            final List<Service> services,
            final Map<RemoteSoftwareEssService,
                    List<SoftwareComponent>> matchServices) {
        // Only APP_SW and CDF are compared; any other type logs a debug line and falls through to
        // return null.
        if (SoftwareComponentType.APP_SW.equals(type) || SoftwareComponentType.CDF.equals(type)) {
            String versionToApply = null;
            // get the software components of all services in the normal category
            List<SoftwareComponent> swComponents =
                    matchServices.entrySet().stream().filter(
                            service -> service.getKey().isCategoryNormal())
                            .flatMap(swList -> swList.getValue().stream())
                            .collect(Collectors.toList());
            for (SoftwareComponent swc : swComponents) {
                // An empty string marks a component of another type or one without a version, and
                // the check below skips it.
                String version = "";
                // Types are matched by comparing the component's type string with the enum
                // constant name.
                if (swc.getType().equals(type.name())) {
                    version = swc.getVersionOrEmptyString();
                }
                if (!version.isEmpty()) {
                    if (versionToApply == null) {
                        versionToApply = version;
                    } else {
                        if (!versionToApply.equals(version)) {
                            return null;
                        }
                    }
                }
            }
            return versionToApply;
        } else {
            LOGGER.debug(
                    "Trying to compare a non SW version component: " + type.getName());
        }
        return null;
    }

    /**
     * Creates a new calculator with a new RevisionComparator on each call, then translates the
     * calculated option into an UpdateRecommendation.
     */
    private static UpdateRecommendation getUpdateRecommendation(
            Collection<Identifier> identifiers, List<SoftwareComponent> softwareComponents) {

        return UpdateRecommendationBuilder.translateUpdateRecommendation(new UpdateOptionCalculator(
                new RevisionComparator()).calculateUpdateOption(identifiers, softwareComponents));
    }

    /**
     * Linear scan that compares each component's type string with the enum name and returns on the
     * first hit; an empty list gives false.
     */
    public static boolean findType(SoftwareComponentType type,
            List<SoftwareComponent> sWList) {

        for (SoftwareComponent item : sWList) {
            if (item.getType().equals(type.name())) {
                return true;
            }
        }
        return false;
    }
}
