/*
 * Builds command lines for external Windows helper programs, runs each one to completion with its
 * output discarded, and turns the exit code into a DriverInstaller.Status. Most methods launch the
 * DriverInstaller executable with a subcommand through startProcess. installDriversUsingDPInst
 * launches dpinst through startDPInstProcess, and installExtraPackages runs whatever program it is
 * given. Both launchers take the executable path and working directory from the URLs that
 * Activator.start sets. Integer.MIN_VALUE stands for a process that could not be run or waited
 * for, and parseExitValue maps that value to ERROR.
 */
package com.velnenor.cs.driverinstaller.win32.x86.internal;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.driverinstaller.DriverInstallerErrorCodes;
import com.velnenor.cs.driverinstaller.api.DriverInstaller;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DriverInstallerProcessHandler {

	private static LoggerInterface aLogger = LoggingHandler.createLogger();

	/**
	 * Returns the helper's raw exit code, which the caller uses as the restore point id and passes
	 * unchanged to endRestorePoint; it is Integer.MIN_VALUE if the helper could not be run.
	 */
	int beginRestorePoint(String name) {
		aLogger.debug("Creating new system restore point.");
		int exitValue = Integer.MIN_VALUE;
		ArrayList<String> lCommands = new ArrayList<String>();

		// begin restore point
		lCommands.clear();
		lCommands.add("restorepoint"); // command
		lCommands.add("-begin"); // argument
		lCommands.add(name); // argument
		exitValue = startProcess(lCommands);
		return exitValue;
	}

	DriverInstaller.Status installDrivers(File source, File log) {
		aLogger.debug("Installing drivers.");
		int exitValue = Integer.MIN_VALUE;
		ArrayList<String> lCommands = new ArrayList<String>();

		// install
		lCommands.clear();
		lCommands.add("install"); // command
		lCommands.add("-source"); // argument
		lCommands.add(source.getAbsolutePath()); // value
		lCommands.add("-log"); // argument
		lCommands.add(log.getAbsolutePath()); // value
		exitValue = startProcess(lCommands);

		return parseExitValue(exitValue);
	}

	/**
	 * localMachine appends /LM after the source path; the exit code is decoded by the same
	 * parseExitValue as the other install paths.
	 */
	DriverInstaller.Status installDriversUsingDPInst(File source, File log, boolean localMachine) {
		aLogger.debug("Installing drivers using DPInst.");
		int exitValue = Integer.MIN_VALUE;
		ArrayList<String> lCommands = new ArrayList<String>();

		// install
		lCommands.clear();
		lCommands.add("/PATH"); // argument
		lCommands.add(source.getAbsolutePath());
		if (localMachine)
			lCommands.add("/LM");

		exitValue = startDPInstProcess(lCommands);

		return parseExitValue(exitValue);
	}

	/**
	 * Runs processPath itself, with its own folder as working directory, and counts only exit code
	 * 0 as SUCCESS; the byte-wise decoding of parseExitValue is not applied here.
	 */
	DriverInstaller.Status installExtraPackages(File processPath, List<String> argumentsList) {
		int exitValue = Integer.MIN_VALUE;
		ArrayList<String> lCommands = new ArrayList<String>();

		try {
			lCommands.add(processPath.getAbsolutePath());

			for (String s : argumentsList) {
				lCommands.add(s);
			}

			aLogger.debug("Starting process.");
			ProcessBuilder lProcessBuilder = new ProcessBuilder(lCommands);
			lProcessBuilder.directory(processPath.getParentFile());
			lProcessBuilder.redirectErrorStream(true);
			lProcessBuilder.redirectOutput(ProcessBuilder.Redirect.DISCARD);

			aLogger.debug("Command: " + lProcessBuilder.command());
			aLogger.debug("Directory: " + lProcessBuilder.directory());
			Process lProcess = lProcessBuilder.start();
			exitValue = lProcess.waitFor();
			aLogger.debug("Exit value: 0x" + Integer.toHexString(exitValue) + " (" + exitValue + ")");
			if (exitValue == 0)
				return DriverInstaller.Status.SUCCESS;
			else
				return DriverInstaller.Status.ERROR;
		} catch (NullPointerException e) {
			aLogger.error(DriverInstallerErrorCodes.EC_D2_000, "Exception when starting process.", e);
		} catch (InterruptedException e) {
			aLogger.error(DriverInstallerErrorCodes.EC_D2_001, "Exception when starting process.", e);
		} catch (IOException e) {
			aLogger.error(DriverInstallerErrorCodes.EC_D2_002, "Exception when starting process.", e);
		}

		return DriverInstaller.Status.ERROR;
	}

	/**
	 * Same command shape as installDrivers but with the uninstall subcommand, and the result is
	 * decoded by parseExitValue.
	 */
	DriverInstaller.Status uninstallDrivers(File source, File log) {
		aLogger.debug("Uninstalling drivers.");
		int exitValue = Integer.MIN_VALUE;
		ArrayList<String> lCommands = new ArrayList<String>();

		// uninstall
		lCommands.clear();
		lCommands.add("uninstall"); // command
		lCommands.add("-source"); // argument
		lCommands.add(source.getAbsolutePath()); // value
		lCommands.add("-log"); // argument
		lCommands.add(log.getAbsolutePath()); // value
		exitValue = startProcess(lCommands);

		return parseExitValue(exitValue);
	}

	/**
	 * The exit code of the end command is ignored, so nothing is reported if closing the restore
	 * point fails.
	 */
	void endRestorePoint(int resID) {
		aLogger.debug("Ending system restore point.");
		ArrayList<String> lCommands = new ArrayList<String>();

		// end restore point
		lCommands.clear();
		lCommands.add("restorepoint"); // command
		lCommands.add("-end"); // argument
		lCommands.add(String.valueOf(resID)); // value
		startProcess(lCommands);
	}

	/**
	 * Runs the DriverInstaller helper with the given arguments and blocks until it exits. If
	 * Activator.aDeviceInstallerURL is still null because start has not run, the resulting
	 * NullPointerException is caught and logged, and Integer.MIN_VALUE is returned.
	 */
	private int startProcess(ArrayList<String> arguments) {
		int exitValue = Integer.MIN_VALUE;
		ArrayList<String> lCommands = new ArrayList<String>();

		try {
			lCommands.add(new File(Activator.aDeviceInstallerURL.getFile()).getAbsolutePath());
			lCommands.addAll(arguments);

			aLogger.debug("Starting process.");
			ProcessBuilder lProcessBuilder = new ProcessBuilder(lCommands);
			// The working directory is the executable's folder, which is the same bundle folder as
			// the DIFxAPI.dll resource resolved by Activator.
			lProcessBuilder.directory(new File(Activator.aDeviceInstallerURL.getFile()).getParentFile());
			lProcessBuilder.redirectErrorStream(true);
			// Output is merged and discarded so the child cannot block on a full pipe while
			// waitFor waits.
			lProcessBuilder.redirectOutput(ProcessBuilder.Redirect.DISCARD);

			aLogger.debug("Command: " + lProcessBuilder.command());
			aLogger.debug("Directory: " + lProcessBuilder.directory());
			Process lProcess = lProcessBuilder.start();
			exitValue = lProcess.waitFor();
			aLogger.debug("Exit value: 0x" + Integer.toHexString(exitValue) + " (" + exitValue + ")");
		} catch (NullPointerException e) {
			aLogger.error(DriverInstallerErrorCodes.EC_D2_000, "Exception when starting process.", e);
		} catch (InterruptedException e) {
			aLogger.error(DriverInstallerErrorCodes.EC_D2_001, "Exception when starting process.", e);
		} catch (IOException e) {
			aLogger.error(DriverInstallerErrorCodes.EC_D2_002, "Exception when starting process.", e);
		}

		return exitValue;
	}

	/**
	 * Same as startProcess, but launches dpinst from Activator.aDPInstURL.
	 */
	private int startDPInstProcess(ArrayList<String> arguments) {
		int exitValue = Integer.MIN_VALUE;
		ArrayList<String> lCommands = new ArrayList<String>();

		try {
			lCommands.add(new File(Activator.aDPInstURL.getFile()).getAbsolutePath());
			lCommands.addAll(arguments);

			aLogger.debug("Starting process.");
			ProcessBuilder lProcessBuilder = new ProcessBuilder(lCommands);
			lProcessBuilder.directory(new File(Activator.aDPInstURL.getFile()).getParentFile());
			lProcessBuilder.redirectErrorStream(true);
			lProcessBuilder.redirectOutput(ProcessBuilder.Redirect.DISCARD);

			aLogger.debug("Command: " + lProcessBuilder.command());
			aLogger.debug("Directory: " + lProcessBuilder.directory());
			Process lProcess = lProcessBuilder.start();
			exitValue = lProcess.waitFor();
			aLogger.debug("Exit value: 0x" + Integer.toHexString(exitValue) + " (" + exitValue + ")");
		} catch (NullPointerException e) {
			aLogger.error(DriverInstallerErrorCodes.EC_D2_000, "Exception when starting process.", e);
		} catch (InterruptedException e) {
			aLogger.error(DriverInstallerErrorCodes.EC_D2_001, "Exception when starting process.", e);
		} catch (IOException e) {
			aLogger.error(DriverInstallerErrorCodes.EC_D2_002, "Exception when starting process.", e);
		}

		return exitValue;
	}

	private DriverInstaller.Status parseExitValue(int exitValue) {
		/* Each byte of the exit value is reduced to its count by a modulo with (byte base - 1) */
		int packagesInstalled;
		packagesInstalled = (exitValue & 0x000000ff);
		if (packagesInstalled > 0)
			aLogger.debug("0x000000__: " + packagesInstalled
					+ ": The number of driver packages that was installed/uninstalled.");
		// Example: exit 0x00000201 gives 1 from the low byte, and 0x200 % 0xff = 2 from this byte,
		// since 256 leaves 1 modulo 255.
		packagesInstalled = ((exitValue & 0x0000ff00) % 0x000000ff);
		if (packagesInstalled > 0)
			aLogger.debug("0x0000__00: " + packagesInstalled + ": The number of driver packages that was copied to "
					+ "the driver store, but were not installed on a device.");
		// Likewise 0x00030000 % 0xffff = 3, because 65536 leaves 1 modulo 65535.
		packagesInstalled = ((exitValue & 0x00ff0000) % 0x0000ffff);
		if (packagesInstalled > 0)
			aLogger.debug("0x00__0000: " + packagesInstalled
					+ ": The number of driver packages that could not be installed/uninstalled.");
		// Masking keeps the sign bit, so a set 0x80 flag gives a negative remainder: 0x80000000
		// yields -128 and 0xC0000000 yields -64, while 0x40000000 yields 64. The sentinel
		// Integer.MIN_VALUE is 0x80000000, so a failed launch reads as -128.
		packagesInstalled = ((exitValue & 0xff000000) % 0x00ffffff);
		aLogger.debug("0x__000000: "
				+ packagesInstalled
				+ ": If a driver package could not be installed/uninstalled, the 0x80 (-128) "
				+ "bit is set. If a system restart is necessary, the 0x40 (64) bit is set.");

		// Only the top byte chooses the status: 0 is SUCCESS, exactly 64 is NEED_RESTART, and any
		// other value is ERROR. That includes -128, and -64, where a restart is combined with a
		// failure. The lower counts are only logged.
		switch (packagesInstalled) {
		case 0x000000:
			aLogger.info("Driver installation/uninstallation was successful.");
			return DriverInstaller.Status.SUCCESS;
		case 0x000040:
			aLogger.info("Driver installation/uninstallation was successful. A computer restart is required to complete the installation.");
			return DriverInstaller.Status.NEED_RESTART;
		default:
			aLogger.info("Driver installation/uninstallation failed for one or more driver packages.");
			return DriverInstaller.Status.ERROR;
		}
	}
}
