package com.velnenor.cs.ma3.client.emma.ui.login;

import com.velnenor.cs.ma.fc.core.user.Password;
import com.velnenor.cs.ma.fc.core.user.UserName;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaDialog;
import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.util.GuiUtil;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This dialog makes it possible to enter a new password for the user's
 * login. The user name is shown read-only.
 */
public class InvalidCredentialsDialog extends EmmaDialog {

    // Data
    private final UserName aUserName;
    /**
     * Compared against the entered text so the new password must differ from the one that failed.
     */
    private final Password aPassword;
    /**
     * Stays "" until OK is pressed, so getNewPassword() returns "" after Cancel or close.
     */
    private String aNewPassword;

    // Widgets
    private Text aUserNameText;
    private Text aPasswordText;
    private Label aUserNameValidationLabel;
    private Label aPasswordValidationLabel;
    private ToolTip aPasswordToolTip;

    /**
     * Only enabled while handleModified() finds the password valid, so okPressed() only ever
     * stores a valid password.
     */
    private Button aOKButton;

    /**
     * Creates a new instance of a dialog that makes it possible
     * to enter a new password for the current user name.
     * @param pParentShell the parent shell
     * @param pUserName current user name
     * @param pPassword the current password
     */
    public InvalidCredentialsDialog(Shell pParentShell, UserName pUserName, Password pPassword) {
        super(pParentShell, EmmaUIMessages.InvalidCredentialsDialog_NewCredentials);
        aUserName = pUserName;
        aPassword = pPassword;
        aNewPassword = "";
    }

    // This method is called by the super class
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        aOKButton = createButton(parent, IDialogConstants.OK_ID, EmmaUIMessages.InvalidCredentialsDialog_Ok, true);
        // Starts disabled because the password field starts empty and no ModifyListener has fired
        // yet.
        aOKButton.setEnabled(false);
        createButton(parent, IDialogConstants.CANCEL_ID, EmmaUIMessages.InvalidCredentialsDialog_Cancel, false);
    }

    @Override
    protected Control createDialogArea(Composite pParent) {
        // Create and initialize
        Composite vDialogPanel = createDialogPanel((Composite)super.createDialogArea(pParent));
        createHeader(vDialogPanel);
        createUserNamePart(vDialogPanel);
        // Must run after createUserNamePart, since the GridLayout has three columns and each part
        // adds its label, text and icon as one row in order.
        createNewPasswordPart(vDialogPanel);
        return vDialogPanel;
    }

    // Creates the complete dialog panel
    private Composite createDialogPanel(Composite pParent) {
        Composite vDialogPanel = new Composite(pParent, SWT.NONE);
        // Three columns per row: label, input field, validation icon.
        vDialogPanel.setLayout(new GridLayout(3, false));
        return vDialogPanel;
    }


    private void createHeader(Composite pParent) {
        GridData vTopGrid = new GridData(SWT.CENTER, SWT.TOP, true, true);
        // The header spans all three columns so it sits alone above the input rows.
        vTopGrid.horizontalSpan = 3;
        Composite vHeader = new Composite(pParent, SWT.NONE);
        vHeader.setLayout(new FillLayout(SWT.HORIZONTAL));
        vHeader.setLayoutData(vTopGrid);

        Label vLabel = new Label(vHeader, SWT.NONE);
        vLabel.setText(EmmaUIMessages.InvalidCredentialsDialog_EnterNewPassword);
    }

    // Creates the complete user name part
    private void createUserNamePart(Composite pParent) {
        // Create user name group
        Label vLabel = new Label(pParent, SWT.NONE);
        vLabel.setText(EmmaUIMessages.InvalidCredentialsDialog_UserName);
        vLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));

        aUserNameText = new Text(pParent, SWT.BORDER | SWT.READ_ONLY);
        GridData vGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        // Height in characters sets the width hint, so the field width follows the dialog font
        // height: 20 lines' worth of pixels.
        vGridData.widthHint = convertHeightInCharsToPixels(20);
        aUserNameText.setLayoutData(vGridData);
        aUserNameText.setText(aUserName.getName());
        // The field is read-only, so this listener fires only on programmatic changes such as the
        // setText above.
        aUserNameText.addModifyListener(event -> handleModified());

        aUserNameValidationLabel = new Label(pParent, SWT.NONE);
        aUserNameValidationLabel.setImage(EmmaImages.getImage(GuiUtil.isDarkMode() ? "images/16x16-checked_dark.png" : "images/16x16-checked.png"));
        aUserNameValidationLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
    }

    // Creates the complete password part
    private void createNewPasswordPart(Composite pParent) {
        // Create password group
        Label vLabel = new Label(pParent, SWT.NONE);
        vLabel.setText(EmmaUIMessages.InvalidCredentialsDialog_Password);
        vLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));

        aPasswordText = new Text(pParent, SWT.BORDER | SWT.PASSWORD);
        GridData vGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        vGridData.widthHint = convertHeightInCharsToPixels(20);
        aPasswordText.setLayoutData(vGridData);
        aPasswordText.addModifyListener(event -> handleModified());

        aPasswordValidationLabel = new Label(pParent, SWT.NONE);
        aPasswordValidationLabel.setImage(EmmaImages.getImage(GuiUtil.isDarkMode() ? "images/16x16-not-checked_dark.png" : "images/16x16-not-checked.png"));
        aPasswordValidationLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));

        // Puts focus on the password field; the user name cannot be edited.
        aPasswordText.setFocus();

        // The tooltip stays active until the first valid password is entered, showing the password
        // rules on hover over the icon.
        aPasswordToolTip = new ToolTip(aPasswordValidationLabel) {

            @Override
            protected Composite createToolTipContentArea(Event pEvent, Composite pParent) {
                return createToolTipContents(pParent, EmmaUIMessages.ChangePasswordDialog_PasswordRules);
            }

            @Override
            public Point getLocation(Point pTipSize, Event pEvent) {
                Point vP = super.getLocation(pTipSize, pEvent);
                // Shifts the tooltip 15 px right and 30 px down from its default spot so it does
                // not cover the icon.
                vP.x += 15;
                vP.y += 30;
                return vP;
            }
        };
    }

    // Creates the inside of a tool tip.
    private Composite createToolTipContents(Composite pParent, String pToolTipText) {
        Composite vPanel = new Composite(pParent, SWT.NONE);
        FillLayout vLayout = new FillLayout();
        vLayout.marginWidth = 5;
        vLayout.marginHeight = 5;
        vPanel.setLayout(vLayout);
        Label vToolTipLabel = new Label(vPanel, SWT.WRAP);
        vToolTipLabel.setText(pToolTipText);

        // In dark mode the panel and label get the dark colours, otherwise they keep the platform
        // default colours.
        if (GuiUtil.isDarkMode()) {
            vPanel.setBackground(new Color(Display.getCurrent(), GuiUtil.getDarkBackground()));
            vToolTipLabel.setBackground(new Color(Display.getCurrent(), GuiUtil.getDarkBackground()));
            vToolTipLabel.setForeground(new Color(Display.getCurrent(), GuiUtil.getDarkForeground()));
        }
        return vPanel;
    }

    private void handleModified() {
        // The user name is fixed, so its icon is always set to checked here.
        toggleUserNameValidationSuccessful(true);
        String vPassword = aPasswordText.getText();
        // Valid only if the rules in Password.isValid pass for this user name and the text differs
        // from the current password; an unchanged password keeps OK disabled.
        boolean vPasswordOK = Password.isValid(vPassword, aUserName) && !vPassword.equals(aPassword.getPassword());
        togglePasswordValidationSuccessful(vPasswordOK);
        aOKButton.setEnabled(vPasswordOK);
    }

    @Override
    protected void okPressed() {
        // Read before super.okPressed() closes the dialog and disposes the text widget.
        aNewPassword = aPasswordText.getText();
        super.okPressed();
    }


    // Toggles the controls that indicates if the user name is valid or not
    // depending on the given pSuccessfull argument.
    private void toggleUserNameValidationSuccessful(boolean pSuccessful) {
        if (pSuccessful) {
            aUserNameValidationLabel.setImage(EmmaImages.getImage( GuiUtil.isDarkMode() ? "images/16x16-checked_dark.png" : "images/16x16-checked.png"));
        } else {
            aUserNameValidationLabel.setImage(EmmaImages.getImage(GuiUtil.isDarkMode() ? "images/16x16-not-checked_dark.png" : "images/16x16-not-checked.png"));
        }
    }

    // Toggles the controls that indicates if the password is valid or not
    // depending on the given pSuccessfull argument, when pSuccessfull is
    // false the tool tip is activated more information why the password is
    // marked as non valid.
    private void togglePasswordValidationSuccessful(boolean pSuccessful) {
        // Activating the tooltip only when invalid means the rules are shown only while they are
        // unmet.
        if (pSuccessful) {
            //ensure tool tip is deactivated
            aPasswordToolTip.deactivate();
            aPasswordValidationLabel.setImage(EmmaImages.getImage(GuiUtil.isDarkMode() ? "images/16x16-checked_dark.png" : "images/16x16-checked.png"));
        } else {
            //ensure tool tip is activated
            aPasswordToolTip.activate();
            aPasswordValidationLabel.setImage(EmmaImages.getImage(GuiUtil.isDarkMode() ? "images/16x16-not-checked_dark.png" : "images/16x16-not-checked.png"));
        }
    }

    /**
     * Returns the new password. If the dialog was not confirmed, an empty
     * string is returned.
     * @return  the new password, or an empty string if none was confirmed.
     */
    public String getNewPassword() {
        return aNewPassword;
    }
}
