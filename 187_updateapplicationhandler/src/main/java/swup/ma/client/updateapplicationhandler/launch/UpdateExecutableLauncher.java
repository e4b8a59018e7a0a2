/*
 * Starts the update executable from a downloaded package folder as a separate Windows process,
 * through JNA's Shell32 binding. launchUpdater builds the executable path and argument string from
 * the constructor's name and path, then passes them to launchUpdate. launchUpdate chooses the
 * shell verb and calls ShellExecute. Failures are logged rather than rethrown, so callers carry on
 * whether or not the process started.
 */
package swup.ma.client.updateapplicationhandler.launch;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sun.jna.Callback;
import com.sun.jna.Native;
import com.sun.jna.platform.win32.Shell32;

import java.io.File;
import java.io.IOException;

import org.osgi.framework.FrameworkUtil;

import swup.ma.client.updateapplicationhandler.UpdateErrorCodes;
import swup.ma.client.updateapplicationhandler.UpdateManager;

/**
 * @ingroup instPack
 *
 * @section intro What this file contains:
 *
 * This class contains all logic needed to run the Update.exe externally
 */

class UpdateExecutableLauncher {


    /**
     * Static logger shared by every instance and also used inside the JNA callback handler.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Name and root path are passed to the updater unchanged, as the -execute and -executepath
     * arguments.
     */
    private final String aExecutableName;
    private final String aExecutablePath;

    /**
     * Constructor
     *
     * @param executablePath : The root path of the executable to start
     * @param executableName : Executable file to start
     */
    UpdateExecutableLauncher(String executablePath, String executableName) {
        this.aExecutablePath = executablePath;
        this.aExecutableName = executableName;
    }

    /**
     * Launches the external Update process.
     *
     * @param instPackFolder - top Folder of installation package, contains the Update.exe
     * @param quietMode - if quietMode should be used
     */
    public void launchUpdater(File instPackFolder, boolean quietMode) {
        // When the bundle's version qualifier is the literal text "qualifier", the method logs and
        // returns without starting any process.
        if (FrameworkUtil.getBundle(UpdateExecutableLauncher.class).getVersion()
                .getQualifier().equals("qualifier")) {

            aLogger.info("Skipping update due to application being run from Eclipse");
            return;
        }

        try {
            // For example, folder /pkg gives /pkg followed by the separator and the
            // UPDATE_EXECUTABLE_FILE_NAME constant.
            String updateExecutablePath = new StringBuilder(instPackFolder.getAbsolutePath())
                    .append(File.separator).append(UpdateManager.UPDATE_EXECUTABLE_FILE_NAME).toString();

            StringBuilder parameters = new StringBuilder();
            // Quotes keep values containing spaces as single arguments; for example, name app.exe
            // and path /app give -execute "app.exe" -executepath "/app" -clean, with " -quiet"
            // appended in quiet mode.
            parameters.append("-execute ").append("\"").append(aExecutableName).append("\"")
            .append(" -executepath ").append("\"").append(aExecutablePath).append("\"")
            .append(" -clean");

            if (quietMode) {
                parameters.append(" -quiet");
            }

            launchUpdate(updateExecutablePath, parameters.toString());

        } catch (IOException e) {
            // IOException is logged under EC_B3_005; anything else, including the
            // IllegalStateException for macosx, is logged under EC_B3_006, and neither propagates.
            aLogger.warn(UpdateErrorCodes.EC_B3_005, "Exception executing updater.", e);
        } catch (Throwable t) {
            aLogger.warn(UpdateErrorCodes.EC_B3_006, "Top level exception handling executing external executable file.", t);
        }

    }

    /**
     * @param pathToExecutable - path to update executable
     * @param parameters - any parameters to the above executable
     * @throws IOException
     */
    void launchUpdate(String pathToExecutable, String parameters) throws IOException {
        String osgiOS = System.getProperty("osgi.os");
        // Only the exact value "macosx" is rejected; any other value goes on to the Windows shell
        // call.
        if (osgiOS.equals("macosx")) {
            throw new IllegalStateException("OS not supported: " + osgiOS);
        }

        File updateFile = new File(pathToExecutable);
        String pathToLibrary = updateFile.getParent();
        // These JNA diagnostic properties are set before Shell32.INSTANCE is first touched, which
        // is when the library gets loaded.
        System.setProperty("jna.debug_load", "true");
        System.setProperty("jna.dump_memory", "true");
        System.setProperty("jna.debug_load", "true");
        aLogger.info("jna.library.path: "+pathToLibrary);

        aLogger.info("Attempt to load library: shell32");
        Shell32 shell32 = Shell32.INSTANCE;
        // Process-wide JNA setting: exceptions thrown from native callbacks are logged as errors
        // instead of escaping.
        Native.setCallbackExceptionHandler(new Callback.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Callback cb, Throwable e) {
                aLogger.error("JNA: Callback " + cb + " threw the following exception: " + e.getMessage());
            }
        });

        // The default verb is "open"; "runas" asks Windows to elevate, and is used only when the
        // ClientName property equals emma-log-viewer, ignoring case.
        String executeCommand = "open";
        if("emma-log-viewer".equalsIgnoreCase(System.getProperty("ClientName"))){
            aLogger.info("Emma Log Viewer. Attempt to launch update as administrator");
            executeCommand = "runas";
        }

        // ShellExecute does not wait for the updater to finish, so control returns while the
        // updater runs.
        aLogger.info("Using Update.exe updater");
        // 1 = SW_SHOWNORMAL
        shell32.ShellExecute(null, executeCommand, pathToExecutable, parameters, null, 1);

    }

}
