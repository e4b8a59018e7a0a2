/*
 * Downloads a signed update manifest, works out which application files changed, fetches the
 * changed files into a download folder and writes one line per planned update or delete into a
 * paths file there. preDownloadManifest has to run first, because it writes the server manifest to
 * the temporary file that getUpdates then compares with the installed manifest. The manifest and
 * protocol services are looked up through OSGi once, in the constructor. Online and offline
 * connection events are posted as downloads succeed or fail. The temporary manifest is deleted
 * when nothing changed or when getUpdates hits an IOException, and it is kept on success.
 */
package swup.ma.client.updateapplicationhandler;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.charset.StandardCharset;
import com.velnenor.cs.generic.filedownload.FileDownloaderFactory;
import com.velnenor.cs.generic.progress.BytesToProgress;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.security.InvalidSignatureException;
import com.velnenor.cs.ma.client.api.ManifestService;
import com.velnenor.cs.ma.client.api.UpdateApplicationProtocolService;
import com.velnenor.cs.ma.client.api.updateapplicationprotocol.UpdateFileAction;
import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.AbstractConnectionEvents;
import com.velnenor.cs.ma.client.eventservice.api.communication.ConnectionEventBuilder;
import com.velnenor.cs.ma.client.eventservice.api.communication.OfflineEvent;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Set;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class UpdateDownloader
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Manifest of the currently installed update application, the baseline that the server
     * manifest is compared against.
     */
    private final File aInstalledUpdateApplicationFile;
    private final String aUpdateApplicationManifestURL;
    private final File aDownloadFolder;
    private final File aStandardUserAccessFolder;
    private final File aApplicationRootFolder;
    private final String aBaseDownloadUrl;
    /**
     * Temporary copy of the server manifest. preDownloadManifest writes and verifies it, and
     * getUpdates reads it and may delete it.
     */
    private final File aTmpServerUpdateApplicationFile;
    private final UpdateApplicationProtocolService aUpdateApplicationProtocolService;
    /**
     * The same key paths verify both the manifest and every downloaded file.
     */
    private final Set<Path> aPublicKeyPaths;

    /**
     * Created in the download folder and rewritten on each download run, one "=" separated line
     * per update action.
     */
    protected static final String PATH_FILE_NAME = "paths.tmp";
    protected final ProgressMonitor aProgressMonitor;
    protected final ManifestService aManifestService;
    private final FileDownloaderFactory aFileDownloaderFactory;

    /**
     * Needs this class to be loaded from a started OSGi bundle, because both services are fetched
     * through that bundle's context before any download starts.
     */
    UpdateDownloader(final FileDownloaderFactory fileDownloaderFactory,
                            final String updateApplicationManifestURL,
                            final File installedUpdateApplicationFile,
                            final File tmpServerUpdateApplicationFile,
                            final File downloadFolder,
                            final File standardUserDownloadFolder,
                            final File applicationRootFolder,
                            final String baseDownloadUrl,
                            final ProgressMonitor progressMonitor,
                            final Set<Path> publicKeyPaths)
    {
        aFileDownloaderFactory = fileDownloaderFactory;
        aProgressMonitor = progressMonitor;
        BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
        aManifestService = new OSGiServiceLookUpUtil(context).getService(ManifestService.class);
        aUpdateApplicationManifestURL = updateApplicationManifestURL;
        aInstalledUpdateApplicationFile = installedUpdateApplicationFile;
        aTmpServerUpdateApplicationFile = tmpServerUpdateApplicationFile;
        aDownloadFolder = downloadFolder;
        aApplicationRootFolder = applicationRootFolder;
        aStandardUserAccessFolder = standardUserDownloadFolder;
        aBaseDownloadUrl = baseDownloadUrl;
        aUpdateApplicationProtocolService = new OSGiServiceLookUpUtil(context).getService(UpdateApplicationProtocolService.class);
        aPublicKeyPaths = publicKeyPaths;
    }

    /**
     * Download manifest file and verifies it
     * @return true if manifest file is present and verified, otherwise false
     * @throws IOException if the manifest could not be verified
     * @throws InvalidSignatureException if the manifest signature is not valid
     */
    boolean preDownloadManifest() throws IOException, InvalidSignatureException
    {
        try {
            // The manifest is written straight to the temporary file path, so an existing copy
            // there is what gets verified if this download fails.
            aManifestService.downloadManifestFile(new URL(aUpdateApplicationManifestURL), aTmpServerUpdateApplicationFile.toPath(), -1);
            //Send the Online event
            postEvent(ConnectionEventBuilder.createOnlineEvent());
        } catch (FileNotFoundException fileNotFoundException) {
            aLogger.debug("There's no manifest file at the given URL: " + aUpdateApplicationManifestURL);
            aLogger.trace(fileNotFoundException);
            return false;
        } catch (IOException ioException) {
            // Any other I/O failure posts an offline event and still falls through to verification
            // of whatever file is at the temporary path.
            aLogger.trace("Exception when trying to download manifest, going offline", ioException);
            //Send the Offline event, then fall through to verification
            postEvent(ConnectionEventBuilder.createOfflineEvent(OfflineEvent.Cause.Connection_Lost));
        }
        // Exceptions from verification propagate to the caller, so true is returned only when the
        // manifest verified.
        aUpdateApplicationProtocolService.verifyManifest(aTmpServerUpdateApplicationFile, aPublicKeyPaths, aManifestService);
        return true;
    }

    /**
     * Downloads the files needed for the update, as calculated by the update application protocol service
     * @param progressTitle the title of the progress task
     * @return true if there were updates to download, otherwise false
     * @throws IOException if calculating or downloading the updates failed
     */
    boolean getUpdates(final String progressTitle) throws IOException
    {
        if (!aDownloadFolder.exists())
        {
            // A failed mkdirs is only logged. The later open of the paths file then throws, which
            // takes the IOException path below: an offline event is posted, the temporary manifest
            // is deleted and the exception is rethrown.
            if (!aDownloadFolder.mkdirs())
            {
                aLogger.info("Failed to create download folder: " + aDownloadFolder.getAbsolutePath());
            }
        }
        aLogger.debug("Checking for application updates using Application update...");
        try
        {
            // The actions come from comparing the installed manifest with the freshly downloaded
            // server manifest.
            List<UpdateFileAction> updateActions = aUpdateApplicationProtocolService.calculateUpdateActions(aInstalledUpdateApplicationFile,
                aTmpServerUpdateApplicationFile, aManifestService);
            // With no changes the method returns false without starting a progress task or posting
            // an online event.
            if (updateActions.isEmpty())
            {
                aLogger.info("No updated files found.");
                deleteTmpManifest();
                return false;
            }

            // The progress task is sized from the total download bytes before any file is fetched,
            // and each downloadFile call reports into the same monitor.
            initializeProgress(aUpdateApplicationProtocolService.getDownloadSize(updateActions), progressTitle);
            // These counts are used only for logging.
            long files = aUpdateApplicationProtocolService.getDownloadFiles(updateActions);
            long deletefiles = aUpdateApplicationProtocolService.getDeletedFiles(updateActions);
            if (files > 0)
            {
                aLogger.info(files + " files will be downloaded.");
            }
            if (deletefiles > 0)
            {
                aLogger.info(deletefiles + " files will be deleted, if they exist.");
            }

            downloadUpdateFiles(aUpdateApplicationProtocolService, updateActions);
        }
        catch (IOException ioException)
        {
            //Send the Offline event
            postEvent(ConnectionEventBuilder.createOfflineEvent(OfflineEvent.Cause.Connection_Lost));
            // The temporary manifest is dropped on any IOException, including local file errors,
            // so the next run must download the manifest again.
            deleteTmpManifest();
            throw ioException;
        }

        //Send the Online event
        postEvent(ConnectionEventBuilder.createOnlineEvent());
        // The online event and the true result come only after every action has been written to
        // the paths file.
        return true;
    }

    private void deleteTmpManifest()
    {
        // A failed delete is only logged and never thrown.
        if (!aTmpServerUpdateApplicationFile.delete())
        {
            aLogger.debug("Could not delete temporary Update application file: " + aTmpServerUpdateApplicationFile.toPath().normalize());
        }
    }

    //Builds an "=" separated line describing an update or delete of a single file
    private static String getUpdateLine(final String installPath,
                                        final String installDir,
                                        final String relativeFilePath,
                                        final String fileUrl,
                                        final boolean update)
    {
        // Field order is relativeFilePath, fileUrl, update or delete, installPath, installDir. For
        // example "a.dll", "a.dll", true, "lib", "/opt/app/lib" gives
        // "a.dll=a.dll=update=lib=/opt/app/lib".
        StringBuilder installationPathBuffer = new StringBuilder();
        installationPathBuffer.append(relativeFilePath);
        installationPathBuffer.append("=");
        installationPathBuffer.append(fileUrl);
        installationPathBuffer.append("=");
        if (update)
        {
            installationPathBuffer.append("update");
        }
        else
        {
            installationPathBuffer.append("delete");
        }
        installationPathBuffer.append("=");
        installationPathBuffer.append(installPath);
        installationPathBuffer.append("=");
        installationPathBuffer.append(installDir);
        return installationPathBuffer.toString();
    }

    //Downloads the requested updateActions and writes an update line for each of them to the paths file
    private void downloadUpdateFiles(final UpdateApplicationProtocolService protocolService, final List<UpdateFileAction> actions) throws IOException
    {

        // FileOutputStream truncates any earlier paths file, and try-with-resources closes it even
        // when a download throws. An exception partway through leaves lines only for the actions
        // already processed.
        try(FileOutputStream pathsFile = new FileOutputStream(new File(aDownloadFolder, PATH_FILE_NAME)))
        {
            for (UpdateFileAction action : actions)
            {
                String updateLine = "";
                // relativeFilePath comes from the install path and fileUrl from the download URL.
                // fileUrl also names the downloaded file inside the download folder.
                String relativeFilePath = protocolService.getFilename(action.getApplicationFile().getRelativeInstallPath());
                String fileUrl = protocolService.getFilename(action.getApplicationFile().getRelativeDownloadUrl());

                // Delete actions download nothing and only record a "delete" line. Every other
                // action kind is downloaded.
                if (action.getFileAction().equals(UpdateFileAction.FileAction.DELETE_FILE))
                {
                    String installPath = protocolService.getFilepath(action.getApplicationFile());
                    String installDir = getAbsoluteInstallFilePath(protocolService, action);
                    updateLine = getUpdateLine(installPath, installDir, relativeFilePath, fileUrl, false);
                }
                else
                {
                    File destFile = new File(aDownloadFolder.getAbsolutePath(), fileUrl);
                    // Size, MD5 checksum, SHA-256 signature and public keys all go to the manifest
                    // service, and any exception it throws aborts the loop and reaches getUpdates.
                    aManifestService.downloadFile(aFileDownloaderFactory,
                                                  relativeFilePath,
                                                  protocolService.getFullUrl(aBaseDownloadUrl, action.getApplicationFile().getRelativeDownloadUrl()),
                                                  action.getApplicationFile().getSizeInBytes(),
                                                  destFile,
                                                  action.getApplicationFile().getMd5Checksum(),
                                                  action.getApplicationFile().getSha256Signature(),
                                                  aPublicKeyPaths,
                                                  aProgressMonitor);
                    aLogger.info("File '" + fileUrl + "' was downloaded.");
                    String installPath = protocolService.getFilepath(action.getApplicationFile());
                    String installDir = getAbsoluteInstallFilePath(protocolService, action);
                    updateLine = getUpdateLine(installPath, installDir, relativeFilePath, fileUrl, true);
                    // When the installed name matches the updater executable, the downloaded file
                    // is moved to that name in the download folder, replacing any existing copy.
                    // The update line built above still records fileUrl.
                    if (relativeFilePath.equals(UpdateManager.UPDATE_EXECUTABLE_FILE_NAME))
                    {
                        aLogger.debug("Updating " + UpdateManager.UPDATE_EXECUTABLE_FILE_NAME);
                        Files.move(destFile.toPath(), Paths.get(aDownloadFolder.getAbsolutePath(), UpdateManager.UPDATE_EXECUTABLE_FILE_NAME), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                aLogger.debug("Installation property: " + updateLine);
                // Each line ends with "\n" and is encoded as ISO-8859-1.
                pathsFile.write(ByteUtils.stringToBytes(updateLine + "\n", -1, StandardCharset.ISO_8859_1_CHARSET, false));
            }
        }
    }

    //Returns an absolute installation path for the given update applicationFile (depending on its local path and value of isApplyToStandardUserArea)
    private String getAbsoluteInstallFilePath(final UpdateApplicationProtocolService protocolService, final UpdateFileAction action)
    {
        // The base folder is chosen per file. For example a base of "/opt/app" and a relative path
        // of "lib/../bin" normalize to "/opt/app/bin".
        File basePath = (action.getApplicationFile().isApplytoStandardUserArea() ? aStandardUserAccessFolder : aApplicationRootFolder);
        String relativeInstallPath = protocolService.getFilepath(action.getApplicationFile());
        java.nio.file.Path fullPath = java.nio.file.Paths.get(basePath.getPath(), relativeInstallPath);
        return fullPath.normalize().toString();
    }

    private void initializeProgress(final long downloadSize,final String progressTitle)
    {
        aLogger.debug("The total size of the update is: " + downloadSize);
        // Bytes are converted to work units, so the task total matches the units the download
        // reports against.
        int workUnits = BytesToProgress.bytesToWorkUnits(downloadSize);
        aProgressMonitor.beginTask(progressTitle, workUnits, false);
    }

    private void postEvent(final AbstractEvent event)
    {
        final EventService service = getEventService();
        // With no event service registered, the event is silently dropped. The label is logged
        // only for connection events.
        if (service != null)
        {
            if (event instanceof AbstractConnectionEvents)
            {
                aLogger.info("Sending " + ((AbstractConnectionEvents)event).getLabel() + " Event");
            }
            service.postEvent(event);
        }
    }

    private EventService getEventService()
    {
        // Unlike the two services cached in the constructor, the event service is looked up again
        // on every post.
        BundleContext bundleContext = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        return new OSGiServiceLookUpUtil(bundleContext).getService(EventService.class);
    }
}
