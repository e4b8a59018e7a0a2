/*
 * Narrows a fixed collection of locally stored services down to those that apply to a connected
 * device. findMatchingServices turns the device identifiers into a name/value DeviceIdentifiers
 * object and resolves the device's update platform and security state from it. It then sends each
 * service to validateProductService or validateSoftwareService according to the service category.
 * The software path runs only the checks named in the meta service's DeviceMatch set and ends by
 * asking the update platform whether the service is possible. Rejections are logged at debug level
 * through logNA, and every call reads the service collection and update platforms given to the
 * constructor.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.localrepo;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.KeyValuePair;
import com.velnenor.cs.ess.shared.identifier.DeviceIdentifiers;
import com.velnenor.cs.ess.shared.service.DeviceMatch;
import com.velnenor.cs.ess.shared.service.DeviceMatchElement;
import com.velnenor.cs.ess.shared.service.MetaService;
import com.velnenor.cs.ess.shared.service.MetaServices;
import com.velnenor.cs.ess.shared.service.ServiceCategory;
import com.velnenor.cs.ess.shared.updateplatform.HWCustomization;
import com.velnenor.cs.ess.shared.updateplatform.SWSecurityState;
import com.velnenor.cs.ess.shared.updateplatform.SecurityState;
import com.velnenor.cs.ess.shared.updateplatform.SecurityStateType;
import com.velnenor.cs.ess.shared.updateplatform.UpdatePlatform;
import com.velnenor.cs.ess.shared.updateplatform.UpdatePlatformException;
import com.velnenor.cs.ess.shared.updateplatform.UpdatePlatforms;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.sw.Customization;
import com.velnenor.cs.ma.fc.domain.product.ProductMetadata;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.EveService;
import com.velnenor.cs.ma.fc.domain.service.ProductEssService;
import com.velnenor.cs.ma.fc.domain.service.SoftwareEssService;
import com.velnenor.cs.ma.localstorage.service.ISoftwareComponentFactory;
import com.velnenor.cs.ma.localstorage.service.LocalProductEssService;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Conducts search for EveServices matching a device.
 * Conditions for the match is based on the matching rules defined
 * in the {@link com.velnenor.cs.ess.shared.service.MetaService} object.
 * <p/>
 * Methods are NOT thread safe.
 */
public class LocalEveServiceMatcher {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Candidate services, visited in iteration order, so the result keeps that order; only
     * software and product categories can ever be matched.
     */
    private final Collection<EveService> aAllServices;
    /**
     * Looked up once per search with the device's UpdatePlatformKey identifier; a miss ends the
     * search with no services.
     */
    private final UpdatePlatforms aUpdatePlatforms;

    /**
     * Constructor.
     *
     * @param allServices The list of services where the matching should run over.
     * @param updatePlatforms The collection of @UpdatePlatform objects.
     */
    public LocalEveServiceMatcher(final Collection<EveService> allServices,
            final UpdatePlatforms updatePlatforms) {
        // Only the references are stored, so later changes the caller makes to the collection show
        // up in later searches.
        aAllServices = allServices;
        aUpdatePlatforms = updatePlatforms;
    }

    /**
     * Search for matching services.
     * Skip search if it is a legacy product.
     *
     * @param productMetadata  The product metadata matching the connected device.
     *                         Used to obtain product id and legacy flag.
     *                         If null, no way of matching will take place and bail out.
     * @param deviceIdentifiers The collection of device identifiers.
     * @return The list of matching services. Should never be null.
     */
    public List<EveService> findMatchingServices(final ProductMetadata productMetadata,
            final Collection<Identifier> deviceIdentifiers) {
        // Only the full search returns this mutable list; the early exits below return
        // Collections.emptyList(), which rejects modification.
        List<EveService> result = new LinkedList<>();
        // A null metadata object is treated like a legacy product, and the short-circuit keeps
        // isIsLegacyBackend from being called on null.
        if (productMetadata == null || productMetadata.isIsLegacyBackend()) {
            aLogger.info("Skipping service search since it is a legacy product.");
            return Collections.emptyList();
        }
        else {
            String productId = productMetadata.getEssProductId();
            // Every later check reads device values from this object by identifier name, such as
            // "ModelObjectId", "CDFId" or "HwSetupKey".
            DeviceIdentifiers deviceIdObj =
                    createDeviceIdentifiersObject(deviceIdentifiers);

            // May be null when the device sends no model identifier; the checks call
            // service.getModelId().equals(modelId), so a null model matches no service that is
            // checked for its model.
            String modelId = deviceIdObj.getValue("ModelObjectId");
            // A missing or empty identifier gives a null key, which is then passed to findByKey as
            // it is.
            KeyString updatePlatformKey = keyStringRetriever(deviceIdObj,
                    "UpdatePlatformKey");
            UpdatePlatform matchedUpdatePlatform = aUpdatePlatforms.findByKey(updatePlatformKey);
            if (matchedUpdatePlatform == null) {
                // The null check only keeps the warning text from failing; a missing key is shown
                // as ''.
                String updateKeyStr = updatePlatformKey != null ? updatePlatformKey.getValue() : "";
                aLogger.warn(CoreErrorCodes.EC_A3_0F6,
                        "No local UpdatePlatform matching the key '" + updateKeyStr + "'");
                return Collections.emptyList();
            }
            // Resolved once per device and shared by every service check; without it no service
            // can be judged, so the search returns empty.
            SecurityState securityState = matchedUpdatePlatform.getSecurityStateByKey(
                    keyStringRetriever(deviceIdObj, "SecurityState"));
            if (securityState == null) {
                aLogger.warn(CoreErrorCodes.EC_A3_136,
                    "The Security State object was not found for the device, will not search for matching services.");
                return Collections.emptyList();
            }
            for (EveService service : aAllServices) {
                EssService matchingService = null;
                // The casts below assume that a service in a given category is the matching Local*
                // subtype; any other object makes the cast throw ClassCastException out of this
                // method.
                ServiceCategory serviceCategory = service.getLogicType().getServiceCategory();
                switch (serviceCategory) {
                    case SOFTWARE_SERVICE:
                        matchingService = validateSoftwareService((LocalSoftwareEssService) service,
                                productId, modelId, matchedUpdatePlatform, deviceIdObj,
                                securityState);
                        break;
                    case PRODUCT_SERVICE:
                        matchingService = validateProductService(
                                (LocalProductEssService) service, productId, modelId,
                                matchedUpdatePlatform, securityState);
                        break;
                    // Services of any other category leave matchingService null and are left out
                    // of the result.
                    default:
                        // None of the above.
                }
                if (matchingService != null) {
                    result.add(matchingService);
                }
            }
        }
        return result;
    }

    /**
     * Runs four checks in order and returns null at the first one that fails: product id, model
     * id, whether the service's security state type key is known to the platform, and whether that
     * type equals the device's security state type. For example, with product "P1" on both sides,
     * equal models, and a service key that resolves to the same type as the device state, the
     * service is returned.
     */
    private EssService validateProductService(
            final ProductEssService productEssService,
            final String productId,
            final String modelId,
            final UpdatePlatform matchedUpdatePlatform, 
            final SecurityState securityState) {
        EssService matchingService;
        LocalProductEssService productService = (LocalProductEssService) productEssService;
        String securityStateTypeKey = productService.getSecurityStateTypeKey();
        // The lookup runs for every product service, even one that the product or model check
        // rejects first.
        SecurityStateType securityStateType = matchedUpdatePlatform.getSecurityStateType(
                new KeyString(securityStateTypeKey));
        if (!productId.equals(productService.getProductId())) {
            logNA(productService, "The device doesn't matching the product.");
            matchingService = null;
        }
        else if (!productService.getModelId().equals(modelId)) {
            logNA(productService, "The device doesn't match the required model.");
            matchingService = null;
        }
        else if(securityStateType == null) {
            logNA(productService,
                    "Couldn't find SecurityStateType in: "
                            + productEssService.getId() + "Please check"
                            + productService.getServiceLink().toString());
            matchingService = null;
        }
        else if (!securityState.getSecurityStateType().equals(securityStateType)) {
            matchingService = null;
        }
        else {
            matchingService = productEssService;
        }
        return matchingService;
    }

    /**
     * Looks up the meta service by the service's key, and its DeviceMatch elements decide which
     * checks run; a check whose element is absent is skipped and counts as passed. The checks run
     * in this order: product, HW customization, model, customization, HW setup and SW security
     * state. A service that passes all of them must still be accepted by isServicePossible. An
     * IllegalArgumentException rejects the service, while an UpdatePlatformException from any step
     * accepts it.
     */
    private SoftwareEssService validateSoftwareService(
            final LocalSoftwareEssService softwareService,
            final String productId,
            final String modelId,
            final UpdatePlatform matchedUpdatePlatform,
            final DeviceIdentifiers deviceIdObj,
            final SecurityState securityState) {
        SoftwareEssService matchingService = null;
        try {
            MetaServices metaServices = MetaServices.getInstance();
            MetaService metaService = metaServices
                    .findByKey(new KeyString(softwareService.getMetaServiceKey()));
            DeviceMatch deviceMatch = metaService.getDeviceMatch();
            // Example: if the DeviceMatch holds only MODEL, the product and HW customization
            // checks are skipped and only the model comparison can reject here.
            if (deviceMatch.contains(DeviceMatchElement.PRODUCT)
                    && !softwareService.getProductId().equals(productId)) {
                logNA(softwareService, "The device has not matching product id.");

            }
            else if (deviceMatch.contains(DeviceMatchElement.HARDWARE_CUSTOMIZATION)
                    && !isMatchingHWCustomization(softwareService, matchedUpdatePlatform,
                            deviceIdObj)) {
                // Extra logging occurs within isMatchingHWCustomization method.
            }
            else if (deviceMatch.contains(DeviceMatchElement.MODEL)
                    && !softwareService.getModelId().equals(modelId)) {
                logNA(softwareService, "The device doesn't match the required model.");

            }
            else {
                // Read only after the first three checks have passed; a missing CDFId gives null,
                // which fails the customization comparison whenever CUSTOMIZATION is required.
                String deviceCdfId =
                        deviceIdObj.getValue("CDFId");
                Customization customization = softwareService.getCustomization();

                if (deviceMatch.contains(DeviceMatchElement.CUSTOMIZATION)
                        && !customization.getId().equals(deviceCdfId)) {
                    logNA(softwareService, "The device has non-matching customization.");
                }
                else if (deviceMatch.contains(DeviceMatchElement.HW_SETUP)
                             && !isMatchingHWSetup(softwareService, matchedUpdatePlatform, deviceIdObj )) {
                    // Extra logging occurs within isMatchingHWSetup method.
                }
                else if (deviceMatch.contains(DeviceMatchElement.SW_SECURITY_STATE) &&
                        !isMatchingSWSecurityState(softwareService, matchedUpdatePlatform, securityState)) {
                    // Extra logging occurs within isMatchingSWSecurityState method.
                }
                else {
                    // The update platform gets the device identifiers, revisions built from those
                    // identifiers, and revisions built from the service's software components with
                    // the meta service's customization type, which is looked up again with the
                    // same key.
                    if (matchedUpdatePlatform.isServicePossible(metaService, deviceIdObj,
                            matchedUpdatePlatform.createFromIdentifiers(deviceIdObj),
                            matchedUpdatePlatform.createFromSoftwareComponents(
                                    ISoftwareComponentFactory.toISoftwareComponents(softwareService.getSoftwareComponents()),
                                    metaServices.findByKey(new KeyString(
                                            softwareService.getMetaServiceKey())).getCustomizationType()))) {
                        matchingService = softwareService;
                    } else {
                        logNA(softwareService, "Service not possible to use on the revisions.");
                    }
                }
            }
        }
        catch (IllegalArgumentException iae) {
            // The service is rejected because matchingService stays null; the exception message
            // becomes the warning text.
            aLogger.warn(CoreErrorCodes.EC_A3_0F5,
                    iae.getMessage(),
                    iae);
        } catch(UpdatePlatformException e) {
            // If the matching query fails, accept the service.
            aLogger.warn(CoreErrorCodes.EC_A3_0F5,
                    "Update platform reports error when matching service: " + e.getMessage());
            // The exception can come from any helper check or from isServicePossible, so a
            // platform failure at any step still accepts the service.
            matchingService = softwareService;
        }
        return matchingService;
    }

    /**
     * Resolves the device's HW customization from its HwCustomizationKey identifier; a device
     * whose customization is unknown to the platform fails with a warning. Otherwise the string
     * value of that customization's key must appear in the service's HW customization keys.
     */
    private boolean isMatchingHWCustomization(
            final LocalSoftwareEssService softwareService,
            final UpdatePlatform matchedUpdatePlatform,
            final DeviceIdentifiers deviceIdObj) throws UpdatePlatformException {
        HWCustomization hwCustomization = matchedUpdatePlatform.getHWCustomizationByKey(
                keyStringRetriever(deviceIdObj, "HwCustomizationKey"));
        if (hwCustomization == null) {
            aLogger.warn(CoreErrorCodes.EC_A3_0F2,
                    "Failed to identify the HWCustomization of the connected device.");
            return false;
        }
        if (!softwareService.getHWCustomizationKeys().contains(hwCustomization.getKey().getValue())) {
            logNA(softwareService,
                    "The device hw customization did not match the hw customizations items in the service");
            return false;
        }
        return true;
    }

    /**
     * A service with no HW setup (null) matches any device. Otherwise its setup string must equal
     * the platform's HW setup for the device's HwSetupKey, and a null or missing platform value
     * fails the equals check.
     */
    private boolean isMatchingHWSetup(
            final LocalSoftwareEssService softwareService,
            final UpdatePlatform matchedUpdatePlatform,
            final DeviceIdentifiers deviceIdObj) throws UpdatePlatformException {
        String hwSetup = softwareService.getHwSetup();
        if (hwSetup != null
                && !hwSetup.equals(matchedUpdatePlatform.getHwSetupByKey(
                        keyStringRetriever(deviceIdObj, "HwSetupKey")))) {
            logNA(softwareService, "The device did not match service HW Setup");
            return false;
        }
        return true;
    }

    /**
     * The service's security state key is resolved to an SWSecurityState on the platform. That
     * state must be in the set of SW security states that the device's security state accepts, and
     * a key the platform does not know fails with a warning.
     */
    private boolean isMatchingSWSecurityState(
            final LocalSoftwareEssService softwareService,
            final UpdatePlatform matchedUpdatePlatform,
            final SecurityState securityState) throws UpdatePlatformException {
        Set<?> matchingSWSecurityStates = securityState.getMatchingSWSecurityStates();
        KeyString securityStateKey = new KeyString(softwareService.getSecurityStateKey());
        SWSecurityState swSecurityState = matchedUpdatePlatform.getSWSecurityStateByKey(securityStateKey);
        if (swSecurityState == null) {
            aLogger.warn(CoreErrorCodes.EC_A3_0F3,
                    "Failed to find the service's SWSecurtyProfile using the key '"
                            + securityStateKey + "'.");
            return false;
        }
        if (!matchingSWSecurityStates.contains(swSecurityState)) {
            logNA(softwareService, "The device doesn't support the service's SW security profile.");
            return false;
        }
        return true;
    }

    /**
     * Package-private; the message includes the service's toString and is written only at debug
     * level.
     */
    void logNA(EssService essService, String reason) {
        String logMsg = "Skipping " + essService + ": " + reason;
        aLogger.debug(logMsg);
    }

    /**
     * Turns a device identifier value into a KeyString, or returns null when the value is missing
     * or empty; for example, "" gives null and "abc" gives new KeyString("abc"). Callers pass the
     * null on to platform lookups.
     */
    private static KeyString keyStringRetriever(final DeviceIdentifiers deviceIdObj, final String keyName) {
        String key = deviceIdObj.getValue(keyName);
        KeyString keyString = ((key != null) && !key.isEmpty()) ? new KeyString(key) : null;
        if (keyString == null) {
            aLogger.debug("Could convert and create a keystring object of: " + key + " to "+ keyName);
        }
        return keyString;
    }

    /**
     * Adds one name/value pair for each identifier, in the collection's iteration order; an empty
     * collection gives an empty object, and a null collection throws NullPointerException in the
     * loop.
     */
    static DeviceIdentifiers createDeviceIdentifiersObject(final Collection<Identifier> deviceIdentifiers) {
        DeviceIdentifiers deviceIdentifiersObj = new DeviceIdentifiers();
        for (Identifier deviceIdentifier : deviceIdentifiers) {
            KeyValuePair keyValuePair =
                    new KeyValuePair(deviceIdentifier.getName(), deviceIdentifier.getValue());
            deviceIdentifiersObj.add(keyValuePair);
        }
        return deviceIdentifiersObj;
    }

}
