/*
 * Modal dialog with the device identifier and, if a service execution exists, its session ID,
 * shown as read-only text in a vertical fill layout. Below the text it shows a support link unless
 * the client reports being the flash tool. The OK button is labelled as copy: okPressed first puts
 * the same text on the system clipboard and posts a click event, then closes. The text is built
 * again for each use from the prompt's connector model, so it reflects that model at that moment.
 */
package com.velnenor.cs.ma3.client.emma.ui.servicedetailsview.prompt;

import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.ReportClickEvent;
import com.velnenor.cs.ma.domain.device.DeviceID;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaDialog;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Dialog showing the session information of a finished prompt, which can be copied to the clipboard, optionally
 * together with a link to the support site.
 */
public class ReportDialog extends EmmaDialog {

    private final FormToolkit aToolkit;
    /**
     * Created in the constructor on the parent shell's display and used only by copyToClipboard.
     */
    private Clipboard aClipboard;
    private final FinishedPrompt aPrompt;

    /**
     * Fixed address opened in the system browser when the support link is selected.
     */
    private static final String SUPPORT_URL = "https://help.example/contact.html";
    /**
     * The Link widget makes only text between these tags clickable. The href is empty because the
     * listener opens SUPPORT_URL itself.
     */
    private static final String HTML_LINK_TAG_START = "<a href=\"\">";
    private static final String HTML_LINK_TAG_END = "</a>";

    /**
     * Constructor.
     *
     * @param pParentShell
     *            the parent shell
     * @param pToolkit
     *            the form toolkit
     * @param pPromt
     *            the prompt from which this report dialog is generated
     */
    public ReportDialog(Shell pParentShell, FormToolkit pToolkit, FinishedPrompt pPromt) {
        super(pParentShell, EmmaUIMessages.ReportDialog_Title);
        aToolkit = pToolkit;
        aPrompt = pPromt;
        aClipboard = new Clipboard(pParentShell.getDisplay());
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The copy action uses the OK id, so selecting it runs okPressed, which copies before
        // closing.
        Button vCopyButton = createButton(parent, IDialogConstants.OK_ID, EmmaUIMessages.CopyToClipBoard_Copy, true);
        vCopyButton.setEnabled(true);

        Button vCancelButton =
                createButton(parent, IDialogConstants.CANCEL_ID, EmmaUIMessages.ServiceFinishedPrompt_Close, true);
        vCancelButton.setEnabled(true);
    }

    @Override
    protected Control createDialogArea(Composite pParent) {
        // The panel is nested in the area created by the superclass, so the base dialog's margins
        // and layout are kept.
        Composite vDialogPanel = createDialogPanel((Composite) super.createDialogArea(pParent));

        Text vText = aToolkit.createText(vDialogPanel, buildSessionInformation(), SWT.MULTI | SWT.WRAP);
        vText.setEditable(false);

        ClientInfo vClientInfo = ClientInfoHelper.getClientInfo();
        // The support link is added only when the client info does not report the flash tool.
        if (!vClientInfo.isFlashTool()) {
            createSupportLink(vDialogPanel);
        }
        return vDialogPanel;
    }

    private void copyToClipboard() {
        getEventService().postEvent(new ReportClickEvent("copy-to-clipboard"));
        // The text is rebuilt rather than read from the text field, so it is placed on the
        // clipboard as plain text.
        aClipboard.setContents(new Object[] { buildSessionInformation() },
                new Transfer[] { TextTransfer.getInstance() });
    }

    /**
     * First line: the device ID, or the "not available" message when the connected device has
     * none. A second line with the session ID is added only if a service execution exists.
     * Example: no execution gives a single IMEI line with no trailing newline.
     */
    private String buildSessionInformation() {
        ConnectorSocketModel vConModel = aPrompt.getConnector();
        StringBuilder vBuilder = new StringBuilder();
        DeviceID<?> vDeviceID = vConModel.getConnectedDevice().getDeviceID();
        String vImei = vDeviceID != null ? vDeviceID.toString() : EmmaUIMessages.ConnectedDevice_NotAvailable;
        vBuilder.append(MessageFormat.format(EmmaUIMessages.ReportDialog_IMEI, vImei));
        if (vConModel.getServiceExecution() != null) {
            vBuilder.append("\n");
            vBuilder.append(MessageFormat.format(EmmaUIMessages.ReportDialog_UpdateSessionID,
                    vConModel.getServiceExecution().getSessionId()));
        }
        return vBuilder.toString();
    }

    private Composite createDialogPanel(Composite pParent) {
        Composite vDialogPanel = new Composite(pParent, SWT.NONE);
        FillLayout vLayout = new FillLayout(SWT.VERTICAL);
        vDialogPanel.setLayout(vLayout);
        return vDialogPanel;
    }

    private void createSupportLink(Composite pParent) {
        Link vSupportLink = new Link(pParent, SWT.NONE);
        // The whole link text is wrapped in one anchor, so the entire label is clickable.
        vSupportLink.setText(HTML_LINK_TAG_START + EmmaUIMessages.ReportDialog_SupportLinkText + HTML_LINK_TAG_END);
        vSupportLink.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent pEvent) {
                URL vTargetUrl = null;
                try {
                    // The constant is converted to a URL and back to a URI. A malformed address
                    // ends in the URISyntaxException branch, which is logged.
                    vTargetUrl = new URI(SUPPORT_URL).toURL();
                    URI vUri = vTargetUrl.toURI();

                    // Opens the address via AWT Desktop in the default browser. IOException from
                    // the browse call is logged, not shown to the user.
                    Desktop.getDesktop().browse(vUri);
                } catch (IOException | URISyntaxException pEx) {
                    LoggingHandler.createLogger().error("Error when clicking on support link", pEx);
                }
            }
        });
    }

    /**
     * Unlike PromptUI, no caching: each call performs a fresh lookup.
     */
    private EventService getEventService() {
        return LookupServices.getServiceFromBundle(this.getClass(), EventService.class);
    }

    @Override
    protected void okPressed() {
        // The copy happens before super.okPressed closes the dialog.
        copyToClipboard();
        super.okPressed();
    }
}
