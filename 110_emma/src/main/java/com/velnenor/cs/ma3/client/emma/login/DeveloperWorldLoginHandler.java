/*
 * Runs the developer world login without asking for credentials. When the server is reachable,
 * showLoginScreen fetches AccessInfo from the server alias login context, checks for the
 * DEVELOPER_WORLD access area and logs in under the developer world user it names. The outcome is
 * returned as a LoginResult whose context stays null unless login succeeded. doPostLogin then runs
 * the supplied post-login sequence on a separate thread while the calling thread pumps SWT events
 * until that thread finishes or a fatal error is recorded. Both phases report failures through one
 * error dialog that also sets a shared aborted flag, which decides doPostLogin's return value.
 */
package com.velnenor.cs.ma3.client.emma.login;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.dist.representation.accessinfo.AccessArea;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.download.product.ProductSynchException;
import com.velnenor.cs.ma.download.securitystate.SecurityStateSynchException;
import com.velnenor.cs.ma.fc.core.adapter.LSPermissionsOfflineException;
import com.velnenor.cs.ma.fc.core.adapter.LSPermissionsOnlineException;
import com.velnenor.cs.ma.fc.core.login.LoginContext;
import com.velnenor.cs.ma.fc.core.login.LoginFactory;
import com.velnenor.cs.ma.fc.core.login.ServerAliasLoginContext;
import com.velnenor.cs.ma.fc.core.login.UserAliasId;
import com.velnenor.cs.ma.fc.core.startup.EndUserMessenger;
import com.velnenor.cs.ma3.client.emma.internal.EmmaErrorCodes;
import com.velnenor.cs.ma3.client.emma.internal.Messages;
import com.velnenor.cs.ma3.client.emma.ui.controller.ApplicationDialogDisplayer;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.swup.ecs.communication.api.AccessInfo;

import java.util.Optional;

import org.eclipse.swt.widgets.Display;

/**
 * Class responsible for handling all logins in developer world mode.
 */
public class DeveloperWorldLoginHandler implements LoginHandler {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final StartupWindow aLoginUI;
    private final Display aDisplay;
    /**
     * Written and read only by doLogin and showLoginScreen on the calling thread, so it needs no
     * volatile; it stays false when the server is unavailable.
     */
    private boolean aLoginComplete;
    /**
     * Volatile because the post-login thread sets it and the event loop in doPostLogin polls it.
     */
    private volatile boolean aPostLoginComplete;
    private final LoginFactory aLoginFactory;
    private final ApplicationDialogDisplayer aDialogDisplayer;
    private LoginContext aLoginContext;
    /**
     * Volatile because displayFatalError may run on the post-login thread; it is never reset, so
     * once true it stays true for this handler.
     */
    private volatile boolean aLoginAborted;

    /**
     * Creates a developer world login handler.
     * @param pLoginFactory
     *              The login factory
     * @param pDisplay
     *              The display
     * @param pLoginUI
     *              The login user interface
     */
    public DeveloperWorldLoginHandler(LoginFactory pLoginFactory, Display pDisplay, StartupWindow pLoginUI) {
        aLoginFactory = pLoginFactory;
        aDisplay = pDisplay;
        aLoginUI = pLoginUI;

        aDialogDisplayer = new ApplicationDialogDisplayer(aDisplay);
    }

    @Override
    public LoginResult showLoginScreen(boolean pServerAvailable) {
        // The start timestamp is recorded before the availability check, so it is set even when no
        // login is attempted.
        ClientInfoHelper.getClientInfo().setStartedTimestampMillis(System.currentTimeMillis());
        if (pServerAvailable) {
            doLogin();
        } else {
            // No dialog is shown and aLoginAborted stays false here; the caller only sees a result
            // with a null context and false.
            aLogger.error("No network available, ignoring login attempt for developer world and shutting down");
        }
        return new LoginResult(aLoginContext, aLoginComplete);
    }

    private void doLogin() {
        aLoginComplete = false;
        try {

            ServerAliasLoginContext vServerAliasLoginContext = aLoginFactory.getServerAliasLogin();

            Optional<AccessInfo> vOptionalAccessInfo = vServerAliasLoginContext.getAccessInfo();
            // An empty Optional is treated as a network failure and reported with the
            // ServerConnectUnableInDeveloperWorld text.
            if (!vOptionalAccessInfo.isPresent()) {
                throw new DeveloperworldNetworkException("Unable to retrieve the AccessInfo");
            }
            AccessInfo vAcessInfo = vOptionalAccessInfo.get();

            // Access is refused unless the server lists DEVELOPER_WORLD among the user's access
            // areas.
            if (!vAcessInfo.getAccessAreas().contains(AccessArea.DEVELOPER_WORLD)) {
                throw new DeveloperworldUnknownOrBlockedAliasException("user not allowed");
            }

            String vDeveloperUser = vAcessInfo.getDeveloperWorldUser();
            UserAliasId vUserAliasId = new UserAliasId(vDeveloperUser, UserAliasId.UserAliasType.DEVELOPER_WORLD);
            aLogger.debug("Using Alias login");
            SessionProperties.getInstance().setDeveloperWorldUser();
            vServerAliasLoginContext.login(vUserAliasId);

            // Assigned only after login returns, so any exception from login leaves the context
            // null and the flag false.
            aLoginContext = vServerAliasLoginContext;
            aLoginComplete = true;
        } catch (DeveloperworldUnknownOrBlockedAliasException pEx) {
            aLogger.debug("Failed to log in to developer world: " + pEx.getMessage());
            aLogger.trace(pEx);
            displayFatalError(Messages.LoginHandler_DeveloperWorldUnknownOrBlockedAlias);
        } catch (DeveloperworldNetworkException pNetworkException) {
            aLogger.error(pNetworkException.getMessage(), pNetworkException);
            displayFatalError(Messages.EmmaApplication_ServerConnectUnableInDeveloperWorld);
        } catch (Exception pEx) {
            String vMessage = Messages.LoginHandler_ApplicationError + "\n" + Messages.LoginHandler_LoginFailed;
            aLogger.error(vMessage, pEx);
            displayFatalError(vMessage);
        }
    }

    /**
     * Shows the error dialog first and sets the aborted flag once showMessage returns; the flag
     * then stops the event loop in doPostLogin.
     */
    private void displayFatalError(String pMessage) {
        aDialogDisplayer.showMessage(EndUserMessenger.MessageType.ERROR, Messages.EmmaApplication_ApplicationTerminating, pMessage);
        aLoginAborted = true;
    }

    @Override
    public boolean doPostLogin(PostLoginSequence pOperation) {
        // The progress screen is obtained on the calling thread before the worker starts and is
        // handed to the sequence as its monitor.
        ProgressMonitor vProgressScreen = aLoginUI.showProgressScreen();

        Thread vPostLoginThread = new Thread(() -> {
            try {
                pOperation.runPostLoginSequence(vProgressScreen);
                aPostLoginComplete = true;

            } catch (ProductSynchException pException) {
                aLogger.error(EmmaErrorCodes.EC_B0_020, "EmmaException", pException);
                displayFatalError(Messages.LoginHandler_ProductSynchronizationError);
            } catch (SecurityStateSynchException pException) {
                aLogger.error(EmmaErrorCodes.EC_B0_01F, "EmmaException", pException);
                displayFatalError(Messages.LoginHandler_SecurityStateSynchronizationError);
            } catch (LSPermissionsOfflineException pException) {
                aLogger.error(EmmaErrorCodes.EC_B0_01E, "EmmaException", pException);
                displayFatalError(Messages.LoginHandler_ApplicationErrorPleaseCheckPermissions);
            } catch (LSPermissionsOnlineException pException) {
                aLogger.error(EmmaErrorCodes.EC_B0_01D, "EmmaException", pException);
                displayFatalError(Messages.LoginHandler_ApplicationErrorPleaseCheckPermissions);
            } catch (EmmaException pException) {
                aLogger.error(EmmaErrorCodes.EC_B0_01C, "EmmaException", pException);
                displayFatalError(Messages.LoginHandler_ApplicationErrorPleaseRestart);
            } catch (Throwable pThrowable) {
                aLogger.error(EmmaErrorCodes.EC_B0_005, "Unhandled exception", pThrowable);
                displayFatalError(Messages.LoginHandler_ApplicationErrorPleaseRestart);
            } finally {
                // wake runs in every outcome so a display thread blocked in sleep wakes and
                // rechecks both flags.
                aDisplay.wake();
            }
        });

        vPostLoginThread.setName("Post Login");
        vPostLoginThread.start();

        // readAndDispatch returns false when no event is pending; sleep then blocks until another
        // event or the wake from the worker.
        while (!aPostLoginComplete && !aLoginAborted) {
            if (!aDisplay.readAndDispatch()) {
                aDisplay.sleep();
            }
        }

        // True only when no fatal error was recorded; an error raised earlier by doLogin also
        // makes this false, since the flag is never cleared.
        return !aLoginAborted;
    }

}
