package com.velnenor.cs.deviceremover.win32.x86.internal;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.devicemanager.DeviceManagerHelper;
import com.velnenor.cs.devicemanager.api.DeviceInstanceMatch;
import com.velnenor.cs.deviceremover.DeviceRemoverErrorCodes;
import com.velnenor.cs.deviceremover.api.DeviceMatchList;
import com.velnenor.cs.deviceremover.api.DeviceRemover;
import com.velnenor.cs.uac.UACHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Removes devices by starting a DeviceRemover.exe process. This functionality requires administrator privileges.
 * 
 */

public class DeviceRemoverImpl implements DeviceRemover
{

    /**
     * Logger.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * DeviceManagerHelper.
     */
    private DeviceManagerHelper aDeviceManagerHelper = null;

    /**
     * The DeviceMatchList to use.
     */
    private DeviceMatchList aDeviceMatchList = null;

    /**
     * Constructor.
     */
    DeviceRemoverImpl()
    {
        // This helper is shared by every wait for pending install events made by this instance.
        aDeviceManagerHelper = new DeviceManagerHelper();
    }

    /**
     * Returns a value indicating if the functionality is available. This functionality requires admin privileges.
     * 
     */
    @Override
    public boolean isAvailable()
    {

        // Since this functionality is only available when running with admin privileges, check this.
        if (UACHelper.getInstance().isRunningAsAdmin())
        {
            // Do nothing
        }
        else
        {
            // Only available when running with "administrator privileges".
            aLogger.info("This functionality requires administrator privileges.");
            // Callers should check this before calling removeDevices, since the executable needs
            // administrator privileges.
            return false;
        }
        return true;
    }

    /**
     * Sets the DeviceMatchList to use.
     * 
     */
    @Override
    public void setDeviceMatchList(DeviceMatchList theDeviceMatchList)
    {
        // This must be set before removeDevices is called, because removeDevices reads both match
        // lists from it.
        aDeviceMatchList = theDeviceMatchList;
    }

    /**
     * Removes all detected devices that should not exist.
     * 
     */
    @Override
    public int removeDevices()
    {
        aLogger.info("Removing devices.");

        // Integer.MIN_VALUE means no exit value has been received yet; startProcess also returns
        // it when launching fails.
        int tExitValue = Integer.MIN_VALUE;
        int tResult = 0;

        ArrayList<String> aCommands = new ArrayList<String>();

        // Statistics calculations.
        long tStartTime = System.currentTimeMillis();

        // Each category gets its own source file, so the two executable runs below read separate
        // lists.
        File tNetworkFile = createFile("network.dls", aDeviceMatchList.getNetworkDeviceMatchList());
        File tStandardFile = createFile("standard.dls", aDeviceMatchList.getStandardDeviceMatchList());

        // Both runs write to the same log path under the application data folder.
        File tLogFile =
            new File(UACHelper.getInstance().getAppDataPath() + File.separator + "log");

        // Start the Device Remover SEMC Network devices.
        aLogger.debug("Removing non-present SEMC network devices...");
        // Waiting lets Windows finish any device installs before removal starts, so a device that
        // is still installing is not treated as non-present.
        waitForPendingInstallEvents();
        aCommands.clear();
        aCommands.add("network");
        aCommands.add("-source");
        aCommands.add(tNetworkFile.getAbsolutePath());
        aCommands.add("-log");
        aCommands.add(tLogFile.getAbsolutePath());
        tExitValue = startProcess(aCommands);
        // Only the status log output is used here; the count added to the result is the low byte
        // of the exit value.
        parseExitValue(tExitValue);
        aLogger.debug("Removed " + tExitValue + " devices.");
        tResult = tResult + (tExitValue & 0x000000FF);

        // Start the Device Remover SEMC VID/PID devices.
        aLogger.debug("Removing non-present SEMC VID/PID devices...");
        // The wait is repeated because the first removal run may itself have caused new install
        // events.
        waitForPendingInstallEvents();
        aCommands.clear();
        aCommands.add("standard");
        aCommands.add("-source");
        aCommands.add(tStandardFile.getAbsolutePath());
        aCommands.add("-log");
        aCommands.add(tLogFile.getAbsolutePath());
        tExitValue = startProcess(aCommands);
        parseExitValue(tExitValue);
        aLogger.debug("Removed " + tExitValue + " devices.");
        tResult = tResult + (tExitValue & 0x000000FF);

        // The summary is logged only when the combined count is positive.
        if (tResult > 0)
        {
            aLogger.info("Removed " + tResult + " SEMC devices.");
            aLogger.debug("Device removal finished, elapsed time: "
                + ((System.currentTimeMillis() - tStartTime) / 1000) + " s.");

        }

        // Cleanup.
        tNetworkFile.delete();
        // The log file is not deleted, so it stays available after the run.
        tStandardFile.delete();

        return tResult;
    }

    /**
     * Wait for any pending install events complete
     */
    private void waitForPendingInstallEvents()
    {
        aLogger.debug("Wait for pending install events...");
        try
        {
            // The loop repeats while the helper reports pending events, with a 1 s timeout and a 1
            // s pause between checks. There is no overall limit on how long it waits.
            while (aDeviceManagerHelper.waitForPendingInstallEvents(1000))
            {
                Thread.sleep(1000);
            }
        }
        catch (InterruptedException theException)
        {
            // On interruption the wait stops early and removal goes ahead anyway.
            aLogger.error(DeviceRemoverErrorCodes.EC_D2_501, "Wait for pending install events was interruppted",
                theException);
        }
        aLogger.debug("No pending install events.");
    }

    /**
     * Creates a file with the specifed DeviceInstanceMatches in UTF-8 encoding. This file is intended to be used by
     * the DeviceRemover.exe.
     * 
     * @param theFileName the file name of the file.
     * @param theDeviceInstanceMatches the device instance matches for the file.
     * 
     * @return the File object that was created, or null on failure.
     */
    private File createFile(String theFileName, DeviceInstanceMatch[] theDeviceInstanceMatches)
    {
        File tFile = null;

        try
        {
            tFile =
                new File(UACHelper.getInstance().getTempPath() + File.separator
                    + theFileName);
            // Any file left from an earlier run is deleted first, so createNewFile starts from an
            // empty file.
            tFile.delete();
            tFile.createNewFile();

        }
        catch (IOException theE)
        {
            aLogger.error(DeviceRemoverErrorCodes.EC_D2_505, "Exception when creating file.", theE);
            return null;
        }

        // Write the property match strings to the file.
        try
        {
            OutputStreamWriter tOut =
                new OutputStreamWriter(new FileOutputStream(tFile), "UTF-8");

            for (DeviceInstanceMatch tDeviceInstanceMatch : theDeviceInstanceMatches)
            {
                // Each entry is written as the property, a NUL, the match string and another NUL.
                // For example, two matches A:x and B:y become "A\0x\0B\0y\0".
                tOut.write(tDeviceInstanceMatch.getProperty() + "\0" + tDeviceInstanceMatch.getMatchString() + "\0");

            }

            // The writer is closed only on success. If a write fails, the exception path returns
            // null without closing it.
            tOut.close();
        }
        catch (IOException theE)
        {
            aLogger.error(DeviceRemoverErrorCodes.EC_D2_506, "Exception when creating file.", theE);
            return null;
        }

        return tFile;
    }

    /**
     * Launches a process.
     * 
     * @param theCommands an array of command strings.
     * 
     * @return the exit value of the process.
     */
    private int startProcess(ArrayList<String> theCommands)
    {

        int tExitValue = Integer.MIN_VALUE;

        try
        {
            // Add the command as the first element of the array.
            ArrayList<String> aCommands = new ArrayList<String>();
            // A NullPointerException here, for example when the bundle has not started, is caught
            // below and gives Integer.MIN_VALUE.
            File aFile = new File(Activator.aDeviceRemoverURL.getFile());
            aCommands.add(aFile.getAbsolutePath());

            // Add all the other parts of the commands.
            aCommands.addAll(theCommands);

            aLogger.debug("Starting process.");
            ProcessBuilder tProcessBuilder = new ProcessBuilder(aCommands);
            File tFile = new File(Activator.aDeviceRemoverURL.getFile());
            // The working directory is set to the executable's folder, so files the executable
            // looks up relative to its working directory are found next to it.
            tProcessBuilder.directory(tFile.getParentFile());
            // The output is not read, so it is discarded rather than left to fill the pipe.
            tProcessBuilder.redirectErrorStream(true);
            tProcessBuilder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
            aLogger.debug("Command: " + tProcessBuilder.command());
            aLogger.debug("Directory: " + tProcessBuilder.directory());
            Process aProcess = tProcessBuilder.start();

            // This blocks until DeviceRemover.exe exits.
            tExitValue = aProcess.waitFor();
            aLogger.debug("Exit value: 0x" + Integer.toHexString(tExitValue) + " (" + tExitValue + ")");
        }
        catch (NullPointerException theException)
        {
            aLogger.error(DeviceRemoverErrorCodes.EC_D2_502, "Exception when starting process.", theException);
        }
        catch (InterruptedException theException)
        {
            aLogger.error(DeviceRemoverErrorCodes.EC_D2_503, "Exception when starting process.", theException);
        }
        catch (IOException theException)
        {
            aLogger.error(DeviceRemoverErrorCodes.EC_D2_504, "Exception when starting process.", theException);
        }

        return tExitValue;
    }

    /**
     * Parse.
     * 
     * @param theExitValue the value to parse.
     * 
     * @return the Status
     */
    private Status parseExitValue(int theExitValue)
    {

        // Parse exit value.
        // 0x000000__ number of devices that was removed.
        // 0x80000000 a device could not be removed.
        // 0x40000000 reboot is necessary.

        int tDevicesRemoved;
        // The low byte holds the removed-device count, from 0 to 255. For example, 0x40000003
        // gives 3.
        tDevicesRemoved = theExitValue & 0x000000FF;
        if (tDevicesRemoved > 0)
        {
            aLogger.debug("0x000000__: " + tDevicesRemoved + ": The number of devices that was removed.");
        }

        // Shifts the top byte down to a signed value (0x40 -> 64, 0x80 -> -128).
        int tStatus = theExitValue & 0xFF000000;
        // When both flags are set, 0xC0000000 gives -64, which falls to the default case below.
        tStatus = tStatus % 0xFFFFFF;

        aLogger.debug("0x__000000: " + tStatus
            + ": If a device could not be removed, the 0x80 (-128) bit is set. If a system restart"
            + " is necessary, the 0x40 (64) bit is set.");

        switch (tStatus)
        {
            // Zero means neither the failure flag nor the restart flag was set.
            case 0:
                aLogger.info("Device removal was successful.");
                return Status.SUCCESS;
            // Exactly the restart flag (0x40) was set, with no failure flag.
            case 64:
                aLogger.info("Device removal was successful. A computer restart is required to complete the removal.");
                return Status.NEED_RESTART;
            default:
                aLogger.info("Device removal failed for one or more devices.");
                return Status.ERROR;
        }
    }

}
