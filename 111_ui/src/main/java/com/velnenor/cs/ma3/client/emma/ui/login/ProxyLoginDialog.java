/*
 * Shows a dialog that collects a proxy user name and password. createDialogArea builds a
 * two-column form of labels and text fields. okPressed copies the field text into aUserName and
 * aPassword, then only closes the dialog if neither value is blank. The getters return those
 * copies, so callers should read them after the dialog has closed with OK.
 */
package com.velnenor.cs.ma3.client.emma.ui.login;

import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaDialog;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This dialog asks the user for login data for a proxy.
 */
public class ProxyLoginDialog extends EmmaDialog {
    private Text aUserNameText;
    private Text aPasswordText;
    /**
     * Filled only by okPressed, so both values stay null until OK is pressed at least once.
     */
    private String aUserName;
    private String aPassword;

    /**
     * Creates a new instance of a dialog that asks for proxy login data.
     * @param pParentShell the parent shell
     */
    public ProxyLoginDialog(Shell pParentShell) {
        super(pParentShell, EmmaUIMessages.ProxyLoginDialog_ProxyAuthentication);
    }

    @Override
    protected Control createDialogArea(Composite pParent) {
        Composite vTop = (Composite) super.createDialogArea(pParent);

        // Fill the user area
        Composite composite = new Composite(vTop, SWT.NONE);
        // Two columns put each label beside its text field, giving one row per field.
        GridLayout layout = new GridLayout(2, false);
        composite.setLayout(layout);

        Label userNameLabel = new Label(composite, SWT.NONE);
        userNameLabel.setText(EmmaUIMessages.ProxyLoginDialog_UserName);
        userNameLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));

        aUserNameText = new Text(composite, SWT.BORDER);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        // Only the user name field gets a width hint, and the password field fills the same column
        // width.
        gridData.widthHint = convertHeightInCharsToPixels(20);
        aUserNameText.setLayoutData(gridData);

        Label passwordLabel = new Label(composite, SWT.NONE);
        passwordLabel.setText(EmmaUIMessages.ProxyLoginDialog_PasswordLabel);
        passwordLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));

        aPasswordText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
        aPasswordText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // Init values
        aUserNameText.setText(aUserName == null ? "" : aUserName);
        // On the first open both values are null, so the fields start empty.
        aPasswordText.setText(aPassword == null ? "" : aPassword);

        return composite;
    }

    /**
     * Gets the password submitted by the user.
     * @return the password
     */
    public String getPassword() {
        return aPassword;
    }

    /**
     * Gets the user name submitted by the user.
     * @return the user name
     */
    public String getUserName() {
        return aUserName;
    }

    @Override
    protected void okPressed() {
        // Validate
        aUserName = aUserNameText.getText();
        aPassword = aPasswordText.getText();
        // Trimming treats whitespace-only input as empty, so a user name of "  " is rejected.
        if (aUserName.trim().length() == 0 || aPassword.trim().length() == 0) {
            EmmaMessageDialog.openError(
                    getShell(),
                    EmmaUIMessages.ProxyLoginDialog_InvalidLoginTitle,
                    EmmaUIMessages.ProxyLoginDialog_InvalidLoginMessage);
            // Returning without calling super leaves the dialog open so the user can correct the
            // input.
            return;
        }

        // Reached only with non-blank values, and this call is what closes the dialog with OK.
        super.okPressed();
    }
}
