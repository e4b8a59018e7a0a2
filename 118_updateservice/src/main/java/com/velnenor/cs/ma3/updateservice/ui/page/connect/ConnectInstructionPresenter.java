/*
 * Runs the connect step of the update flow. showStep stores the window access, creates the connect
 * page, and starts device management with a filter that admits only devices whose VID/PID appears
 * in the A2, S1, GFI or DFU lists. It then looks up the product's update procedure, stores it in
 * the flow even when it is null, and shows the page. With no procedure, it logs usage, shows an
 * error, stops device management and returns FlowStep.Product. Otherwise a ProductTracker takes
 * over, and its result is the next step. Device management is looked up from the OSGi registry on
 * each use.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.connect;

import com.google.inject.Inject;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.A2Constants;
import com.velnenor.cs.device.io.dfu.DFUConstants;
import com.velnenor.cs.device.io.generic.connection.DeviceConfig;
import com.velnenor.cs.device.io.generic.connection.device.DeviceCreationFilter;
import com.velnenor.cs.device.io.gfi.GFIConstants;
import com.velnenor.cs.device.io.mgmnt.DeviceManagement;
import com.velnenor.cs.device.io.s1.S1Constants;
import com.velnenor.cs.ma.client.releasenotes.ReleaseNotesService;
import com.velnenor.cs.ma.fc.core.instruction.UpdateProcedure;
import com.velnenor.cs.ma.fc.core.instruction.UpdateProcedureRepository;
import com.velnenor.cs.ma.fc.core.startup.CoreServices;
import com.velnenor.cs.ma.fc.domain.product.LegacyProductRepository;
import com.velnenor.cs.ma.fc.domain.product.Product;
import com.velnenor.cs.ma.fc.domain.statistics.UsageEventLogger;
import com.velnenor.cs.ma3.updateservice.internal.USMessages;
import com.velnenor.cs.ma3.updateservice.internal.UpdateServiceErrorCodes;
import com.velnenor.cs.ma3.updateservice.model.FlowStep;
import com.velnenor.cs.ma3.updateservice.model.UpdateFlow;
import com.velnenor.cs.ma3.updateservice.ui.page.PageCreator;
import com.velnenor.cs.ma3.updateservice.ui.page.PageCreatorWorker;
import com.velnenor.cs.ma3.updateservice.ui.page.PagePresenter;
import com.velnenor.cs.ma3.updateservice.ui.page.USWindowAccess;
import com.velnenor.cs.osdeviceservice.api.DeviceNode;
import com.velnenor.cs.osdeviceservice.api.VidPid;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

public class ConnectInstructionPresenter implements PagePresenter {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final CoreServices aCoreServices;
    private final UpdateFlow aUpdateFlow;
    private final UsageEventLogger aUsageLogger;
    private final ReleaseNotesService aReleaseNotesService;

    /**
     * Set at the start of showStep; stopDMAndReturnToProductPage depends on it, so it works only
     * after showStep has run.
     */
    private USWindowAccess aWindow;


    @Inject
    ConnectInstructionPresenter(CoreServices pCoreServices, UpdateFlow pUpdateFlow,
                                ReleaseNotesService pReleaseNotesService, UsageEventLogger pUsageLogger) {
        aCoreServices = pCoreServices;
        aUpdateFlow = pUpdateFlow;
        aReleaseNotesService = pReleaseNotesService;
        aUsageLogger = pUsageLogger;
    }

    /**
     * Shows the wait cursor while device management stops, then returns Product so the flow goes
     * back to product selection.
     */
    private FlowStep stopDMAndReturnToProductPage() {
        aWindow.showWaitCursor(true);
        getDeviceManagement().stop();
        aWindow.showWaitCursor(false);
        return FlowStep.Product;
    }

    @Override
    public FlowStep showStep(USWindowAccess pAccess) {
        aWindow = pAccess;

        aWindow.showWaitCursor(true);

        final Product product = aUpdateFlow.getProduct();
        final ConnectInstructionPage connectPage = createConnectPage(product);

        // Only create devices with one of the known VID/PID pairs
        DeviceCreationFilter filter = new DeviceCreationFilter() {
            @Override
            public boolean shallDeviceBeCreated(DeviceNode pDeviceNode, DeviceConfig pConfig) {
                // Checks the device's VID/PID against the A2, S1, GFI and DFU lists in that order
                // and returns true at the first equal pair. A pair found in none of them gives
                // false, so no device is created for that node.
                VidPid deviceVidPid = pDeviceNode.getVidPid();

                for (VidPid vidpid : A2Constants.A2_VIDPIDS) {
                    if (deviceVidPid.equals(vidpid)) {
                        return true;
                    }
                }

                for (VidPid vidpid : S1Constants.S1_VIDPIDS) {
                    if (deviceVidPid.equals(vidpid)) {
                        return true;
                    }
                }

                for (VidPid vidpid : GFIConstants.GFI_VIDPIDS) {
                    if (deviceVidPid.equals(vidpid)) {
                        return true;
                    }
                }

                for (VidPid vidpid : DFUConstants.DFU_VIDPIDS) {
                    if (deviceVidPid.equals(vidpid)) {
                        return true;
                    }
                }

                return false;
            }
        };
        // Device management starts before the procedure lookup, so it is running even when no
        // procedure exists; that branch stops it again.
        getDeviceManagement().start(filter);

        UpdateProcedure updateProcedure = getUpdateProcedure(product);
        // Stored even when null, so the flow always holds the result of this lookup.
        aUpdateFlow.setUpdateProcedure(updateProcedure);

        // The page is shown and the wait cursor cleared before either branch below runs.
        aWindow.showPage(connectPage, false);
        aWindow.showWaitCursor(false);

        if (updateProcedure == null) {
            // Logs the usage event with the product name before the error dialog.
            aUsageLogger.logUsage("connect_missingInstruction", product.getProductName());
            aWindow.showErrorDialog(USMessages.Connect_UnsupportedProduct,
                    USMessages.Connect_UnsupportedProductInfo);
            return stopDMAndReturnToProductPage();
        }

        // Start the identifying.
        ProductTracker productTracker =
                new ProductTracker(aWindow, aUpdateFlow, connectPage, aCoreServices, aReleaseNotesService);
        // The next flow step is whatever the tracker returns after showing instructions and
        // identifying the product.
        return productTracker.showInstructionsAndIdentifyProduct();
    }

    private ConnectInstructionPage createConnectPage(final Product pProduct) {
        PageCreatorWorker<ConnectInstructionPage> worker = new PageCreatorWorker<ConnectInstructionPage>();
        return worker.createPage(new PageCreator<ConnectInstructionPage>() {
            @Override
            public ConnectInstructionPage newInstance() {
                return new ConnectInstructionPage(pProduct);
            }
        });
    }

    private UpdateProcedure getUpdateProcedure(Product pProduct) {
        UpdateProcedureRepository repository = aCoreServices.getUpdateProcedureRepository();
        // The flow's product is converted through LegacyProductRepository into a repository
        // product before the lookup.
        UpdateProcedure procedure = repository.findUpdateProcedure(
                new LegacyProductRepository(aCoreServices.getProductRepository()).getRepositoryProduct(pProduct));
        // A missing procedure is only logged here, with the product name and its connection info;
        // showStep handles the null.
        if (procedure == null) {
            aLogger.error(UpdateServiceErrorCodes.EC_B6_002,
                    "There are no matching update instructions for: " + pProduct.getProductName() +
                            " With requirements: " + pProduct.getConnectionInfo());
        }
        return procedure;
    }

    private DeviceManagement getDeviceManagement() {
        // Looks up the service through this class's bundle context on every call, and the
        // reference goes straight into getService.
        BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
        ServiceReference<?> serviceReference = context.getServiceReference(DeviceManagement.class);
        return (DeviceManagement) context.getService(serviceReference);
    }

}
