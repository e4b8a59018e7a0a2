/*
 * Answers two environment questions for the client: where application data such as logs goes,
 * taken from the file system helper, and whether the installed drivers are current. The driver
 * check compares the version stored in the Windows registry with the single version line in a
 * settings file.
 */
package com.velnenor.cs.ma.fc.core.adapter;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.softwarerevisionlogic.logic.RevisionComparisonException;
import com.sonyericsson.cs.softwarerevisionlogic.logic.SoftwareRevisionLogic;
import com.velnenor.cs.ma.fc.core.startup.ApplicationEnvironment;
import com.velnenor.cs.registry.WinRegistryEditor;
import com.velnenor.cs.registry.WinRegistryEditorFactory;
import com.velnenor.cs.registry.WinRegistryKey;
import com.velnenor.swup.filesystem.FileSystemHelper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.MissingFormatArgumentException;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.SneakyThrows;

/**
 * The ApplicationEnvironment for the client.
 *
 */
class ApplicationEnvironmentImpl implements ApplicationEnvironment {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Relative path, so it resolves against the process working directory.
     */
    private static final String SETTINGS_DRIVER_VERSION = "setup/drivers/drivers.version";
    private static final String DRIVER_VERSION_KEY_PATH
        = "Software\\Sony Mobile\\SWUP-drivers";

    /**
     * Returns the installation path used for application data.
     * I.e. Where logs are written.
     *
     * @return the path to application data.
     */
    public String getApplicationDataPath() {
        return FileSystemHelper.getInstance().getAppDataPath();
    }

    /**
     * SneakyThrows lets checked exceptions that are not caught below leave the method undeclared;
     * the unchecked format exception also reaches the caller.
     */
    @Override
    @SneakyThrows
    public boolean isSwupDriversUpToDate() {

        Optional<WinRegistryEditor> vRegistryEditor =
                WinRegistryEditorFactory.getRegistryEditor();

        // Without a registry editor the check passes, so platforms that have none are always
        // treated as up to date.
        if (!vRegistryEditor.isPresent()) {
            aLogger.info("No registry editor available."
                    + " Probably not on Windows. Assuming drivers are ok.");
            return true;
        }

        String vLocalVersion = vRegistryEditor.get().getKeyVal(
                WinRegistryKey.KEY_LOCAL_MACHINE, DRIVER_VERSION_KEY_PATH, "Version");
        aLogger.info("Local target has SWUP-drivers version: " + vLocalVersion);

        // A missing registry value means no drivers are installed and counts as outdated.
        if (vLocalVersion == null) {
            aLogger.error("No SWUP-drivers installed on local target");
            return false;
        }

        try (Stream<String> vFileStream = Files.lines(Paths.get(SETTINGS_DRIVER_VERSION))) {

            // Only lines that are dotted digit sequences after trimming count, e.g. "4.12.0" is
            // kept while "version=4.12" or a blank line is dropped.
            List<String> vRemoteVersions =
                    vFileStream.filter(pLine -> pLine.trim().matches(
                            "[0-9]+(\\.[0-9]+)*"))
                            .collect(Collectors.toList());

            // Exactly one version must remain; zero matching lines and two or more both throw.
            if (vRemoteVersions.size() == 1) {
                aLogger.debug("Found remote SWUP-drivers version: "
                        + vRemoteVersions.get(0));
                // Up to date when comparing the remote version against the local one gives 0 or
                // less; a positive result means outdated.
                return (new SoftwareRevisionLogic()).
                        compareRevisions(vRemoteVersions.get(0), vLocalVersion) < 1;
            } else {
                throw new MissingFormatArgumentException(
                        "Format error in file: " + SETTINGS_DRIVER_VERSION + ". "
                                + "More than one version not allowed");
            }
        } catch (IOException pIOE) {
            // A missing or unreadable settings file makes the check fail rather than throw.
            aLogger.error("IOException when reading file: " + SETTINGS_DRIVER_VERSION, pIOE);
            return false;
        } catch (RevisionComparisonException pRCEx) {
            aLogger.error("Exception when comparing versions", pRCEx);
            return false;
        }
    }
}
