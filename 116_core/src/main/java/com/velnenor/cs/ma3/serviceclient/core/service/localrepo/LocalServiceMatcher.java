/*
 * Picks, from a fixed collection of stored services, those that apply to a connected device
 * described by product metadata and a list of name/value identifiers. The identifiers are first
 * turned into a DeviceIdentifiers lookup, and the device's product id, model id and security state
 * type are extracted once. Each service is then checked according to its category. Product
 * services are compared on product, model and security state. Software services are checked on the
 * subset of criteria named by their meta service's DeviceMatch. Product and hardware-variant
 * lookups go through a ProductMetadataService found through the OSGi bundle context when the
 * matcher is built.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.localrepo;

import com.google.common.base.Strings;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.KeyValuePair;
import com.velnenor.cs.ess.shared.hwsetup.HwSetup;
import com.velnenor.cs.ess.shared.identifier.DeviceIdentifiers;
import com.velnenor.cs.ess.shared.service.DeviceMatch;
import com.velnenor.cs.ess.shared.service.DeviceMatchElement;
import com.velnenor.cs.ess.shared.service.MetaServices;
import com.velnenor.cs.ess.shared.service.ServiceCategory;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.client.api.ProductMetadataService;
import com.velnenor.cs.ma.client.api.product.HardwareVariant;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.client.api.product.ProductMetadata;
import com.velnenor.cs.ma.client.api.util.ProductMetadataServiceUtil;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.sw.Customization;
import com.velnenor.cs.ma.fc.domain.hwcustomization.HWCustomization;
import com.velnenor.cs.ma.fc.domain.hwcustomization.HWCustomizations;
import com.velnenor.cs.ma.fc.domain.hwcustomization.HWCustomizationsFactory;
import com.velnenor.cs.ma.fc.domain.hwsetup.HWSetupProvider;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteEssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteProductEssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteSoftwareEssService;
import com.velnenor.cs.ma.localstorage.service.LocalProductEssService;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import org.osgi.framework.BundleContext;

public class LocalServiceMatcher {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * The services to filter, kept as given. The matcher only reads them and returns the same
     * instances that pass.
     */
    private final Collection<EssService> aAllServices;
    /**
     * Set once in the constructor and used for model, product and hardware-variant lookups.
     */
    private ProductMetadataService aProductMetadataService;

    public LocalServiceMatcher(final Collection<EssService> allServices) {
        aAllServices = allServices;
        // Resolved once per matcher, so a matcher built per call also repeats this lookup per
        // call.
        aProductMetadataService = retrieveProductMetaService();
    }

    /**
     * Returns a list of services, containing the list of services to provide a match to the metadata and device
     * identifiers.
     */
    public List<EssService> findMatchingServices(final ProductMetadata metadata,
            final Collection<Identifier> identifiersCol) {
        List<EssService> results = new LinkedList<>();
        // Null metadata and legacy-backend products both yield an immutable empty list, and no
        // service is examined.
        if (metadata == null || metadata.isIsLegacyBackend()) {
            aLogger.info("Skipping service search since it is a legacy product.");
            return Collections.emptyList();
        }
        String essProductId = metadata.getEssProductId();
        // Without a product id no service can be compared, so the search stops before identifiers
        // are converted.
        if (essProductId == null) {
            aLogger.debug("Could not retrieve the product id from the following product metadata: "
                    + metadata.toString());
            return Collections.emptyList();
        }

        // The returned DeviceIdentifiers is queried by identifier name, such as "ModelObjectId",
        // "SecurityStateType", "TAC", "HwCustomizationKey", "HWVariantId", "CDFId" and
        // "HwSetupKey".
        DeviceIdentifiers identifiers = createDeviceIdentifiersObject(identifiersCol);

        // May be null when the device did not report a model. Model comparisons then fail, because
        // they call equals on the service's model id.
        String modelObjectId = identifiers.getValue("ModelObjectId");

        SecurityStateType securityStateType = retrieveDeviceSecurityStateType(identifiers,
                "SecurityStateType");

        // Null covers both a missing or empty identifier and a key that SecurityStateType does not
        // recognize.
        if (securityStateType == null) {
            aLogger.warn(CoreErrorCodes.EC_A3_137,
                    "Could not retrieve the Security State type from the device identifiers");
            return Collections.emptyList();
        }

        // Services are examined in the collection's order, and the result keeps that order,
        // holding one entry per accepted service.
        for (final EssService service : aAllServices) {
            ServiceCategory serviceCategory = service.getLogicType().getServiceCategory();
            RemoteEssService matchedService = null;
            // The category decides the cast. A service reporting SOFTWARE_SERVICE or
            // PRODUCT_SERVICE must be the matching local subtype, or a ClassCastException escapes.
            switch (serviceCategory) {
                case SOFTWARE_SERVICE:
                    matchedService = validateSoftwareService((LocalSoftwareEssService) service, essProductId,
                            modelObjectId,
                            identifiers, securityStateType);
                    break;
                case PRODUCT_SERVICE:
                    matchedService = validateProductService((LocalProductEssService) service, essProductId,
                            modelObjectId, securityStateType);
                    break;
                // Services of any other category are never returned.
                default:
                    break;
            }
            if (matchedService != null) {
                results.add(matchedService);
            }
        }
        return results;
    }

    /**
     * Checks run in order: the service's security state key must exist, its model must belong to
     * the device's product, its model must equal the device model, its key must resolve to a known
     * type, and that type must equal the device's. The first failure logs at debug (or error for a
     * missing key) and returns null, and a full match returns the same service.
     */
    private RemoteEssService validateProductService(final RemoteProductEssService service, final String essProductId,
            final String modelId, final SecurityStateType securityStateType) {
        LocalProductEssService localService = (LocalProductEssService)service;
        String securityStateTypeKey = localService.getSecurityStateTypeKey();
        if (securityStateTypeKey == null) {
            aLogger.error(CoreErrorCodes.EC_A3_152, localService+"Did not contain a security state type key");
            return null;
        }
        SecurityStateType securityStateTypeForProductService = SecurityStateType.getByKey(securityStateTypeKey);

        // The product is derived from the service's model through the metadata service. An unknown
        // model yields an empty string rather than null, so the comparison simply fails.
        if (!essProductId.equals(getProductIdFromMetaService(localService.getModelId()))) {
            logNA(localService, "The device doesn't match the product.");
            return null;
        }
        // The device model may be null, in which case equals returns false and the service is
        // skipped.
        if (!localService.getModelId().equals(modelId)) {
            logNA(localService, "The device doesn't match the required model.");
            return null;
        }

        // Checked only after product and model match, so an unknown key is reported just for
        // services that otherwise fit the device.
        if(securityStateTypeForProductService == null){
            logNA(localService, "Couldn't find SecurityStateType in: "+service.getId()+"Please check"+localService.getServiceLink().toString());
            return null;
        }

        // Both sides are resolved SecurityStateType values, so the comparison is by type rather
        // than by the raw key string.
        if (!securityStateType.equals(securityStateTypeForProductService)) {
            logNA(localService, "The device security state type: \'" + securityStateType
                    + "\' doesn't match the product service security state type: " + securityStateTypeKey);
            return null;
        }
        return service;
    }

    /**
     * Validates if the download Service is the correct service to download.
     */
    private RemoteSoftwareEssService validateSoftwareService(final LocalSoftwareEssService service,
            final String essProductId, final String modelObjectId, final DeviceIdentifiers identifiers,
            final SecurityStateType securityStateType) {
        // The meta service key chooses which DeviceMatch elements apply. Each present element adds
        // one check, the first failing check returns null, and a service passes once every
        // selected check passes. For example, with only MODEL and PRODUCT selected, a service
        // whose model equals the device's ModelObjectId and whose model maps to the device's
        // product id is returned without checking hardware, customization or security state.
        try {
            MetaServices metaServices = MetaServices.getInstance();

            String metaServiceKey = service.getMetaServiceKey();

            KeyString metaKey = new KeyString(metaServiceKey);

            // A null result from findByKey would throw a NullPointerException, which is not caught
            // below.
            DeviceMatch deviceMatch = metaServices.findByKey(metaKey).getDeviceMatch();

            /**
             * Validate HardwareCustomizations of the service and the device
             */
            if (deviceMatch.contains(DeviceMatchElement.HARDWARE_CUSTOMIZATION)) {
                // Retrieve the device HW Customization object
                Optional<HWCustomizations> currentDeviceHWCustomizationList = Optional.ofNullable(
                        keyStringRetriever(identifiers, "TAC"))
                        .map(HWCustomizationsFactory::createHWCustomizationsForTAC);
                Optional<KeyString> maybeHWCustomizationKeyString = Optional.ofNullable(
                        keyStringRetriever(identifiers, "HwCustomizationKey"));

                Optional<HWCustomization> currentDeviceHwCustomization = Optional.empty();
                // Both the TAC-derived customization list and the device's customization key are
                // needed. If either is missing or empty, the lookup is skipped and the device
                // customization stays unknown.
                if (maybeHWCustomizationKeyString.isPresent() && currentDeviceHWCustomizationList.isPresent()) {
                    currentDeviceHwCustomization = currentDeviceHWCustomizationList.get()
                            .findHWCustomizationByKey(maybeHWCustomizationKeyString.get());
                }
                // An unknown device customization is logged as a warning and rejects this service.
                // The same warning repeats for each software service that needs this check.
                if (!currentDeviceHwCustomization.isPresent()) {
                    // The device HWCustomization is unknown, so the service can't be matched.
                    aLogger.warn(CoreErrorCodes.EC_A3_0F2,
                            "Failed to identify the HWCustomization of the connected device.");
                    return null;
                }

                // The service lists the hw customizations it applies to
                Collection<String> serviceHwCustomizations = service.getHWCustomizationKeys();

                // Compared by the key's string value against the service's list, so the match is
                // exact and case-sensitive.
                if (!serviceHwCustomizations.contains(currentDeviceHwCustomization.get().getKey().getValue())) {
                    logNA(service, "The device hw customization did not match the hw customizations items in the service");
                    return null;
                }

            }

            /**
             * Validate the Model of the service and the device
             */
            if (deviceMatch.contains(DeviceMatchElement.MODEL)) {

                // Filter the model from the service with the info in the initial device
                String deviceModelId = modelObjectId;
                String serviceModelId = service.getModelId();
                // The service model id is the receiver, so a null device model id gives a
                // mismatch, not an exception.
                if (!serviceModelId.equals(deviceModelId)) {
                    logNA(service, "The device doesn't match the required model.");
                    return null;
                }
            }

            /**
             * Validate Product of the service and the device
             */
            if (deviceMatch.contains(DeviceMatchElement.PRODUCT)) {
                // Filter the product from the service with the info in the initial device
                String deviceEssProductId = essProductId;
                String serviceEssProductId = getProductIdFromMetaService(service.getModelId());
                // The service product id may be an empty string when the model or product is not
                // in the local metadata store, which normally fails the comparison.
                if (!deviceEssProductId.equals(serviceEssProductId)) {
                    logNA(service, "The device product id doesn't match the service product id.");
                    return null;
                }
            }

            /**
             * Validate HW Variant Id behavior of the service and the Device
             */
            if (deviceMatch.contains(DeviceMatchElement.HW_VARIANT_ID)) {

                String deviceHwVariantId = identifiers.getValue("HWVariantId");

                // Get the hardware variant id from the product based on the model-id/calculated variant
                // which came from the service
                HardwareVariant serviceHardwareVariant = getHardwareVariant(service.getModelId());

                // Null means either that the metadata service is missing or that the service's
                // model is unknown. Both reject the service.
                if (serviceHardwareVariant == null) {
                    logNA(service, "The model id in the service didn't match any product in the product local store");
                    return null;
                }

                // A device that did not report "HWVariantId" does not match.
                if (deviceHwVariantId == null
                        || !deviceHwVariantId.equals(serviceHardwareVariant.getHardwareVariantId())) {
                    logNA(service, "The calculated HW Variant Id doesn't match the service HW VariantId.");
                    return null;
                }

            }

            /**
             * Validate Customization behavior of the service and the Device
             */
            String currentCdfId = identifiers.getValue("CDFId");
            // Read before the CUSTOMIZATION check and used only inside it.
            Customization serviceCustomization = service.getCustomization();

            if (deviceMatch.contains(DeviceMatchElement.CUSTOMIZATION)) {

                String serviceCdfId = serviceCustomization.getId();
                // A device without a "CDFId" identifier never matches, because equals with null is
                // false.
                if (!serviceCdfId.equals(currentCdfId)) {
                    logNA(service, "The device has non-matching customization.");
                    return null;
                }
            }

            /**
             * Validate HwSetup behavior of the service and the Device
             */
            if (deviceMatch.contains(DeviceMatchElement.HW_SETUP)) {

                HWSetupProvider hwSetupProvider = new HWSetupProvider();

                // Get the HW Setup id
                String serviceHwSetup = service.getHwSetup();

                // Skip HW Setup matchMaking if the service dont have any hardware setup defined
                if (serviceHwSetup != null) {
                    // Retrieve the hardware setup id of the connected device
                    Optional<HwSetup> deviceHwSetup = hwSetupProvider.getHWSetupByKey(keyStringRetriever(identifiers,
                            "HwSetupKey"));

                    if (!deviceHwSetup.isPresent()) {
                        logNA(service, "Could not determine the device Hardware setup identifier");
                        return null;
                    }

                    KeyString deviceHwKey = deviceHwSetup.get().getKey();
                    // A device setup that has no key is treated as a mismatch rather than
                    // dereferenced.
                    if (deviceHwKey == null || !serviceHwSetup.equals(deviceHwKey.getValue())) {
                        logNA(service, "The device Hardware Setup did not match service Hardware Setup");
                        return null;
                    }
                }
            }

            // When security state is not among the selected elements, a service that passed every
            // earlier check is accepted here.
            if (!deviceMatch.contains(DeviceMatchElement.SECURITY_STATE_TYPE)) {
                return service;
            }

            // nullToEmpty passes an empty key instead of null for a service without a key, and the
            // result is then checked for null below.
            SecurityStateType serviceSST = SecurityStateType
                    .getByKey(Strings.nullToEmpty(service.getSecurityStateTypeKey()));

            if (serviceSST == null) {
                aLogger.warn(CoreErrorCodes.EC_A3_0F3, "Failed to find the service's security state type with the "
                        + "security state type key: '" + service.getSecurityStateTypeKey() + "'.");
                return null;
            }

            // A service is accepted only when its resolved type equals the device type found in
            // findMatchingServices.
            if (securityStateType.equals(serviceSST)) {
                return service;
            } else {
                logNA(service, "The device doesn't match the service security state type.");
                return null;
            }

        } catch (IllegalArgumentException iae) {
            // An IllegalArgumentException from any step above is logged with its message, and the
            // service is treated as not matching rather than aborting the whole search.
            aLogger.warn(CoreErrorCodes.EC_A3_0F5, iae.getMessage(), iae);
        }
        return null;
    }

    /**
     * Returns the hardware variant of the given model, or null when the metadata service is
     * missing or the model is unknown. The caller treats either null as a non-match.
     */
    private HardwareVariant getHardwareVariant(final String modelId) {

        HardwareVariant hardwareVariant = null;
        if (aProductMetadataService != null) {
            Model model = aProductMetadataService.getModelByID(modelId);
            if (model != null) {
                hardwareVariant = aProductMetadataService.getHardwareVariant(model);
            } else {
                aLogger.debug("Skipping HWvariant match the Model Object was null");
            }
        } else {
            aLogger.warn(CoreErrorCodes.EC_A3_0F7,
                    "Could not retrieve model due to Product metadata Service was null");
        }
        return hardwareVariant;
    }

    /**
     * Package-private so that rejection reasons go through one debug message of the form "Skipping
     * <service>: <reason>".
     */
    void logNA(final RemoteEssService service, final String message) {
        aLogger.debug("Skipping " + service + ": " + message);
    }

    /**
     * Turns an identifier value into a KeyString, returning null for both a missing and an empty
     * value so callers can wrap the result in Optional.ofNullable.
     */
    private static KeyString keyStringRetriever(final DeviceIdentifiers targetDeviceIds, final String id) {
        String deviceIdValue = targetDeviceIds.getValue(id);
        if (deviceIdValue != null && !deviceIdValue.isEmpty()) {
            return new KeyString(deviceIdValue);
        }

        aLogger.debug("Could convert and create a keystring object of: " + deviceIdValue + " to " + id);

        return null;
    }

    /**
     * Copies each identifier as a name/value pair, in collection order. A null collection throws.
     */
    static DeviceIdentifiers createDeviceIdentifiersObject(final Collection<Identifier> identifiersCol) {

        // Convert the Identifiers to a KeyValuePair set to create the DeviceIdentifiers object
        DeviceIdentifiers identifiers = new DeviceIdentifiers();
        for (Identifier id : identifiersCol) {
            identifiers.add(new KeyValuePair(id.getName(), id.getValue()));
        }
        return identifiers;
    }

    /**
     * Returns the held service when set. Otherwise it looks up the bundle context of this class
     * and wraps it, which is the path taken when the constructor first calls it.
     */
    private ProductMetadataService retrieveProductMetaService() {
        if (aProductMetadataService == null) {
            BundleContext bundleContext = OSGiServiceLookUpUtil.getBundleContextFromClass(getClass());
            return new ProductMetadataServiceUtil(bundleContext);
        }
        return aProductMetadataService;
    }

    /**
     * Maps a model id to its product's ESS product id through two metadata lookups: model by id,
     * then product by model.
     */
    private String getProductIdFromMetaService(final String modelIdFromService) {
        Model modelFromService = retrieveProductMetaService().getModelByID(modelIdFromService);
        if (modelFromService == null) {
            aLogger.warn(CoreErrorCodes.EC_A3_150, "Could not retreive the model with the help of the service model id: "
                    + modelIdFromService + "\nfrom the localProductContainer");
            // An empty string rather than null is returned when the lookup fails, so callers
            // comparing with equals get a mismatch instead of an exception.
            return "";
        }

        Product product = retrieveProductMetaService().getProductByModel(modelFromService);
        if (product == null) {
            aLogger.warn(CoreErrorCodes.EC_A3_151,
                    "Could not find a product linked to the serivce model id: " + modelIdFromService);
            return "";
        }

        return product.getMetadata().getEssProductId();
    }

    /**
     * Returns null when the identifier is missing or empty, and otherwise whatever
     * SecurityStateType.getByKey gives for its value, which may also be null.
     */
    private SecurityStateType retrieveDeviceSecurityStateType(final DeviceIdentifiers identifiers,
            final String id) {
        KeyString ss = keyStringRetriever(identifiers, id);
        return (ss != null) ? SecurityStateType.getByKey(ss.getValue()) : null;
    }
}
