/*
 * Lets a user ask the backend for a new password by entering a user name and an e-mail address.
 * Typing in either field runs validateInput, which swaps each field's check icon and enables
 * Submit only when both values pass their validators. Submit starts disabled in
 * createButtonsForButtonBar. okPressed passes the two strings to the CorePasswordRequester under a
 * busy cursor and stores the outcome in aResult. It then either reports success and closes,
 * reports a mapped error and stays open for another try, or closes once the requester no longer
 * allows requests.
 */
package com.velnenor.cs.ma3.client.emma.ui.login;

import com.velnenor.cs.ma.fc.core.login.CorePasswordRequester;
import com.velnenor.cs.ma.fc.core.login.CorePasswordRequester.PasswordRequestResult;
import com.velnenor.cs.ma.fc.core.user.EmailAddress;
import com.velnenor.cs.ma.fc.core.user.UserName;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaDialog;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NewPasswordDialog extends EmmaDialog {

    /**
     * Kept so that the result message boxes are parented to the caller's shell rather than to this
     * dialog's own shell.
     */
    private final Shell aParentShell;

    private Text aUserNameText;
    private Text aEmailText;
    private Label aUserNameImageLabel;
    private Label aEmailImageLabel;
    private Button aSubmitButton;
    /**
     * Check-mark and cross icons shared by both status labels; they are loaded once here and
     * swapped in by validateInput.
     */
    private final Image aOkImage;
    private final Image aNotOkImage;

    /**
     * Outcome of the last request; it is written inside the busy-cursor runnable and read right
     * after it in okPressed.
     */
    private PasswordRequestResult aResult;
    private final CorePasswordRequester aPasswordRequester;

    /**
     * @param pParentShell shell to parent the dialog to
     * @param pPasswordRequester object to handle requests
     */
    public NewPasswordDialog(Shell pParentShell, CorePasswordRequester pPasswordRequester) {
        super(pParentShell, EmmaUIMessages.NewPasswordDialog_NewPassword);
        aParentShell = pParentShell;
        aPasswordRequester = pPasswordRequester;
        aOkImage = EmmaImages.getImage("images/16x16-checked.png");
        aNotOkImage = EmmaImages.getImage("images/16x16-not-checked.png");
    }

    @Override
    protected void createButtonsForButtonBar(Composite pParent) {
        aSubmitButton = createButton(pParent, IDialogConstants.OK_ID,
                EmmaUIMessages.NewPasswordDialog_Submit, true);
        // Stays disabled until validateInput sees both a valid user name and a valid e-mail
        // address.
        aSubmitButton.setEnabled(false);
        createButton(pParent, IDialogConstants.CANCEL_ID, EmmaUIMessages.NewPasswordDialog_Cancel, false);
    }

    @Override
    protected Control createDialogArea(Composite pParent) {
        Composite dialogArea = (Composite) super.createDialogArea(pParent);
        // Each row has three columns: caption, text field and status icon; the description row
        // below spans all three.
        GridLayout layout = new GridLayout(3, false);
        dialogArea.setLayout(layout);
        layout.marginLeft = 20;
        layout.marginRight = 20;
        layout.marginBottom = 30;

        Composite descriptionComposite = new Composite(dialogArea, SWT.NONE);
        FillLayout fillLayout = new FillLayout();
        fillLayout.marginHeight = 10;
        descriptionComposite.setLayout(fillLayout);
        GridData descriptionData = new GridData();
        descriptionData.horizontalSpan = 3;
        descriptionComposite.setLayoutData(descriptionData);
        // Description
        String message = EmmaUIMessages.NewPasswordDialog_EnterUsernameEmailAndPassword;
        Label label = new Label(descriptionComposite, SWT.WRAP);
        label.setText(message);
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        // Username
        new Label(dialogArea, SWT.NONE).setText(EmmaUIMessages.NewPasswordDialog_UserName);
        aUserNameText = new Text(dialogArea, SWT.BORDER);
        // Fixes the text fields at 200 pixels wide; the e-mail field reuses this same layout data
        // object.
        GridData textLayoutData = new GridData(200, SWT.DEFAULT);
        aUserNameText.setLayoutData(textLayoutData);
        aUserNameImageLabel = new Label(dialogArea, SWT.NONE);
        // Both icons start as not-checked because no modify event has fired yet, so validateInput
        // has not run.
        aUserNameImageLabel.setImage(aNotOkImage);

        // E-mail
        new Label(dialogArea, SWT.NONE).setText(EmmaUIMessages.NewPasswordDialog_Email);
        aEmailText = new Text(dialogArea, SWT.BORDER);
        aEmailText.setLayoutData(textLayoutData);
        aEmailImageLabel = new Label(dialogArea, SWT.NONE);
        aEmailImageLabel.setImage(aNotOkImage);

        // One listener serves both fields, so editing either one rechecks both values together.
        ModifyListener modifyListener = new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent pEvent) {
                validateInput();
            }
        };

        aUserNameText.addModifyListener(modifyListener);
        aEmailText.addModifyListener(modifyListener);
        return dialogArea;
    }

    private String getErrorMessage(PasswordRequestResult pPasswordRequestResult) {
        // Maps the request outcome to message text; any value not named here falls to the generic
        // try-again text. okPressed handles OK before calling this, so the null branch is not
        // reached from there.
        switch (pPasswordRequestResult) {
        case OK:
            return null;
        case NOT_EXIST:
            return EmmaUIMessages.NewPasswordDialog_InvalidNameOrEmail;
        case SYSTEM_ERROR:
            return EmmaUIMessages.NewPasswordDialog_GeneralError;
        default:
            return EmmaUIMessages.NewPasswordDialog_ErrorPleaseTryAgain;
        }
    }

    @Override
    protected void okPressed() {
        final String vUserName = aUserNameText.getText();
        final String vEmailAddress = aEmailText.getText();
        // showWhile runs the runnable on the current thread and returns only when it finishes, so
        // aResult is already set when it is tested below.
        BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {

            @Override
            public void run() {
                aResult = aPasswordRequester.requestNewPassword(vUserName, vEmailAddress);
            }
        });
        if (aResult == PasswordRequestResult.OK) {
            EmmaMessageDialog.openInformation(aParentShell,
                    EmmaUIMessages.NewPasswordDialog_NewPasswordRequestedTitle,
                    EmmaUIMessages.NewPasswordDialog_NewPasswordRequestedMessage);
            close();
        } else {
            // After a failure the requester decides whether another try is permitted. If so, the
            // dialog stays open with the mapped error; otherwise it shows the too-many-attempts
            // message and closes.
            if (aPasswordRequester.allowedToRequestNewPassword()) {
                EmmaMessageDialog.openError(aParentShell,
                        EmmaUIMessages.NewPasswordDialog_NewPasswordRequestFailed, getErrorMessage(aResult));
            } else {
                EmmaMessageDialog.openError(aParentShell,
                        EmmaUIMessages.NewPasswordDialog_NewPasswordRequestFailed,
                        EmmaUIMessages.NewPasswordDialog_TooManyFailedAttempts);
                close();
            }
        }
    }

    /**
     * Runs on every text change in either field and re-evaluates both, so the icons and the Submit
     * state follow the current text of both fields.
     */
    private void validateInput() {
        boolean userNameValid = UserName.isValid(aUserNameText.getText());
        aUserNameImageLabel.setImage(userNameValid ? aOkImage : aNotOkImage);
        boolean emailValid = EmailAddress.isValid(aEmailText.getText());
        aEmailImageLabel.setImage(emailValid ? aOkImage : aNotOkImage);

        aSubmitButton.setEnabled(userNameValid && emailValid);
    }
}
