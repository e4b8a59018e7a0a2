/*
 * Shows a form that asks the user to connect a device, with an instructions label, a communication
 * mode selector and an auto-service checkbox. displayInstructions stores the connector socket,
 * fills the widgets from its connector type and returns the form for the caller to place. A
 * listener registered with the model handler at construction re-runs the same fill on the UI
 * thread whenever a model update affects the stored socket. This keeps the text current without
 * the caller calling again.
 */
package com.velnenor.cs.ma3.client.emma.ui.servicedetailsview;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.equipment.connector.ConnectorType;
import com.velnenor.cs.ma3.client.emma.ui.Activator;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIErrorCodes;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelHandler;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelUpdateListener;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelUpdatedEvent;
import com.velnenor.cs.ma3.client.emma.ui.servicedetailsview.widgets.AutoServiceSelectionCheckbox;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The instructions view shown when a phone is not connected at all.
 *
 */
class ConnectDeviceInstructionsUI {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final Form aForm;
    private final Label aInstructionsLabel;
    private final AutoServiceSelectionCheckbox aAutoServiceCheckbox;

    private final FormToolkit aFormToolkit;
    private final CommunicationModeComposite aCommModeComposite;

    private String aTitle;
    private String aInstructions;
    private ConnectorSocketModel aConnectorSocket;

    /**
     * The USB case takes its text from this field, and nothing in this class reassigns it.
     */
    private String aUsbCableInstr = EmmaUIMessages.ConnectDeviceInstructionsUI_ConnectAUsbPhoneOrAccessory;

    public ConnectDeviceInstructionsUI(Composite pParent) {
        aFormToolkit = Activator.getInstance().getFormToolkit(pParent.getDisplay());

        aForm = aFormToolkit.createForm(pParent);
        aForm.getBody().setLayout(new FormLayout());

        // The label starts empty and updateInstructions sets its text. SWT.WRAP together with the
        // left and right attachments makes long instructions wrap within the form width.
        aInstructionsLabel = aFormToolkit.createLabel(aForm.getBody(), "", SWT.WRAP); //$NON-NLS-1$
        FormData vFormData = new FormData();
        vFormData.left = new FormAttachment(0, 10);
        vFormData.right = new FormAttachment(100, -10);
        aInstructionsLabel.setLayoutData(vFormData);

        aCommModeComposite = new CommunicationModeComposite(aForm.getBody(), aFormToolkit);
        aFormToolkit.createLabel(aForm.getBody(), "", SWT.NONE); //$NON-NLS-1$
        aAutoServiceCheckbox = new AutoServiceSelectionCheckbox(aForm.getBody());
        vFormData = new FormData();
        vFormData.left = new FormAttachment(0, 10);
        vFormData.bottom = new FormAttachment(100, -10);
        // The checkbox sits 70 pixels below the instructions label and is pinned 10 pixels above
        // the bottom, so its height is set by both attachments.
        vFormData.top = new FormAttachment(aInstructionsLabel, 70);
        vFormData.right = new FormAttachment(100, -10);
        aAutoServiceCheckbox.setLayoutData(vFormData);

        aForm.setText(EmmaUIMessages.ConnectDeviceInstructionsUI_ConnectADevice);

        InstructionsModelUpdateListener vChangeListener = new InstructionsModelUpdateListener();
        ModelHandler vModelHandler = ModelHandler.getInstance();
        vModelHandler.addModelListener(vChangeListener, true);
    }

    /**
     * Call this before relying on model updates, because updateInstructions reads the socket
     * without a null check of its own.
     */
    public Composite displayInstructions(ConnectorSocketModel pConnSocket) {
        aConnectorSocket = pConnSocket;
        updateInstructions();

        return aForm;
    }

    protected void updateInstructions() {

        ConnectorType vConnDevType = aConnectorSocket.getConnectorDeviceType();

        aTitle = EmmaUIMessages.ConnectDeviceInstructionsUI_ConnectADevice;
        aInstructions = ""; //$NON-NLS-1$
        boolean vShowMisCommunication = false;

        // Only USB is handled. It shows the USB cable text, hides the communication mode selector,
        // refreshes the checkbox from the socket and re-lays out the body so the wrapped text and
        // packed checkbox fit. Any other type is only logged, and the widgets keep their previous
        // content.
        switch (vConnDevType) {
        case USB:
            aInstructions = aUsbCableInstr;
            aForm.setText(aTitle);
            aInstructionsLabel.setText(aInstructions);
            aCommModeComposite.setVisible(vShowMisCommunication);
            aAutoServiceCheckbox.displayConfig(aConnectorSocket);
            aAutoServiceCheckbox.pack();
            aForm.getBody().layout();
            break;

        default:
            aLogger.error(EmmaUIErrorCodes.EC_B1_018, "Unknown connector type: " + aConnectorSocket.getConnectorDeviceType() + " for " + aConnectorSocket);
            break;
        }

    }

    class InstructionsModelUpdateListener implements ModelUpdateListener {

        @Override
        public void modelUpdated(ModelUpdatedEvent pUpdatedEvent) {
            // Updates for other models are ignored, so the view reacts only to changes of its own
            // socket.
            if (pUpdatedEvent.isAffecting(aConnectorSocket)) {
                updateInstructionsUI();
            }
        }

        private void updateInstructionsUI() {
            if (!aForm.isDisposed()) {
                // Model updates can arrive off the UI thread, so the refresh is queued to the
                // display thread. The form is checked again inside the queued code because it may
                // be disposed before that code runs. The socket is also checked there, since no
                // refresh is possible before displayInstructions has set it.
                aForm.getDisplay().asyncExec(() -> {
                    if (!aForm.isDisposed() && null != aConnectorSocket) {
                        updateInstructions();
                    }
                });
            }
        }

    }

}
