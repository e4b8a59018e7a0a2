/*
 * Starts and runs the desktop client as an Equinox application. It picks a core adapter from a
 * stored preference and refuses an unsupported Windows version or a second running instance. It
 * then runs pre-login work on a background thread while pumping the SWT event loop, logs in, runs
 * the post-login sequence and runs the workbench until it closes. Listeners registered before
 * login turn logout, password-change, invalid-credential and expiry events into dialogs or a
 * restart, and the dialog handlers share one static semaphore. Once startup passes the lock and
 * transition checks, the finally block always posts a shutdown event, stops peer-to-peer, saves
 * the model and ends the core session.
 */
package com.velnenor.cs.ma3.client.emma;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.shared.login.PasswordErrorStatus;
import com.velnenor.cs.generic.lock.SingleInstanceLock;
import com.velnenor.cs.generic.os.OsTools;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.ChangePasswordEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.InvalidCredentialsEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.LogoutRequestEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.PasswordExpirationEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.NewPasswordEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ShutdownEvent;
import com.velnenor.cs.ma.fc.core.adapter.AdapterFactory;
import com.velnenor.cs.ma.fc.core.login.CoreUserRegistrator;
import com.velnenor.cs.ma.fc.core.login.CredentialUpdateException;
import com.velnenor.cs.ma.fc.core.login.LoginContext;
import com.velnenor.cs.ma.fc.core.login.LoginFactory;
import com.velnenor.cs.ma.fc.core.startup.ApplicationCloser;
import com.velnenor.cs.ma.fc.core.startup.ApplicationEnvironment;
import com.velnenor.cs.ma.fc.core.startup.CoreServices;
import com.velnenor.cs.ma.fc.core.startup.CoreStarter;
import com.velnenor.cs.ma.fc.core.user.Password;
import com.velnenor.cs.ma.fc.core.user.UserName;
import com.velnenor.cs.ma.fc.p2p.P2PController;
import com.velnenor.cs.ma.fc.p2p.P2PControllerFactory;
import com.velnenor.cs.ma3.client.emma.internal.EmmaErrorCodes;
import com.velnenor.cs.ma3.client.emma.internal.Messages;
import com.velnenor.cs.ma3.client.emma.internal.PhoenixChecker;
import com.velnenor.cs.ma3.client.emma.login.DeveloperWorldLoginHandler;
import com.velnenor.cs.ma3.client.emma.login.LoginCredentials;
import com.velnenor.cs.ma3.client.emma.login.LoginHandler;
import com.velnenor.cs.ma3.client.emma.login.LoginResult;
import com.velnenor.cs.ma3.client.emma.login.ServiceClientLoginHandler;
import com.velnenor.cs.ma3.client.emma.login.StartupWindow;
import com.velnenor.cs.ma3.client.emma.preferences.EmmaPreferences;
import com.velnenor.cs.ma3.client.emma.ui.ServerReconnectionManager;
import com.velnenor.cs.ma3.client.emma.ui.controller.ApplicationDialogDisplayer;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.login.ChangePasswordDialog;
import com.velnenor.cs.ma3.client.emma.ui.login.InvalidCredentialsDialog;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelHandler;
import com.velnenor.cs.ma3.client.emma.ui.util.StatusListener;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.ecs.communication.api.exception.BadRequestException;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * This class controls all aspects of the application's execution.
 */
public class EmmaApplication
  implements IApplication
{
  /** The name of the lock file. */
  public static final String DEFAULT_LOCK_FILE_NAME = "Emma.lock";

  /**
   * Turns elapsed milliseconds into whole seconds for the shutdown event; integer division
   * truncates, so 2999 ms counts as 2 seconds.
   */
  private static final long MILLI_TO_SECOND_DENOMINATOR = 1000;

  private static LoggerInterface aLogger = LoggingHandler.createLogger();

  /**
   * Set at the start of start() and read later by changePassword and the finally block's shutdown
   * call, so those paths depend on start() having run first.
   */
  private CoreStarter aCoreStarter;

  /** We can only allow one logout action per session. */
  private boolean aOnGoingLogout;
  /**
   * Serialises logout callers while they test and set aOnGoingLogout; the restart callback on the
   * UI thread also writes the flag.
   */
  private final Object aLogoutLock = new Object();

  /** Single permit so that only one dialog is displayed at a time as a result of received events. */
  private final static Semaphore aSemaphore = new Semaphore(1);
  private final static StatusListener aStatusListener = new StatusListener();

  /**
   * Returns EXIT_RESTART only when the workbench itself asked for a restart; every early exit,
   * failed login and caught error ends in EXIT_OK.
   */
  @Override
  public Object start(IApplicationContext aContext)
    throws Exception
  {
    long startTime = System.currentTimeMillis();
    // This one preference decides the adapter, the login handler chosen below and the link shown
    // in the unsupported-OS dialog.
    boolean isDeveloperWorld = PreferenceStorageProvider.getStorageService().getBooleanValue(EmmaPreferences.DEVELOPERWORLD);

    // Developer World is the flash tool client (ClientInfo.isFlashTool()).
    OsTools.OS os = OsTools.getInstance().getOs();
    // The EmmaCloser handed to the adapter lets the core ask for a shutdown, which shows an error
    // and then calls stop().
    aCoreStarter = isDeveloperWorld
      ? AdapterFactory.getFlashToolAdapter(new EmmaCloser(), "com.velnenor.cs.ma3.client.emma", os)
      : AdapterFactory.getEmmaAdapter(new EmmaCloser(), "com.velnenor.cs.ma3.client.emma", os);

    // The display is created before any check so the early-exit dialogs have a display; each early
    // return disposes it again.
    Display display = PlatformUI.createDisplay();
    display.getThread().setName("UI Thread");

    // An unsupported OS ends the run before the lock file is touched, so no lock is held and no
    // shutdown sequence runs.
    if (!isOSSupported())
    {
      String linkAddress = isDeveloperWorld ? Messages.AddressDW : Messages.AddressEmma;
      EmmaMessageDialog.openInformation(display.getActiveShell()
        , Messages.DialogUnsupportedOS_Title
        , Messages.DialogUnsupportedOS_Message
        , linkAddress, linkAddress);
      display.dispose();
      return IApplication.EXIT_OK;
    }

    ApplicationEnvironment environment = aCoreStarter.getApplicationEnvironment();
    // The lock file lives in the application data directory, so instances that share that
    // directory exclude each other.
    String lockFilePath = environment.getApplicationDataPath() + File.separator + DEFAULT_LOCK_FILE_NAME;
    SingleInstanceLock moduleLock = new SingleInstanceLock(lockFilePath);

    // lock() returning false means another instance holds the file; applicationRunning() is
    // signalled first so the container treats startup as done before the error dialog appears.
    if (!moduleLock.lock())
    {
      aContext.applicationRunning();
      EmmaMessageDialog.openError(display.getActiveShell()
        , Messages.EmmaApplication_AlreadyRunningTitle
        , Messages.EmmaApplication_AlreadyRunningInfo);
      display.dispose();
      return IApplication.EXIT_OK;
    }

    // Forward platform log entries to the status log adapter.
    EmmaStatusLogAdapter statusLogAdapter = new EmmaStatusLogAdapter();
    // Every platform log entry is forwarded to the same adapter that is later passed to the
    // workbench advisor.
    Platform.addLogListener((status, plugin) -> statusLogAdapter.logStatus(status));
    // When the transition-period-three logic runs, the application stops here; this return lies
    // before the try block, so the finally shutdown does not run.
    if (PhoenixChecker.TransitionPeriod.THREE.tryExecute(isDeveloperWorld))
    {
      aLogger.info("Logic for transition period 3 executed.");
      aLogger.error("Not allowed to continue. Shutting down. Re-install of Emma is the only option.");
      display.dispose();
      return IApplication.EXIT_OK;
    }

    // These defaults survive a failed startup: shutdown receives false for closed-by-user, and a
    // return code of 0 maps to EXIT_OK.
    boolean isClosedByEndUser = false;
    int returnCode = 0;
    try
    {
      // Listeners are registered before the startup window opens, so events posted during
      // pre-login and login already reach them; each handler re-checks the event type before
      // casting or acting.
      getEventService().addEventListener(new EventListener()
      {
        @Override
        public void handleEvent(Event aEvent)
        {
          if (aEvent instanceof LogoutRequestEvent)
          {
            Runnable logoutRunnable = () -> logout(((LogoutRequestEvent) aEvent).isForced(), ((LogoutRequestEvent) aEvent).getLogoutCause());
            // Logout runs on its own thread, so the thread delivering the event does not wait on
            // aLogoutLock or on the logout dialogs.
            new Thread(logoutRunnable).start();
          }
        }
      }, LogoutRequestEvent.class);

      getEventService().addEventListener(new EventListener()
      {
        @Override
        public void handleEvent(Event aEvent)
        {
          if (ChangePasswordEvent.class.isInstance(aEvent))
          {
            changePassword();
          }
        }
      }, ChangePasswordEvent.class);

      getEventService().addEventListener(new EventListener()
      {
        @Override
        public void handleEvent(Event aEvent)
        {
          if (InvalidCredentialsEvent.class.isInstance(aEvent))
          {
            changeCredentials();
          }
        }
      }, InvalidCredentialsEvent.class);

      getEventService().addEventListener(new EventListener()
      {
        @Override
        public void handleEvent(Event aEvent)
        {
          if (PasswordExpirationEvent.class.isInstance(aEvent))
          {
            passwordExpirationWarning(((PasswordExpirationEvent) aEvent).getSecondsRemaining());
          }
        }
      }, PasswordExpirationEvent.class);

      aContext.applicationRunning();

      // The startup window carries the progress screen for pre-login, is handed to the login
      // handler and is closed only just before the workbench starts.
      StartupWindow startupWindow = new StartupWindow(display);
      startupWindow.open();
      ProgressMonitor progressMonitor = startupWindow.showProgressScreen();

      EmmaPreLoginThread preLoginThread = new EmmaPreLoginThread(aCoreStarter, progressMonitor);
      preLoginThread.start();
      // Pumping the UI loop while the pre-login thread runs keeps the startup window responsive;
      // sleep() waits for the next event instead of spinning.
      while (preLoginThread.isAlive())
      {
        if (!display.readAndDispatch())
        {
          display.sleep();
        }
      }

      EmmaPreLoginThread.PreloginResult preloginResult = preLoginThread.getResult();
      // An exception caught on the pre-login thread is rethrown here so the catch blocks below log
      // it and show it; a needed restart returns EXIT_OK after the finally block runs shutdown.
      if (preloginResult.getException() != null)
      {
        throw preloginResult.getException();
      }
      if (preloginResult.isRestartNeeded())
      {
        return IApplication.EXIT_OK;
      }

      LoginFactory loginFactory = preloginResult.getLoginFactory();

      CoreUserRegistrator userRegistrator = aCoreStarter.getUserRegistrator();

      LoginHandler loginHandler = null;

      boolean isDeveloperWorldLogin = PreferenceStorageProvider.getStorageService().getBooleanValue(EmmaPreferences.DEVELOPERWORLD_LOGIN);
      // The developer-world handler is used only when developer-world mode is on and its login
      // preference is off; every other combination uses the service client handler with explicit
      // credentials.
      if (isDeveloperWorld && !isDeveloperWorldLogin)
      {
        aLogger.debug("DeveloperWorld is True");
        loginHandler = new DeveloperWorldLoginHandler(loginFactory, display, startupWindow);
      }
      else
      {
        // The system properties override the stored credentials only when emma.username is set;
        // with a username property but no password property, the password stays null.
        String username = System.getProperty("emma.username");
        String password = System.getProperty("emma.password");
        if (null == username)
        {
          username = PreferenceStorageProvider.getStorageService().getStringValue(EmmaPreferences.USER_NAME);
          password = PreferenceStorageProvider.getStorageService().getStringValue(EmmaPreferences.USER_PASSWORD);
        }
        LoginCredentials credentials = new LoginCredentials(username, password);
        loginHandler = new ServiceClientLoginHandler(loginFactory, userRegistrator, display,
                                                     startupWindow, environment, credentials);
      }

      CommunicationManager communicationManager = getCommunicationManager();
      // The online state is read once here and decides how the login screen behaves.
      boolean isOnline = communicationManager.isOnline(true);
      LoginResult loginResult = loginHandler.showLoginScreen(isOnline);

      // A failed or abandoned login exits normally; the finally block still runs the shutdown
      // sequence.
      if (!loginResult.isLoginSuccessfull())
      {
        return IApplication.EXIT_OK;
      }

      LoginContext loginContext = loginResult.getLoginContext();

      // The post-login sequence receives the OSGi service context of this bundle alongside the
      // core starter and the login context.
      EmmaPostLoginSequence postLoginSequence = new EmmaPostLoginSequence(aCoreStarter, loginContext,
        EclipseContextFactory.getServiceContext(FrameworkUtil.getBundle(getClass()).getBundleContext()));
      if (!loginHandler.doPostLogin(postLoginSequence))
      {
        return IApplication.EXIT_OK;
      }

      CoreServices coreServices = postLoginSequence.getCoreServices();

      // Reconnection handling starts only after the post-login sequence has produced the core
      // services it needs.
      ServerReconnectionManager reconnectionManager = new ServerReconnectionManager(communicationManager
        , coreServices);
      reconnectionManager.startListening();

      ApplicationWorkbenchAdvisor workbenchAdvisor = new ApplicationWorkbenchAdvisor(statusLogAdapter, coreServices);

      startupWindow.closeWindow();

      // Blocks until the workbench exits; its return code decides restart versus normal exit at
      // the end of start().
      returnCode = PlatformUI.createAndRunWorkbench(display, workbenchAdvisor);
      isClosedByEndUser = workbenchAdvisor.isClosedByEndUser();
    }
    catch (EmmaException e)
    {
      // Startup errors are logged and reported in a dialog rather than thrown, so the finally
      // block and the normal return still run.
      LoggingHandler.createLogger().error(EmmaErrorCodes.EC_B0_001, "Exception during startup: " + e.getMessage(), e);
      showErrorDialog(display, e);
    }
    catch (Throwable e)
    {
      LoggingHandler.createLogger().error(EmmaErrorCodes.EC_B0_000, "Throwable during startup: " + e.getMessage(), e);
      // Any other Throwable is wrapped in an error Status and an EmmaException so the same dialog
      // path shows the generic startup message.
      Status status = new Status(IStatus.ERROR,
          "com.velnenor.cs.ma3.client.emma",
          Messages.EmmaApplication_UnexpectedErrorStartup,
          e);
      EmmaException ex = new EmmaException(status, Messages.EmmaApplication_UnexpectedErrorStartup);
      showErrorDialog(display, ex);
    }
    finally
    {
      // Elapsed time counts from the first line of start(), including the pre-login wait and the
      // whole workbench session; toIntExact throws if the seconds exceed the int range.
      int seconds = Math.toIntExact((System.currentTimeMillis() - startTime) / MILLI_TO_SECOND_DENOMINATOR);
      shutdown(aCoreStarter, isClosedByEndUser, seconds);

      // The display is disposed only after shutdown, so the shutdown steps still run with a live
      // display.
      display.dispose();
    }

    return returnCode == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
  }

  /**
   * Looks up the communication manager through this bundle's context on every call; nothing is
   * cached, so each caller gets the service registered at that moment.
   */
  private CommunicationManager getCommunicationManager()
  {
    BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
    OSGiServiceLookUp serviceLookUp = new OSGiServiceLookUpUtil(context);
    return serviceLookUp.getService(CommunicationManager.class);
  }

  /**
   * Opens the invalid-credentials dialog on the UI thread; nothing is shown before the workbench
   * runs or while another event dialog holds the semaphore, and such events are dropped.
   */
  private void changeCredentials()
  {
    if (!PlatformUI.isWorkbenchRunning())
    {
      return;
    }

    Display display = PlatformUI.getWorkbench().getDisplay();
    if (display == null || display.isDisposed())
    {
      return;
    }

    if (!aSemaphore.tryAcquire())
    {
      return;
    }

    // Session values are read inside the async block, so the dialog shows the user name and
    // password current at display time.
    SessionProperties properties = SessionProperties.getInstance();

    display.asyncExec(() ->
    {
      UserName userName = new UserName(properties.getUserName());
      Password oldPassword = new Password(properties.getUserPassword());
      // The dialog is parented to the top-level shell of whatever is active, which is raised first
      // so the dialog does not open behind it.
      Shell shell = findAncestorShell(display.getActiveShell());
      if (shell != null)
      {
        shell.setActive();
      }
      InvalidCredentialsDialog credentialsDialog = new InvalidCredentialsDialog(shell, userName, oldPassword);
      // On OK the new password goes into the session properties first and is then announced
      // through a NewPasswordEvent; cancel changes nothing.
      if (credentialsDialog.open() == IDialogConstants.OK_ID)
      {
        String newPassword = credentialsDialog.getNewPassword();
          SessionProperties.getInstance().setUserPassword(newPassword);
          getEventService().postEvent(new NewPasswordEvent(newPassword));
      }
      aSemaphore.release();
    });
  }

  /**
   * Asks whether to change an expiring password; like the other dialog handlers, it drops the
   * event when the workbench is not running or a dialog already holds the semaphore.
   */
  private void passwordExpirationWarning(final long aSecondsRemaining)
  {
    if (!PlatformUI.isWorkbenchRunning())
    {
      return;
    }

    Display display = PlatformUI.getWorkbench().getDisplay();
    if (display == null || display.isDisposed())
    {
      return;
    }

    if (!aSemaphore.tryAcquire())
    {
      return;
    }

    display.asyncExec(() ->
    {
      boolean changePassword = false;
      try
      {
        Shell activeShell = findAncestorShell(display.getActiveShell());
        if (activeShell != null)
        {
          activeShell.setActive();
        }

        // Seconds become whole days, truncating: 200000 seconds is about 2.3 days and is shown as
        // 2.
        long daysRemaining = TimeUnit.SECONDS.toDays(aSecondsRemaining);
        changePassword = EmmaMessageDialog.openQuestion(activeShell
      , Messages.PasswordExpirationWarning_Title
      , String.format(Messages.PasswordExpirationWarning_Text, daysRemaining));
      }
      finally
      {
        // The permit is released before the ChangePasswordEvent is posted; otherwise
        // changePassword, which needs the same permit, would find it taken and return.
        aSemaphore.release();
      }
      if (changePassword)
      {
        getEventService().postEvent(new ChangePasswordEvent(Collections.emptyList()));
      }
    });
  }

  /**
   * Shows the change-password dialog repeatedly on the UI thread until the change succeeds, the
   * user cancels or a connection failure occurs; each retry carries the last error message and
   * rechecks the online state.
   */
  private void changePassword()
  {
    if (!PlatformUI.isWorkbenchRunning())
    {
      return;
    }

    Display display = PlatformUI.getWorkbench().getDisplay();
    if (display == null || display.isDisposed())
    {
      return;
    }

    final SessionProperties properties = SessionProperties.getInstance();

    if (!aSemaphore.tryAcquire())
    {
      return;
    }

    display.asyncExec(() ->
    {
      boolean done = false;
      String message = "";
      while (!done)
      {
        UserName userName = new UserName(properties.getUserName());
        Password oldPassword = new Password(properties.getUserPassword());
        Shell activeShell = findAncestorShell(display.getActiveShell());
        if (activeShell != null)
        {
          activeShell.setActive();
        }
        ChangePasswordDialog changeDialog = new ChangePasswordDialog(activeShell,
                                                                     PlatformUI.getWorkbench().getService(IEclipseContext.class),
                                                                     userName, oldPassword,
                                                                     message, getCommunicationManager().isOnline(true));

        // Defaulting to done means a cancelled dialog, or a workbench that has stopped meanwhile,
        // ends the loop.
        done = true;
        if (changeDialog.open() == IDialogConstants.OK_ID && PlatformUI.isWorkbenchRunning())
        {
          Password newPassword = new Password(changeDialog.getPassword());

          try
          {
            // The server change comes first, then the session password, the stored digest and the
            // confirmation; if the server call throws, no local state has changed.
            aCoreStarter.getUserRegistrator().changePassword(newPassword);

            SessionProperties.getInstance().setUserPassword(newPassword.getPassword());

            updateStoredPassword(newPassword);
            EmmaMessageDialog.openInformation(display.getActiveShell(), Messages.LoginHandler_NewPassword
                  , Messages.LoginHandler_NewPasswordRegistered);
          }
          catch (CredentialUpdateException ex)
          {
            // A rejected change loops back with the error shown in the dialog, but a connection
            // failure ends the loop after the error dialog, because retrying offline cannot
            // succeed.
            done = false;
            message = getErrorMessage(ex);
            EmmaMessageDialog.openError(display.getActiveShell()
                  , EmmaUIMessages.ChangePasswordDialog_NewPassword, message);
            if (ex.hasIOException())
            {
              done = true;
            }
          }
        }
      }
      aSemaphore.release();
    });
  }

  /**
   * Stores the SHA-256 digest of the new password as a session setting; any failure is only
   * logged, so the password change still counts as done.
   */
  private static void updateStoredPassword(Password aNewPassword)
  {
    try
    {
      SessionProperties.getInstance().setSetting("STORED_PASSWORD"
          , aNewPassword.getMessageDigest(Password.DigestAlgorithm.SHA_256));
    }
    catch (Exception e)
    {
      aLogger.error("Could not store hashed password"
        , e);
    }
  }

  /**
   * Climbs parent links to the top-level shell; a dialog shell whose parent is the main window
   * yields the main window, and null in gives null out.
   */
  private static Shell findAncestorShell(Shell aShell)
  {
    Shell currentShell = aShell;
    while (currentShell != null && currentShell.getParent() != null)
    {
      currentShell = currentShell.getParent().getShell();
    }
    return currentShell;
  }

  /**
   * Starts from the generic failure text; an IO cause without a BadRequestException switches it to
   * the no-connection text, and reasons from a BadRequestException can replace it, with
   * insufficient complexity checked before recently used.
   */
  private static String getErrorMessage(CredentialUpdateException aException)
  {
    List<String> reasons = Collections.emptyList();
    String message = Messages.LoginHandler_ChangePasswordFailed;
    if (aException.getCause() != null && BadRequestException.class.isInstance(aException.getCause()))
    {
      BadRequestException requestException = (BadRequestException) aException.getCause();
      reasons = requestException.getReasons();
    }
    else if (aException.hasIOException())
    {
      message = Messages.ChangePassword_NoConnection;
    }
    if (reasons.contains(PasswordErrorStatus.INSUFFICIENT_COMPLEXITY.name()))
    {
      message = Messages.ChangePassword_InsufficientComplexity;
    }
    else if (reasons.contains(PasswordErrorStatus.RECENTLY_USED.name()))
    {
      message = Messages.ChangePassword_RecentlyUsed;
    }
    return message;
  }

  /**
   * Performs at most one logout at a time: the flag is set under the lock, forced logouts first
   * show an error matching the cause, and the restart is then queued on the UI thread.
   */
  private void logout(boolean isForced, LogoutRequestEvent.LogoutCause aLogoutCause)
  {
    synchronized (aLogoutLock)
    {
      final Display display = PlatformUI.getWorkbench().getDisplay();
      if (aOnGoingLogout)
      {
        return;
      }
      if (display.isDisposed())
      {
        return;
      }
      aOnGoingLogout = true;

      final ApplicationDialogDisplayer applicationDialogDisplayer = new ApplicationDialogDisplayer(display);

      if (isForced)
      {
        if (aLogoutCause.equals(LogoutRequestEvent.LogoutCause.PRODUCT_SYNC_FAILED))
        {
          applicationDialogDisplayer.displayError(Messages.LoginHandler_ProductSynchronizationError);
        }
        else if (aLogoutCause.equals(LogoutRequestEvent.LogoutCause.LOCKED_OUT))
        {
          applicationDialogDisplayer.displayError(Messages.LoginHandler_LockedOut);
        }
        else if (aLogoutCause.equals(LogoutRequestEvent.LogoutCause.DISABLED))
        {
          applicationDialogDisplayer.displayError(Messages.LoginHandler_Disabled);
        }
        else
        {
          applicationDialogDisplayer.displayError(Messages.EmmaApplication_ForcedLogout);
        }
      }

      display.asyncExec(() ->
      {
        aLogger.info("Emma client is restarted due to " + (isForced ? "unauthorized server call" : "user request"));
        // restart() returns false when the restart does not go ahead, which clears the flag so a
        // later logout request is accepted again.
        aOnGoingLogout = PlatformUI.getWorkbench().restart();
      });
    }
  }

  /**
   * Falls back to the generic startup message when the exception has no localized message or an
   * empty one.
   */
  private void showErrorDialog(Display aDisplay, EmmaException aException)
  {
    ApplicationDialogDisplayer applicationDialogDisplayer = new ApplicationDialogDisplayer(aDisplay);
    String errorMessage = aException.getLocalizedMessage();
    if (errorMessage == null || errorMessage.length() <= 0)
    {
      errorMessage = Messages.EmmaApplication_UnexpectedErrorStartup;
    }
    applicationDialogDisplayer.displayError(errorMessage);
  }

  /**
   * The shutdown event goes out first so listeners learn the session length even if later steps
   * fail; peer-to-peer is stopped before the model is saved and the core session is ended.
   */
  private void shutdown(CoreStarter aCoreStarter, boolean aIsClosedByEndUser, int aDuration)
  {
    // Send out event first, regardless if the core-session has ended successfully
    getEventService().postEvent(new ShutdownEvent(aDuration));

    // Make sure p2p is stopped before going on
    P2PController controller = P2PControllerFactory.getController();
    if (controller != null)
    {
      controller.stop();
    }

    ModelHandler.getInstance().saveModel();

    aCoreStarter.endCoreSession(aIsClosedByEndUser, true);
  }

  /**
   * Closes the workbench synchronously on its UI thread when it is running; the framework and
   * EmmaCloser both call this, and a disposed display is skipped.
   */
  public void stop()
  {
    if (PlatformUI.isWorkbenchRunning())
    {
      final IWorkbench workbench = PlatformUI.getWorkbench();
      if (workbench == null)
      {
        return;
      }
      final Display display = workbench.getDisplay();
      display.syncExec(() ->
      {
        if (!display.isDisposed())
        {
          workbench.close();
        }
      });
    }
  }

  private EventService getEventService()
  {
    BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
    OSGiServiceLookUp serviceLookUp = new OSGiServiceLookUpUtil(context);
    return serviceLookUp.getService(EventService.class);
  }

  /**
   * Verifies that the operating system is supported.
   * Only Windows 7, 8,  8.1 and 10 are supported.
   */
  private static boolean isOSSupported()
  {
    // Matches os.name exactly against the four listed names, so any other value, such as a newer
    // Windows release, is treated as unsupported.
    String platformName = System.getProperty("os.name");

    switch (platformName)
    {
      case "Windows 7":
      case "Windows 8":
      case "Windows 8.1":
      case "Windows 10":
        return true;
      default:
        return false;
    }
  }

  /**
   * Inner class so the core's shutdown request can reach the enclosing application's stop().
   */
  class EmmaCloser
    implements ApplicationCloser
  {
    @Override
    public void shutdownRequired(final String aReason)
    {
      final Display display = Display.getDefault();
      // syncExec blocks the requesting thread until the error dialog, with the reason on its own
      // line, is dismissed; only then is the workbench closed.
      display.syncExec(() ->EmmaMessageDialog
            .openError(display.getActiveShell(), Messages.EmmaApplication_Terminating
            , Messages.EmmaApplication_TerminatingInfo + "\n" + aReason));

      EmmaApplication.this.stop();
    }
  }
}
