/*
 * Builds a zip archive of log and configuration files for the current user, lets the user choose
 * where to save it, and then announces the collection on the event service. The execute method
 * asks for a target path through a save dialog whose default comes from getOutputFile. It stores
 * the chosen folder in the plugin preference store under the key that getOutputFile reads back.
 * zipFolder then walks three roots under the UAC app data path through addToZip, which recurses
 * into directories filtered by LogFileFilter and hands each accepted file to writeFileToZip.
 * Progress and the result appear on the StatusLine; failures are logged and shown there, not
 * thrown.
 */
package com.velnenor.cs.ma3.client.emma.ui.handlers;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.CollectLogFilesEvent;
import com.velnenor.cs.ma3.client.emma.ui.Activator;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.preferences.EmmaUIPreferences;
import com.velnenor.cs.ma3.client.emma.ui.util.StatusLine;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.cs.uac.UACHelper;

import java.awt.Desktop;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Handler that collects the log files into a zip archive and posts a {@link CollectLogFilesEvent} to the event
 * service.
 */
public class CollectLogFilesHandler extends AbstractHandler {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private static final String NEWROW = " \n ";
    /**
     * Subpaths appended to the UAC app data path in the constructor; each starts with the platform
     * separator, so plain concatenation gives a valid path.
     */
    private static final String LOG_FOLDER = File.separator + "log";
    private static final String WORKSPACE_FOLDER = File.separator + "workspace" + File.separator + ".metadata";
    private static final String EMMA_CONFIGURATION_DIR = File.separator + "emma.product-configuration";
    /**
     * Folder created under user.home when no save folder has been stored in the preferences yet.
     */
    private static final String DEFAULT_ARCHIVE_FOLDER = "Emma-log-archive";
    /**
     * Together with DATE_FORMAT and ZIP_EXT this gives default names such as
     * Emma_LogFiles_<yyyyMMdd>.zip.
     */
    private static final String OUTPUT_ZIP = "Emma_LogFiles";
    private static final String ZIP_EXT = ".zip";
    private static final String DATE_FORMAT = "yyyyMMdd";
    /**
     * The three roots that zipFolder collects, fixed at construction: workspace metadata, the log
     * folder and the product configuration directory.
     */
    private final String[] aCollectFolderArray;
    /**
     * Twenty seconds, passed to the StatusLine as the display time of the result and failure
     * messages.
     */
    private static final long DISPLAY_MESSAGE_MAX_TIME_MILLISEC = 20000;

    /**
     * The constructor is using the {@link UACHelper} API to find the path for the UAC configuration store.
     */
    public CollectLogFilesHandler() {
        // The app data path is read only here, so an existing handler instance keeps the roots it
        // was built with.
        UACHelper instance = UACHelper.getInstance();
        aCollectFolderArray = new String[] { instance.getAppDataPath() + WORKSPACE_FOLDER,
                instance.getAppDataPath() + LOG_FOLDER, instance.getAppDataPath() + EMMA_CONFIGURATION_DIR };

    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        aLogger.info("Collecting log files");
        // getActiveWorkbenchWindowChecked throws ExecutionException when the event has no active
        // window, so the rest of the method always has a shell.
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        String outputPath = getZipFileSavePath(window.getShell());
        // A null path means the dialog was cancelled; nothing is written and no event is posted.
        if (outputPath == null) {
            return null;
        }
        File outputFile = new File(outputPath);
        // If the chosen file already exists, the user must confirm overwriting it; declining ends
        // the command with no changes.
        if (outputFile.exists()
                && !MessageDialog.openConfirm(window.getShell(), EmmaUIMessages.CollectLogFilesAction_FileExist,
                EmmaUIMessages.CollectLogFilesAction_OverwriteExistingFile)) {
            return null;
        }
        // The folder is stored before zipping, so it becomes the next default even if writing the
        // zip fails.
        saveFileName(outputFile);

        // zipFolder catches its own I/O errors, so the folder is still opened and the event is
        // still posted after a failed write.
        zipFolder(outputPath);
        openParentFolderInExplorer(outputFile);

        getEventService().postEvent(new CollectLogFilesEvent());
        return null;
    }

    /**
     * Opens the folder that contains the archive in the system file browser; where Desktop is not
     * supported, it does nothing.
     */
    private void openParentFolderInExplorer(File outputFile) {
        try {
            if (Desktop.isDesktopSupported()) {
                Desktop desktop = Desktop.getDesktop();
                desktop.open(outputFile.getParentFile());
            }
        } catch (IOException e) {
            aLogger.error("Could not open Explorer Dialog:" + e);
        }
    }

    /**
     * A path with no parent component, such as a bare file name, leaves the stored default folder
     * unchanged.
     */
    private static void saveFileName(File outputFile) {
        String parent = outputFile.getParent();
        if (parent != null) {
            Activator.getInstance().getPreferenceStore()
                    .setValue("CollectLogFilesPath", parent);
        }
    }

    private void zipFolder(String outputPath) {
        File file = new File(outputPath);
        try (FileOutputStream fileOut = new FileOutputStream(file);
             ZipOutputStream zipOut = new ZipOutputStream(fileOut);) {
            // Collects every file returned by addToZip, used only to report the count in the log.
            List<File> files = new ArrayList<>();
            for (String folder : aCollectFolderArray) {
                // An empty prefix makes each root folder's own name the top-level folder in the
                // archive.
                files.addAll(addToZip("", new File(folder), zipOut));
            }
            zipOut.flush();
            zipOut.close();

            aLogger.info(String.format("Wrote %d files to %s.", files.size(), file.getAbsolutePath()));

            String text = String.format("%s %s", EmmaUIMessages.CollectLogFilesAction_LogFilesCollected,
                    file.getAbsolutePath());
            StatusLine.getInstance().setInfoMessage(text, DISPLAY_MESSAGE_MAX_TIME_MILLISEC);

        } catch (FileNotFoundException e) {
            String text = String.format("%s", EmmaUIMessages.CollectLogFilesAction_FailedToCollect);
            StatusLine.getInstance().setErrorMessage(text, DISPLAY_MESSAGE_MAX_TIME_MILLISEC);
            aLogger.debug("Failed to find the file" + file, e);
        } catch (IOException e) {
            String Error = String.format("%s", EmmaUIMessages.CollectLogFilesAction_FailedToCollect);
            StatusLine.getInstance().setErrorMessage(Error, DISPLAY_MESSAGE_MAX_TIME_MILLISEC);
            aLogger.debug("Failed to open output file" + e.getMessage(), e);
        }
    }

    /**
     * Helper method writing contents of file to zip file.
     * 
     * @param fileName Path inside the zip where the file is added
     * @param zipOut Zip stream the file is written to
     * @param file File to be zipped.
     * @return the given file
     */
    private static File writeFileToZip(String fileName, ZipOutputStream zipOut, File file) {
        // Each file updates the status line with its name, using the overload without a display
        // time.
        String message = String.format("%s %s", EmmaUIMessages.CollectLogFilesAction_Archiving, file.getName());
        StatusLine.getInstance().setInfoMessage(message);

        try (FileInputStream fileIn = new FileInputStream(file)) {
            byte[] buf = new byte[1024];
            // The entry name is the containing folder's archive path plus the file name, e.g. log,
            // separator, app.log; putNextEntry closes any previous entry, so no closeEntry call is
            // needed.
            ZipEntry ze = new ZipEntry(fileName + File.separator + file.getName());
            // Keeps the source modification time on the entry instead of the time of archiving.
            ze.setTime(file.lastModified());
            zipOut.putNextEntry(ze);
            int read;
            // Copies in 1 KB chunks until read signals end of file.
            while ((read = fileIn.read(buf)) > 0) {
                zipOut.write(buf, 0, read);
            }

        } catch (IOException e) {
            // A failure on one file is only logged at debug level; the walk continues and the file
            // is still returned, so it counts toward the total in the log.
            aLogger.debug(file.getName() + NEWROW + e.getMessage(), e);
        }
        return file;
    }

    /**
     * Add all log information into one zip file
     *
     * @param fileName Path inside the zip of the folder containing the file
     * @param file File or folder to add
     * @param zipOut The output stream which the files are added to
     * @return the files added to the zip
     */
    private static List<File> addToZip(String fileName, File file, ZipOutputStream zipOut) {

        List<File> files = new ArrayList<>();

        // Directories recurse with their name appended to the archive path, while files are
        // written under the path of the folder that holds them.
        if (file.isDirectory()) {
            // Example: the root log gives prefix log; its subfolder old gives log, separator, old;
            // and a file inside old is stored under that path plus its own name.
            String ZipName = "".equals(fileName) ? file.getName() : fileName + File.separator + file.getName();
            // A new LogFileFilter is built for each directory, so the regex, the day limit and the
            // session user name are read again every time a folder is listed.
            for (File f : file.listFiles(new LogFileFilter())) {
                files.addAll(addToZip(ZipName, f, zipOut));
            }
        } else if (file.exists()) {
            files.add(writeFileToZip(fileName, zipOut, file));
        } else {
            // A root that does not exist is logged and adds no files.
            aLogger.info("File was not found:" + file);
        }
        return files;
    }

    /**
     * Open FileDialog for zip name and function returns path and name.
     * 
     * @param shell parent shell of the dialog
     */
    private static String getZipFileSavePath(Shell shell) {
        // FileDialog.open returns the chosen path, or null on cancel, which execute treats as
        // abort.
        FileDialog dialog = new FileDialog(shell, SWT.SAVE);
        dialog.setFilterNames(new String[] { "*.zip", "*.ZIP" });
        dialog.setFilterExtensions(new String[] { "*.zip", "*.ZIP" });
        // Proposes a dated file name that does not exist yet, in the remembered folder, as the
        // default.
        dialog.setFileName(getOutputFile().getAbsolutePath());
        dialog.setText(EmmaUIMessages.CollectLogFilesAction_FileDialogTitle);
        return dialog.open();
    }

    /**
     * Gets default output path for Zip file.
     *
     * @return a zip file in the output folder that does not exist yet
     */
    private static File getOutputFile() {

        String aOutPutFolder = Activator.getInstance().getPreferenceStore()
                .getString("CollectLogFilesPath");
        // No remembered folder yet, so fall back to user.home plus Emma-log-archive, creating it
        // if absent.
        if (aOutPutFolder.isEmpty()) {
            String userdir = System.getProperty("user.home");
            String emmaArchDir = userdir + File.separator + DEFAULT_ARCHIVE_FOLDER;

            File archive = new File(emmaArchDir);
            if (!archive.exists()) {
                archive.mkdirs();
            }

            aOutPutFolder = archive.getAbsolutePath();
        }
        DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        String filePath = aOutPutFolder + File.separator + OUTPUT_ZIP + "_" + dateFormat.format(new Date());

        File zipFile = new File(filePath + ZIP_EXT);
        // Numbering starts at (2) because c is pre-incremented: if Emma_LogFiles_<yyyyMMdd>.zip
        // exists, the names tried are ...(2).zip, then ...(3).zip, until one is free.
        int c = 1;
        while (zipFile.exists()) {
            zipFile = new File(String.format("%s(%d)%s", filePath, ++c, ZIP_EXT));
        }

        return zipFile;
    }

    /**
     * Looks the EventService up through this bundle's context on every call rather than keeping a
     * reference.
     */
    private EventService getEventService() {
        Bundle bundle = FrameworkUtil.getBundle(getClass());
        BundleContext context = bundle.getBundleContext();
        OSGiServiceLookUp serviceLookUp = new OSGiServiceLookUpUtil(context);

        return serviceLookUp.getService(EventService.class);
    }

    /**
     * Filter for log files taking regex from emma preferences.
     */
    private static class LogFileFilter implements FileFilter {
        /**
         * All fields are set once when a filter is created, so each instance works on a snapshot
         * of the preferences and the session user name.
         */
        private final PreferenceStorage vPrefStorage = PreferenceStorageProvider.getStorageService();
        private final String vLogFileRegex = vPrefStorage.getStringValue(EmmaUIPreferences.COLLECT_LOGS_REGEX);
        private final int vNrOfDays = vPrefStorage.getIntegerValue(EmmaUIPreferences.COLLECT_LOGS_NR_OF_DAYS);
        /**
         * A log file passes only if the first regex group equals one of these, ignoring case: the
         * current user name, startup, default, or an empty group.
         */
        private final String[] vUserNameMatches = {
                SessionProperties.getInstance().getUserName(),
                "startup",
                "default",
                ""
        };
        /**
         * The preference regex must contain at least one capturing group, because accept reads
         * group(1) after a full match.
         */
        private final Pattern vLogFilePattern = Pattern.compile(vLogFileRegex);

        private final Pattern vServiceLogPatter = Pattern.compile("^service.log$");

        @Override
        public boolean accept(File file) {
            // Every directory is accepted, so the walk descends into all subfolders; only files
            // are filtered.
            if (file.isDirectory()) {
                return true;
            }
            String fileName = file.getName();
            // A file named exactly service.log is always kept, whatever its age.
            if (vServiceLogPatter.matcher(fileName).matches()) {
                return true;
            }
            Matcher matcher = vLogFilePattern.matcher(fileName);
            // Otherwise the whole name must match the regex, its first group must be an accepted
            // user, and the file must be recent enough.
            if (matcher.matches() && Arrays.stream(vUserNameMatches).anyMatch(matcher.group(1)::equalsIgnoreCase)
                    && acceptAge(file)) {
                return true;
            }

            return false;
        }

        /**
         * The limit is now minus vNrOfDays calendar days, and the file's modification time must be
         * strictly after it: with 3 days, a file written 2 days ago passes and one written 4 days
         * ago does not; with 0, only times later than now pass.
         */
        private boolean acceptAge(File file) {
            Date lastModified = new Date(file.lastModified());

            Calendar lastModifiedCal = Calendar.getInstance();
            lastModifiedCal.setTime(lastModified);

            Calendar limit = Calendar.getInstance();
            limit.add(Calendar.DAY_OF_MONTH, -vNrOfDays);

            return lastModifiedCal.after(limit);
        }
    }
}
