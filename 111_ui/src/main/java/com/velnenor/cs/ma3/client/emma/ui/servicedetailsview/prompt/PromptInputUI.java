package com.velnenor.cs.ma3.client.emma.ui.servicedetailsview.prompt;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteEssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteSoftwareEssService;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel;
import com.velnenor.cs.ma3.client.emma.ui.model.DeviceUnitSessionModel;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelHandler;
import com.velnenor.cs.ma3.client.emma.ui.model.prompt.ConfirmPrompt;
import com.velnenor.cs.ma3.client.emma.ui.model.prompt.InformationPrompt;
import com.velnenor.cs.ma3.client.emma.ui.model.prompt.MultipleChoicePrompt;
import com.velnenor.cs.ma3.client.emma.ui.model.prompt.Prompt;
import com.velnenor.cs.ma3.client.emma.ui.model.prompt.TextInputPrompt;
import com.velnenor.cs.ma3.client.emma.ui.servicedetailsview.widgets.AutoServiceSelectionCheckbox;
import com.velnenor.cs.ma3.client.emma.ui.servicedetailsview.widgets.ButtonBar;
import com.velnenor.cs.ma3.client.emma.ui.servicedetailsview.widgets.ButtonBarListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Controller for prompt elements
 */
class PromptInputUI {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private static final String OK_STRING = EmmaUIMessages.PromptUI_Ok;
    private static final String CANCEL_STRING = EmmaUIMessages.PromptUI_Cancel;
    private final FormToolkit aFormToolkit;
    private final List<Button> aRadioButtons;
    private final StackLayout aStackLayout;
    private final Composite aStackComposite;
    private final Composite aParent;

    private Composite aContents;

    private ButtonBar aButtonBar;
    private Text aInputText;
    private AutoServiceSelectionCheckbox aAutoServiceCheckBox;
    private String aDefaultValue;
    private CountDownLatch aInputLatch;

    /**
     * Creates a new instance
     * 
     * @param pFormToolkit the FormToolkit used by the view
     * @param pParent the parent composite
     */
    PromptInputUI(FormToolkit pFormToolkit, Composite pParent) {
        aFormToolkit = pFormToolkit;
        aParent = pParent;

        aStackComposite = aFormToolkit.createComposite(pParent, SWT.NONE);
        aStackLayout = new StackLayout();
        aStackComposite.setLayout(aStackLayout);
        aContents = createNewTopComposite();
        aFormToolkit.paintBordersFor(aContents);

        aRadioButtons = new ArrayList<Button>();
    }

    Composite getComposite() {
        return aStackComposite;
    }

    /**
     * Displays a prompt inside the shell's prompt box.
     * 
     * @param pPrompt A {@link Prompt} to show in this prompt.
     * @param pButtonBar A {@link ButtonBar}. This buttonbar will have it's {@link ButtonBarListener} set to the
     *            responsibility of displaying the prompt.
     * @param pInputLatch A latch that can be counted down once this prompt has been completed.
     */
    void displayPrompt(Prompt pPrompt, ButtonBar pButtonBar, CountDownLatch pInputLatch) {
        aButtonBar = pButtonBar;
        aInputLatch = pInputLatch;

        if (pPrompt instanceof TextInputPrompt) {
            TextInputPrompt vPrompt = (TextInputPrompt) pPrompt;
            displayInputText(vPrompt);

        } else if (pPrompt instanceof MultipleChoicePrompt) {
            MultipleChoicePrompt vPrompt = (MultipleChoicePrompt) pPrompt;
            displayRadioButtons(vPrompt);

        } else if (pPrompt instanceof FinishedPrompt) {
            FinishedPrompt vPrompt = (FinishedPrompt) pPrompt;
            displayFinishedPrompt(vPrompt);

        } else if (pPrompt instanceof InformationPrompt) {
            displayOkButton();

        } else if (pPrompt instanceof ConfirmPrompt) {
            ConfirmPrompt vPrompt = (ConfirmPrompt) pPrompt;
            displayConfirm(vPrompt);
        }
    }

    /**
     * Selects the default choice from radio buttons or sets the default text in the input box.
     */
    void setDefaultChoice() {
        // A text prompt takes precedence over radio buttons. Only one of them is expected to be
        // present between calls to clear().
        if (aInputText != null) {
            aInputText.setText(aDefaultValue);
        } else if (!aRadioButtons.isEmpty()) {
            for (Button vRadioButton : aRadioButtons) {
                // Choices are matched to the default by their visible label text. The first
                // matching button wins.
                if (vRadioButton.getText().equals(aDefaultValue)) {
                    vRadioButton.setSelection(true);
                    // Returning here skips updateDefaultButton. That call is reached only when no
                    // radio label equals the default, or when no radio buttons exist.
                    return;
                }
            }
            // If no label matches the default, including when the default is null, the first
            // choice is selected. This way OK never submits a null value.
            aRadioButtons.get(0).setSelection(true);
        }
        aButtonBar.updateDefaultButton();
    }

    /**
     * Displays radio buttons according to a MultipleChoicePrompt, adds them to the gui below the current child
     * controls.
     * 
     * @param pRadioPrompt The {@link MultipleChoicePrompt} to show choices for
     */
    void displayRadioButtons(final MultipleChoicePrompt pRadioPrompt) {
        aDefaultValue = pRadioPrompt.getDefault();
        for (String buttonText : pRadioPrompt.getChoices()) {
            Button vButton = aFormToolkit.createButton(aContents, buttonText, SWT.RADIO);
            vButton.setFont(JFaceResources.getDialogFont());

            aRadioButtons.add(vButton);
        }

        aContents.pack();

        // Any label other than OK, including Cancel, leaves the value null. A null selection is
        // how cancel is reported to the prompt.
        ButtonBarListener vListener = pButtonLabel -> {
            String vValue = null;
            if (pButtonLabel.equals(OK_STRING)) {
                for (Button vRadioButton : aRadioButtons) {
                    if (vRadioButton.getSelection()) {
                        vValue = vRadioButton.getText();
                        break;
                    }
                }
            }
            pRadioPrompt.setSelection(vValue);
            // Log the prompt's first message and the user's choice
            aLogger.info("PromptSelect message: '" + pRadioPrompt.getFirstMessage() + "' User selected: " + vValue);
            // Counting down releases the thread waiting on this prompt. It must come after
            // setSelection so the waiter reads the chosen value.
            aInputLatch.countDown();
        };

        aButtonBar.setButtons(new String[] { OK_STRING, CANCEL_STRING }, OK_STRING, vListener);
    }

    /**
     * Shows an input field with provided message.
     * 
     * @param pTextPrompt The prompt to show
     */
    void displayInputText(final TextInputPrompt pTextPrompt) {
        aInputText = aFormToolkit.createText(aContents, "");
        RowData vInputTextRowData = new RowData();
        vInputTextRowData.width = 150;
        aInputText.setLayoutData(vInputTextRowData);
        aDefaultValue = pTextPrompt.getDefault();
        // A null default is turned into an empty string because setDefaultChoice passes it to
        // Text.setText.
        if (aDefaultValue == null) {
            aDefaultValue = "";
        }

        ButtonBarListener vButtonListener = pLabel -> {
            // get user input from the textinput
            String vText = null;
            // Cancel gives a null selection. OK gives the current text, which may be empty.
            if (OK_STRING.equals(pLabel)) {
                vText = aInputText.getText();
            }
            pTextPrompt.setSelection(vText);
            aInputLatch.countDown();
        };

        aButtonBar.setButtons(new String[] { OK_STRING, CANCEL_STRING }, OK_STRING, vButtonListener);
    }

    /**
     * Show an ok and cancel button with the provided messages
     * 
     * @param pPrompt The prompt to show
     */
    void displayConfirm(final ConfirmPrompt pPrompt) {
        final String vOk = pPrompt.getOkChoice();
        final String vCancel = pPrompt.getCancelChoice();

        ButtonBarListener vButtonListener = pLabel -> {
            // Any label other than the prompt's OK choice counts as not confirmed.
            boolean vIsOk = vOk.equals(pLabel);
            pPrompt.setConfirmed(vIsOk);
            aInputLatch.countDown();
        };

        aButtonBar.setButtons(new String[] { vOk, vCancel }, pPrompt.getDefaultChoice(), vButtonListener);
    }

    /**
     * Shows a single OK button
     */
    void displayOkButton() {

        ButtonBarListener vButtonListener = pLabel -> aInputLatch.countDown();

        aButtonBar.setButton(OK_STRING, vButtonListener);
    }

    /**
     * Displays a FinishedPrompt. This shows the result of the service execution and may present the user with options
     * such as to re-run the service, configure connector settings or to proceed with listening for more device
     * connections.
     * 
     * @param pPrompt The finished prompt to show
     */
    void displayFinishedPrompt(FinishedPrompt pPrompt) {
        // Set the actions to be available as buttons to the user using the button bar.
        ButtonBarListener vButtonlListener = pPrompt::setSelection;
        // No default button is given. Each pressed label is passed to the prompt as its selection.
        aButtonBar.setButtons(pPrompt.getChoices(), null, vButtonlListener);

        displayAutoRunOption(pPrompt);
        // Prompt is ready to display
        aInputLatch.countDown();
    }

    /**
     * Displays the Autorun option (if applicable)
     * 
     * @param pFinishedPrompt The Finished prompt to show
     */
    void displayAutoRunOption(FinishedPrompt pFinishedPrompt) {

        // Add the auto selection checkbox control
        aAutoServiceCheckBox = new AutoServiceSelectionCheckbox(aParent);

        ConnectorSocketModel vConn = pFinishedPrompt.getConnector();

        // Preconfigure auto service selection if necessary
        EssService vLastService = vConn.getLastExecutedService();
        SalesItem vLastSalesItem = vConn.getLastSalesItem();

        if (vLastService != null) {
            // The last service is written into the auto-selection config only when a config exists
            // and is currently disabled. An enabled config is left unchanged.
            if ((vConn.getAutoServiceSelectionConfig() != null)
                    && (!vConn.getAutoServiceSelectionConfig().isEnabled())) {
                Link vLastTrackLink = null;
                ReleaseState vReleaseState = null;
                String vMetaServiceKey = null;

                // A service may match both instanceof checks. Fields that do not apply stay null
                // and are passed on as null.
                if (vLastService instanceof RemoteSoftwareEssService) {
                    RemoteSoftwareEssService vLastRemoteSoftwareEssService = (RemoteSoftwareEssService) vLastService;
                    vLastTrackLink = vLastRemoteSoftwareEssService.getTrackLink();
                    vMetaServiceKey = vLastRemoteSoftwareEssService.getMetaServiceKey();
                }

                if (vLastService instanceof RemoteEssService) {
                    RemoteEssService vLastRemoteEssService = (RemoteEssService) vLastService;
                    vReleaseState = vLastRemoteEssService.getReleaseState();
                }

                vConn.getAutoServiceSelectionConfig().setServiceAndSalesItem(vLastService.getId(),
                        vLastService.getName(), vLastSalesItem, vLastTrackLink, vReleaseState, vMetaServiceKey);

                // Also handle companions
                for (String vCompanionLocationId : vConn.getSocket().getCompanionLocationIds()) {
                    ConnectorSocketModel vConnectorSocket = ModelHandler.getInstance()
                            .getConnectorSocket(vCompanionLocationId);
                    if (vConnectorSocket != null) {
                        // This assumes every companion socket that is found has a non-null
                        // auto-selection config, since it is not checked here.
                        vConnectorSocket.getAutoServiceSelectionConfig().setServiceAndSalesItem(vLastService.getId(),
                                vLastService.getName(), vLastSalesItem, vLastTrackLink, vReleaseState, vMetaServiceKey);
                    }
                }
            }
        }

        // The auto-selection options are shown only after a successful run. Otherwise the checkbox
        // is added without a displayed config.
        if (pFinishedPrompt.getServiceState() == DeviceUnitSessionModel.ServiceState.COMPLETED_SUCCESSFULLY) {
            // Display also the "Auto..." config if prompt ended "ok".
            aAutoServiceCheckBox.displayConfig(vConn, vLastService, vLastSalesItem);
        }

        // Add and layout the "Auto" checkbox
        FormData vFormData = new FormData();
        // The checkbox is pinned 10 px from the left, right and bottom edges of the parent's
        // FormLayout.
        vFormData.left = new FormAttachment(0, 10);
        vFormData.bottom = new FormAttachment(100, -10);
        vFormData.right = new FormAttachment(100, -10);
        aAutoServiceCheckBox.setLayoutData(vFormData);
    }

    /**
     * Disposes all per-prompt widgets and resets the state, so the next displayPrompt starts from
     * empty contents. The button bar reference is dropped after its buttons are removed.
     */
    void clear() {
        // Clean up radio buttons if such buttons exist
        if (!aRadioButtons.isEmpty()) {
            for (int i = 0; i < aRadioButtons.size(); i++) {
                Button vButton = aRadioButtons.get(i);
                vButton.dispose();
            }
            // The list must be emptied after disposal, or setDefaultChoice would call methods on
            // disposed buttons.
            aRadioButtons.clear();
        }

        if (aInputText != null) {
            aInputText.dispose();
            // Setting the field to null is what tells setDefaultChoice that no text prompt is
            // active.
            aInputText = null;
            aContents.setBackground(aContents.getDisplay().getSystemColor(13));
        }

        if (aAutoServiceCheckBox != null) {
            aAutoServiceCheckBox.dispose();
            aAutoServiceCheckBox = null;
        }

        if (aButtonBar != null) {
            aButtonBar.removeAllButtons();
            aButtonBar = null;
        }

        // Dispose of the current shell contents
        if (aContents != null) {
            aContents.dispose();
            // A new top composite replaces the disposed one, so later prompts have a live parent
            // to add controls to.
            aContents = createNewTopComposite();
        }
    }

    /**
     * Builds a fresh vertical row composite inside the stack and makes it the visible top control.
     * Returns null when creation throws IllegalArgumentException, so aContents may be null after
     * construction or clear().
     */
    private Composite createNewTopComposite() {
        try {
            Composite vComposite = new Composite(aStackComposite, SWT.NONE);
            vComposite.setBackground(aStackComposite.getBackground());
            RowLayout vRowLayout = new RowLayout(SWT.VERTICAL);
            vRowLayout.marginLeft = 0;
            vComposite.setLayout(vRowLayout);

            // The StackLayout shows only topControl, so each new contents composite must be made
            // top here or it stays hidden.
            aStackLayout.topControl = vComposite;

            return vComposite;
        } catch (IllegalArgumentException pEx) {
            // Possibly happens when the system is shutting down and the parent
            // is disposed.
            aLogger.debug(
                    "Couldn't create composite, probably because the system is shutting down and the parent composite is disposed",
                    pEx);
            return null;
        }
    }
}
