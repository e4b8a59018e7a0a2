/*
 * Implements the DriverInstaller service by finding driver zip archives under setup/drivers in the
 * working directory. Each archive is unpacked into its own temporary folder, and that folder is
 * passed to DriverInstallerProcessHandler for install or uninstall. Each batch is wrapped in one
 * system restore point, and the id returned when it begins is handed back when it ends. Install
 * handles the flash, activation and PST archives in that order, while uninstall leaves out the PST
 * archive. isAvailable reports true only for a process with administrator rights.
 */
package com.velnenor.cs.driverinstaller.win32.x86.internal;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.devicemanager.DeviceManagerHelper;
import com.velnenor.cs.driverinstaller.DriverInstallerErrorCodes;
import com.velnenor.cs.driverinstaller.api.DriverInstaller;
import com.velnenor.cs.generic.file.FileUtils;
import com.velnenor.cs.generic.zip.ZipFileExtractor;
import com.velnenor.cs.uac.UACHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class DriverInstallerImpl implements DriverInstaller {

	private static LoggerInterface aLogger = LoggingHandler.createLogger();

	private final DriverInstallerProcessHandler aDriverInstallationHandler;
	private final boolean is64BitOS;

	/**
	 * Bitness is read once here, so getActivationDrivers picks the same archive for the life of
	 * this instance.
	 */
	DriverInstallerImpl() {
		aDriverInstallationHandler = new DriverInstallerProcessHandler();
		is64BitOS = new DeviceManagerHelper().is64BitOS();
	}

	@Override
	public boolean isAvailable() {
		if (!UACHelper.getInstance().isRunningAsAdmin()) {
			aLogger.info("This functionality requires administrator privileges.");
			return false;
		}

		return true;
	}

	@Override
	public List<Status> installDefaultDrivers() {
		// Absent archives are skipped, so the list holds zero to three paths; with none, a restore
		// point is still begun and ended and an empty list is returned.
		final List<String> drivers = new ArrayList<String>(6);
		File driversFolder = new File(System.getProperty("user.dir") + File.separator + "setup" + File.separator
				+ "drivers");
		drivers.addAll(getFlashDrivers(driversFolder));
		drivers.addAll(getActivationDrivers(driversFolder));
		drivers.addAll(getPSTDrivers(driversFolder));
		return installDrivers(drivers);
	}

	@Override
	public List<Status> uninstallDefaultDrivers() {
		final List<String> drivers = new ArrayList<String>(6);
		File driversFolder = new File(System.getProperty("user.dir") + File.separator + "setup" + File.separator
				+ "drivers");
		drivers.addAll(getFlashDrivers(driversFolder));
		drivers.addAll(getActivationDrivers(driversFolder));
		return uninstallDrivers(drivers);
	}

	private List<String> getFlashDrivers(File driversFolder) {
		List<String> drivers = new ArrayList<String>(3);
		File flashDrivers = new File(driversFolder, File.separator + "USBFlashDriver.zip");
		if (flashDrivers.exists()) {
			drivers.add(flashDrivers.getAbsolutePath());
		}

		return drivers;
	}

	private List<String> getPSTDrivers(File driversFolder) {
		List<String> drivers = new ArrayList<String>(3);
		File pstDrivers = new File(driversFolder, File.separator + "PSTDrivers.zip");
		if (pstDrivers.exists()) {
			drivers.add(pstDrivers.getAbsolutePath());
		}

		return drivers;
	}

	/**
	 * Only the archive for the running OS bitness is offered, e.g. OMNIKEY64.zip on a 64-bit
	 * system even when OMNIKEY32.zip is also present.
	 */
	private List<String> getActivationDrivers(File driversFolder) {
		List<String> drivers = new ArrayList<String>(1);
		File activationDrivers32 = new File(driversFolder, File.separator + "OMNIKEY32.zip");
		File activationDrivers64 = new File(driversFolder, File.separator + "OMNIKEY64.zip");
		if (is64BitOS) {
			if (activationDrivers64.exists()) {
				drivers.add(activationDrivers64.getAbsolutePath());
			}
		} else {
			if (activationDrivers32.exists()) {
				drivers.add(activationDrivers32.getAbsolutePath());
			}
		}

		return drivers;
	}

	private List<Status> installDrivers(List<String> drivers) {

		aLogger.debug("Driver installation is maintaining " + drivers.size() + " device drivers.");
		// Sized for one status per driver, but an archive that fails to unpack adds no entry, so
		// statuses cannot be matched to archives by index.
		List<Status> status = new ArrayList<Status>(drivers.size());

		int resID;
		// The restore point is begun before the first driver and ended after the last, including
		// when some fail, so the whole batch shares one point.
		resID = aDriverInstallationHandler.beginRestorePoint("Installed Sony Mobile Drivers");

		for (int i = 0; i < drivers.size(); i++) {

			String driver = drivers.get(i);
			// Drops the last four characters, the .zip suffix, to name the folder: a path ending
			// in USBFlashDriver.zip gives <temp>/USBFlashDriver.
			File extractedDriver = new File(UACHelper.getInstance().getTempPath() + File.separator
					+ new File(driver.substring(0, driver.length() - 4)).getName());
			File log = new File(UACHelper.getInstance().getAppDataPath() + File.separator + "log");

			// mkdirs also returns false for a folder that already exists, so this only logs and
			// extraction proceeds either way.
			if (!extractedDriver.mkdirs()) {
				aLogger.info("Directory: " + extractedDriver.getAbsolutePath()
						+ " was not created, or was already present.");
			}
			if (!log.mkdirs()) {
				aLogger.info("Directory: " + log.getAbsolutePath() + " was not created, or was already present.");
			}

			// ZipException must be caught before IOException, of which it is a subclass, so each
			// keeps its own error code; either one ends only this archive and the loop continues.
			try {
				ZipFileExtractor extractor = new ZipFileExtractor(new ZipFile(driver));
				extractor.extractTo(extractedDriver);
				aLogger.debug("Driver zip name is " + driver);
				status.add(aDriverInstallationHandler.installDrivers(extractedDriver, log));
				// Removed only after the helper has returned, since the helper reads the extracted
				// files.
				FileUtils.deleteDir(extractedDriver);
			} catch (ZipException e) {
				aLogger.error(DriverInstallerErrorCodes.EC_D2_003, "Exception when unpacking driver: " + e);
			} catch (IOException e) {
				aLogger.error(DriverInstallerErrorCodes.EC_D2_004, "Exception when unpacking driver: " + e);
			}
		}
		aDriverInstallationHandler.endRestorePoint(resID);
		return status;
	}

	/**
	 * Mirrors installDrivers with the uninstall command and its own error codes; unlike
	 * installDrivers it does not create the log folder.
	 */
	private List<Status> uninstallDrivers(List<String> drivers) {

		aLogger.debug("Driver uninstallation is maintaining " + drivers.size() + " device drivers.");
		List<Status> status = new ArrayList<Status>(drivers.size());

		int resID;
		resID = aDriverInstallationHandler.beginRestorePoint("Uninstalled Sony Mobile Drivers");

		for (int i = 0; i < drivers.size(); i++) {

			String driver = drivers.get(i);
			File extractedDriver = new File(UACHelper.getInstance().getTempPath() + File.separator
					+ new File(driver.substring(0, driver.length() - 4)).getName());
			File log = new File(UACHelper.getInstance().getAppDataPath() + File.separator + "log");

			if (!extractedDriver.mkdirs()) {
				aLogger.info("Directory: " + extractedDriver.getAbsolutePath()
						+ " was not created, or was already present.");
			}

			try {
				ZipFileExtractor extractor = new ZipFileExtractor(new ZipFile(driver));
				extractor.extractTo(extractedDriver);
				status.add(aDriverInstallationHandler.uninstallDrivers(extractedDriver, log));
				FileUtils.deleteDir(extractedDriver);
			} catch (ZipException e) {
				aLogger.error(DriverInstallerErrorCodes.EC_D2_005, "Exception when unpacking driver: " + e);
			} catch (IOException e) {
				aLogger.error(DriverInstallerErrorCodes.EC_D2_006, "Exception when unpacking driver: " + e);
			}
		}
		aDriverInstallationHandler.endRestorePoint(resID);
		return status;
	}
}
