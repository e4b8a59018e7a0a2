package com.velnenor.cs.ma3.client.emma.ui.connectordetailsview;

import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaDialog;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Dialog showing an information message to the user.
 * 
 */
public class MoreInfoDialog extends EmmaDialog {

    /**
     * The toolkit for the Form API used by this dialog.
     */
    private final FormToolkit aToolkit;

    /**
     * The label showing the information message.
     */
    private Label aMoreInfoLabel;

    /**
     * The OK button.
     */
    private Button aOKButton;

    /**
     * The information message shown in the dialog.
     */
    private final String aMoreInfo;

    /**
     * Construct a <code>MoreInfoDialog</code>.
     * 
     * @param pParentShell
     *            The parent shell of the dialog.
     * @param pToolkit
     *            The {@link FormToolkit} to use for the form API to create
     *            dialog's controls.
     * @param pMoreInfo
     *            The information message to show to the user.
     */
    public MoreInfoDialog(Shell pParentShell, FormToolkit pToolkit, String pMoreInfo) {
        super(pParentShell, EmmaUIMessages.MoreInfoDialog_DialogTitle);
        aToolkit = pToolkit;
        aMoreInfo = pMoreInfo;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Only an OK button is created, so OK is the only button in the bar.
        aOKButton = createButton(parent, OK, EmmaUIMessages.MoreInfoDialog_Ok, true);
        aOKButton.setEnabled(true);
    }

    @Override
    protected Control createDialogArea(Composite pParent) {
        // The information panel sits inside the base dialog area rather than replacing it, which
        // keeps the base class's margins and layout.
        Composite vDialogPanel = createDialogPanel((Composite) super.createDialogArea(pParent));
        aMoreInfoLabel = aToolkit.createLabel(vDialogPanel, aMoreInfo);
        return vDialogPanel;
    }

    private Composite createDialogPanel(Composite pParent) {
        Composite vDialogPanel = new Composite(pParent, SWT.NONE);
        // Uses three columns that are not of equal width; only the one label is ever added to the
        // panel.
        GridLayout vLayout = new GridLayout(3, false);
        vDialogPanel.setLayout(vLayout);
        return vDialogPanel;
    }

    @Override
    protected void okPressed() {
        super.okPressed();
    }
}
