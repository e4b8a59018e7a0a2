/*
 * Picks the helper executables that match the operating system's bitness when the bundle starts.
 * It resolves them from bundle resources to file URLs and registers a DriverInstallerImpl as the
 * DriverInstaller OSGi service. The two public static URLs are state shared with
 * DriverInstallerProcessHandler, which reads them to build command lines. They stay null until
 * start has run, so start must finish before any driver operation launches a process. stop only
 * withdraws the service registration.
 */
package com.velnenor.cs.driverinstaller.win32.x86.internal;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.devicemanager.DeviceManagerHelper;
import com.velnenor.cs.driverinstaller.api.DriverInstaller;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {

	private static LoggerInterface aLogger = LoggingHandler.createLogger();

	private static final String DPINST_WIN32_EXECUTABLE_NAME = "/lib/win32/dpinst.exe";
	private static final String DRIVERINSTALLER_WIN32_EXECUTABLE_NAME = "/lib/win32/DriverInstaller.exe";
	private static final String DIFX_WIN32_LIBRARY_NAME = "/lib/win32/DIFxAPI.dll";
	private static final String DPINST_X64_EXECUTABLE_NAME = "/lib/x64/dpinst.exe";
	private static final String DRIVERINSTALLER_X64_EXECUTABLE_NAME = "/lib/x64/DriverInstaller.exe";
	private static final String DIFX_X64_LIBRARY_NAME = "/lib/x64/DIFxAPI.dll";

	/**
	 * Read by DriverInstallerProcessHandler as the program path and working directory for every
	 * restorepoint, install and uninstall command.
	 */
	public static URL aDeviceInstallerURL = null;
	public static URL aDPInstURL = null;
	private static ServiceRegistration aServiceRegistration;

	@Override
	public void start(BundleContext context) throws Exception {
		boolean isx64 = new DeviceManagerHelper().is64BitOS();
		if (isx64) {
			aDeviceInstallerURL = FileLocator.toFileURL(context.getBundle().getResource(
					DRIVERINSTALLER_X64_EXECUTABLE_NAME));
			// Resolved only so the library is available on disk next to the executable
			FileLocator.toFileURL(context.getBundle().getResource(DIFX_X64_LIBRARY_NAME));
			aDPInstURL = FileLocator.toFileURL(context.getBundle().getResource(DPINST_X64_EXECUTABLE_NAME));
		} else {
			aDeviceInstallerURL = FileLocator.toFileURL(context.getBundle().getResource(
					DRIVERINSTALLER_WIN32_EXECUTABLE_NAME));
			// Resolved only so the library is available on disk next to the executable
			FileLocator.toFileURL(context.getBundle().getResource(DIFX_WIN32_LIBRARY_NAME));
			aDPInstURL = FileLocator.toFileURL(context.getBundle().getResource(DPINST_WIN32_EXECUTABLE_NAME));
		}
		DriverInstaller driverInstaller = new DriverInstallerImpl();
		// The registration is kept so stop can withdraw the service; the null third argument
		// registers it with no service properties.
		aServiceRegistration = context.registerService(DriverInstaller.class.getName(), driverInstaller, null);
		aLogger.debug("Registered OSGi service, interface: " + DriverInstaller.class.getName() + " implementation: "
				+ driverInstaller.getClass());

	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Null when start threw before reaching the registration, for example when a resource
		// could not be resolved to a file URL.
		if (aServiceRegistration != null) {
			aServiceRegistration.unregister();
		}
	}

}
