/*
 * Shows one panel for the selected connector socket: a general info form when no connector is
 * selected, connection instructions when the connector has no device, or the ServiceFlowLogic
 * composite created for that connector's session. All panels share a StackLayout on aTopComposite.
 * Model events build a new ServiceFlowLogic when a session object is added, disposing any earlier
 * one for that socket. They also dispose a socket's logic when its device is gone. The active
 * selection arrives by injection, and the last constructed instance is kept in a static field for
 * getInstance.
 */
package com.velnenor.cs.ma3.client.emma.ui.servicedetailsview;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.fc.core.user.UserPermissions;
import com.velnenor.cs.ma3.client.emma.ui.Activator;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIErrorCodes;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel;
import com.velnenor.cs.ma3.client.emma.ui.model.DeviceUnitModel;
import com.velnenor.cs.ma3.client.emma.ui.model.DeviceUnitSessionModel;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelHandler;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelUpdateListener;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelUpdatedEvent;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelUtil;
import com.velnenor.cs.ma3.client.emma.ui.view.FocusBorderViewPart;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Displays the services currently running, e.g under progress or waiting for user input.
 * 
 */
@SuppressWarnings("restriction")
public class ServiceDetailsView extends FocusBorderViewPart implements ModelUpdateListener {

    /** The id of this view */
    public static final String ID = "com.velnenor.cs.ma3.client.emma.ui.serviceDetailsview";

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Assigned in the constructor. getInstance throws until the first instance exists.
     */
    private static ServiceDetailsView aInstance;

    private Composite aTopComposite;

    /** Shown when no connector is selected */
    private Composite aGeneralInfo;

    private ConnectDeviceInstructionsUI aConnectDeviceUI;

    /**
     * Logic whose composite is on top, or null while instructions or general info are shown. It is
     * compared by identity to skip redundant re-layouts.
     */
    private ServiceFlowLogic aSelectedServiceLogic;

    /**
     * Connector from the last injected selection. Model events are compared with it by identity.
     */
    private ConnectorSocketModel aSelectedConnector;

    /*
     * Used to keep track of all connectors that have ever been plugged in, and also to contain
     * the corresponding service logic for each connector.
     */
    private final Map<ConnectorSocketModel, ServiceFlowLogic> aConnectorToServiceLogicMap = new HashMap<ConnectorSocketModel, ServiceFlowLogic>();

    private StackLayout aLayout;

    private final ModelHandler aModelHandler;

    /**
     * Evaluated once at construction and passed to every ServiceFlowLogic created here.
     */
    private final boolean aIsConfigureServiceAllowed;

    @Inject
    private MPart aPart;

    /** Constructor */
    public ServiceDetailsView() {
        aInstance = this;
        aModelHandler = ModelHandler.getInstance();

        aIsConfigureServiceAllowed = isUserAllowedToConfigureServices();
    }

    /**
     * Returns true only when a UserPermissions service is found and it allows flashing local
     * files. If no service is registered, it returns false.
     */
    boolean isUserAllowedToConfigureServices() {
        UserPermissions vPermissions = LookupServices.getService(getClass(),
                UserPermissions.class);
        if (vPermissions != null) {
            if (vPermissions.isFlashLocalFilesAllowed()) {
                return true;
            }
        }
        return false;
    }

    public static ServiceDetailsView getInstance() {
        if (aInstance == null) {
            throw new IllegalStateException("The ServiceDetailsView has not been created yet!");
        }
        return aInstance;
    }

    public ServiceFlowLogic getServiceLogic(ConnectorSocketModel pConn) {
        // Returns null for a connector that never had a session added.
        return aConnectorToServiceLogicMap.get(pConn);
    }

    private Composite createInformationComposite(Composite pParent) {
        // Creating Form with title if no accessory is connected
        FormToolkit vToolkit = Activator.getInstance().getFormToolkit(pParent.getDisplay());
        Form vForm = vToolkit.createForm(pParent);
        vForm.setText(EmmaUIMessages.ServiceDetailsView_ConnectAPhoneOrAccessory);
        return vForm;
    }

    @PostConstruct
    public void createPartControl(Composite pParent) {
        super.createPartControl(pParent, aPart);

        // The content composite comes from FocusBorderViewPart, so it exists only after the super
        // call above.
        aTopComposite = new Composite(getContentComposite(), SWT.NONE);

        aLayout = new StackLayout();
        aTopComposite.setLayout(aLayout);

        aGeneralInfo = createInformationComposite(aTopComposite);
        aConnectDeviceUI = new ConnectDeviceInstructionsUI(aTopComposite);
        displayGeneralInfo();

        // Registered only after the widgets exist, because modelUpdated reads aTopComposite.
        aModelHandler.addModelListener(this, true);
    }

    @Focus
    public void setFocus() {
        aTopComposite.setFocus();
    }

    void displayServiceFlow(ConnectorSocketModel pConnectorElement) {
        ServiceFlowLogic vNewServiceLogic = aConnectorToServiceLogicMap.get(pConnectorElement);
        if (vNewServiceLogic != null) {
            // Re-selecting the connector whose logic is already on top does nothing.
            if (vNewServiceLogic != aSelectedServiceLogic) {
                aLayout.topControl = vNewServiceLogic.getComposite();
                aSelectedServiceLogic = vNewServiceLogic;
                aTopComposite.layout();
                // Refreshes the default button for the panel now on top.
                aSelectedServiceLogic.updateDefaultButton();
            }
        } else {
            // Falls back to the connection instructions so the view still shows something for the
            // connector.
            aLogger.error(EmmaUIErrorCodes.EC_B1_020, "Got null when looking for service logic for:"
                    + pConnectorElement + " this should never happen!");
            displayHowToConnectDevice(pConnectorElement);
        }
    }

    void displayGeneralInfo() {
        // aLayout is null until createPartControl runs, and the composite may already be disposed.
        if (aLayout != null && !aTopComposite.isDisposed()) {
            aLayout.topControl = aGeneralInfo;
            aTopComposite.layout();
        }
    }

    private void displayHowToConnectDevice(ConnectorSocketModel pConnector) {
        // Selection can be injected before createPartControl has built the layout.
        if (aLayout != null) {
            aLayout.topControl = aConnectDeviceUI.displayInstructions(pConnector);
            aTopComposite.layout();
        }
    }

    @Inject
    void setSelection(@Optional @Named(IServiceConstants.ACTIVE_SELECTION) Object pSelection) {
        // Any other selection, including null, shows the general info panel.
        if (pSelection instanceof ConnectorSocketModel) {
            aSelectedConnector = (ConnectorSocketModel) pSelection;
            DeviceUnitModel vDevice = aSelectedConnector.getConnectedDevice();
            if (vDevice != null) {
                /*
                 * There is a device on this connector, even if no service logic is found here
                 * (this should never happen).
                 */
                displayServiceFlow(aSelectedConnector);
            } else {
                // No device is on this connector
                displayHowToConnectDevice(aSelectedConnector);
                // Cleared so that a later displayServiceFlow for this connector is not skipped by
                // the identity check.
                aSelectedServiceLogic = null;
            }

        } else {
            displayGeneralInfo();
            aSelectedServiceLogic = null;
        }
    }

    @Override
    public void modelUpdated(final ModelUpdatedEvent pUpdatedEvent) {
        // Events can still arrive after the view's widgets are disposed.
        if (aTopComposite.isDisposed()) {
            return;
        }
        // A new session replaces the socket's logic. The view only switches to it on the display
        // thread when that socket is the one selected.
        if (pUpdatedEvent.isOfType(ModelUpdatedEvent.UpdateType.OBJECT_ADDED,
                DeviceUnitSessionModel.class)) {
            DeviceUnitSessionModel vDev = (DeviceUnitSessionModel) pUpdatedEvent.getObject();
            createServiceFlowLogic(vDev, pUpdatedEvent.getParentSocketConnector());
            ConnectorSocketModel vConnector = pUpdatedEvent.getParentSocketConnector();
            if (vConnector == aSelectedConnector) {
                aTopComposite.getDisplay().syncExec(() -> displayServiceFlow(vConnector));
            }

        } else if (pUpdatedEvent.getObject() instanceof ConnectorSocketModel) {
            final ConnectorSocketModel vConn = (ConnectorSocketModel) pUpdatedEvent.getObject();
            // A connector event without a device disposes that socket's logic and removes it from
            // the model listeners.
            if (vConn.getConnectedDevice() == null) {
                ServiceFlowLogic vOldLogic = aConnectorToServiceLogicMap.get(vConn);
                if (vOldLogic != null) {
                    aModelHandler.removeModelListener(vOldLogic);
                    vOldLogic.dispose();

                    if (aSelectedConnector == vConn) {
                        aTopComposite.getDisplay().syncExec(() -> {
                            // The connector may have been removed from the model entirely. In that
                            // case there is nothing to give instructions for, so the general info
                            // is shown.
                            if (ModelUtil.connectorIsInModel(vConn)) {
                                displayHowToConnectDevice(vConn);
                            } else {
                                displayGeneralInfo();
                            }
                        });
                    }
                }
            }
        }
    }

    @PreDestroy
    @Override
    public void dispose() {
        // Deregisters before widget disposal so that no further model events reach this view.
        aModelHandler.removeModelListener(this);
        super.dispose();
    }

    private void createServiceFlowLogic(DeviceUnitSessionModel pDevUnit,
            ConnectorSocketModel pConnSocket) {

        // If there is any old ServiceFlowLogic then abort the service selection and remove it.
        ServiceFlowLogic vOldLogic = aConnectorToServiceLogicMap.get(pConnSocket);
        if (vOldLogic != null) {
            // The old logic is aborted, deregistered and disposed before it is replaced.
            vOldLogic.abortServiceSelection();
            aModelHandler.removeModelListener(vOldLogic);
            vOldLogic.dispose();
        }

        // Check that there is a connector socket for this device unit.
        ConnectorSocketModel vConnectorSocket = ModelUtil.getConnectorSocket(pDevUnit);
        // If the device unit has no socket in the model, no new logic is created. The previous
        // logic has already been disposed above.
        if (vConnectorSocket != null) {

            ServiceFlowLogic vLogic = new ServiceFlowLogic(vConnectorSocket, pDevUnit,
                    aIsConfigureServiceAllowed, aTopComposite);
            // The new logic is registered for model updates before it is stored under the socket
            // from the event.
            aModelHandler.addModelListener(vLogic, true);

            aConnectorToServiceLogicMap.put(pConnSocket, vLogic);
        }
    }
}
