/*
 * Turns the identifier list taken at construction into a device descriptor. build() reads each
 * value by exact name through getIdValue, parses flags, and builds software components through
 * createSwComponent. It also asks an OSGi service for the security state type and matches a model
 * identifier, taken from TAC or IMEI, together with the model name through DeviceMatcher. It then
 * passes everything to DeviceUnitDescriptorImpl. The overload build(DeviceUnitDescriptor) copies
 * an existing descriptor and replaces its security data and ids.
 * reBuildWithPlatformSpecificIdentifiers changes a given descriptor in place. The list is kept by
 * reference and scanned on every lookup.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.state.identification;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.shared.KeyValuePair;
import com.velnenor.cs.ess.shared.identifier.DeviceIdentifiers;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.generic.string.StringUtility;
import com.velnenor.cs.ma.client.api.device.DeviceMatchResult;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.client.api.product.ProductRepository;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateTypeService;
import com.velnenor.cs.ma.domain.device.ModelIdentifier;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.product.AccessorySerialNumber;
import com.velnenor.cs.ma.domain.product.IMEI;
import com.velnenor.cs.ma.domain.product.SecurityStateUtil;
import com.velnenor.cs.ma.domain.product.TAC8;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.cs.ma.domain.util.SoftwareCertificateTypeUtil;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * Turns the name/value identifiers read from a device into a DeviceUnitDescriptor, matching
 * the device (hardware variant, product and model) through the given repository. Each lookup
 * takes the first identifier with an exactly matching name.
 */
public class DeviceUnitDescriptorBuilder {
    /**
     * Searched from the start on every getIdValue call, so when two identifiers share a name the
     * first one wins.
     */
    private final List<Identifier>       aIdentifierList;
    private static LoggerInterface       aLogger = LoggingHandler.createLogger();

    /**
     * Created once per builder from the repository; build() uses it to turn the model identifier
     * and model name into a match result.
     */
    private final DeviceMatcher          aDeviceMatcher;


    public DeviceUnitDescriptorBuilder(final List<Identifier> aIdentifierList,
            final ProductRepository aProductRepo) {
        this.aIdentifierList = aIdentifierList;
        this.aDeviceMatcher = new DeviceMatcher(aProductRepo);
    }

    /**
     * Returns null instead of a component when data is missing. All three calls in build() pass
     * aIsNullOk as true, so there only a missing id gives null. For example, id "1234" with no
     * version yields a component whose version is null.
     */
    SoftwareComponent createSwComponent(final String aSwName, final String aSwId,
            final String aSwVersion, final boolean aIsNullOk) {
        // the component needs an id, and a version unless a missing version is allowed
        if (aSwId == null || (!aIsNullOk && aSwVersion == null)) {
            return null;
        }
        return new SoftwareComponent(aSwName, aSwId, aSwVersion);
    }

    /**
     * Each identifier is read on its own, so a missing name usually becomes null, or false where
     * Boolean.parseBoolean is used. The results of strictBooleanValueOf are kept as Boolean, so a
     * null can reach the descriptor, where a null SIM lock value becomes SimLockStatus.Unknown.
     */
    public DeviceUnitDescriptor build() throws IllegalArgumentException {
        // May be null; the model identifier falls back to the IMEI only when this is non-null and
        // no usable TAC is present.
        final IMEI imei = IMEI.createImeiIfValid(getIdValue("IMEI"));
        final ModelName modelName = ModelName
                .createModelNameIfValid(getIdValue("Model"));

        final AccessorySerialNumber accSerialNbr = AccessorySerialNumber
                .createAccessorySerialNumber(getIdValue("Serial"));
        final String hwPlatform = getIdValue("HWPlatform");
        final String language = getIdValue("Language");
        final SoftwareComponent cdf = createSwComponent("CDF",
                getIdValue("CDFId"), getIdValue("CDFVer"),
                true);
        final SoftwareComponent appSoftware = createSwComponent("APP_SW",
                getIdValue("AppSWId"),
                getIdValue("AppSWVer"), true);
        final String romVersion = getIdValue("ROMVer");
        final SoftwareComponent eromSoftware = createSwComponent("erom",
                getIdValue("BootSWId"),
                getIdValue("BootSWVer"), true);
        // A present SIMLockCustomized value takes over completely; SIMLocked is read only when
        // SIMLockCustomized is absent.
        final Boolean simLocked = getIdValue("SIMLockCustomized") == null
                ? StringUtility.strictBooleanValueOf(getIdValue("SIMLocked"))
                : StringUtility.strictBooleanValueOf(
                        getIdValue("SIMLockCustomized"));
        // Boolean.parseBoolean yields true only for "true" in any letter case; a missing
        // identifier or any other text gives false. The same holds for the flags that follow.
        final boolean simLockReusable = Boolean
                .parseBoolean(getIdValue("SIMLockReusable"));
        final boolean backdoor = Boolean.parseBoolean(getIdValue("Rooted"));
        final boolean osvRestricted = Boolean
                .parseBoolean(getIdValue("RestrictOSV"));
        final String fdrCount = getIdValue("FDRCount");
        final String fdrLatest = getIdValue("FDRLatest");
        final String flashTimestamp = getIdValue("FlashTimestamp");
        final Boolean isActivated = StringUtility
                .strictBooleanValueOf(getIdValue("Activated"));
        final String drmKey = getIdValue("DRMKEY");
        final String color = getIdValue("Color");
        final String securityState = getIdValue("SecurityState");
        // The whole identifier list goes to the service; the result is empty when the service is
        // unavailable or finds no type.
        final Optional<SecurityStateType> securityStateType = getSecStateType(aIdentifierList);
        final String keyStore = getIdValue("KeyStore");
        // Only whether a Protocol identifier exists matters, not its value. Without one, the type
        // comes from the security state type, or from null when none was found. With one, it comes
        // from the KeyStore value, which may itself be null.
        final String softwareCertificateType = getIdValue("Protocol") == null
                                                    ? SoftwareCertificateTypeUtil
                                                            .getSoftwareCertificateTypeFromSecurityStateType(securityStateType.orElse(null))
                                                    : SoftwareCertificateTypeUtil
                                                            .getSoftwareCertificateTypeFromKeystore(keyStore);

        final String spc = getIdValue("SonyProductCode");
        final boolean homeCalibration = Boolean.parseBoolean(getIdValue("HomeCalibration"));
        final boolean hasEverBeenUnlocked = Boolean.parseBoolean(getIdValue("HasEverBeenUnlocked"));
        final String rollbackCounterVbmeta = getIdValue("RollbackCounterVbmeta");
        final String androidVersion = getIdValue("AndroidVersion");
        final String flashMemorySize = getIdValue("FlashMemorySize");
        final String ipsSN = getIdValue("IPS_SN");
        final String swVariant = getIdValue("SWVariant");
        // Only a device that reports Rootable as other than "true" counts as not rootable; without
        // the identifier (e.g. S1 devices) the device is rootable.
        final String rootableValue = getIdValue("Rootable");
        // Examples: no Rootable identifier gives true, "TRUE" gives true, and "no" gives false.
        final boolean rootable = rootableValue == null || Boolean.parseBoolean(rootableValue);

        ModelIdentifier modelIdentifier = null;
        final String tac = getIdValue("TAC");
        // A non-blank TAC identifier wins over the model identifier derived from the IMEI; with
        // neither, the model identifier stays null and is matched as such.
        if (tac != null && !tac.trim().isEmpty()) {
            modelIdentifier = new TAC8(tac);
        } else if (imei != null) {
            modelIdentifier = imei.getModelIdentifier();
        }

        // Either argument may be null here; the matcher receives them unchanged.
        final DeviceMatchResult deviceMatchResult = aDeviceMatcher.match(modelIdentifier, modelName);

        SecurityStateUtil stateUtil = SecurityStateUtil.getInstance();
        // May be null; see the constructor call below.
        Boolean isSSTProt = stateUtil.isSSTProtoType(securityStateType);

        // A null prototype answer is passed on as true, so the descriptor counts as a prototype
        // when the utility gives no answer. Argument order must match the constructor's long
        // parameter list; two adjacent String parameters swapped would still compile.
        return new DeviceUnitDescriptorImpl(imei, deviceMatchResult, modelName,
                appSoftware, cdf, eromSoftware, romVersion, simLocked, language, isActivated,
                backdoor, securityState, securityStateType,osvRestricted, fdrCount, fdrLatest,
                flashTimestamp, drmKey, accSerialNbr, simLockReusable, color, hwPlatform,
                isSSTProt == null ? true : isSSTProt.booleanValue(),keyStore,softwareCertificateType,
                spc, homeCalibration, hasEverBeenUnlocked, rollbackCounterVbmeta, androidVersion,
                flashMemorySize, ipsSN, swVariant, rootable);
    }

    /**
     * Copies the given descriptor and replaces its security state, security state type,
     * certificate type and its product, model and hardware variant ids with values from this
     * builder's identifiers. The cast accepts only a DeviceUnitDescriptorImpl; any other
     * implementation causes a ClassCastException. Unlike build(), the security state type here
     * comes from a "SecurityStateType" identifier rather than from the service.
     */
    public DeviceUnitDescriptor build(final DeviceUnitDescriptor aDevUnitDesc)
            throws IllegalArgumentException {

        final String securityState = getIdValue("SecurityState");

        // Optional.ofNullable turns a null from getByKey into an empty Optional instead of
        // failing.
        final Optional<SecurityStateType> securityStateType = Optional
                .ofNullable(SecurityStateType
                        .getByKey(getIdValue("SecurityStateType")));

        final String productObjectId = getIdValue("ProductObjectId");

        final String modelObjectId = getIdValue("ModelObjectId");

        final String hardwareVariantId = getIdValue("HWVariantId");

        final String softwareCertificateType = getIdValue("SoftwareCertificateType");

        return new DeviceUnitDescriptorImpl((DeviceUnitDescriptorImpl) aDevUnitDesc,
                securityState, securityStateType, productObjectId, modelObjectId,
                hardwareVariantId, softwareCertificateType);
    }

    /**
     * Sets the values that the platform specific identifiers carry (SPC, HEBU, rollback counter
     * vbmeta, IPS SN, home calibration) on the given descriptor and returns it. Identifiers with
     * other names, and empty values (a TA unit that could not be read), are skipped.
     */
    public static DeviceUnitDescriptor reBuildWithPlatformSpecificIdentifiers(
            final DeviceUnitDescriptor aDevUnitDesc, final List<Identifier> aPlatformSpecificIdentifiers) {
        // Changes and returns the same instance. When a name occurs twice, the later non-empty
        // value overwrites the earlier one. For the two flags, any value other than "true" in any
        // case sets false.
        for (final Identifier identifier : aPlatformSpecificIdentifiers) {
            final String value = identifier.getValue();
            // Skipping here keeps whatever value the descriptor already holds for that field.
            if (value == null || value.isEmpty()) {
                continue;
            }
            switch (identifier.getName()) {
                case "SonyProductCode":
                    aDevUnitDesc.setSpc(value);
                    break;
                case "HasEverBeenUnlocked":
                    aDevUnitDesc.setHebu(Boolean.parseBoolean(value));
                    break;
                case "RollbackCounterVbmeta":
                    aDevUnitDesc.setRollbackCounterVbmeta(value);
                    break;
                case "IPS_SN":
                    aDevUnitDesc.setIpsSN(value);
                    break;
                case "HomeCalibration":
                    aDevUnitDesc.setHasHomeCalibration(Boolean.parseBoolean(value));
                    break;
                default:
                    break;
            }
        }
        return aDevUnitDesc;
    }

    /**
     * Adds one key/value pair per identifier, in the collection's iteration order, with names and
     * values passed as they are.
     */
    static DeviceIdentifiers createDeviceIdentifiersObject(Collection<Identifier> properties) {
        DeviceIdentifiers identifiers = new DeviceIdentifiers();
        for (Identifier identifier : properties) {
            identifiers.add(new KeyValuePair(identifier.getName(), identifier.getValue()));
        }
        return identifiers;
    }

    /**
     * Returns null both when no name matches and when the first match has a null value. The
     * comparison is case sensitive, so "imei" does not match "IMEI". Every identifier's name must
     * be non-null, since equals is called on it.
     */
    private String getIdValue(final String aIdKey) {
        for (final Identifier identifier : this.aIdentifierList) {
            if (identifier.getName().equals(aIdKey)) {
                return identifier.getValue();
            }
        }
        return null;
    }

    /**
     * Both failure paths end in an empty Optional: a missing service is logged at debug level, and
     * an unknown type at error level.
     */
    private Optional<SecurityStateType> getSecStateType(final List<Identifier> aIdentifierList) {
        final SecurityStateTypeService service = getSecStateTypeService();
        if (service != null) {
            final Optional<SecurityStateType> secStateType = service
                    .findSecurityStateType(aIdentifierList);
            if (secStateType.isPresent()) {
                return secStateType;
            } else {
                aLogger.error(CoreErrorCodes.EC_A3_000, "SecurityStateType not found");
            }
        } else {
            aLogger.debug("Could not retrieve the security state type service.");
        }
        return Optional.empty();
    }

    /**
     * Does a new lookup on each call. The method is package-private and not final, so a subclass
     * in the package can return a different service.
     */
    SecurityStateTypeService getSecStateTypeService() {
        final OSGiServiceLookUp lookUp = new OSGiServiceLookUpUtil(DeviceUnitDescriptorBuilder.class);
        return lookUp.getService(SecurityStateTypeService.class);
    }

}
