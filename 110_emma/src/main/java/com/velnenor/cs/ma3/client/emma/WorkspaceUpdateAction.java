/*
 * Moves workspace metadata from old-prefix plug-in ids to new-prefix ids after an update. The
 * constructor derives every path once from the workspace's .metadata/.plugins folder.
 * performAction does nothing unless workbench.xml exists and contains the old prefix. In that case
 * it renames two plug-in folders and the UI preference file, moves workbench.xml aside to a .bak
 * file, writes a rewritten copy, and deletes the backup. Only an IOException from reading or
 * writing makes it return false; failed renames and deletes are logged at debug level only.
 */
package com.velnenor.cs.ma3.client.emma;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.PostUpdateAction;
import com.velnenor.cs.ma3.client.emma.internal.EmmaErrorCodes;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

/**
 * Renames workspace metadata from the com.sonyericsson prefix to com.velnenor after an update,
 * keyed on the content of workbench.xml.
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
     * Platform.getLocation is the workspace root, so a workspace at /ws gives
     * /ws/.metadata/.plugins/<plug-in id> for each folder; the paths are fixed here and do not
     * follow later location changes.
     */
    WorkspaceUpdateAction() {
        IPath vPluginLocation = Platform.getLocation()
            .addTrailingSeparator().append(".metadata")
            .addTrailingSeparator().append(".plugins");

        aOldPluginFolderPath = vPluginLocation
            .addTrailingSeparator().append("com.sonyericsson.cs.ma3.client.emma");
        aNewPluginFolderPath = vPluginLocation
            .addTrailingSeparator().append("com.velnenor.cs.ma3.client.emma");

        aOldUIFolderPath = vPluginLocation
            .addTrailingSeparator().append("com.sonyericsson.cs.ma3.client.emma.ui");
        aNewUIFolderPath = vPluginLocation
            .addTrailingSeparator().append("com.velnenor.cs.ma3.client.emma.ui");

        IPath vWorkbenchLocation = vPluginLocation
            .addTrailingSeparator().append("org.eclipse.ui.workbench");
        aWorkbenchXmlPath = vWorkbenchLocation
            .addTrailingSeparator().append("workbench.xml");
        aWorkbenchXmlBackupPath = vWorkbenchLocation
            .addTrailingSeparator().append("workbench.xml.bak");

        IPath vRuntimeLocation = vPluginLocation
            .addTrailingSeparator().append("org.eclipse.core.runtime")
            .addTrailingSeparator().append(".settings");
        aOldUIPrefsPath = vRuntimeLocation
            .addTrailingSeparator().append("com.sonyericsson.cs.ma3.client.emma.ui.prefs");
        aNewUIPrefsPath = vRuntimeLocation
            .addTrailingSeparator().append("com.velnenor.cs.ma3.client.emma.ui.prefs");
    }

    @Override
    public boolean performAction() {
        try {
            // A missing workbench.xml means there is nothing to migrate, and the action still
            // reports success.
            if (aWorkbenchXmlPath.toFile().exists()) {
                String aWorkbenchXmlFileData = readFile(aWorkbenchXmlPath);
                // Once the rewritten file has been written, it no longer contains the old prefix,
                // so later runs skip the migration.
                if (shouldRebrand(aWorkbenchXmlFileData)) {
                    aLogger.info("WorkspaceUpdateAction started");

                    renameFile(aOldPluginFolderPath, aNewPluginFolderPath);
                    renameFile(aOldUIFolderPath, aNewUIFolderPath);
                    renameFile(aOldUIPrefsPath, aNewUIPrefsPath);

                    // The original is moved aside before the rewrite so a new file is created. The
                    // backup is deleted only after writeFile returns; if writing throws, the .bak
                    // file remains and false is returned.
                    renameFile(aWorkbenchXmlPath, aWorkbenchXmlBackupPath);

                    aWorkbenchXmlFileData = aWorkbenchXmlFileData.replaceAll("com.sonyericsson", "com.velnenor");
                    writeFile(aWorkbenchXmlPath, aWorkbenchXmlFileData);
                    deleteFile(aWorkbenchXmlBackupPath);

                    aLogger.info("WorkspaceUpdateAction finished");
                }
            }
            return true;
        } catch (IOException pEx) {
            aLogger.warn(EmmaErrorCodes.EC_B0_017, "Failed to migrate workspace: " + aWorkbenchXmlPath.toString(), pEx);
            return false;
        }
    }

    private boolean shouldRebrand(String workbenchXml) {
        return workbenchXml.contains("com.sonyericsson");
    }

    /**
     * Returns true when the source does not exist, since there is nothing to move. The destination
     * is deleted first; if that fails, the rename is skipped and false is returned. File.delete
     * removes only empty directories, so a non-empty destination folder blocks the rename.
     */
    private boolean renameFile(IPath pSrc, IPath pDest) {
        if (pSrc.toFile().exists()) {
            if (!deleteFile(pDest)) {
                return false;
            }
            boolean vRenamed = pSrc.toFile().renameTo(pDest.toFile());
            if (vRenamed) {
                aLogger.debug("Renaming: " + pSrc + " ->");
                aLogger.debug("\t" + pDest);
            } else {
                aLogger.debug("Failed to rename file: " + pSrc);
            }
            return vRenamed;
        }
        return true;
    }

    /**
     * Returns true when the path is absent or was deleted. If deletion fails, the file is
     * scheduled for deletion at JVM exit and false is returned, which makes renameFile give up.
     */
    private boolean deleteFile(IPath pPath) {
        if (pPath.toFile().exists()) {
            aLogger.debug("Deleting: " + pPath);
            if (!pPath.toFile().delete()) {
                aLogger.debug("...on exit");
                pPath.toFile().deleteOnExit();
                return false;
            }
        }
        return true;
    }

    /**
     * Maps the whole file read-only and decodes it as UTF-8. Closing the stream in finally does
     * not invalidate the mapping, which stays usable until it is garbage collected.
     */
    private String readFile(IPath pPath) throws IOException {
        aLogger.debug("Reading file: " + pPath);
        FileInputStream vFileInputStream = new FileInputStream(pPath.toString());
        try {
            FileChannel vFileChannel = vFileInputStream.getChannel();
            MappedByteBuffer vMappedByteBuffer = vFileChannel.map(FileChannel.MapMode.READ_ONLY, 0, vFileChannel.size());
            return StandardCharsets.UTF_8.decode(vMappedByteBuffer).toString();
        } finally {
            vFileInputStream.close();
        }
    }

    /**
     * PrintWriter(String) creates or truncates the file and encodes with the platform default
     * charset; the close call also flushes.
     */
    private void writeFile(IPath pPath, String pFileData) throws IOException {
        aLogger.debug("Writing file: " + pPath);
        PrintWriter vPrintWriter = new PrintWriter(pPath.toString());
        vPrintWriter.write(pFileData);
        vPrintWriter.flush();
        vPrintWriter.close();
    }
}
