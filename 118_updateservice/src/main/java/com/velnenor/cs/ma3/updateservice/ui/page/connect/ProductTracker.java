/*
 * Drives the connect step of an update flow: it shows connect instructions, listens on the device
 * unit model for a device to be added, identifies that device and picks the next flow step.
 * showInstructionsAndIdentifyProduct registers ProductListener and then waits in waitForNextStep.
 * The listener calls handleProductConnected, which identifies the device and reconciles the flow's
 * product with the connected model. It then stores the available services and sets Install,
 * Confirm, Product or Finished through setNextStep. The device unit session field is shared by
 * both paths: while it is null, the next added device is accepted, and once set, further added
 * devices are ignored.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.connect;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;
import com.velnenor.cs.device.io.mgmnt.DeviceManagement;
import com.velnenor.cs.generic.progress.NullProgressMonitor;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.client.releasenotes.ReleaseNotes;
import com.velnenor.cs.ma.client.releasenotes.ReleaseNotesService;
import com.velnenor.cs.ma.domain.product.CommunicationMode;
import com.velnenor.cs.ma.domain.product.FlashModeButton;
import com.velnenor.cs.ma.domain.product.FormFactor;
import com.velnenor.cs.ma.domain.product.InstructionType;
import com.velnenor.cs.ma.domain.product.PhysicalLayout;
import com.velnenor.cs.ma.domain.product.SocketPlacement;
import com.velnenor.cs.ma.domain.product.SocketType;
import com.velnenor.cs.ma.domain.service.ServiceTypeGroup;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.cs.ma.domain.sw.SoftwarePackage;
import com.velnenor.cs.ma.fc.core.adapter.clientevent.log.UsageEventLoggerUtil;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitChangeEvent;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitChangeListener;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitModel;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSession;
import com.velnenor.cs.ma.fc.core.instruction.UpdateProcedure;
import com.velnenor.cs.ma.fc.core.service.MatchingUpdateServices;
import com.velnenor.cs.ma.fc.core.service.UpdateRecommendation;
import com.velnenor.cs.ma.fc.core.startup.CoreServices;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;
import com.velnenor.cs.ma.fc.domain.product.LegacyProductRepository;
import com.velnenor.cs.ma.fc.domain.product.MarketName;
import com.velnenor.cs.ma.fc.domain.product.ModelImpl;
import com.velnenor.cs.ma.fc.domain.product.Product;
import com.velnenor.cs.ma.fc.domain.product.ProductConnectionInfo;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.statistics.UsageEventLogger;
import com.velnenor.cs.ma3.serviceclient.core.service.LegacyService;
import com.velnenor.cs.ma3.updateservice.internal.USMessages;
import com.velnenor.cs.ma3.updateservice.internal.UpdateServiceErrorCodes;
import com.velnenor.cs.ma3.updateservice.model.ActionCallback;
import com.velnenor.cs.ma3.updateservice.model.ActionCallback.Navigate;
import com.velnenor.cs.ma3.updateservice.model.FlowStep;
import com.velnenor.cs.ma3.updateservice.model.UpdateFlow;
import com.velnenor.cs.ma3.updateservice.ui.animation.Animation;
import com.velnenor.cs.ma3.updateservice.ui.animation.instruction.InstructionAnimationFactory;
import com.velnenor.cs.ma3.updateservice.ui.page.NextStepWaiter;
import com.velnenor.cs.ma3.updateservice.ui.page.USWindowAccess;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Tracks that the device is connected.
 */
class ProductTracker extends NextStepWaiter implements ActionCallback<Navigate> {
    /**
     * Identifier value that, when found among a legacy update service's data identifiers, keeps
     * the update offered next to the repair even when the product is reported up to date.
     */
    private static final String OFFER_BOTH = "AlwaysOfferSU";
    /**
     * Minimum time in milliseconds (5 seconds) that the phone-detected instruction stays on
     * screen, enforced through delayUntil after identification.
     */
    private static final int MIN_TIME_SHOW_PHONE_DETECTED = 5000;
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private final ConnectInstructionPage aInstructionPage;
    private final CoreServices aCoreServices;
    private final UpdateFlow aUpdateFlow;
    private final DeviceUnitChangeListener aProductListener;
    private final DeviceUnitModel aDeviceUnitModel;
    /**
     * Session of the accepted device; it is reset to null each time instructions are shown, and
     * only a null value lets ProductListener accept a newly added device.
     */
    private DeviceUnitSession aDeviceUnitSession;
    private final UpdateProcedure aUpdateProcedure;
    /**
     * Connection info of the product held when the tracker was built; both animations use it, and
     * it is not refreshed if ensureRightProductSelected replaces the product.
     */
    private final ProductConnectionInfo aProdReqs;
    private final USWindowAccess aWindow;
    private final UsageEventLogger aUsageLogger;
    private final ReleaseNotesService aReleaseNotesService;

    /**
     * Creates a new product tracker.
     *
     * @param aWindow
     *            Used for the wait cursor and error dialogs.
     * @param aUpdateFlow
     *            The information regarding the update procedure currently being executed.
     * @param aInstructionPage
     *            Shows information regarding the procedure.
     * @param aCoreServices
     *            FC services.
     * @param aReleaseNotesService
     *            Used to look up release notes for the update.
     */
    ProductTracker(final USWindowAccess aWindow, final UpdateFlow aUpdateFlow,
            final ConnectInstructionPage aInstructionPage, final CoreServices aCoreServices,
            final ReleaseNotesService aReleaseNotesService) {
        this.aWindow = aWindow;
        this.aInstructionPage = aInstructionPage;
        this.aCoreServices = aCoreServices;
        this.aUpdateFlow = aUpdateFlow;
        this.aReleaseNotesService = aReleaseNotesService;
        aDeviceUnitModel = this.aCoreServices.getDeviceUnitModel();
        // The procedure is read once here, so a procedure that ensureRightProductSelected later
        // sets on the flow is not used for this tracker's instruction lookups.
        aUpdateProcedure = this.aUpdateFlow.getUpdateProcedure();
        aProductListener = new ProductListener();
        aUsageLogger = new UsageEventLoggerUtil("com.velnenor.cs.ma3.updateservice");
        aProdReqs = this.aUpdateFlow.getProduct().getConnectionInfo();
    }

    /**
     * Shows the instructions and waits for the device to connect.
     *
     * @return The next flow step.
     */
    FlowStep showInstructionsAndIdentifyProduct() {
        final FlowStep fs;

        // Clearing the session lets the listener accept the next added device, including when this
        // page is shown again after going back to product selection.
        aDeviceUnitSession = null;
        aInstructionPage.stopAnimation();
        // The listener is registered before the wait, so a device added during the wait reaches
        // handleProductConnected, whose setNextStep ends waitForNextStep.
        aDeviceUnitModel.addDeviceUnitChangeListener(aProductListener);
        List instructions = aUpdateProcedure.getConnectPhoneInstruction();
        Animation animation = InstructionAnimationFactory.createConnectPhoneAnimation(aProdReqs);

        aUsageLogger.logUsage("connect_waitingForDevice");
        aInstructionPage.showConnectInstruction(instructions);
        aInstructionPage.setCancelCallback(this);
        if (animation != null) {
            aInstructionPage.playAnimation(animation);
        }
        // Returns the step set either by handleProductConnected (Install, Confirm, Product or
        // Finished) or by callback when the user navigates back (Product).
        fs = waitForNextStep();
        // For Confirm or Install the listener stays registered, so a later removal of the same
        // device can still unregister it through stopListening.
        if (fs == FlowStep.Confirm || fs == FlowStep.Install) {
            // OK, someone might be using a phone now.
        } else {
            // Any other step counts as leaving the connect step: the back event is logged with the
            // product name when there is one, then the listener is removed and device management
            // is stopped while the wait cursor shows.
            Product p = aUpdateFlow.getProduct();
            String prodName = null;
            if (p != null) {
                prodName = p.getProductName();
            }
            aUsageLogger.logUsage("connect_back", prodName);
            aWindow.showWaitCursor(true);
            aDeviceUnitModel.removeDeviceUnitChangeListener(aProductListener);
            getDeviceManagement().stop();
            aWindow.showWaitCursor(false);
        }

        return fs;
    }

    private void stopListening() {
        aDeviceUnitModel.removeDeviceUnitChangeListener(aProductListener);
    }

    /**
     * Helper method to allow the update flow object to know of the device unit session, identify
     * the connected device and decide the next step.
     *
     * @param aDeviceUnitSession
     *            The session of the connected device, registered with the update flow.
     */
    void handleProductConnected(final DeviceUnitSession aDeviceUnitSession) {
        // Storing the session here makes the listener ignore further added devices until
        // showInstructionsAndIdentifyProduct resets it.
        this.aDeviceUnitSession = aDeviceUnitSession;
        aUpdateFlow.setDeviceUnitSession(this.aDeviceUnitSession);

        aUsageLogger.logUsage("connect_deviceReady");
        // The cancel callback is cleared, so Back can no longer set a step while identification
        // runs.
        aInstructionPage.setCancelCallback(null);
        aInstructionPage.stopAnimation();
        List instructions = aUpdateProcedure.getPhoneDetectedInstruction();

        // minTime stays 0 when there is no phone-detected instruction, so delayUntil returns at
        // once; otherwise it is now plus 5000 ms, e.g. an identify call taking 1200 ms leaves
        // about 3800 ms of sleep.
        long minTime = 0;
        if (!instructions.isEmpty()) {
            Animation phoneDetectedAnimation = InstructionAnimationFactory
                    .createPhoneDetectedAnimation(aProdReqs);
            aInstructionPage.showPhoneDetectedInstruction(instructions);
            if (phoneDetectedAnimation != null) {
                aInstructionPage.playAnimation(phoneDetectedAnimation);
            }
            minTime = System.currentTimeMillis() + MIN_TIME_SHOW_PHONE_DETECTED;
        }

        aInstructionPage.showIdentifyProgress();

        try {
            final DeviceUnitDescriptor prod = this.aDeviceUnitSession
                    .identify(new NullProgressMonitor());

            // The delay comes before the product check, so the detected instruction stays visible
            // for the minimum time even when identify is fast.
            delayUntil(minTime);

            ensureRightProductSelected(prod);

            // Bootloader-unlocked or tampered devices are sent back to product selection with an
            // error and never reach the service lookup.
            if (prod.isBootLoaderUnlocked() || prod.isTampered()) {
                aWindow.showErrorDialog(USMessages.Connect_ModifiedPhone);
                setNextStep(FlowStep.Product);
            } else {
                // The services matching the identified device decide between Finished, Install and
                // Confirm.
                handleServiceResult(this.aDeviceUnitSession.getMatchingUpdateServices(false, null), prod);
            }
        } catch (final EmmaException e) {
            // When an EmmaException is raised in the try block, the session is terminated, the
            // failure is logged and shown, and the flow goes back to product selection; the
            // finally block tells the page that identification ended in every case.
            this.aDeviceUnitSession.terminate();
            aUsageLogger.logUsage("connect_identifyFailed", e);
            aWindow.showErrorDialog(USMessages.ProductTracker_FailedToDetectProduct,
                    USMessages.ProductTracker_FailedToDetectProductInfo);
            setNextStep(FlowStep.Product);
        } finally {
            aInstructionPage.identifyDone();
        }

    }

    /**
     * Sleeps for the time left until timestamp; a past timestamp or 0 gives no sleep, and an
     * interrupt just ends the wait early.
     */
    private void delayUntil(long timestamp) {
        long wait = timestamp - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException ex) {
                //fine
            }
        }
    }

    /**
     * Reconciles the flow's product with the model the device reports. A missing model is only
     * logged and leaves the product unchanged. A model known to the repository replaces a
     * differing selected product, and also the procedure when one is found. An unknown model gives
     * the flow a placeholder product from createDefaultProduct.
     */
    private void ensureRightProductSelected(final DeviceUnitDescriptor prod) {
        final ModelName modelName = prod.getModelName();
        if (modelName == null) {
            aUsageLogger.logUsage("connect_deviceUnidentifiable");
            aLogger.error(UpdateServiceErrorCodes.EC_B6_01B, "No model set for the connected device: " + prod);
        } else {
            final LegacyProductRepository productRepository =
                    new LegacyProductRepository(aCoreServices.getProductRepository());
            final Product productFromServer = productRepository.getProductByModelName(modelName);
            if (productFromServer != null) {
                final Product askedforProduct = aUpdateFlow.getProduct();
                aUsageLogger.logUsage("connect_deviceIdentified", productFromServer.getProductName());
                if (!productFromServer.equals(askedforProduct)) {
                    aUpdateFlow.setProduct(productFromServer);
                    aLogger.info("Changing product: The end user selected "
                            + askedforProduct.getProductName() + " but connected a "
                            + productFromServer);
                    UpdateProcedure updateProcedure = aCoreServices
                            .getUpdateProcedureRepository()
                            .findUpdateProcedure(productRepository.getRepositoryProduct(productFromServer));

                    // When no procedure is found for the connected product, the flow keeps the
                    // procedure of the product originally selected.
                    if (updateProcedure != null) {
                        aUpdateFlow.setUpdateProcedure(updateProcedure);
                    }
                }
            } else {
                aLogger.warn(UpdateServiceErrorCodes.EC_B6_01C, "No product with the model name: '" + modelName.getValue()
                        + "'");
                aUsageLogger.logUsage("connect_deviceUnidentifiable", modelName.getValue());
                Product defaultProduct = createDefaultProduct(aUpdateFlow.getProduct());
                aUpdateFlow.setProduct(defaultProduct);
            }
        }
    }

    /**
     * Builds a placeholder "Unknown" product with one unknown model and one market name. Form
     * factor and connection info are copied from the current product when there is one; with a
     * null current product they fall back to Stick and the generic USB connection info built
     * below.
     */
    private Product createDefaultProduct(Product curProd) {
        Set<Model> models = new HashSet<Model>();
        models.add(new ModelImpl(null, "Unknown Model", "", new ArrayList<String>(), new Date(), null, false));
        LinkedList<MarketName> lln = new LinkedList<MarketName>();
        lln.add(new MarketName("Unknown"));
        // This generic connection info is used only when there is no current product.
        ProductConnectionInfo conn = new ProductConnectionInfo(InstructionType.FAST_PORT_C,
                CommunicationMode.USB, PhysicalLayout.PHONE_GENERIC, SocketType.FastPort,
                SocketPlacement.BOTTOM_MIDDLE, FlashModeButton.Button_C);

        FormFactor ff = curProd == null ? FormFactor.Stick : curProd.getFormFactor();
        ProductConnectionInfo pci = curProd == null ? conn : curProd.getConnectionInfo();
        return new Product(null, "Unknown", null, lln,
                models, new Date(), ff, null, pci, true, null);
    }

    /**
     * Turns the service lookup into the flow's offered services and next step. For example, with
     * an up-to-date recommendation and both services present, an update service lacking the
     * OFFER_BOTH identifier is hidden so only the repair is offered; with the identifier both are
     * offered and the flow's flag is set to true.
     */
    private void handleServiceResult(final MatchingUpdateServices mus,
            final DeviceUnitDescriptor prod) {
        final EssService repairService =
                mus.getService(ServiceTypeGroup.Reinstall.getTypes());
        final EssService updateService =
                mus.getService(ServiceTypeGroup.Update.getTypes());
        final UpdateRecommendation recommendation = mus.getRecommendation();
        int nbrServices = mus.getExecutableServices().size();

        aUsageLogger.logUsage("connect_matchingServices", nbrServices);
        aUsageLogger.logUsage("connect_serviceRecommendation", recommendation);
        boolean offerBothServices = shouldOfferBothServices(updateService);
        // With neither service there is nothing to offer: listening stops, the flow result becomes
        // NoUpdates and the flow ends with Finished.
        if (updateService == null && repairService == null) {
            aLogger.warn(UpdateServiceErrorCodes.EC_B6_01A, "Got " + mus + ". The end-user will not be allowed to update.");
            stopListening();
            aUpdateFlow.setUpdateResult(UpdateFlow.FlowResult.NoUpdates);
            setNextStep(FlowStep.Finished);
        } else {
            // The update service is offered by default; it is dropped only in the up-to-date case
            // below when both services should not be offered.
            EssService updAvailForConfirmStep = updateService;
            if (recommendation == UpdateRecommendation.PRODUCT_UP_TO_DATE
                    && repairService != null) {
                if (!offerBothServices) {
                    updAvailForConfirmStep = null;
                    aUpdateFlow.setOfferUpdateOnUpToDateRecommendation(false);
                } else {
                    aUpdateFlow.setOfferUpdateOnUpToDateRecommendation(true);
                }
            }

            aUpdateFlow.setAvailableServices(updAvailForConfirmStep, repairService,
                    recommendation);
            // The upgrade flag is computed from the descriptor, its app software and the matching
            // services' software revision, then stored on the flow.
            final boolean android4Upgrade = new Android4UpgradeChecker(prod, prod.getAppSoftware())
                    .isAndroid4Upgrade(mus.getSoftwareRevision());
            aUpdateFlow.setAndroid4Upgrade(android4Upgrade);

            // If the flow reports a selected service after setAvailableServices, confirmation is
            // skipped for Install; otherwise release notes are looked up and Confirm is shown.
            EssService selService = aUpdateFlow.getSelectedService();
            if (selService != null) {
                setNextStep(FlowStep.Install);
            } else {
                checkReleaseNotes();
                setNextStep(FlowStep.Confirm);
            }
        }
    }

    /**
     * Returns true only for a LegacyService whose data identifiers include OFFER_BOTH; null and
     * other service types give false.
     */
    private boolean shouldOfferBothServices(EssService updateService) {
        if (updateService == null) {
            return false;
        }
        if (updateService instanceof LegacyService
                && containsOfferBothIdentifier((LegacyService) updateService)) {
            return true;
        }
        return false;
    }

    /**
     * Identifier values are compared with equals, so the match is exact and case-sensitive; the
     * first match returns true.
     */
    private boolean containsOfferBothIdentifier(LegacyService serv) {
        DataIdentifier[] ids = serv.getDataScriptWrapper().getIdentifiers();
        for (DataIdentifier id : ids) {
            if (id.getValue().equals(OFFER_BOTH)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores specific release notes on the flow for the move from the device's current software to
     * the service's revision. The notes are cleared first so an earlier pass leaves none behind.
     * It returns early when the app software lacks a part id or version, or when source equals
     * target. A failed lookup is only logged, and Confirm proceeds without notes.
     */
    private void checkReleaseNotes() {
        aUpdateFlow.setReleaseNotes(null);
        final DeviceUnitDescriptor descriptor = aUpdateFlow.getDeviceUnitSession().getDeviceUnit()
                .getDescriptor();
        SoftwareComponent deviceSoftware = descriptor.getAppSoftware();
        if (deviceSoftware == null || deviceSoftware.getPartIdOrEmptyString().isEmpty()
                || deviceSoftware.getVersion() == null) {
            aLogger.debug("App SW for device not found");
            return;
        }
        SoftwareComponent deviceCdf = descriptor.getCdf();
        // A device without a CDF component gets a fixed placeholder component, so both packages
        // can still be built.
        if (deviceCdf == null) {
            deviceCdf = new SoftwareComponent("CDF", "cdf-src-id",
                    "cdf-src-ver");
        }
        // The update service is preferred and the repair service is used when the update was
        // hidden or absent. handleServiceResult calls this only after passing a non-null update or
        // repair service to setAvailableServices.
        EssService updateService = aUpdateFlow.getAvailableUpdateService();
        if (updateService == null) {
            updateService = aUpdateFlow.getAvailableRepairService();
        }
        final String serviceVersion = updateService.getSoftwareRevision();
        // The target keeps the device software's type and part id but takes its version from the
        // service revision, and the target CDF repeats the device CDF's part id and version, so a
        // device already on the service revision gives a target matching the source in those
        // values.
        final SoftwareComponent targetSW = new SoftwareComponent(
                deviceSoftware.getType(), deviceSoftware.getPartIdOrEmptyString(),
                serviceVersion);
        final SoftwareComponent cdf = new SoftwareComponent("CDF",
                deviceCdf.getPartIdOrEmptyString(), deviceCdf.getVersion());
        SoftwarePackage source = new SoftwarePackage(deviceSoftware, deviceCdf);
        SoftwarePackage target = new SoftwarePackage(targetSW, cdf);
        if (source.equals(target)) {
            aLogger.debug("Source and target software same, won't check release notes");
            return;
        }
        aLogger.debug("Checking for release notes");
        Locale locale = USMessages.getLocale();
        try {
            final ReleaseNotes releaseNotes = aReleaseNotesService
                    .findReleaseNotes(source, target, locale);

            // Only notes flagged as specific are stored; other notes are dropped.
            if (releaseNotes != null && releaseNotes.isSpecificReleaseNotes()) {
                aUpdateFlow.setReleaseNotes(releaseNotes);
            }
        } catch (final IllegalArgumentException e) {
            aLogger.warn(UpdateServiceErrorCodes.EC_B6_007, "Invalid release notes uri", e);
        } catch (final Exception e) {
            aLogger.warn(UpdateServiceErrorCodes.EC_B6_001, "Check for release notes failed", e);
        }
    }

    /** Goes back to product selection when the user navigates back. */
    @Override
    public void callback(final Navigate c) {
        // Other navigation values are ignored.
        if (c == Navigate.Back) {
            setNextStep(FlowStep.Product);
        }
    }

    /**
     * Listener for product changes, such as connect.
     */
    class ProductListener implements DeviceUnitChangeListener {

        /** {@inheritDoc} */
        @Override
        public void deviceUnitChanged(final DeviceUnitChangeEvent c) {
            // An added device is handled only while no session is accepted, so a second device is
            // ignored; a removal stops listening only when it is the accepted session's device.
            switch (c.getChangeType()) {
            case DEVICE_UNIT_ADDED:
                if (aDeviceUnitSession == null) {
                    handleProductConnected(c.getDeviceUnitSession());
                }
                break;
            case DEVICE_UNIT_REMOVED:
                if (aDeviceUnitSession == c.getDeviceUnitSession()) {
                    stopListening();
                }
            default:
                break;
            }
        }

    }

    /**
     * Resolves the DeviceManagement service through this class's OSGi bundle context each time it
     * is called.
     */
    private DeviceManagement getDeviceManagement() {
        Bundle bundle = FrameworkUtil.getBundle(getClass());
        BundleContext ctx = bundle.getBundleContext();
        ServiceReference ref = ctx.getServiceReference(DeviceManagement.class);

        return (DeviceManagement) ctx.getService(ref);
    }
}
