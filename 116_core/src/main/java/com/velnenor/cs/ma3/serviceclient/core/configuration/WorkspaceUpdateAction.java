/*
 * Migrates a workspace whose metadata still uses the com.sonyericsson names. The constructor
 * builds every old and new path under the workspace's .metadata/.plugins folder. performAction
 * first calls doMigration, which reads workbench.xml into a shared field and goes on only if the
 * old prefix appears. It then renames the two plugin folders and the UI prefs file, moves
 * workbench.xml to a backup name, writes the rewritten text to the original path and deletes the
 * backup. A read or write failure makes performAction return false, while failed renames or
 * deletes do not stop it.
 */
package com.velnenor.cs.ma3.serviceclient.core.configuration;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.core.update.PostUpdateAction;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

/**
 * The package names changed from com.sonyericsson to com.velnenor,
 * so to continue using existing workspaces we have to rename files,
 * folders and strings in the workspace.
 *
 * WorkspaceUpdate class goes through the file that may contain information
 * that might be a problem after the update and tries to modify its content so
 * that the update finishes successfully.
 */
public class WorkspaceUpdateAction implements PostUpdateAction {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final IPath aOldPluginFolderPath;
    private final IPath aNewPluginFolderPath;
    private final IPath aOldUIFolderPath;
    private final IPath aNewUIFolderPath;
    private final IPath aOldUIPrefsPath;
    private final IPath aNewUIPrefsPath;
    private final IPath aWorkbenchXmlPath;
    private final IPath aWorkbenchXmlBackupPath;
    /**
     * Holds the workbench.xml text between doMigration, which fills it, and performAction, which
     * rewrites it; it stays null until doMigration finds the file.
     */
    private String aWorkbenchXmlFileData;


    /**
     * Contructor sets the names of the files that might cause a problem
     * and at the same time the possible destinations of those files.
     */
    WorkspaceUpdateAction() {
        // Platform.getLocation() is the workspace root, and every path below hangs off its
        // .metadata/.plugins folder.
        IPath workspacePath = Platform.getLocation().addTrailingSeparator()
            .append(".metadata").addTrailingSeparator()
            .append(".plugins");

        // .metadata/.plugins
        aOldPluginFolderPath = workspacePath.addTrailingSeparator()
            .append("com.sonyericsson.cs.ma3.client.emma");
        aNewPluginFolderPath = workspacePath.addTrailingSeparator()
            .append("com.velnenor.cs.ma3.client.emma");

        aOldUIFolderPath = workspacePath.addTrailingSeparator()
            .append("com.sonyericsson.cs.ma3.client.emma.ui");
        aNewUIFolderPath = workspacePath.addTrailingSeparator()
            .append("com.velnenor.cs.ma3.client.emma.ui");


        // .metadata/.plugins/org.eclipse.ui.workbench
        IPath workbenchPath = workspacePath.addTrailingSeparator()
            .append("org.eclipse.ui.workbench");
        aWorkbenchXmlPath = workbenchPath.addTrailingSeparator()
            .append("workbench.xml");
        aWorkbenchXmlBackupPath = workbenchPath.addTrailingSeparator()
            .append("workbench.xml.bak");

        // .metadata/.plugins/org.eclipse.core.runtime/.settings
        IPath settingsPath = workspacePath.addTrailingSeparator().append("org.eclipse.core.runtime")
            .addTrailingSeparator().append(".settings");
        aOldUIPrefsPath = settingsPath.addTrailingSeparator()
            .append("com.sonyericsson.cs.ma3.client.emma.ui.prefs");
        aNewUIPrefsPath = settingsPath.addTrailingSeparator()
            .append("com.velnenor.cs.ma3.client.emma.ui.prefs");
    }


    @Override
    public boolean performAction() {
        try {
            if (doMigration()) {
                aLogger.info("WorkspaceUpdateAction started");
                renameFile(aOldPluginFolderPath, aNewPluginFolderPath);
                renameFile(aOldUIFolderPath, aNewUIFolderPath);
                renameFile(aOldUIPrefsPath, aNewUIPrefsPath);
                // workbench.xml is moved to the .bak name before the new text is written, so the
                // old content stays on disk until the write succeeds; if writeFile throws, the
                // backup is not deleted.
                renameFile(aWorkbenchXmlPath, aWorkbenchXmlBackupPath);

                // For example, "com.sonyericsson.cs.ma3" becomes "com.velnenor.cs.ma3".
                aWorkbenchXmlFileData = aWorkbenchXmlFileData.replaceAll(
                    "com.sonyericsson", "com.velnenor");
                writeFile(aWorkbenchXmlPath, aWorkbenchXmlFileData);

                deleteFile(aWorkbenchXmlBackupPath);

                aLogger.info("WorkspaceUpdateAction finished");
            }
        } catch (IOException e) {
            aLogger.warn(CoreErrorCodes.EC_A3_01F,
                "Failed to migrate workspace: "+aWorkbenchXmlPath.toString(), e);
            return false;
        }
        return true;
    }

    private boolean doMigration() throws IOException {
        if (aWorkbenchXmlPath.toFile().exists()) {
            aWorkbenchXmlFileData = readFile(aWorkbenchXmlPath);
            // Only content that still holds the old prefix triggers migration, so a run after a
            // successful rewrite finds none and performAction does nothing.
            return aWorkbenchXmlFileData.contains("com.sonyericsson");
        }
        else {
            return false;
        }
    }

    /**
     * Moves oldPath onto the target after clearing the target. It returns true when there is
     * nothing to move, and false when the target can't be deleted or the rename fails. If both the
     * old and new folders exist, the new one is deleted first; a non-empty directory can't be
     * removed by File.delete, so in that case the rename is skipped.
     */
    private boolean renameFile(IPath oldPath, IPath deleteIfExists) {
        if (oldPath.toFile().exists()) {
            if (!deleteFile(deleteIfExists)) {
                return false;
            }
            boolean status = oldPath.toFile().renameTo(deleteIfExists.toFile());
            if (status) {
                aLogger.debug("Renaming: " + oldPath + " ->");
                aLogger.debug("\t" + deleteIfExists);
            }
            else {
                aLogger.debug("Failed to rename file: " + oldPath);
            }
            return status;
        } else {
            return true;
        }
    }

    /**
     * Returns true when the path is absent or was deleted. When deletion fails, it schedules
     * deletion at JVM exit and returns false, which makes renameFile skip the move.
     */
    private boolean deleteFile(IPath deletePath) {
        if (deletePath.toFile().exists()) {
            aLogger.debug("Deleting: " + deletePath);
            if (!deletePath.toFile().delete()) {
                aLogger.debug("...on exit");
                deletePath.toFile().deleteOnExit();
                return false;
            }
        }
        return true;
    }

    private String readFile(IPath path) throws IOException {
        aLogger.debug("Reading file: " + path);
        // The whole file is read into one array, so size is limited to Integer.MAX_VALUE bytes;
        // contents are decoded as UTF-8.
        return new String(Files.readAllBytes(Paths.get(path.toString())), StandardCharsets.UTF_8);
    }

    private void writeFile(IPath path, String contents) throws IOException {
        aLogger.debug("Writing file: " + path);
        // PrintWriter writes with UTF-8, the same charset used in readFile.
        PrintWriter printWriter = new PrintWriter(path.toString(), "UTF-8");
        printWriter.write(contents);
        printWriter.flush();
        printWriter.close();
        // PrintWriter swallows IOExceptions, so checkError after close is the only sign of a
        // failed write; turning it into an IOException lets performAction report failure.
        if (printWriter.checkError()) {
            throw new IOException("Failed to write file: " + path);
        }
    }
}
