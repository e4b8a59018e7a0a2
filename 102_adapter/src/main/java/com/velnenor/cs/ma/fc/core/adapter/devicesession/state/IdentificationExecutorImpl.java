/*
 * Identifies a connected USB device and turns the result into a DeviceUnitDescriptor for the
 * service session, recording tracking data along the way. execute holds a shared state-machine
 * lock while executeImpl runs the IdentificationRunner and maps its outcome to a numeric result
 * code. On success the identifiers go through calculate, which adds product, model,
 * hardware-variant and HW platform data, rebuilds the descriptor and reads platform-specific
 * identifiers from the device if none are present. An optional addon can edit the identifiers, and
 * an optional model picker can resolve an ambiguous model, with each edit triggering a
 * recalculation. The final descriptor is checked in a fixed priority order that may set an exit
 * state and result code on the tracking collector.
 */
package com.velnenor.cs.ma.fc.core.adapter.devicesession.state;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.device.io.generic.identification.GenericIdentificationTracking;
import com.velnenor.cs.device.io.generic.identification.IdentificationDeviceRestarter;
import com.velnenor.cs.device.io.generic.identification.IdentificationResult;
import com.velnenor.cs.device.io.generic.identification.IdentificationRunner;
import com.velnenor.cs.device.io.generic.servicelogic.PlatformIdentificationException;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.AddonService;
import com.velnenor.cs.ma.client.api.UnknownModelPicker;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.api.product.HardwareVariant;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.client.api.product.ProductRepository;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.client.core.EmmaRuntimeException;
import com.velnenor.cs.ma.domain.identifier.Flag;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.identifier.IdentifierCollection;
import com.velnenor.cs.ma.domain.identifier.IdentifierUtil;
import com.velnenor.cs.ma.domain.identifier.IdentifiersAndFlags;
import com.velnenor.cs.ma.domain.util.SoftwareCertificateTypeUtil;
import com.velnenor.cs.ma.fc.core.adapter.devicesession.tracking.DeviceInfoBuilder;
import com.velnenor.cs.ma.fc.core.adapter.devicesession.tracking.ModifiedIdentificationResult;
import com.velnenor.cs.ma.fc.core.user.UserPermissions;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;
import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionTracking;
import com.velnenor.cs.ma3.serviceclient.core.device.session.DeviceUnitSessionTracking;
import com.velnenor.cs.ma3.serviceclient.core.device.session.ExitState;
import com.velnenor.cs.ma3.serviceclient.core.device.session.IdentificationExecutor;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;
import com.velnenor.cs.ma3.serviceclient.core.service.context.ServiceContext;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.DeviceSoftwareInfo;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.DeviceUpdateContext;
import com.velnenor.cs.ma3.serviceclient.core.service.state.identification.DeviceUnitDescriptorBuilder;
import com.velnenor.cs.ma3.serviceclient.core.service.state.util.ErrorHelper;
import com.velnenor.swup.ecs.communication.api.ESSFacade;
import com.velnenor.swup.ecs.tracking.api.xml.DeviceInfoRepresentation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Implementation of the identification stage.
 */
class IdentificationExecutorImpl implements IdentificationExecutor {

    /**
     * Repository passed to every DeviceUnitDescriptorBuilder, so all descriptors built here
     * resolve products and models against the same data.
     */
    private final ProductRepository aProductRepo;
    private final ServiceContext aServiceContext;
    /**
     * Lock shared with the owner of this executor; execute holds it for the whole identification
     * so callers using the same lock cannot run alongside it.
     */
    private final ReentrantLock aBlockStateMachine;
    /**
     * Set to true as soon as execute takes the lock and is never reset, so hasStarted reports an
     * attempt even if it later failed.
     */
    private boolean aHasStartedId;
    /**
     * Set to true once the general identification is OK and back to false if the calculated result
     * carries a cause; stays false if the original identification failed.
     */
    private boolean aSuccessful;

    private final CollectedDeviceUnitSessionTracking aTrackingCollector;

    /**
     * May be null; getOriginalDeviceIdentificationResult and getHWPlatform check for this and
     * return a failed or empty result instead of calling it.
     */
    private final IdentificationRunner aIdentificationRunner;

    private final IdentificationDeviceRestarter aIdDevRestarter;

    private final USBDevice aDevice;

    private static LoggerInterface aLogger = LoggingHandler.createLogger("IdentificationExecutorImpl");

    /**
     * Creates the IdentificationExecutorImpl.
     * @param blockStateMachine Block state machine reference.
     * @param serviceContext Service context.
     * @param trackingCollector Tracking collector.
     * @param device The device.
     * @param identificationRunner IdentificationRunner to do the identification
     * @param idDevRestarter Used during identification to restart the device
     * @param productRepo Product repository used to build the device unit descriptor.
     */
    IdentificationExecutorImpl(ReentrantLock blockStateMachine, ServiceContext serviceContext,
            CollectedDeviceUnitSessionTracking trackingCollector, USBDevice device,
            IdentificationRunner identificationRunner, IdentificationDeviceRestarter idDevRestarter,
            ProductRepository productRepo) {
        aBlockStateMachine = blockStateMachine;
        aProductRepo = productRepo;
        aHasStartedId = false;
        aSuccessful = false;
        aServiceContext = serviceContext;
        aTrackingCollector = trackingCollector;
        aDevice = device;
        aIdentificationRunner = identificationRunner;
        aIdDevRestarter = idDevRestarter;
    }

    /**
     * Package-private so the owning state machine can tell whether identification was ever
     * entered, regardless of its outcome.
     */
    boolean hasStarted() {
        return aHasStartedId;
    }

    @Override
    public DeviceUnitDescriptor execute(ProgressMonitor progressMonitor, boolean isDWModeActive) throws EmmaException {
        // The lock is taken before the started flag is written and released in finally, so it is
        // freed even when executeImpl throws an EmmaException.
        aBlockStateMachine.lock();
        try {
            aHasStartedId = true;
            return executeImpl(progressMonitor, isDWModeActive);
        } finally {
            aBlockStateMachine.unlock();
        }
    }

    /**
     * @return true if the execution of the stage was successful.
     */
    public boolean successful() {
        return aSuccessful;
    }

    private DeviceUnitDescriptor executeImpl(ProgressMonitor progressMonitor, boolean isDWModeActive) throws EmmaException {
        // Identification is made non-cancelable, but a run that the runner itself reports as
        // canceled is still mapped to result code 6 below.
        progressMonitor.setCancelable(false);
        IdentificationResult vOriginalIdentificationResult = getOriginalDeviceIdentificationResult(
                progressMonitor);
        // Tracking is stored before the OK check so device identifiers and the raw result code are
        // recorded even when identification fails and an exception is thrown.
        storeOriginalDeviceIdentifiersForTracking(vOriginalIdentificationResult.getIdentifiers(),
                vOriginalIdentificationResult.getTracking(), vOriginalIdentificationResult.getResultCode());
        if (vOriginalIdentificationResult.isOK()) {
            aLogger.info("General identification successful. Calculated and platform specific identification to go.");
            // Marked successful before calculation; if getModifiedIdentifiers throws, the
            // exception propagates and this flag is not reset here.
            aSuccessful = true;
            ModifiedIdentificationResult vModifiedIdentificationResult =
                    getModifiedIdentifiers(vOriginalIdentificationResult, isDWModeActive);

            DeviceUnitDescriptor vDescriptor = vModifiedIdentificationResult.getDeviceUnitDescriptor();
            // The service context and the tracking collector get the calculated result before the
            // cause check below, so they hold the calculated data even when that check throws.
            aServiceContext.setMatchingDeviceInformation(vDescriptor.getDeviceMatchResult());
            // The calculated result code is set again here, after the code stored by
            // storeOriginalDeviceIdentifiersForTracking.
            aTrackingCollector.setResult(vModifiedIdentificationResult.getResultCode());
            aTrackingCollector.setUsedIdentifiers(
                    toTrackingIdentifiers(vModifiedIdentificationResult.getAllIdentifiers()));
            DeviceInfoRepresentation vDeviceInfoRepresentation = new DeviceInfoRepresentation();
            aTrackingCollector.setDeviceInfoRepresentation(
                    populateDeviceInfo(vModifiedIdentificationResult, vDeviceInfoRepresentation));
            // The service context receives every identifier, device-read and calculated, including
            // any edits made through the addon or the model picker.
            aServiceContext.setIdentifiers(vModifiedIdentificationResult.getAllIdentifiers());

            Optional<Exception> vModifiedIdResCause = vModifiedIdentificationResult.getResultCause();
            // A cause is present when, for example, reading platform-specific identifiers failed
            // with result code -111; that code and cause go into the thrown exception.
            if (vModifiedIdResCause.isPresent()) {
                aSuccessful = false;
                throw createEmmaException(vModifiedIdentificationResult.getResultCode(),
                        vModifiedIdResCause.get());
            }

            // Only the first matching condition in this chain applies, so a device that has both a
            // blocked TAC and reached EOS records only result 30. None of these branches throws;
            // the descriptor is returned either way.
            if (vDescriptor.hasBlockedTAC()) {
                aLogger.debug("The device has a blocked TAC.");
                aTrackingCollector.setCurrentExitState(ExitState.NO_SERVICE_AVAILABLE);
                aTrackingCollector.setResult(30);
            } else if (vDescriptor.hasReachedEOS()) {
                aLogger.debug("The device has reached End of Support.");
                aTrackingCollector.setCurrentExitState(ExitState.NO_SERVICE_AVAILABLE);
                aTrackingCollector.setResult(24);
            } else if (vDescriptor.hasBootLoaderUnlockedBlock()) {
                aLogger.debug("The device has an unlocked bootloader.");
                aTrackingCollector.setCurrentExitState(ExitState.NO_SERVICE_AVAILABLE);
                aTrackingCollector.setResult(14);
            } else if (vDescriptor.hasEverBeenUnlocked()) {
                aLogger.debug("The device has a relocked bootloader");
                aTrackingCollector.setCurrentExitState(ExitState.NO_SERVICE_AVAILABLE);
                aTrackingCollector.setResult(25);
            } else if (SoftwareCertificateTypeUtil.isXperiaCustomSoftware(vDescriptor.getSoftwareCertificateType())) {
                aLogger.debug("The device has modified secure software");
                aTrackingCollector.setResult(16);
            } else if (isDWModeActive && !vDescriptor.hasBootLoaderUnlockedBlock()) {
                // Check if the DW mode is active. In this case we need the proper bootloader security state.
                aLogger.debug("The device has an locked bootloader.");
                aTrackingCollector.setCurrentExitState(ExitState.NO_SERVICE_AVAILABLE);
                aTrackingCollector.setResult(26);
            } else if (vDescriptor.isOSVRestricted() && ClientInfoHelper.getClientInfo().isRepairClient()) {
                aLogger.debug("The device is OSV restricted");
                aTrackingCollector.setCurrentExitState(ExitState.NO_SERVICE_AVAILABLE);
                aTrackingCollector.setResult(3);
            }

            return vDescriptor;
        } else {
            // The failure code set in getOriginalDeviceIdentificationResult, for example -9 after
            // an exception from the runner, selects the error message of the thrown exception.
            throw createEmmaException(vOriginalIdentificationResult.getResultCode(),
                    vOriginalIdentificationResult.getException());
        }
    }

    /**
     * Records the identifiers read from the device plus the result code; it is called once with
     * the raw result and again with the calculated one.
     */
    private void storeOriginalDeviceIdentifiersForTracking(List<Identifier> identifiers,
            GenericIdentificationTracking tracking, int resultCode) {

        // Only identifiers marked as device identifiers are kept, so calculated identifiers are
        // not recorded as device-read values.
        List<Identifier> vDeviceIdentifiers = identifiers.stream().filter(( Identifier::isDeviceIdentifier)).collect(Collectors.toList());
        aTrackingCollector.setDeviceIdentifiers(toTrackingIdentifiers(vDeviceIdentifiers));
        // Writes into the service context's tracking collector, which is reached through
        // aServiceContext rather than the aTrackingCollector field.
        storeIdentificationTracking(tracking, aServiceContext.getTrackingCollector());
        aTrackingCollector.setResult(resultCode);
    }

    /**
     * Never throws; every failure is returned as an IdentificationResult with a result code, which
     * executeImpl checks through isOK.
     */
    private IdentificationResult getOriginalDeviceIdentificationResult(ProgressMonitor progressMonitor) {
        if (aIdentificationRunner == null) {
            String errorMessage = "No IdentificationRunner configured, cannot identify the device.";
            IdentificationResult failedIdentificationResult = new IdentificationResult(Collections.emptyList(), null,
                    new EmmaRuntimeException(errorMessage));
            // A missing runner gives code -35 with an EmmaRuntimeException as the cause and an
            // empty identifier list.
            failedIdentificationResult.setResultCode(-35);
            aLogger.error(CoreErrorCodes.EC_A3_010, errorMessage);
            return failedIdentificationResult;
        }
        // Placeholder with no identifiers so the catch block below has an object to set the code
        // and exception on when runIdentification throws before returning.
        IdentificationResult vOriginalDeviceIdentificationResult = new IdentificationResult(Collections.emptyList(),
                null, null);
        try {
            vOriginalDeviceIdentificationResult = aIdentificationRunner.runIdentification(aDevice.getChannel(),
                    aIdDevRestarter, progressMonitor);
            // Codes are mapped in order: OK gives 0, canceled gives 6, any other outcome gives
            // -111. A result that is not OK but canceled therefore gets 6.
            if (vOriginalDeviceIdentificationResult.isOK()) {
                vOriginalDeviceIdentificationResult.setResultCode(0);
            } else if (vOriginalDeviceIdentificationResult.isCanceled()) {
                vOriginalDeviceIdentificationResult.setResultCode(6);
            } else {
                vOriginalDeviceIdentificationResult.setResultCode(-111);
            }
        } catch (Exception pEx) {
            // If the runner throws, the code becomes -9 and the exception is attached to the
            // placeholder result.
            vOriginalDeviceIdentificationResult.setResultCode(-9);
            vOriginalDeviceIdentificationResult.setException(pEx);
        }
        return vOriginalDeviceIdentificationResult;
    }

    /**
     * Fills the given representation through a DeviceInfoBuilder from thirteen identifiers looked
     * up by name in the full calculated list, plus the matched model object name.
     */
    private DeviceInfoRepresentation populateDeviceInfo(
            ModifiedIdentificationResult modifiedIdentificationResult,
            DeviceInfoRepresentation deviceInfoRepresentation) {

        DeviceInfoBuilder vDeviceInfoBuilder = new DeviceInfoBuilder(deviceInfoRepresentation);

        List<Identifier> vIdentifierList = modifiedIdentificationResult.getAllIdentifiers();
        Identifier vCDFid = IdentifierUtil.getValue("CDFId", vIdentifierList);
        Identifier vCDFver = IdentifierUtil.getValue("CDFVer", vIdentifierList);
        Identifier vSecurityState = IdentifierUtil.getValue("SecurityState", vIdentifierList);
        Identifier vSecurityStateType =
                IdentifierUtil.getValue("SecurityStateType", vIdentifierList);
        Identifier vSoftwareId = IdentifierUtil.getValue("AppSWId", vIdentifierList);
        Identifier vSoftwareVer = IdentifierUtil.getValue("AppSWVer", vIdentifierList);
        Identifier vSpc = IdentifierUtil.getValue("SonyProductCode", vIdentifierList);
        Identifier vBuildVariant = IdentifierUtil.getValue("BuildVariant", vIdentifierList);
        Identifier vAndroidVersion = IdentifierUtil.getValue("AndroidVersion", vIdentifierList);
        Identifier vVbmeta = IdentifierUtil.getValue("RollbackCounterVbmeta", vIdentifierList);
        Identifier vNFCFirmware = IdentifierUtil.getValue("NFCFirmware", vIdentifierList);
        Identifier vModel = IdentifierUtil.getValue("Model", vIdentifierList);
        Identifier vIpsSN = IdentifierUtil.getValue("IPS_SN", vIdentifierList);

        Optional<Model> vMatchedModel = modifiedIdentificationResult.getDeviceUnitDescriptor().getMatchingModel();
        // The model object name is set only when the descriptor matched a model; otherwise the
        // builder is left without it.
        vMatchedModel.ifPresent(vDeviceInfoBuilder::setModelObjectName);

        return vDeviceInfoBuilder.setCDFid(vCDFid)
                .setCDFver(vCDFver)
                .setSecurityState(vSecurityState)
                .setSecurityStateType(vSecurityStateType)
                .setSWId(vSoftwareId)
                .setSWVer(vSoftwareVer)
                .setSpc(vSpc)
                .setBuildVariant(vBuildVariant)
                .setAndroidVersion(vAndroidVersion)
                .setVbmeta(vVbmeta)
                .setNFCFirmware(vNFCFirmware)
                .setModel(vModel)
                .setIpsSN(vIpsSN)
                .build();
    }

    /**
     * Copies only the name and value of each identifier, in input order; an empty input yields an
     * empty list.
     */
    private static ArrayList<DeviceInfoRepresentation.IdentifierRepresentation> toTrackingIdentifiers(List<Identifier> originalIdentifiers) {
        ArrayList<DeviceInfoRepresentation.IdentifierRepresentation> trackingIds =
                new ArrayList<DeviceInfoRepresentation.IdentifierRepresentation>();
        for (Identifier identifier : originalIdentifiers) {
            DeviceInfoRepresentation.IdentifierRepresentation trackingId =
                    new DeviceInfoRepresentation.IdentifierRepresentation();
            trackingId.setName(identifier.getName());
            trackingId.setValue(identifier.getValue());
            trackingIds.add(trackingId);
        }
        return trackingIds;
    }

    /**
     * If model is not found yet we ask user through UnknowModelPicker and return this model to recalculate
     * @param identifierResult
     * Result with deviceUnitDescriptor
     * @param isDWModeActive
     * Flag to indicate if DW mode is active
     * @param tracking GenericIdentificationTracking
     * @return ModifiedIdentificationResult
     */
    private ModifiedIdentificationResult handleUnknownDevice(ModifiedIdentificationResult identifierResult,
            boolean isDWModeActive, GenericIdentificationTracking tracking) {
        // Runs after calculation and addon edits; on any path where no model is picked, the given
        // result is returned unchanged.
        DeviceUnitDescriptor vDeviceUnitDescriptor = identifierResult.getDeviceUnitDescriptor();
        // Model picking is skipped for devices at EOS and while DW mode is active.
        if (!vDeviceUnitDescriptor.hasReachedEOS() && !isDWModeActive) {
            BundleContext vBundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
            ServiceReference<UnknownModelPicker> vServiceRef = vBundleContext.getServiceReference(UnknownModelPicker.class);

            // When no UnknownModelPicker service is registered the result is returned unchanged.
            if (vServiceRef == null) {
                return identifierResult;
            }
            // The picker is asked only when the match result says user interaction is needed, and
            // it is given the possible model matches to choose from.
            if (vDeviceUnitDescriptor.getDeviceMatchResult().isUserInteractionNeeded()) {
                Collection<Model> vModels =
                        vDeviceUnitDescriptor.getDeviceMatchResult().getPossibleModelMatches();
                Model vModel =
                        vBundleContext.getService(vServiceRef).pickModel(vModels);
                if (vModel != null) {
                    IdentifierCollection vModelCollection = identifierResult.getIdentifierCollection();
                    List<Identifier> vIdentifiers = vModelCollection.getIdentifiers();
                    // The Model identifier is replaced with the picked model's name, then the
                    // identifiers are recalculated with a fresh descriptor built from the edited
                    // list.
                    replaceIdentifier(vIdentifiers, "Model", vModel.getName().getValue());
                    try {
                        // The recalculation starts with result code 0 and no exception, so any
                        // earlier code or cause is not carried into the new result.
                        identifierResult = calculate(
                                new IdentifierCollection(vIdentifiers, vModelCollection.getPlatformSpecificIdentifiers()),
                                buildDeviceUnitDescriptor(vIdentifiers), tracking, 0, null);
                    } catch (EmmaException pEx) {
                        // If recalculation fails, identifierResult keeps its earlier value, so the
                        // device continues with the unpicked model.
                        aLogger.warn("Could not get calculated identifiers. Continuing without them.", pEx);
                    }
                }
            }
        }
        return identifierResult;
    }

    /**
     * The new identifier keeps the device-identifier flag of the one it replaces and is appended
     * at the end of the list rather than at the old position.
     */
    private void replaceIdentifier(
            List<Identifier> identifiers, String key, String value) {
        Identifier oldIdentifier = IdentifierUtil.getValue(key, identifiers);
        Identifier newIdentifier = new Identifier(key, value, oldIdentifier.isDeviceIdentifier());
        identifiers.remove(oldIdentifier);
        identifiers.add(newIdentifier);
    }

    /**
     * ESS counts as active whenever an ESSFacade service can be looked up from this bundle.
     */
    private boolean isESSActive() {
        if (getEssService() != null) {
            return true;
        }

        return false;
    }

    private ESSFacade getEssService() {
        return LookupServices.getServiceFromBundle(this.getClass(), ESSFacade.class);
    }

    /**
     * Reads platform-specific identifiers and flags from the device for the given HW platform,
     * applies them to the descriptor and returns a new result object.
     */
    private ModifiedIdentificationResult updateWithPlatformSpecificIdentifiersAndFlagsFromDevice(
            String hwPlatform, ModifiedIdentificationResult modifiedIdentificationResult) {
        IdentifiersAndFlags vIdentifiersAndFlags = new IdentifiersAndFlags();

        // If reading fails, the result gets code -111 and the cause, and the steps below still run
        // with the default-constructed IdentifiersAndFlags.
        try {
            vIdentifiersAndFlags = aIdentificationRunner.readPlatformSpecificIdentifiers(hwPlatform);
        } catch (PlatformIdentificationException | IOException pEx) {
            modifiedIdentificationResult.setResultCode(-111);
            aLogger.error("Result code: -111. Missing required platform specific identifier.",
                    pEx);
            modifiedIdentificationResult.setException(pEx);
        }

        Collection<Identifier> vPlatformSpecificIdentifiers = vIdentifiersAndFlags.getIdentifiers();
        vPlatformSpecificIdentifiers.forEach(identifier -> aLogger.debug("Platform specific identifier found: '"
                + identifier.getName() + "' with value '" + identifier.getValue() + "'"));

        for (Flag vFlag : vIdentifiersAndFlags.getFlags()) {
            // Only the CLEAR_CUSTOMIZATION flag is acted on; it clears customization on the
            // current descriptor before that descriptor is rebuilt below.
            if (vFlag.getName().equals("CLEAR_CUSTOMIZATION")) {
                aLogger.debug("Platform specific flag found: '"
                        + vFlag.getName() + "' with value '" + vFlag.getValue() + "'");
                modifiedIdentificationResult.getDeviceUnitDescriptor().clearCustomization();
                aLogger.debug("Cleared customization due to set flag.");
            }
        }

        modifiedIdentificationResult.setPlatformSpecificIdentifiers(vIdentifiersAndFlags.getIdentifiers());
        modifiedIdentificationResult.setFlags(vIdentifiersAndFlags.getFlags());

        // The descriptor is rebuilt from the cleared descriptor and the platform identifiers, so
        // both changes end up in the returned result.
        modifiedIdentificationResult.setDeviceUnitDescriptor(
                DeviceUnitDescriptorBuilder.reBuildWithPlatformSpecificIdentifiers(
                        modifiedIdentificationResult.getDeviceUnitDescriptor(),
                        vIdentifiersAndFlags.getIdentifiers()));

        // The new result takes the rebuilt descriptor, collection, tracking, code and exception
        // from the updated object; the flags set above are not passed to this constructor.
        return new ModifiedIdentificationResult(
                modifiedIdentificationResult.getDeviceUnitDescriptor(),
                modifiedIdentificationResult.getIdentifierCollection(),
                Collections.emptyList(),
                modifiedIdentificationResult.getTracking(),
                modifiedIdentificationResult.getResultCode(),
                modifiedIdentificationResult.getException());
    }

    /**
     * Enriches the identifiers with data from the descriptor's matched product, model and hardware
     * variant, then builds a new descriptor from the enlarged list.
     */
    private ModifiedIdentificationResult calculate(IdentifierCollection identifiers,
            DeviceUnitDescriptor descriptor, GenericIdentificationTracking tracking, int resultCode, Exception exception) throws EmmaException {

        Optional<Product> vProduct = descriptor.getMatchingProduct();
        Optional<Model> vModel = descriptor.getMatchingModel();
        Optional<HardwareVariant> vHardwareVariant = descriptor.getMatchingHardwareVariant();
        String vSoftwareCertificateType = descriptor.getSoftwareCertificateType();

        // A missing product leads to an empty HW platform, so no HW platform data is added to the
        // builder.
        Optional<String> vHWPlatform = getHWPlatform(vProduct.orElse(null));
        IdentifierBuilder vIdentifierBuilder = new IdentifierBuilder(identifiers, vSoftwareCertificateType);

        vProduct.ifPresent(vIdentifierBuilder::withProduct);
        vModel.ifPresent(vIdentifierBuilder::withModel);
        vHardwareVariant.ifPresent(vIdentifierBuilder::withHardwareVariant);
        vHWPlatform.ifPresent(vIdentifierBuilder::withHWPlatform);
        // This runs after all with-calls, so the Android version check sees the product, model,
        // variant and platform data added above.
        vIdentifierBuilder.checkAndUpdateAndroidVersion();

        IdentifierCollection vAllIdentifiers = vIdentifierBuilder.build(tracking);
        // The descriptor is built again from all identifiers, so matches can change after the
        // calculated identifiers are added.
        DeviceUnitDescriptor vDescriptor = buildDeviceUnitDescriptor(vAllIdentifiers.getAllIdentifiers());

        ModifiedIdentificationResult vModifiedIdentificationResult = new ModifiedIdentificationResult(vDescriptor,
                vAllIdentifiers, Collections.emptyList(), tracking, resultCode, exception);
        // Platform-specific identifiers are read from the device only if the collection has none
        // yet; a collection returned by the addon or a recalculation may already carry them.
        if (!vModifiedIdentificationResult.hasPlatformSpecificIdentifiers()) {
            vModifiedIdentificationResult = updateWithPlatformSpecificIdentifiersAndFlagsFromDevice(
                    vDescriptor.getHWPlatform(),
                    vModifiedIdentificationResult);
        }

        return vModifiedIdentificationResult;
    }

    /**
     * Returns empty, with a log entry, when there is no runner or no product; otherwise the runner
     * looks up the platform by the product's platform key.
     */
    private Optional<String> getHWPlatform(Product product) {
        if (aIdentificationRunner == null) {
            aLogger.error("Cannot get HWPlatform. No IdentificationRunner.");
            return Optional.empty();
        }

        if (product == null) {
            aLogger.warn("Cannot get HWPlatform. No Product. Model picker may help. "
                    + "Otherwise there is probably no support for this device.");
            return Optional.empty();
        }

        aLogger.debug("Trying to get HWPlatform using platform key: " + product.getPlatformKey());
        Optional<String> vHWPlatform = aIdentificationRunner.getHWPlatform(product.getPlatformKey());

        if (vHWPlatform.isPresent()) {
            aLogger.debug("Got HWPlatform: " + vHWPlatform.get());
        } else {
            aLogger.error("Got no HWPlatform. There is probably no support for this device.");
        }
        return vHWPlatform;
    }

    /**
     * Any IllegalArgumentException from the builder becomes an EmmaException with result code
     * -102; other exceptions are not caught here.
     */
    private DeviceUnitDescriptor buildDeviceUnitDescriptor(List<Identifier> identifiers) throws EmmaException {
        DeviceUnitDescriptorBuilder vDeviceDescBldr = new DeviceUnitDescriptorBuilder(identifiers, aProductRepo);
        try {
            return vDeviceDescBldr.build();
        } catch (IllegalArgumentException pEx) {
            throw createEmmaException(-102, pEx);
        }
    }

    /**
     * Calculates identifiers from the identification result and lets the IdentifierEditor addon
     * modify them if it is available.
     * @param identificationResult
     * Identification result which contains the device's identifiers.
     * @param isDWModeActive
     * Flag if DW mode is active
     * @return
     * The calculated, possibly modified, identification result
     * @throws EmmaException
     * If the device unit descriptor could not be built
     */
    private ModifiedIdentificationResult getModifiedIdentifiers(
            IdentificationResult identificationResult, boolean isDWModeActive) throws EmmaException {


        // The same tracking object is passed to the calculation, the addon callback and the model
        // picker path.
        GenericIdentificationTracking vTracking = identificationResult.getTracking();
        DeviceUnitDescriptor vDeviceDescriptor =
                buildDeviceUnitDescriptor(identificationResult.getIdentifiers());
        // The first calculation starts with only the device-read identifiers and no
        // platform-specific ones, so it always reads platform identifiers from the device.
        ModifiedIdentificationResult vCalculatedIdentificationResult =
                calculate(new IdentifierCollection(identificationResult.getIdentifiers(), Collections.emptyList()),
                        vDeviceDescriptor, vTracking, identificationResult.getResultCode(),
                        identificationResult.getException());

        // Calculated identifiers are those not marked as device identifiers in the full calculated
        // list.
        aTrackingCollector.setCalculatedIdentifiers(toTrackingIdentifiers(
                findCalculatedIdentifiers(vCalculatedIdentificationResult.getAllIdentifiers())));

        // Tracking is stored a second time with the calculated list; only device identifiers are
        // kept from it, together with the calculated result code.
        storeOriginalDeviceIdentifiersForTracking(
                vCalculatedIdentificationResult.getAllIdentifiers(), vTracking,
                vCalculatedIdentificationResult.getResultCode());

        AddonService vAddonService = getAddonService();
        // The addon is used only when it is permitted and enabled and ESS is active; otherwise the
        // calculated result goes straight to the model-picker step.
        if (vAddonService != null && isESSActive()) {
            IdentifierCollection vIdEditorModifiedCalculatedIdentifiers =
                    vAddonService.getModifiedIdentifiers(vCalculatedIdentificationResult.getIdentifierCollection(),
                    (modifiedIdentifiers) -> updateModifiedIdentifiers(modifiedIdentifiers, vTracking));
            // A null collection from the addon leaves the calculated result untouched; otherwise
            // identifiers and platform identifiers are replaced and the descriptor is rebuilt from
            // them.
            if (vIdEditorModifiedCalculatedIdentifiers != null) {
                vCalculatedIdentificationResult.setIdentifiers(vIdEditorModifiedCalculatedIdentifiers.getIdentifiers());
                vCalculatedIdentificationResult.setPlatformSpecificIdentifiers(vIdEditorModifiedCalculatedIdentifiers.getPlatformSpecificIdentifiers());
                vCalculatedIdentificationResult.setDeviceUnitDescriptor(buildDeviceUnitDescriptor(vIdEditorModifiedCalculatedIdentifiers.getAllIdentifiers()));
            }
        }

        return handleUnknownDevice(vCalculatedIdentificationResult, isDWModeActive, vTracking);
    }

    /**
     * Called if user has changed values in the identification editor, recalculates the identifiers
     *
     * @param modifiedIdentifiers
     * An IdentifierCollection as modified in IdentifierEditor
     *
     * @param tracking GenericIdentificationTracking
     * @return
     * An IdentifierCollection with correctly calculated Identifiers, or null if they could not be calculated
     */
    private IdentifierCollection updateModifiedIdentifiers(
            IdentifierCollection modifiedIdentifiers, GenericIdentificationTracking tracking) {
        // Errors from building or calculating are logged at info level and turned into null
        // instead of being propagated to the addon.
        try {
            DeviceUnitDescriptor vDeviceDescriptor =
                    buildDeviceUnitDescriptor(
                            modifiedIdentifiers.getAllIdentifiers());
            ModifiedIdentificationResult vCalculatedIdentifiersResult =
                    calculate(modifiedIdentifiers, vDeviceDescriptor, tracking, 0, null);
            return vCalculatedIdentifiersResult.getIdentifierCollection();
        } catch (EmmaException pEx) {
            aLogger.info("Unable to calculate identifiers, ignoring changes in identification editor",
                    pEx);
            return null;
        }
    }

    /**
     * Works on a copy, so the caller's list is left unchanged; an empty input yields an empty
     * list.
     */
    private static List<Identifier> findCalculatedIdentifiers(List<Identifier> initialIdentifiers) {
        List<Identifier> vCalculatedIdentifiers = new ArrayList<Identifier>();
        vCalculatedIdentifiers.addAll(initialIdentifiers);
        vCalculatedIdentifiers.removeIf(Identifier::isDeviceIdentifier);
        return vCalculatedIdentifiers;
    }

    /**
     * Retrieve {@link AddonService} if addon is enabled in preferences and user has
     * permission to use it.
     *
     * @return AddonService and null if addon should not be activated
     */
    private AddonService getAddonService() {
        // Preferences come from the configuration-scope node "addons"; the EnableModifyIdentifiers
        // key counts as false when it is not set.
        IEclipsePreferences vPreferences =
                ConfigurationScope.INSTANCE.getNode("addons");
        // The permission is checked first; if it is missing, the preference value is not read.
        if (isUserAllowedToModifyIdentifiers()
                && vPreferences.getBoolean("EnableModifyIdentifiers", false)) {
            BundleContext vBundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
            ServiceReference<AddonService> vServiceRef =
                    vBundleContext.getServiceReference(AddonService.class);
            // Returns null when no AddonService is registered, even if permission and preference
            // both allow it.
            if (vServiceRef != null) {
                return vBundleContext.getService(vServiceRef);
            }
        }
        return null;
    }

    private boolean isUserAllowedToModifyIdentifiers() {
        // No UserPermissions service counts as not allowed.
        UserPermissions vPermissions = LookupServices.getService(getClass(), UserPermissions.class);
        if (vPermissions != null && vPermissions.isModifyIdentifiersAllowed()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies identification tracking into the session tracking store; a null tracking leaves the
     * store untouched.
     */
    private static void storeIdentificationTracking(
            GenericIdentificationTracking tracking, DeviceUnitSessionTracking trackingStore) {

        if (tracking == null) {
            return;
        }

        trackingStore.setIMEI(tracking.getImei());
        trackingStore.setModel(tracking.getModel());
        trackingStore.setMSN(tracking.getMSN());
        trackingStore.setMemoryDeviceInfo(tracking.getMemoryDeviceInfo());

        // Always store the SW info if it has any data (SW or SWVER).

        if (tracking.getSw() != null || tracking.getSwVer() != null) {
            // SW info goes into slot 1 in the BEFORE context and is created only when SW number or
            // version is present, so an empty entry is not made.
            DeviceSoftwareInfo vSwInfo =
                    trackingStore.getSwInfo(1, DeviceUpdateContext.BEFORE);
            vSwInfo.setSwNumber(tracking.getSw());
            vSwInfo.setSwVersion(tracking.getSwVer());

            Collection<Identifier> vPlatformSpecificIdentifiers = tracking.getPlatformSpecificIdentifiers();
            // The product code comes from the tracking's platform-specific identifiers by name; if
            // there are several, any one of them may be used, and if there are none the code is
            // left unset.
            vPlatformSpecificIdentifiers.stream()
                .filter(identifier -> "SonyProductCode".equals(identifier.getName()))
                .findAny()
                .ifPresent(identifier -> vSwInfo.setSpc(identifier.getValue()));
        }

        // Always store the CDF info if it has any data (CDF or CDFVER).

        if (tracking.getCdf() != null || tracking.getCdfVer() != null) {
            // CDF info follows the same rule as SW info: slot 1, BEFORE context, only if CDF or
            // its version is present.
            DeviceSoftwareInfo vCdfInfo =
                    trackingStore.getCdfInfo(1, DeviceUpdateContext.BEFORE);
            vCdfInfo.setSwNumber(tracking.getCdf());
            vCdfInfo.setSwVersion(tracking.getCdfVer());
        }

        // The battery level is copied whenever tracking is non-null, regardless of the SW and CDF
        // checks above.
        trackingStore.setBatteryLevelIdentification(tracking.getBatteryLevel());
    }

    /**
     * The message looked up for the result code is used both as the Status message and as the
     * exception message, and the cause is attached to the Status.
     */
    private EmmaException createEmmaException(int pResultCode, Throwable pCause) {
        ErrorHelper vErrorHelper = new ErrorHelper(aServiceContext);
        String vErrorMessage = vErrorHelper.getErrorMessage(pResultCode);
        aLogger.error(CoreErrorCodes.EC_A3_06A,
                "About to throw EmmaException failed identification. Result code: " + pResultCode + " Message: " + vErrorMessage + " Cause: " + pCause, pCause);
        // Severity 4 is an error status.
        Status vStatus = new Status(Status.ERROR, "com.velnenor.cs_ma3_client_sc", vErrorMessage, pCause);
        return new EmmaException(vStatus, vErrorMessage);
    }
}
