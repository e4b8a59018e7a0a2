/*
 * Starts the update application: it opens a window on a startup page, refuses to run a second
 * instance, configures the network, applies application and bundle updates, logs in, synchronizes
 * core services and then hands control to a page player built by Guice. Each stage sets the page's
 * task text, and all stages share one progress monitor. Caught failures are logged with an error
 * code and shown in a dialog. The finally block ends the core session and saves preferences on
 * every path out of the try, early returns included. A nested filter accepts only products
 * connected over USB.
 */
package com.velnenor.cs.ma3.updateservice;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.servicelogic.mgmnt.BundleUpdater;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.domain.product.CommunicationMode;
import com.velnenor.cs.ma.fc.core.adapter.AdapterFactory;
import com.velnenor.cs.ma.fc.core.appsynch.ApplicationSyncher;
import com.velnenor.cs.ma.fc.core.login.LoginFactory;
import com.velnenor.cs.ma.fc.core.login.LoginFailedException;
import com.velnenor.cs.ma.fc.core.login.ServerAliasLoginContext;
import com.velnenor.cs.ma.fc.core.login.UserAliasId;
import com.velnenor.cs.ma.fc.core.login.UserAliasId.UserAliasType;
import com.velnenor.cs.ma.fc.core.startup.CoreServices;
import com.velnenor.cs.ma.fc.core.startup.CoreStarter;
import com.velnenor.cs.ma.fc.core.startup.NGConfigurator;
import com.velnenor.cs.ma.fc.domain.filedownload.factory.HttpFileDownloaderFactory;
import com.velnenor.cs.ma.fc.domain.product.Product;
import com.velnenor.cs.ma.fc.domain.product.ProductConnectionInfo;
import com.velnenor.cs.ma3.core.update.ApplicationUpdater;
import com.velnenor.cs.ma3.core.update.BundleUpdaterFactory;
import com.velnenor.cs.ma3.updateservice.internal.ApplicationName;
import com.velnenor.cs.ma3.updateservice.internal.USMessages;
import com.velnenor.cs.ma3.updateservice.internal.UpdateServiceErrorCodes;
import com.velnenor.cs.ma3.updateservice.model.ProductFilter;
import com.velnenor.cs.ma3.updateservice.ui.page.startup.ProxyLoginPresenter;
import com.velnenor.cs.ma3.updateservice.ui.page.startup.StartupPage;
import com.velnenor.cs.ma3.updateservice.ui.page.startup.StartupPageFactory;
import com.velnenor.cs.ma3.updateservice.ui.util.ImageReader;
import com.velnenor.cs.ma3.updateservice.ui.window.USWindowImpl;
import com.velnenor.cs.ma3.updateservice.update.UpdateServiceRestarter;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.awt.image.BufferedImage;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Entry point for the US application.
 * 
 */
public class UpdateServiceApplication extends AbstractUSApplication implements IApplication {

	/** The logger for this class. */
	private static LoggerInterface aLogger = null;

	/** The default lock file name. */
	private static final String DEFAULT_LOCK_FILE_NAME = "Update Service.lock";
	
	/** The path to the updateservice ng.properties. */
	private static final String UPDATESERVICE_NG_PATH = "/us/updateservice/ng.properties";
	
	/** The path to the US user.properties. */
	private static final String US_USER_NG_PROPERTIES = "/us/1/common/userinfo/user.properties";
	
	public UpdateServiceApplication() {
		// The superclass receives the application name and lock file name; the inherited
		// aApplicationName is used later for the window title and environment info.
		super(ApplicationName.UpdateService, DEFAULT_LOCK_FILE_NAME);		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
	 */
	@Override
	public Object start(IApplicationContext context) {
		// The logger is static and only assigned here, so it stays null until start runs.
		aLogger = LoggingHandler.createLogger(getClass().getName());
		aLogger.debug("Starting up Update Service Application");
		
		// Obtained before the try so the finally block can always end the core session.
		final CoreStarter coreStarter= AdapterFactory.getUSAdapter("com.velnenor.cs.ma3.updateservice");
		
		loadPreferences();

		// Created outside the try so every catch block can still show an error dialog in it.
		USWindowImpl usWindow = new USWindowImpl();
		try {
			BufferedImage image = ImageReader.readImage("clienticon_us_32.png");
			String version = getVersion("com.velnenor.cs.ma3.updateservice");
			usWindow.create(aApplicationName, version, image);

			// Display the startup page.
			StartupPage page = StartupPageFactory.createStartupPage();
			usWindow.showPage(page, false);
			aLogger.debug("ui created");

			// Tells the Equinox platform the application is up; it is called only after the
			// startup page is visible.
			context.applicationRunning();
			
			// Returning here still runs the finally block, so the core session is ended and
			// preferences are saved even for a refused second instance.
			if(checkIfAlreadyRunning()) {
				usWindow.showErrorDialog(USMessages.AlreadyRunning_Title, USMessages.AlreadyRunning_Info);
				return IApplication.EXIT_OK;
			}

			ProgressMonitor monitor = page.getProgressMonitor();
			// The total work is unknown, so the monitor reports progress without a fixed amount.
			monitor.beginTask("Starting", ProgressMonitor.UNKNOWN, false);

			page.setStartUpTask(USMessages.Startup_ProgressInitializing);
			final ApplicationSyncher syncher = coreStarter.createApplicationSyncher();
			
			page.setStartUpTask(USMessages.Startup_ProgressConfigureNetwork);
			NGConfigurator ngConfigurator = coreStarter.getNGConfigurator();
			
			// Net storage resources are configured from the two property paths only after the
			// network test succeeds; otherwise the user sees a dialog and the application exits.
			if (!coreStarter.configureNetwork(ngConfigurator.getNetworkTestURL(), new ProxyLoginPresenter(usWindow), false, null)) {
				usWindow.showErrorDialog(USMessages.Startup_NoNetworkTitle,USMessages.Startup_NoNetworkMsg);
				return IApplication.EXIT_OK;
			} else {
				ngConfigurator.configureNetStorageResources(
						UPDATESERVICE_NG_PATH,
						US_USER_NG_PROPERTIES);
			}

			page.setStartUpTask(USMessages.Startup_ProgressServerConnect);
			LoginFactory loginFactory = coreStarter.startPreLogin();

			// An empty or null server name leaves the title unchanged.
			String serverName = coreStarter.getServerEnvironment().getServerName();
			if (serverName != null && !serverName.isEmpty()) {
				// ApplicationName constants are single shared instances, so this environment text
				// is visible wherever UpdateService is used.
				aApplicationName.setEnvironmentInfo(serverName); 
				usWindow.setTitle(" <" + serverName + ">");
			}			

			page.setStartUpTask(USMessages.Startup_ProgressCheckingUpdates);			
			ApplicationUpdater updater = syncher.getApplicationUpdater();
			UpdateServiceRestarter restarter = new UpdateServiceRestarter();
			// Updates run before login; when the restarter reports that a restart is needed, start
			// exits at once and the finally block still cleans up.
			updater.update(restarter, monitor);
			if(restarter.getRestartNeeded()) {
				return IApplication.EXIT_OK;
			} 
			
			// If a bundle updater exists, then update bundles.
			final BundleUpdaterFactory bundleUpdaterFactory = new BundleUpdaterFactory();
			final BundleUpdater bundleUpdater = bundleUpdaterFactory.getBundleUpdater();
			// A null updater means there are no bundles to update, so this step is skipped.
			if (bundleUpdater != null){
				bundleUpdater.update();
			}
			
			ServerAliasLoginContext login = loginFactory.getServerAliasLogin();
			// Logs in with a fixed alias; a failure arrives as LoginFailedException and is
			// reported as the application being unavailable.
			login.login(new UserAliasId("US", UserAliasType.UE_COMMERCIAL));

			page.setStartUpTask(USMessages.Startup_ProgressSynchronizing);
			coreStarter.startPostLogin(login, monitor);

			HttpFileDownloaderFactory downloaderFactory = new HttpFileDownloaderFactory();
			// The download statistics are registered before synchronization, so the same
			// downloader factory's stats take part in session-end events.
			coreStarter.addOnSessionEndEventProvider(downloaderFactory.getDownloadStats());
			
			final CoreServices coreServices = coreStarter.postLoginSynchronize(downloaderFactory, monitor);
			
			// All preparations are done now. Start the page player.
			Injector injector = Guice.createInjector(new USModule(coreServices, usWindow, 
					new ProductFilter[] {new Usb21ProductFilter(), new UsbProductFilter()}, false,
					new OSGiServiceLookUpUtil(this.getClass())));
			// The page player comes from the module built from the core services, the window, the
			// USB filters and an OSGi service lookup.
			ApplicationPagePlayer pageplayer = injector.getInstance(ApplicationPagePlayer.class);
			// The page player becomes the window's closer before play starts.
			usWindow.setWindowCloser(pageplayer);
			pageplayer.play();

		} catch(LoginFailedException e) {
			// This catch is more specific than the later ones, so a login failure gets its own
			// error code and message.
			aLogger.error(UpdateServiceErrorCodes.EC_B6_01F, "Error when logging in: " + e.getMessage(), e);
			usWindow.showErrorDialog(USMessages.Application_Unavailable, USMessages.Application_UnavailableInfo);
			
		} catch (EmmaException e) {
			aLogger.error(UpdateServiceErrorCodes.EC_B6_016, "Error while starting up: " + e.getMessage(), e);
			usWindow.showErrorDialog(USMessages.Application_UnexpectedError, USMessages.Application_UnexpectedErrorInfo);
			
		} catch (Throwable e) {
			// Catching Throwable makes sure any other failure, including errors, is logged and
			// shown to the user.
			aLogger.error(UpdateServiceErrorCodes.EC_B6_017, "Error while starting up: " + e.getMessage(), e);
			usWindow.showErrorDialog(USMessages.Application_UnexpectedError, USMessages.Application_UnexpectedErrorInfo);
			
		} finally {
			// Show the wait cursor while the core is shut down.
			usWindow.showWaitCursor(true);

			coreStarter.endCoreSession(true, false);
			savePreferences();
		}

		// Every path through start, failures included, returns EXIT_OK.
		return IApplication.EXIT_OK;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#stop()
	 */
	@Override
	public void stop() {
	}

	/**
	 * Filter supporting products connected over USB.
	 *
	 */
	static class UsbProductFilter implements ProductFilter {
		@Override
		public boolean isSupported(Product product) {
			// The product must have connection info; a null value here would throw.
			ProductConnectionInfo connectionInfo = product.getConnectionInfo();
			// Only a USB communication mode is accepted; any other mode returns false.
			if(CommunicationMode.USB == connectionInfo.getCommunicationMode()) {
				return true;
			}
			return false;
		}

	}

}
