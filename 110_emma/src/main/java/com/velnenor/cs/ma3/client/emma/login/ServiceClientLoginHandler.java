package com.velnenor.cs.ma3.client.emma.login;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.shared.login.LoginErrorStatus;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.fc.core.adapter.CorePasswordRequesterImpl;
import com.velnenor.cs.ma.fc.core.login.CorePasswordRequester;
import com.velnenor.cs.ma.fc.core.login.CoreUserRegistrator;
import com.velnenor.cs.ma.fc.core.login.CredentialExpiredException;
import com.velnenor.cs.ma.fc.core.login.CredentialUpdateException;
import com.velnenor.cs.ma.fc.core.login.InternalUserLoginContext;
import com.velnenor.cs.ma.fc.core.login.LocalLoginContext;
import com.velnenor.cs.ma.fc.core.login.LoginContext;
import com.velnenor.cs.ma.fc.core.login.LoginFactory;
import com.velnenor.cs.ma.fc.core.login.LoginFailedException;
import com.velnenor.cs.ma.fc.core.login.MaxNumberOfLoginAttemptsReachedException;
import com.velnenor.cs.ma.fc.core.login.ServerLoginContext;
import com.velnenor.cs.ma.fc.core.startup.ApplicationEnvironment;
import com.velnenor.cs.ma.fc.core.startup.EndUserMessenger;
import com.velnenor.cs.ma.fc.core.user.Password;
import com.velnenor.cs.ma.fc.core.user.UserName;
import com.velnenor.cs.ma3.client.emma.internal.EmmaErrorCodes;
import com.velnenor.cs.ma3.client.emma.internal.Messages;
import com.velnenor.cs.ma3.client.emma.ui.controller.ApplicationDialogDisplayer;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.login.ChangePasswordDialog;
import com.velnenor.cs.ma3.client.emma.ui.login.NewPasswordDialog;
import com.velnenor.cs.ma3.client.emma.ui.login.RegisterUserDialog;
import com.velnenor.cs.ma3.client.emma.ui.preferences.proxy.HttpProxyDialog;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.FrameworkUtil;

/**
 * Class responsible for handling the logins of the service client: user name and password against
 * the server, against the local profile when the server is not available, and the guest login of
 * internal users.
 */
public class ServiceClientLoginHandler implements LoginHandler, LoginUICallback {
    /**
     * One logger shared by all instances.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Folder below the application data path that holds one local profile folder per user.
     */
    private static final String LOCAL_STORAGE_FOLDER = "localstorage";

    private final LoginFactory aLoginFactory;
    private final CoreUserRegistrator aUserRegistrator;
    private final Display aDisplay;
    private final StartupWindow aLoginUI;
    private final ApplicationEnvironment aEnvironment;
    private final LoginCredentials aCredentials;
    private final ApplicationDialogDisplayer aDialogDisplayer;

    /**
     * Read once in showLoginScreen; decides between server login and local login.
     */
    private boolean aServerAvailable;
    /**
     * Set only when the server is available; the guest login is offered to internal users only.
     */
    private InternalUserLoginContext aGuestLoginContext;
    /**
     * Written by the login thread before it sets aLoginComplete, read by the UI thread after.
     */
    private volatile LoginContext aLoginContext;
    /**
     * The login form registers this handler once, when it is first shown.
     */
    private boolean aLoginFormShown;
    /**
     * Volatile because the login thread clears it while the UI thread checks it on every button.
     */
    private volatile boolean aLoginInProgress;
    /**
     * Volatile because the login thread sets it while the UI thread polls it in the event loop.
     */
    private volatile boolean aLoginComplete;
    /**
     * Volatile because cancel sets it from the UI thread while the login thread reads it.
     */
    private volatile boolean aLoginAborted;

    /**
     * Creates a service client login handler.
     * @param pLoginFactory
     *              The login factory
     * @param pUserRegistrator
     *              The user registrator, used to register a new user and to change an expired
     *              password
     * @param pDisplay
     *              The display
     * @param pLoginUI
     *              The login user interface
     * @param pEnvironment
     *              The application environment, which holds the local profiles
     * @param pCredentials
     *              Credentials given at start-up; empty ones make the login form show
     */
    public ServiceClientLoginHandler(LoginFactory pLoginFactory, CoreUserRegistrator pUserRegistrator, Display pDisplay,
            StartupWindow pLoginUI, ApplicationEnvironment pEnvironment, LoginCredentials pCredentials) {
        aLoginFactory = pLoginFactory;
        aUserRegistrator = pUserRegistrator;
        aDisplay = pDisplay;
        aLoginUI = pLoginUI;
        aEnvironment = pEnvironment;
        aCredentials = pCredentials;

        // Dialogs go through the same display that runs the event loops of this handler.
        aDialogDisplayer = new ApplicationDialogDisplayer(aDisplay);
    }

    @Override
    public LoginResult showLoginScreen(boolean pServerAvailable) {
        ClientInfoHelper.getClientInfo().setStartedTimestampMillis(System.currentTimeMillis());
        aServerAvailable = pServerAvailable;

        boolean vIsInternalUser = false;
        if (pServerAvailable) {
            aGuestLoginContext = aLoginFactory.getServerGuestLoginContext();
            vIsInternalUser = aGuestLoginContext.isInternalUserLoginAvailable();
        } else {
            aLogger.info("Server not available, only offline login is possible");
        }
        aLoginUI.createLoginUI(vIsInternalUser, ClientInfoHelper.getClientInfo().getVersion().getVersion());

        // Given credentials are tried at once; the form is shown only when they are missing or
        // rejected.
        if (!aCredentials.getUserName().isEmpty() && !aCredentials.getPassword().isEmpty()) {
            aLogger.debug("Logging in with the given credentials");
            startLogin(() -> login(aCredentials.getUserName(), aCredentials.getPassword()));
        } else {
            showLoginForm();
        }

        // Pumps UI events until a login completes or the user cancels.
        while (!aLoginComplete && !aLoginAborted) {
            if (!aDisplay.readAndDispatch()) {
                aDisplay.sleep();
            }
        }

        return new LoginResult(aLoginContext, aLoginComplete && !aLoginAborted);
    }

    /**
     * Must run on the UI thread; the handler is registered with the form only the first time.
     */
    private void showLoginForm() {
        if (!aLoginFormShown) {
            aLoginFormShown = true;
            aLoginUI.showLoginScreen(this);
        }
    }

    /**
     * Runs the login off the UI thread so the form and its progress animation stay responsive.
     *
     * @param pLogin returns null on success, otherwise the message to show in the form
     */
    private void startLogin(Supplier<String> pLogin) {
        aLoginInProgress = true;
        Thread vLoginThread = new Thread(() -> {
            String vError;
            try {
                vError = pLogin.get();
            } catch (RuntimeException pEx) {
                aLogger.error(EmmaErrorCodes.EC_B0_006, "Unhandled exception during login", pEx);
                vError = Messages.LoginHandler_ApplicationError + "\n" + Messages.LoginHandler_LoginFailed;
            }
            finishLogin(vError);
        });
        vLoginThread.setName("Login");
        vLoginThread.start();
    }

    private void finishLogin(String pError) {
        if (pError == null) {
            aLoginComplete = true;
        } else if (!aLoginAborted) {
            aDisplay.syncExec(() -> {
                showLoginForm();
                aLoginUI.toggleFieldEnablement(true);
                aLoginUI.displayError(pError);
            });
        }
        aLoginInProgress = false;
        // Wakes the UI thread so the event loop re-checks the flags at once.
        aDisplay.wake();
    }

    /**
     * @return null if the login succeeded, otherwise the message to show
     */
    private String login(String pUserName, String pPassword) {
        UserName vUserName = new UserName(pUserName);
        Password vPassword = new Password(pPassword);
        if (aServerAvailable) {
            return serverLogin(vUserName, vPassword);
        }
        return localLogin(vUserName, vPassword);
    }

    private String serverLogin(UserName pUserName, Password pPassword) {
        ServerLoginContext vServerLoginContext = aLoginFactory.getServerLogin();
        try {
            vServerLoginContext.login(pUserName, pPassword);
        } catch (CredentialExpiredException pEx) {
            aLogger.info("Password of " + pUserName + " must be changed: " + pEx.getMessage());
            return changeExpiredPassword(pUserName, pPassword, pEx);
        } catch (LoginFailedException pEx) {
            aLogger.info("Login failed: " + pEx.getMessage());
            aLogger.trace(pEx);
            return getLoginErrorMessage(pEx);
        }
        aLoginContext = vServerLoginContext;
        return null;
    }

    /**
     * Asks for a new password, registers it and logs in with it.
     */
    private String changeExpiredPassword(UserName pUserName, Password pOldPassword, CredentialExpiredException pEx) {
        String vReason = isReason(pEx, LoginErrorStatus.FORCE_CHANGE)
                ? Messages.LoginHandler_ForcedPasswordChange
                : Messages.LoginHandler_ExpiredPassword;

        AtomicReference<String> vNewPassword = new AtomicReference<>("");
        aDisplay.syncExec(() -> {
            ChangePasswordDialog vDialog = new ChangePasswordDialog(aDisplay.getActiveShell(), getDialogContext(),
                    pUserName, pOldPassword, vReason, true);
            if (vDialog.open() == IDialogConstants.OK_ID) {
                vNewPassword.set(vDialog.getPassword());
            }
        });
        // A cancelled dialog leaves the user at the form with the reason shown.
        if (vNewPassword.get().isEmpty()) {
            return vReason;
        }

        Password vPassword = new Password(vNewPassword.get());
        try {
            aUserRegistrator.changePassword(vPassword);
        } catch (CredentialUpdateException pUpdateEx) {
            aLogger.error(EmmaErrorCodes.EC_B0_007, "Could not change the password of " + pUserName, pUpdateEx);
            return Messages.LoginHandler_ChangePasswordFailed;
        }
        aDialogDisplayer.showMessage(EndUserMessenger.MessageType.INFORMATION, Messages.LoginHandler_NewPassword,
                Messages.LoginHandler_NewPasswordRegistered);

        return serverLogin(pUserName, vPassword);
    }

    /**
     * Offline login needs the profile that an earlier online login left on this computer.
     */
    private String localLogin(UserName pUserName, Password pPassword) {
        File vLocalProfile = new File(aEnvironment.getApplicationDataPath() + File.separator + LOCAL_STORAGE_FOLDER
                + File.separator + pUserName.getName());
        if (!vLocalProfile.isDirectory()) {
            aLogger.info("No local profile for " + pUserName + ", offline login not possible");
            return Messages.LoginHandler_FailedToContactServerInfo;
        }

        LocalLoginContext vLocalLoginContext = aLoginFactory.getLocalLoginContext();
        try {
            vLocalLoginContext.login(pUserName, pPassword);
        } catch (MaxNumberOfLoginAttemptsReachedException pEx) {
            aLogger.warn(EmmaErrorCodes.EC_B0_00B, "Maximum number of offline login attempts reached", pEx);
            return Messages.LoginHandler_MaximumAttemptsReached;
        } catch (LoginFailedException pEx) {
            aLogger.info("Offline login failed: " + pEx.getMessage());
            return Messages.LoginHandler_IncorrectUserNamePassword;
        }
        aLoginContext = vLocalLoginContext;
        return null;
    }

    private String guestLogin() {
        try {
            String vUser = aGuestLoginContext.loginInternalUser();
            aLogger.info("Logged in as " + vUser);
        } catch (LoginFailedException pEx) {
            aLogger.error(EmmaErrorCodes.EC_B0_00D, "Guest login failed", pEx);
            return Messages.LoginHandler_LoginFailed;
        }
        aLoginContext = aGuestLoginContext;
        return null;
    }

    /**
     * Refusals of the server carry their reasons in the AuthorizationException; any other cause
     * means that the server could not be used.
     */
    private static String getLoginErrorMessage(LoginFailedException pEx) {
        if (!(pEx.getCause() instanceof AuthorizationException)) {
            return Messages.LoginHandler_LoginFailedServerUnavailable;
        }
        if (isReason(pEx, LoginErrorStatus.LOCKED_OUT)) {
            return Messages.LoginHandler_LockedOut;
        } else if (isReason(pEx, LoginErrorStatus.DISABLED)) {
            return Messages.LoginHandler_Disabled;
        } else if (isReason(pEx, LoginErrorStatus.DELETED)) {
            return Messages.LoginHandler_Deleted;
        } else if (isReason(pEx, LoginErrorStatus.PENDING_APPROVAL)) {
            return Messages.LoginHandler_PendingApproval;
        } else if (isReason(pEx, LoginErrorStatus.EMAIL_NOT_VERIFIED)) {
            return Messages.LoginHandler_EmailNotVerified;
        }
        return Messages.LoginHandler_IncorrectUserNamePassword;
    }

    private static boolean isReason(LoginFailedException pEx, LoginErrorStatus pStatus) {
        if (pEx.getCause() instanceof AuthorizationException) {
            List<String> vReasons = ((AuthorizationException) pEx.getCause()).getReasons();
            return vReasons.contains(pStatus.name());
        }
        return false;
    }

    /**
     * No workbench exists before login, so the dialogs get the context of the OSGi services.
     */
    private IEclipseContext getDialogContext() {
        return EclipseContextFactory.getServiceContext(FrameworkUtil.getBundle(getClass()).getBundleContext());
    }

    private void openAddress(String pAddress) {
        if (!Program.launch(pAddress)) {
            aLogger.warn("Failed to open external browser for " + pAddress);
        }
    }

    private void copyAddress(String pAddress) {
        Clipboard vClipboard = new Clipboard(aDisplay);
        vClipboard.setContents(new Object[] { pAddress }, new Transfer[] { TextTransfer.getInstance() });
        EmmaMessageDialog.openInformation(aDisplay.getActiveShell(), Messages.LoginHandler_EmmaLogin,
                NLS.bind(Messages.LoginHandler_UrlCopied, pAddress));
    }

    @Override
    public void okSelected() {
        if (aLoginInProgress) {
            return;
        }
        String vUserName = aLoginUI.getUsername();
        String vPassword = aLoginUI.getPassword();
        if (vUserName.isEmpty() || vPassword.isEmpty()) {
            aLoginUI.displayError(Messages.LoginHandler_EnterUserNameAndPassword);
            return;
        }
        aLoginUI.displayError(null);
        aLoginUI.toggleFieldEnablement(false);
        startLogin(() -> login(vUserName, vPassword));
    }

    @Override
    public void cancelSelected() {
        // Also called when the window is disposed after a completed login; that must not undo it.
        if (!aLoginComplete) {
            aLoginAborted = true;
            aDisplay.wake();
        }
    }

    @Override
    public void newPasswordSelected() {
        CorePasswordRequester vPasswordRequester = new CorePasswordRequesterImpl();
        if (!vPasswordRequester.allowedToRequestNewPassword()) {
            EmmaMessageDialog.openError(aDisplay.getActiveShell(), Messages.LoginHandler_NewPassword,
                    Messages.LoginHandler_TooManyNewPasswordAttempts);
            return;
        }
        new NewPasswordDialog(aDisplay.getActiveShell(), vPasswordRequester).open();
    }

    @Override
    public void copyNewPasswordUrl() {
        copyAddress(Messages.AddressNewPassword);
    }

    @Override
    public void registerUserSelected() {
        new RegisterUserDialog(aDisplay.getActiveShell(), aUserRegistrator).open();
    }

    @Override
    public void copyRegisterUserUrl() {
        copyAddress(Messages.AddressRegisterUser);
    }

    @Override
    public void settingsSelected() {
        new HttpProxyDialog(aDisplay.getActiveShell()).open();
    }

    @Override
    public void userGuideSelected() {
        openAddress(Messages.LoginUIComposite_HelpUrl);
    }

    @Override
    public void guestLoginSelected() {
        if (aLoginInProgress || aGuestLoginContext == null) {
            return;
        }
        aLoginUI.displayError(null);
        aLoginUI.toggleFieldEnablement(false);
        startLogin(this::guestLogin);
    }

    /**
     * The post-login sequence runs as for the Developer World login: on a worker thread while this
     * thread dispatches UI events, with a fatal error dialog for each failure.
     */
    @Override
    public boolean doPostLogin(PostLoginSequence pOperation) {
        return new DeveloperWorldLoginHandler(aLoginFactory, aDisplay, aLoginUI).doPostLogin(pOperation);
    }
}
