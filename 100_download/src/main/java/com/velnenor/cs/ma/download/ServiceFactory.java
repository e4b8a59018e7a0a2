/*
 * Turns service descriptions received from ESS into RemoteEssService objects and decides which
 * software services a device may be offered. createServices and createService map each
 * representation's LogicType to a ServiceType through toServiceType, then build either a software
 * or a product service, and drop any that cannot be mapped. createMatchingUpdates walks a map from
 * software services to their components. It keeps those that have an APP_SW component and an
 * accepted update recommendation, then hands them to applyCategoryFilter, which uses category and
 * recommendation to decide which repair and update services survive. All methods are static, and
 * besides constant strings the only shared state is the class logger.
 */
package com.velnenor.cs.ma.download;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.softwarerevisionlogic.RevisionComparator;
import com.velnenor.cs.ess.dist.representation.deviceservice.AndroidVersionUpdateType;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ess.shared.software.SoftwareComponentType;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.domain.device.ClientDeviceProblem;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.domain.service.ServiceIdImpl;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.service.ServiceTypeGroup;
import com.velnenor.cs.ma.domain.sw.Customization;
import com.velnenor.cs.ma.domain.sw.RollbackCounter;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.cs.ma.download.internal.DownloadErrorCodes;
import com.velnenor.cs.ma.fc.core.network.BackendCommunicationException;
import com.velnenor.cs.ma.fc.core.service.MatchingUpdateServices;
import com.velnenor.cs.ma.fc.core.service.UpdateRecommendation;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteEssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteProductEssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteSoftwareEssService;
import com.velnenor.cs.ma3.serviceclient.core.service.UpdateOption;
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
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Factory for creating services.
 *
 */
final class ServiceFactory {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /** Category 'normal'. */
    private static final String NORMAL = "NORMAL";

    /** Category 'intermediate'. */
    private static final String INTERMEDIATE = "INTERMEDIATE";

    /** Indicates that repair services of all categories shall be considered. */
    private static final String ALL_CATEGORIES = "ALL_CATEGORIES";

    /**
     * Private so the class is never instantiated; every member is reached statically.
     */
    private ServiceFactory() {
    }

    /**
     * Scans within the given services and returns all which qualifies as an matching service.
     * When a previous problem existed, it is attached to the returned MatchingUpdateServices too.
     *
     * Checks:
     * - APP_SW exists
     * - Comparison check C0-RU-U_SW
     *
     * @param pPredownload - if predownload flag should be considered
     * @param pDeviceIdentifiers - device identifiers corresponding to HW parameters check in the
     *        C0-RU-U_SW check
     * @param pServicesMap - list of updates
     * @param pDeviceProblem - device problem from a previous update call
     * @param pIsServiceFilteringDisabled - true then repair services shall be considered and return
     *        if a SU service exists and SU can be selected
     * @param pCategoryFilter - indicates which category for repair services that shall be
     *        considered
     * @return MatchingUpdateServices, the matching services, can be empty if
     *         fails
     * @throws BackendCommunicationException problems while communicating with ESS
     */
    static MatchingUpdateServices createMatchingUpdates(final boolean pPredownload,
            final Collection<Identifier> pDeviceIdentifiers,
            final Map<RemoteSoftwareEssService, List<SoftwareComponent>> pServicesMap,
            final ClientDeviceProblem pDeviceProblem,
            final boolean pIsServiceFilteringDisabled, final String pCategoryFilter)
            throws BackendCommunicationException {

        // Services are collected in the map's iteration order, and that order carries into the
        // returned MatchingUpdateServices.
        final List<EssService> vMatchingServices = new ArrayList<EssService>();
        // Stays UNKOWN unless a non-predownload SU service of normal category or INTERMEDIATE
        // Android update type yields an accepted recommendation. When several do, the last one
        // iterated decides.
        UpdateRecommendation vUpdateRecommendation = UpdateRecommendation.UNKOWN;

        boolean vFoundSU = false;
        // Set when a content erase or refresh service passes the APP_SW check. Without one the
        // call returns an empty result, even if SU services matched.
        boolean vFoundSUCESUCR = false;

        for (final Map.Entry<RemoteSoftwareEssService, List<SoftwareComponent>> vSoftwareEssServiceEntry : pServicesMap
                    .entrySet()) {
            final RemoteSoftwareEssService vSoftwareEssService = vSoftwareEssServiceEntry.getKey();
            final List<SoftwareComponent> vSoftwareComponents = vSoftwareEssServiceEntry.getValue();
            aLogger.debug("Service name: " + vSoftwareEssService.getName() + " of type: "
                    + vSoftwareEssService.getLogicType() + " retrieved from ESS match method.");

            /* Check services, add to matching services if OK. */
            if (!isSWComponentsValid(vSoftwareComponents)) {
                // A service lacking an APP_SW component is dropped before its logic type is looked
                // at, so it sets neither flag and never reaches the result.
                continue;
            }

            // SOFTWARE_UPDATE and CR_SOFTWARE_UPDATE are handled alike. isLogicType calls equals
            // on the service's logic type, so that type must be non-null here.
            if (isLogicType(vSoftwareEssService.getLogicType(), LogicType.SOFTWARE_UPDATE,
                    LogicType.CR_SOFTWARE_UPDATE)) {

                vFoundSU = true;
                // In predownload mode no device comparison is made and every SU with APP_SW is
                // accepted. Because the recommendation is only assigned in this branch, it stays
                // UNKOWN for the whole call.
                if (!pPredownload) {
                    final UpdateRecommendation vTmpUpdateRecommendation =
                        getUpdateRecommendation(pDeviceIdentifiers, vSoftwareComponents);

                    // Only UPDATE_AVAILABLE and PRODUCT_UP_TO_DATE keep the service. An up-to-date
                    // SU is still kept so that applyCategoryFilter can later decide whether to
                    // drop it.
                    if (vTmpUpdateRecommendation.equals(UpdateRecommendation.UPDATE_AVAILABLE)
                            || vTmpUpdateRecommendation.equals(UpdateRecommendation.PRODUCT_UP_TO_DATE)) {

                        vMatchingServices.add(vSoftwareEssService);

                        // in case of normal category or intermediate jump OS prevention services
                        if (vSoftwareEssService.isCategoryNormal()
                                || AndroidVersionUpdateType.INTERMEDIATE.equals(
                                        vSoftwareEssService.getAndroidVersionUpdateType())) {
                            // Services of other categories still count as matches but do not
                            // change the overall recommendation.
                            vUpdateRecommendation = vTmpUpdateRecommendation;
                        }
                    }
                } else {
                    vMatchingServices.add(vSoftwareEssService);
                }
            } else if (isLogicType(vSoftwareEssService.getLogicType(),
                    LogicType.SOFTWARE_UPDATE_CONTENT_ERASE,
                    LogicType.SOFTWARE_UPDATE_CONTENT_REFRESH)) {

                vFoundSUCESUCR = true;
                // Content erase and refresh services are accepted without any device comparison;
                // the APP_SW check above is their only test.
                vMatchingServices.add(vSoftwareEssService);
            }
        }

        // A non-empty list and at least one SUCE/SUCR service are both required. For example, one
        // matching SU and no SUCR leads to the empty result in the else branch.
        if (!vMatchingServices.isEmpty() && vFoundSUCESUCR) {

            // The APP_SW version is null when the normal or intermediate services disagree on it
            // or none carries one; see getVersionFromServices.
            final String vAppSwVersion =
                    getVersionFromServices(SoftwareComponentType.APP_SW, vMatchingServices,
                            pServicesMap);

            final MatchingUpdateServices vMatchingUpdateServices = new MatchingUpdateServices(
                    vMatchingServices, vAppSwVersion, vUpdateRecommendation, pDeviceProblem);

            // The filter decides the final set; it may also clear this object and return it as is.
            return applyCategoryFilter(vMatchingUpdateServices, pCategoryFilter,
                    pIsServiceFilteringDisabled);

        } else {
            aLogger.debug("Matching services size: " + vMatchingServices.size());
            aLogger.debug("Found SU: " + vFoundSU + ". Found SUCE/SUCR: " + vFoundSUCESUCR + '.');
            aLogger.warn(DownloadErrorCodes.EC_A6_B02, "Update recommendation: " + vUpdateRecommendation + '.');
            // The empty result still carries the caller's device problem, so it is not lost when
            // nothing matches.
            return new MatchingUpdateServices(pDeviceProblem);
        }
    }

    /**
     * Filters the found matching update services.
     *
     * @param pMatchingUpdates - found updates including repair services
     * @param pCategoryFilter - indicates which category for repair services shall be
     *        considered, one of "NORMAL", "INTERMEDIATE", or "ALL_CATEGORIES"
     * @param pIsServiceFilteringDisabled - true if repair services shall be considered and return
     *        even if a SU service exists
     * @return the new update info object containing the filtered services but allowed services
     *        depending on the given advanced settings
     */
    private static MatchingUpdateServices applyCategoryFilter(
            final MatchingUpdateServices pMatchingUpdates, final String pCategoryFilter,
            final boolean pIsServiceFilteringDisabled) {

        // The filter is expected to be NORMAL, INTERMEDIATE or ALL_CATEGORIES; any other string is
        // passed to getServices unchanged.
        aLogger.info("Creating update info using category filter: " + pCategoryFilter);

        // Repair services (Reinstall group) of normal and intermediate category are fetched first;
        // they decide below whether any selection is allowed at all.
        List<EssService> vNormalRepairServices =
                pMatchingUpdates.getServices(ServiceTypeGroup.Reinstall.getTypes(), NORMAL);
        List<EssService> vIntermediateRepairServices =
                pMatchingUpdates.getServices(ServiceTypeGroup.Reinstall.getTypes(), INTERMEDIATE);

        if (!vIntermediateRepairServices.isEmpty()) {

            // Intermediate repair services count only if at least one has an Android version
            // update type other than NA, which marks a jump OS prevention service. Otherwise the
            // list is emptied.
            boolean vIsJumpOsPrevention = false;
            for (EssService service : vIntermediateRepairServices) {
                if (!AndroidVersionUpdateType.NA.equals(service.getAndroidVersionUpdateType())) {
                    vIsJumpOsPrevention = true;
                    break;
                }
            }
            if (!vIsJumpOsPrevention) {
                aLogger.debug("Removing intermediate repair services for non jump OS prevention services.");
                // Emptying this list affects only the gate check below. The repair list placed in
                // the result is fetched again using vCategoryFilter.
                vIntermediateRepairServices.clear();
            }
        }

        // Without an eligible repair service nothing may be selected. The passed object itself is
        // cleared and returned rather than a new instance being built.
        if (vNormalRepairServices.isEmpty() && vIntermediateRepairServices.isEmpty()) {
            aLogger.debug("The service list does not contain a category normal/intermediate "
                    + "SUCR/SUCE service, will not allow service selection.");

            pMatchingUpdates.clear();

            return pMatchingUpdates;
        }
        aLogger.debug(vNormalRepairServices.size() + " repair service(s) of category " + NORMAL + " found");
        aLogger.debug(vIntermediateRepairServices.size() + " repair service(s) of category " + INTERMEDIATE
                + " found");

        // check if we can continue with the selected repair/normal repair service
        final String vCategoryFilter = ALL_CATEGORIES.equals(pCategoryFilter) ? null : pCategoryFilter;

        // vCategoryFilter applies only to vAllUpdateServices and vAllRepairServices, which form
        // the result. The NORMAL and INTERMEDIATE lists serve only the checks that follow.
        final List<EssService> vAllUpdateServices = pMatchingUpdates
                .getServices(ServiceTypeGroup.Update.getTypes(), vCategoryFilter);
        final List<EssService> vNormalUpdateServices = pMatchingUpdates
                .getServices(ServiceTypeGroup.Update.getTypes(), NORMAL);
        final List<EssService> vIntermediateUpdateServices = pMatchingUpdates
                .getServices(ServiceTypeGroup.Update.getTypes(), INTERMEDIATE);

        // With no normal or intermediate SU, the update list passes to the result as fetched.
        if (vNormalUpdateServices.isEmpty() && vIntermediateUpdateServices.isEmpty()) {
            aLogger.debug("The service list does not contain a NORMAL and INTERMEDIATE SU service, " +
                    "will only allow NORMAL/INTERMEDIATE SUCR/SUCE selection.");
        } else {
            aLogger.debug(vNormalUpdateServices.size() + " update service(s) of category " + NORMAL
                    + " found");
            aLogger.debug(vIntermediateUpdateServices.size() + " update service(s) of category " + INTERMEDIATE
                    + " found");

            // Example: filter NORMAL, recommendation PRODUCT_UP_TO_DATE, one normal SU and one
            // normal SUCR. With filtering enabled the SU is cleared and only the SUCR is returned.
            // With filtering disabled both are returned, SUCR first.
            if (pMatchingUpdates.getRecommendation() == UpdateRecommendation.PRODUCT_UP_TO_DATE &&
                    !pIsServiceFilteringDisabled) {
                aLogger.debug("A SU service found but product is up to date, "
                        + "will only allow SUCR/SUCE selection.");
                // Clearing vAllUpdateServices is what removes SU services from the result; repair
                // services stay selectable.
                vAllUpdateServices.clear();
                vNormalUpdateServices.clear();
                vIntermediateUpdateServices.clear();
            }
        }

        // retrieve all repair services according to the selected category
        final List<EssService> vAllRepairServices = pMatchingUpdates
                .getServices(ServiceTypeGroup.Reinstall.getTypes(), vCategoryFilter);

        // get previous caught problems
        ClientDeviceProblem vDeviceProblem = null;
        // The device problem is taken from the Optional into the new object, and absence becomes
        // null.
        if (pMatchingUpdates.getDeviceProblems().isPresent()) {
            vDeviceProblem = pMatchingUpdates.getDeviceProblems().get();
        }
        // Repair services come first, then update services. The software revision and
        // recommendation carry over from the input unchanged.
        return new MatchingUpdateServices(
                Stream.concat(vAllRepairServices.stream(),
                        vAllUpdateServices.stream()).collect(Collectors.toList()),
                pMatchingUpdates.getSoftwareRevision(), pMatchingUpdates.getRecommendation(),
                vDeviceProblem);
    }

    /**
     * Creates a ESS service.
     *
     * @param pDeviceServiceInfo - info
     * @return the service, null if no service could be created
     */
    static RemoteEssService createService(ECSAbstractServiceInfoRepresentation pDeviceServiceInfo) {

        // Common fields are read before the subtype branch; only a failed ServiceType lookup ends
        // the call before a subtype is chosen.
        final String vName = pDeviceServiceInfo.getName();
        final LogicType vLogicType = pDeviceServiceInfo.getLogicType();
        final String vModelId = pDeviceServiceInfo.getModelId();
        final String vProductId = pDeviceServiceInfo.getProductId();
        final String vProductName = pDeviceServiceInfo.getProductName();
        final ReleaseState vReleaseState = pDeviceServiceInfo.getReleaseState();
        // A null or unmapped logic type gives a null type, which leads to the warning and null
        // return at the end of the method.
        ServiceType vType = toServiceType(vLogicType);

        if (vType != null) {
            RemoteEssService vService;
            Link vLink = pDeviceServiceInfo.getLink();
            // The ModelName is built from the shared representation and used for both subtypes.
            ModelName vModelName = new ModelName(pDeviceServiceInfo.getModelName());

            if (pDeviceServiceInfo instanceof ECSSoftwareServiceInfoRepresentation) {
                ECSSoftwareServiceInfoRepresentation vSoftwareServiceInfo =
                        (ECSSoftwareServiceInfoRepresentation) pDeviceServiceInfo;
                Customization vCustomization = vSoftwareServiceInfo.getCustomization();
                String vEveIdStr = vSoftwareServiceInfo.getId();
                // The same id string is passed on both raw and wrapped in ServiceIdImpl.
                ServiceId vId = new ServiceIdImpl(vEveIdStr);
                String vSoftwareVersion = vSoftwareServiceInfo.getSoftwareVersion();
                String vOwner = vSoftwareServiceInfo.getOwner();
                String vSimLockCustomized = vSoftwareServiceInfo.getSimlockCustomized();
                String vSpc = vSoftwareServiceInfo.getSpc();
                String vSoftwareCategory = vSoftwareServiceInfo.getSoftwareCategory();
                final String vAndroidVersion = vSoftwareServiceInfo.getAndroidVersion();
                final AndroidVersionUpdateType vAndroidVersionUpdateType = vSoftwareServiceInfo.getAndroidVersionUpdateType();

                vService = createSoftwareService(vName, vType, vOwner, vEveIdStr, vId,
                        vSoftwareVersion, vSoftwareCategory, vCustomization, vLogicType, vLink,
                        vModelId, vModelName, vProductId, vProductName, vSimLockCustomized, vSpc,
                        vReleaseState, vSoftwareServiceInfo.getTrackLink(),
                        vSoftwareServiceInfo.getRollbackCounters(), vAndroidVersion, vAndroidVersionUpdateType,
                        vSoftwareServiceInfo.getMetaServiceKey());

            } else if (pDeviceServiceInfo instanceof ECSProductServiceInfoRepresentation) {
                ECSProductServiceInfoRepresentation vProductServiceInfo =
                        (ECSProductServiceInfoRepresentation) pDeviceServiceInfo;
                String vEveIdStr = vProductServiceInfo.getId();
                ServiceId vId = new ServiceIdImpl(vEveIdStr);
                // The security state is dereferenced through getKey().getValue(), so a product
                // representation must carry one, otherwise a NullPointerException is thrown.
                SecurityStateType vSecurityStateType = vProductServiceInfo.getSecurityStateType();

                vService = createProductService(vId, vLink, vType, vLogicType, vModelId, vModelName,
                        vName, vProductId, vProductName, vSecurityStateType.getKey().getValue(),
                        vReleaseState, vProductServiceInfo.getRollbackCounters());
            } else {
                // A representation of any other subclass is logged as an error and yields null,
                // which createServices then drops.
                aLogger.error(DownloadErrorCodes.EC_A6_00B,
                        "Unknown AbstractDeviceServiceInfoRepresentation class: "
                                + pDeviceServiceInfo.getClass().getSimpleName());
                vService = null;
            }
            return vService;
        }
        aLogger.warn(DownloadErrorCodes.EC_A6_B00, "Could not find a corresponding servicetype for: " + vLogicType);
        return null;
    }

    /**
     * Values are handed to RemoteSoftwareEssService in that constructor's own order, which differs
     * from this method's parameter order. Keep both in step when adding a field.
     */
    private static RemoteEssService createSoftwareService(String pName, ServiceType pType,
            String pOwner, String pEveIdStr, ServiceId pId, String pSoftwareVersion,
            String pSoftwareCategory, Customization pCustomization, LogicType pLogicType,
            Link pLink, String pModelId, ModelName pModelName, String pProductId,
            String pProductName, String pSimLockCustomized, String pSpc,
            ReleaseState pReleaseState, Link pTrackLink, Set<RollbackCounter> pRollbackCounter,
            final String pAndroidVersion, final AndroidVersionUpdateType vAndroidVersionUpdateType,
                final String pMetaServiceKey) {
        return new RemoteSoftwareEssService(pId, pName, pType, pModelId, pModelName, pLogicType,
                pLink, pOwner, pSoftwareCategory, pCustomization, pSoftwareVersion,
                pSimLockCustomized, pSpc, pReleaseState, pTrackLink, pRollbackCounter,
                pAndroidVersion, vAndroidVersionUpdateType, pMetaServiceKey);
    }

    private static RemoteEssService createProductService(ServiceId pId, Link pLink,
            ServiceType pServiceType, LogicType pLogicType, String pModelId, ModelName pModelName,
            String pName, String pProductId, String pProductName, String pSecStateTypeKey,
            ReleaseState pReleaseState, Set<RollbackCounter> rolbackCounters) {
        return new RemoteProductEssService(pId, pLink, pServiceType, pLogicType, pName, pModelId,
                pModelName, pReleaseState, rolbackCounters);
    }

    /**
     * Creates a collection of Ma Services.
     *
     * @param pDeviceServiceInfoReps - reps
     * @return services, can be empty
     */
    static List<RemoteEssService> createServices(
            Collection<ECSAbstractServiceInfoRepresentation> pDeviceServiceInfoReps) {

        // The list is sized to the input, but the result may be shorter because null services are
        // skipped. Input order is kept.
        List<RemoteEssService> vServices = new ArrayList<RemoteEssService>(
                pDeviceServiceInfoReps.size());

        for (ECSAbstractServiceInfoRepresentation vDeviceServiceInfo : pDeviceServiceInfoReps) {
            final RemoteEssService vService = createService(vDeviceServiceInfo);
            if (vService != null) {
                vServices.add(vService);
            }
        }
        return vServices;
    }

    /**
     * Converts the customization representation to a {@link Customization}.
     *
     * @param pCustomizationRep - rep
     * @return the customization
     */
    static Customization toCustomization(ECSCustomizationRepresentation pCustomizationRep) {
        // The sales items, CDF id and customization name go straight from the representation into
        // the new Customization.
        List<SalesItem> vSalesItems = pCustomizationRep.getSalesItems();
        return new Customization(pCustomizationRep.getCDFId(), pCustomizationRep.getCustomizationName(),
                vSalesItems);
    }

    /**
     * Converts to {@link ServiceType}.
     *
     * @param pLogicType - type
     * @return the ServiceType, null if not found
     */
    static ServiceType toServiceType(LogicType pLogicType) {
        // A null logic type returns null without a warning, unlike an unmapped one.
        if (pLogicType != null) {
            switch (pLogicType) {
                // Several logic types share one ServiceType. Both SU variants give UPDATE, and
                // enable/disable pairs such as DIAG, QxDM and advanced calibration collapse into
                // one type, so the direction survives only in the LogicType stored next to it.
                case SOFTWARE_UPDATE:
                case CR_SOFTWARE_UPDATE:
                    return ServiceType.UPDATE;
                case SOFTWARE_UPDATE_CONTENT_REFRESH:
                    return ServiceType.UPDATE_CONTENT_REFRESH;
                case SOFTWARE_UPDATE_CONTENT_ERASE:
                    return ServiceType.UPDATE_CONTENT_ERASE;
                case CUSTOMIZE:
                    return ServiceType.CUSTOMIZE;
                case REFURBISH:
                    return ServiceType.REFURBISH;
                case ACTIVATION:
                    return ServiceType.ACTIVATION;
                case MEM_STICK_CONTENT_LOAD:
                    return ServiceType.MEM_STICK_CONTENT_LOAD;
                case EMBEDDED_TEST_SOFTWARE:
                    return ServiceType.EMBEDDED_TEST_SOFTWARE;
                case DIAG_ON:
                case DIAG_OFF:
                    return ServiceType.DIAG;
                case QxDM_DISABLE:
                case QxDM_ENABLE:
                    return ServiceType.QXDM;
                case USB_CHARGING_ENABLE:
                    return ServiceType.USB_CHARGING_ENABLE;
                case USB_CHARGING_DISABLE:
                    return ServiceType.USB_CHARGING_DISABLE;
                case THEFT_PROTECTION_UNLOCK:
                    return ServiceType.THEFT_PROTECTION_UNLOCK;
                case SET_HW_COLOR_ID:
                    return ServiceType.SET_HW_COLOR_ID;
                case AGED_BATTERY_RESET:
                    return ServiceType.AGED_BATTERY_RESET;
                case BOOT_UPDATE:
                    return ServiceType.BOOT_UPDATE;
                case UPDATE_PRODUCT_ID:
                    return ServiceType.UPDATE_PRODUCT_ID;
                case LCD_CHANGE:
                    return ServiceType.LCD_CHANGE;
                case TYPE_APPROVAL_MODE_ENABLE:
                    return ServiceType.TYPE_APPROVAL_MODE_ENABLE;
                case TYPE_APPROVAL_MODE_DISABLE:
                    return ServiceType.TYPE_APPROVAL_MODE_DISABLE;
                case QXDM_AND_USB_DEBUG_ENABLE_ONCE:
                    return ServiceType.QXDM_AND_USB_ENABLE_ONCE;
                case QXDM_AND_USB_DEBUG_DISABLE:
                    return ServiceType.QXDM_AND_USB_DISABLE;
                case SET_BOOTLOADER_STATUS_LOCKED:
                    return ServiceType.SET_BOOT_LOADER_STATUS_LOCK;
                case FIRMWARE_UPDATE:
                    return ServiceType.FIRMWARE_UPDATE;
                case MULTIPLE_LOCK_RESET:
                    return ServiceType.MULTIPLE_LOCK_RESET;
                case WRITE_CALIBRATION_DATA:
                    return ServiceType.WRITE_CALIBRATION_DATA;
                case UPLOAD_RCA_DATA:
                    return ServiceType.UPLOAD_RCA_DATA;
                case ONLINE_EMBEDDED_TEST_SOFTWARE:
                    return ServiceType.ONLINE_EMBEDDED_TEST_SOFTWARE;
                case WRITE_SPC:
                    return ServiceType.WRITE_SPC;
                case HIGH_VOLUME_EMBEDDED_TEST_SOFTWARE:
                    return ServiceType.HIGH_VOLUME_EMBEDDED_TEST_SOFTWARE;
                case SERVICE_MENU_DISABLE:
                    return ServiceType.SERVICE_MENU_DISABLE;
                case SERVICE_MENU_ENABLE:
                    return ServiceType.SERVICE_MENU_ENABLE;
                case ESIM_PROFILE_WIPE:
                    return ServiceType.ESIM_PROFILE_WIPE;
                case B2B_ADJUSTMENT:
                    return ServiceType.B2B_ADJUSTMENT;
                case ADVANCED_CALIBRATION_ENABLE:
                case ADVANCED_CALIBRATION_DISABLE:
                    return ServiceType.ADVANCED_CALIBRATION;
                case SERIAL_NUMBER_UPDATE:
                    return ServiceType.SERIAL_NUMBER_UPDATE;
                case REPAIR_MODE_ENABLE:
                    return ServiceType.REPAIR_MODE_ENABLE;
                case REPAIR_MODE_DISABLE:
                    return ServiceType.REPAIR_MODE_DISABLE;
                case PHONE_SW_CAMERA_CALIBRATION:
                    return ServiceType.PHONE_SW_CAMERA_CALIBRATION;
                case WATER_LEVEL_ADJUSTMENT_ANGLE_RESET:
                    return ServiceType.WATER_LEVEL_ADJUSTMENT_ANGLE_RESET;
                case REFURBISH_AND_THEFT_PROTECTION_UNLOCK:
                    return ServiceType.REFURBISH_TPU;
                // Any constant not listed above lands here and yields null, so createService skips
                // that service.
                default:
                    aLogger.warn(DownloadErrorCodes.EC_A6_010,
                            "Could not match the following logic type to a service type: "
                                    + pLogicType);
                    return null;
            }
        }
        return null;
    }

    /**
     * Check if the logic type matches the list.
     *
     * @param pChecked - the checked
     * @param pLogicTypes - {@link LogicType}s
     * @return true if present, false if not
     */
    static boolean isLogicType(LogicType pChecked, LogicType... pLogicTypes) {

        // A linear scan using equals. With no types given the result is false, and pChecked must
        // be non-null.
        for (LogicType vLogicType : pLogicTypes) {
            if (pChecked.equals(vLogicType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks that the SW components contains "APP_SW".
     *
     * @param pSoftwareComponents - components
     * @return true if valid
     */
    private static boolean isSWComponentsValid(final List<SoftwareComponent> pSoftwareComponents) {

        // Presence of APP_SW is the only validity rule, so an empty component list fails it.
        if (!findType(SoftwareComponentType.APP_SW, pSoftwareComponents)) {

            aLogger.debug("Did not find an APP_SW file in SU/SUCE/SUCR service");
            return false;
        }
        return true;
    }

    /**
     * Get the version of the given {@link SoftwareComponentType}
     * if all the known services of normal category or intermediate type have the same version.
     *
     * @param pSoftwareComponentType a {@link SoftwareComponentType} to retrieve the
     *        version from
     * @param pServices list of accepted services
     * @param pServicesMap SoftwareComponents for each service
     * @return the version for the given type, if it exists. null otherwise
     */
    private static String getVersionFromServices(final SoftwareComponentType pSoftwareComponentType,
            final List<EssService> pServices,
            final Map<RemoteSoftwareEssService, List<SoftwareComponent>> pServicesMap) {

        // Only APP_SW and CDF are treated as version-bearing types; any other type returns null at
        // once.
        if (!SoftwareComponentType.APP_SW.equals(pSoftwareComponentType)
            && !SoftwareComponentType.CDF.equals(pSoftwareComponentType)) {
            aLogger.debug("Trying to compare a non SW version component: " + pSoftwareComponentType.getName());
            return null;
        }

        // Fetch all SWComponents from services of normal category or intermediate jump OS prevention services
        final List<SoftwareComponent> vNormalSoftwareComponents = pServicesMap.entrySet().stream()
                .filter(vServiceEntry -> {
                    // Components are taken from every map entry whose service is normal category
                    // or has the INTERMEDIATE Android update type, whether or not that service
                    // passed the checks in createMatchingUpdates.
                    return vServiceEntry.getKey().isCategoryNormal() || AndroidVersionUpdateType.INTERMEDIATE
                            .equals(vServiceEntry.getKey().getAndroidVersionUpdateType());
                })
                .flatMap(vServiceEntry -> vServiceEntry.getValue().stream())
                .collect(Collectors.toList());

        // Remains null until the first non-empty version is seen; that version then becomes the
        // reference every later one must equal.
        String vSwComponentVersion = null;

        for (final SoftwareComponent vSoftwareComponent : vNormalSoftwareComponents) {

            String vSWComponentVersion = "";

            // The component type is a String, compared with the enum constant's name.
            if (vSoftwareComponent.getType().equals(pSoftwareComponentType.name())) {

                vSWComponentVersion = vSoftwareComponent.getVersionOrEmptyString();
            }

            // Components of other types, or with an empty version, are skipped and never cause a
            // mismatch.
            if (vSWComponentVersion.length() == 0) {

                continue;
            }

            if (vSwComponentVersion == null) {

                vSwComponentVersion = vSWComponentVersion;

            } else {

                // Example: versions 1.0, empty, 1.0 give 1.0, while 1.0 then 1.1 give null. No
                // matching component at all also gives null.
                if (!vSwComponentVersion.equals(vSWComponentVersion)) {

                    return null;
                }
            }
        }

        return vSwComponentVersion;
    }

    /**
     * Compares the software in the device and the downloaded service.
     *
     * @param pDeviceIdentifiers - list
     * @param pSoftwareComponents - list
     * @return the update recommendation
     */
    private static UpdateRecommendation getUpdateRecommendation(
            final Collection<Identifier> pDeviceIdentifiers,
            final List<SoftwareComponent> pSoftwareComponents) {

        // A new calculator with a fresh RevisionComparator is built on each call, so nothing is
        // cached between services.
        final UpdateOptionCalculator vUpdateOptionCalculator =
                new UpdateOptionCalculator(new RevisionComparator());

        final UpdateOption vUpdateOption = vUpdateOptionCalculator.calculateUpdateOption(
                pDeviceIdentifiers, pSoftwareComponents);

        // The UpdateOption from comparing the device identifiers with this service's components is
        // translated into the UpdateRecommendation the caller checks.
        final UpdateRecommendation vUpdateRecommendation =
                UpdateRecommendationBuilder.translateUpdateRecommendation(vUpdateOption);

        return vUpdateRecommendation;
    }

    /**
     * Find and return if the required SW component exists.
     *
     * @param pSwComponentType - type to find
     * @param pSoftwareComponents - list to search in
     * @return true if the type was found, false if not
     */
    static boolean findType(final SoftwareComponentType pSwComponentType,
            final List<SoftwareComponent> pSoftwareComponents) {

        // Stops at the first match. Types match by exact, case-sensitive equality with the enum
        // name, and an empty list gives false.
        for (final SoftwareComponent vSoftwareComponent : pSoftwareComponents) {

            if (vSoftwareComponent.getType().equals(pSwComponentType.name())) {

                return true;
            }
        }
        return false;
    }
}
