/*
 * Collects registration data for a new user through a UserDataComposite and submits it to a
 * CoreUserRegistrator. While building the dialog area it fetches the user type for "Service
 * Center" and the country list from the backend and hands both to the composite. A backend failure
 * shows an offline error and cancels the dialog. Submit starts disabled and follows the
 * composite's validity events, wired up by addEnableButtonListener once both the button and the
 * composite exist. okPressed registers under a busy cursor, closes on success, and otherwise shows
 * the mapped error while staying open.
 */
package com.velnenor.cs.ma3.client.emma.ui.login;

import com.velnenor.cs.ma.fc.core.login.CoreUserRegistrator;
import com.velnenor.cs.ma.fc.core.login.UserRegistrationResult;
import com.velnenor.cs.ma.fc.core.network.BackendCommunicationException;
import com.velnenor.cs.ma.fc.core.user.UserRegistrationData;
import com.velnenor.cs.ma.fc.core.user.UserType;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaDialog;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.user.UserDataComposite;
import com.velnenor.cs.ma3.client.emma.ui.user.UserDataValidationListener;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to get user input required to register a new user with the backend.
 */
public class RegisterUserDialog extends EmmaDialog {

    private UserDataComposite aUserDataComposite;
    private final CoreUserRegistrator aCoreUserRegistrator;
    private Button aSubmitButton;
    /**
     * Outcome of the last submit; it is set inside the busy-cursor runnable in okPressed and read
     * straight after it.
     */
    private UserRegistrationResult aResult;

    /**
     * @param pParentShell
     *            parent shell.
     * @param pCoreUserRegistrator
     *            object to perform operations on backend.
     */
    public RegisterUserDialog(Shell pParentShell, CoreUserRegistrator pCoreUserRegistrator) {
        super(pParentShell, EmmaUIMessages.RegisterUserDialog_NewUserRegistration);
        aCoreUserRegistrator = pCoreUserRegistrator;
    }

    @Override
    protected Control createDialogArea(Composite pParent) {
        Composite composite = (Composite) super.createDialogArea(pParent);
        Label label = new Label(composite, SWT.WRAP | SWT.LEFT);
        label.setText(EmmaUIMessages.RegisterUserDialog_FillInTheForm);
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        Composite legendComposite = new Composite(composite, SWT.NONE);
        GridLayout legendCompositeLayout = new GridLayout();
        legendCompositeLayout.numColumns = 2;
        legendComposite.setLayout(legendCompositeLayout);
        Label mandatoryImageLabel = new Label(legendComposite, SWT.NONE);
        mandatoryImageLabel.setImage(EmmaImages.getImage("images/16x16-checked.png"));
        Label mandatoryTextLabel = new Label(legendComposite, SWT.NONE);
        mandatoryTextLabel.setText(EmmaUIMessages.RegisterUserDialog_LegendMandatory);

        // The validity listener is attached here only if the button bar already exists; otherwise
        // the call in createButtonsForButtonBar attaches it.
        aUserDataComposite = new UserDataComposite(composite, true, true);
        addEnableButtonListener();
        aUserDataComposite.setInitialFocus();

        // Both backend lookups happen in run(). Success and failure each post their UI work
        // through asyncExec, so the composite is filled, or the error shown, from the display's
        // event queue.
        Thread getCountriesThread = new Thread() {
            @Override
            public void run() {
                try {
                    final UserType vUserType = aCoreUserRegistrator.getUserType("Service Center");
                    final List vCountries = aCoreUserRegistrator.getCountries();
                    getShell().getDisplay().asyncExec(new Runnable() {

                        @Override
                        public void run() {
                            aUserDataComposite.setCountries(vCountries);
                            aUserDataComposite.setUserType(vUserType);
                        }
                    });
                } catch (BackendCommunicationException e) {
                    getShell().getDisplay().asyncExec(new Runnable() {

                        @Override
                        public void run() {
                            EmmaMessageDialog.openError(getShell(),
                                    EmmaUIMessages.ConnectionStatusContribution_OfflineMode,
                                    EmmaUIMessages.UserSettingsWorkbenchPreferencePage_UnableToViewOffline);
                            // Ends the dialog with the cancel return code after posting the
                            // offline error.
                            cancelPressed(); // NOPMD
                        }
                    });
                }
            }
        };

        getCountriesThread.setName("RegisterUserDialog-GetCountriesThread");
        // showWhile is given the Thread as a Runnable and calls its run method directly on the
        // current thread. The lookups therefore finish before this method returns, and the posted
        // UI updates apply once the event loop runs again.
        BusyIndicator.showWhile(getShell().getDisplay(), getCountriesThread);

        return composite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite pParent) {
        aSubmitButton = createButton(pParent, IDialogConstants.OK_ID,
                EmmaUIMessages.RegisterUserDialog_Submit, true);
        // This button is enabled later only by validity events coming from the composite.
        aSubmitButton.setEnabled(false);
        createButton(pParent, IDialogConstants.CANCEL_ID, EmmaUIMessages.RegisterUserDialog_Cancel, false);
        // In JFace's default order the dialog area is built before the button bar, so this is
        // normally the call that actually registers the listener.
        addEnableButtonListener();
    }

    /**
     * Registers the validity listener only when both the button and the composite are non-null. It
     * is called right after each of them is created, so whichever order they are built in, only
     * the later call passes the guard and the listener is added once.
     */
    private void addEnableButtonListener() {
        // accessed during creation of button bar
        if ((aSubmitButton != null) && (aUserDataComposite != null)) {
            aUserDataComposite.addValidityListener(new UserDataValidationListener() {

                @Override
                public void userDataValidityChange(final boolean pDataIsValid) {
                    // The button update is queued onto the display thread through asyncExec rather
                    // than applied directly inside the callback.
                    getShell().getDisplay().asyncExec(new Runnable() {

                        @Override
                        public void run() {
                            aSubmitButton.setEnabled(pDataIsValid);
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void okPressed() {
        final UserRegistrationData vUserRegistrationData = aUserDataComposite.getUserRegistrationData();
        BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {

            @Override
            public void run() {
                // A null data object from the composite is reported as a communication error
                // instead of being sent to the backend.
                if (vUserRegistrationData != null) {
                    aResult = aCoreUserRegistrator.registerNewUser(vUserRegistrationData);
                } else {
                    aResult = UserRegistrationResult.COMMUNICATION_ERROR;
                }
            }
        });
        // Only OK closes the dialog; every other result shows its message and leaves the form
        // open, so the user can correct it and submit again.
        switch (aResult) {
        case OK:
            EmmaMessageDialog.openInformation(getShell(),
                    EmmaUIMessages.RegisterUserDialog_RegistrationSuccessfulTitle,
                    EmmaUIMessages.RegisterUserDialog_RegistrationSuccessfulMessage);
            close();
            break;
        default:
            EmmaMessageDialog.openError(getShell(), EmmaUIMessages.RegisterUserDialog_RegistrationFailedTitle,
                    getErrorMessage(aResult));
            break;
        }
    }

    private String getErrorMessage(UserRegistrationResult pResult) {
        // OK yields null but is not reached from okPressed, which handles OK itself; any result
        // not listed falls to the unknown-error text.
        switch (pResult) {
        case OK:
            return null;
        case NOT_UNIQUE:
            return EmmaUIMessages.RegisterUserDialog_UserNameAlreadyExists;
        case PWD_ALREADY_USED:
            return EmmaUIMessages.RegisterUserDialog_PasswordAlreadyUsed;
        case RETRY:
            return EmmaUIMessages.RegisterUserDialog_FailedRetry;
        case COMMUNICATION_ERROR:
            return EmmaUIMessages.RegisterUserDialog_CommunicationError;
        default:
            return EmmaUIMessages.RegisterUserDialog_UnknownError;
        }
    }
}
