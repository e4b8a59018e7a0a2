package com.velnenor.cs.ma3.core.update;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataApplicationFile;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.charset.StandardCharset;
import com.velnenor.cs.generic.filedownload.DownloadableFileInfo;
import com.velnenor.cs.generic.filedownload.DownloadableFileInfo.ChecksumType;
import com.velnenor.cs.generic.filedownload.DownloadableFileInfo.DownloadableFileInfoBuilder;
import com.velnenor.cs.generic.filedownload.FileDownloader;
import com.velnenor.cs.generic.filedownload.FileDownloaderFactory;
import com.velnenor.cs.generic.filedownload.FilePartInfo;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma3.core.update.metadata.ApplicationFileSynchFactory;
import com.velnenor.cs.ma3.core.update.metadata.ApplicationFileSynchService;
import com.velnenor.cs.ma3.update.ta.ApplicationMetaDataException;
import com.velnenor.cs.ma3.update.ta.ApplicationMetaDataHandler;
import com.velnenor.cs.ma3.update.ta.TargetApplicationFile;
import com.velnenor.cs.ma3.update.ta.TargetApplicationFileXmlHelper;
import com.velnenor.swup.network.CommunicationClientProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * UpdateDownloader handles the downloading of new updated files for an MA3 application.
 */
public class UpdateDownloader extends AbstractApplicationUpdater {
    /**
     * The download folder is created if missing, but a failure to create it is only logged. Any
     * later file creation in that folder then fails with an IOException.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final String PATH_FILE_NAME = "paths.tmp";

    private final String aUpdateCheckURL;
    private final FileDownloaderFactory aFileDownloaderFactory;
    private final File aDownloadFolder;
    private final String aBaseDownloadUrl;
    private final File aTempMetaDataFile;
    private final File aMetaDataFile;
    private final ApplicationMetaDataHandler aApplicationMetaDataHandler;

    // ----------------- Constructors -----------------

    /**
     * Creates an instance of UpdateDownloader that will check for the download if any update for the application is
     * available. If any updates exists, the application files will be downloaded using the provided
     * {@link FileDownloaderFactory} into the provided 'aDownloadFolder' folder.
     * @param aUpdateCheckURL The url to the update service.
     * @param aMetaDataFile The path to the meta data file that has information about used application files including
     *            information about versions. The file will be updated after the update(s) are successfully fetched.
     * @param aTempMetaDataFile Where to store the information about downloaded files, the files it contains are not
     *            completely replaced at this point (should be replaced after application restart).
     * @param aFileDownloaderFactory The {@link FileDownloaderFactory} that will create the downloader used for file
     *            downloads including progress and error handling. This allows for extension of the current
     *            functionality of the downloader.
     * @param aDownloadFolder The folder where the downloaded files will be downloaded to. Any existing file with the
     *            same name will be overwritten.
     * @param aBaseDownloadUrl The base URL to where the MA3 application files should be downloaded from, files are
     *            downloaded by combining this base and the path + filename of the application file.
     * @param aProgressMonitor The ProgressMonitor that will be updated during the download.
     */
    UpdateDownloader(final String aUpdateCheckURL,
                     final File aMetaDataFile,
                     final File aTempMetaDataFile,
                     final FileDownloaderFactory aFileDownloaderFactory,
                     final File aDownloadFolder,
                     final String aBaseDownloadUrl,
                     final ProgressMonitor aProgressMonitor) {
        super(aProgressMonitor);
        this.aUpdateCheckURL = aUpdateCheckURL;
        this.aFileDownloaderFactory = aFileDownloaderFactory;
        this.aDownloadFolder = aDownloadFolder;
        this.aBaseDownloadUrl = aBaseDownloadUrl;
        this.aTempMetaDataFile = aTempMetaDataFile;
        this.aMetaDataFile = aMetaDataFile;
        aApplicationMetaDataHandler = new TargetApplicationFileXmlHelper(this.aMetaDataFile);
    }

    /**
     * Download all updates reported by the update check URL.
     * @return Whether updates were downloaded.
     * @throws IOException
     * @throws ApplicationMetaDataException
     */
    public boolean downloadUpdates() throws IOException, ApplicationMetaDataException {
        // Create directories for saving the files, if needed.
        if (!aDownloadFolder.exists() && !aDownloadFolder.mkdirs()) {
            aLogger.info("Failed to create download folder: " + aDownloadFolder.getAbsolutePath());
        }

        aLogger.debug("Checking for application updates...");
        // This is a mutable copy of the current metadata, handed to the synch service to compare
        // against the server's versions.
        List<DataApplicationFile> currentApplicationFiles =
            new LinkedList<DataApplicationFile>(aApplicationMetaDataHandler.getMetaData());
        ApplicationFileSynchService synchService = null;
        try {
            synchService =
                ApplicationFileSynchFactory.getApplicationFileSynchService(aUpdateCheckURL, currentApplicationFiles);
        } catch (Exception e) {
            throw new IOException("Failed to read the application version information from: " + aUpdateCheckURL, e);
        }

        long totalDownloadSize = synchService.getUpdateSize();
        ApplicationMetaDataHandler aTempMetaDataHanlder = new TargetApplicationFileXmlHelper(aTempMetaDataFile);

        List<TargetApplicationFile> filesToDownload = synchService.getSynchList();
        // With nothing to download, the new metadata version goes straight into the live metadata
        // file. After a download it goes only into the temp file, to be installed after restart.
        if (filesToDownload.isEmpty()) {
            aApplicationMetaDataHandler.setApplicationVersion(synchService.getApplicationMetaDataVersion());
            return false;
        }
        // The progress total is the full update size reported by the service, set before any file
        // is fetched.
        initializeProgress(totalDownloadSize);
        logSynchInfo(filesToDownload, totalDownloadSize);
        storeUpdateFiles(filesToDownload);

        // This runs only if every file was stored without an exception, so a partial download
        // leaves the temp version untouched.
        aTempMetaDataHanlder.setApplicationVersion(synchService.getApplicationMetaDataVersion());
        aLogger.info("Application update(s) downloaded.");
        return true;
    }

    // ----------------- Helper functionality -----------------

    /**
     * Creates a {@link DownloadableFileInfo} object used for progress monitoring and file information management for
     * the file download.
     * @param aFilename The name of the file to be downloaded.
     * @param aURL The url where the file can be downloaded.
     * @param aLength The length of the file.
     * @return A {@link DownloadableFileInfo} object.
     */
    DownloadableFileInfo createDownloadInfo(String aFilename, URL aURL, long aLength) {
        // Prepare the download structure
        List<FilePartInfo> fileParts = new LinkedList<FilePartInfo>();
        // The whole file is one part with no checksum, so its content is not verified here.
        fileParts.add(new FilePartInfo(aURL, aLength));
        return new DownloadableFileInfoBuilder(aFilename, fileParts, ChecksumType.CHECKSUM_TYPE_NONE).build();
    }

    /**
     * Downloads a file from a target url into the targetFolder.
     * @param aFilename The name of the file that will be downloaded.
     * @param aURL The url where the file is located.
     * @param aLength The length of the file to download.
     * @param aTargetFile The path to where the downloaded file should be stored.
     * @throws UserCanceledException if the user has canceled the download.
     * @throws IOException If an error occurred when downloading the file.
     */
    void downloadFile(String aFilename, URL aURL, long aLength, File aTargetFile) throws IOException,
    UserCanceledException {
        DownloadableFileInfo fileDownloadInfo = createDownloadInfo(aFilename, aURL, aLength);
        // Create the downloadable with progress etc, and download the file
        FileDownloader downloader =
            aFileDownloaderFactory.createFileDownloader(CommunicationClientProvider.getInstance().getCommunicationClient(),
                fileDownloadInfo, aTargetFile, aProgressMonitor, Collections.emptySet());
        // A factory that returns null is turned into an IOException instead of being skipped
        // silently.
        if (downloader != null) {
            downloader.download();
        } else {
            throw new IOException("Failed to create FileDownloader for file: " + aFilename + " from: "
                + aURL.toString() + " (got null)");
        }
    }

    /**
     * Writes one line per file to the paths file, as "name=delete=path" or "name=update=path", in
     * ISO-8859-1. Each update line is written only after its download succeeds, so a failure stops
     * the loop with the earlier lines already written.
     */
    private void storeTempFiles(List<TargetApplicationFile> aAppFiles, FileOutputStream aOutputStream)
            throws IOException, ApplicationMetaDataException {

        Collection<DataApplicationFile> currentApplicationFiles = aApplicationMetaDataHandler.getMetaData();
        for (TargetApplicationFile appFile : aAppFiles) {
            aLogger.trace("File updates. Filename '" + appFile.getName() + "', path: '" + appFile.getPath() + "'");
            String storeString;
            if (appFile.doDelete()) {
                DataApplicationFile currentFile = aApplicationMetaDataHandler.find(appFile.getName(), appFile.getPath());
                // if found and path is the same, remove this from current files
                if (currentFile != null) {
                    // A delete drops the current entry only when the stored path equals the
                    // requested path.
                    if (currentFile.aPath.equals(appFile.getPath())) {
                        removeFromCollection(currentFile, currentApplicationFiles);
                    }
                }
                storeString = appFile.getName() + "=delete=" + appFile.getPath() + "\n";
                aLogger.debug("File '" + appFile.getName() + "' (if existing) will be removed in application sync.");
            } else {
                // The name is checked against the download folder before anything is created or
                // downloaded.
                File targetFile = resolveDownloadFile(appFile.getName());
                targetFile.createNewFile();
                URL url = createDownloadURL(appFile.getURL());
                downloadFile(appFile.getName(), url, appFile.getSize(), targetFile);
                aLogger.info("File '" + appFile.getName() + "' was downloaded.");
                storeString = appFile.getName() + "=update=" + appFile.getPath() + "\n";
                // Add or replace the current file info with the updated one
                removeFromCollection(aApplicationMetaDataHandler.find(appFile.getName(), appFile.getPath()),
                                     currentApplicationFiles);
                currentApplicationFiles.add(new DataApplicationFile(appFile.getName(), appFile.getPath(), appFile
                    .getVersion()));
            }

            aOutputStream
                .write(ByteUtils.stringToBytes(storeString, -1, StandardCharset.ISO_8859_1_CHARSET, false));
        }
        // All files are downloaded, store new meta data
        ApplicationMetaDataHandler tmpMetaData = ApplicationMetaDataHandlerFactory.createHandler(aTempMetaDataFile);
        // The temp metadata is written only after the loop finishes, so any failed download leaves
        // it unchanged.
        tmpMetaData.setMetaData(currentApplicationFiles);
    }

    /**
     * FileOutputStream truncates any paths file left from an earlier run. The stream is closed
     * even when a download throws.
     */
    private void storeUpdateFiles(List<TargetApplicationFile> aAppFiles) throws IOException,
    ApplicationMetaDataException {
        FileOutputStream updatesFileStream = null;
        File updateFiles = new File(aDownloadFolder, PATH_FILE_NAME);
        try {
            updateFiles.createNewFile();
            updatesFileStream = new FileOutputStream(updateFiles);
            storeTempFiles(aAppFiles, updatesFileStream);
        } finally {
            if (updatesFileStream != null) {
                updatesFileStream.close();
            }
        }
    }

    private URL createDownloadURL(String aPath) throws MalformedURLException {
        return new URL(aBaseDownloadUrl + aPath);
    }

    /**
     * Resolves the given file name against the download folder and makes sure it stays within that folder.
     * @param aName The name of the file.
     * @return The file inside the download folder.
     * @throws IOException If the name resolves to a location outside the download folder.
     */
    private File resolveDownloadFile(String aName) throws IOException {
        String folderPath = aDownloadFolder.getCanonicalPath();
        // The trailing separator stops a sibling folder from matching the prefix. Without it,
        // folder "/d/dl" would accept "/d/dlx/a".
        if (!folderPath.endsWith(File.separator)) {
            folderPath = folderPath + File.separator;
        }
        File targetFile = new File(aDownloadFolder.getAbsolutePath() + File.separator + aName);
        // Canonical paths resolve "..", so a name like "../x" becomes "/d/x" and is rejected.
        if (!targetFile.getCanonicalPath().startsWith(folderPath)) {
            throw new IOException("File name resolves outside the download folder: " + aName);
        }
        return targetFile;
    }

    /**
     * Compares the aFile with the aFileCollection and removes the first one that has matching name and path
     * @param aFile The file that will be compared with all objects in the aFileCollection.
     * @param aFileCollection The modified file collection i.e. a file will be removed.
     */
    private void removeFromCollection(DataApplicationFile aFile, Collection<DataApplicationFile> aFileCollection) {
        // A null file, a null collection or an empty collection leaves everything unchanged.
        if (aFile == null || aFileCollection == null || aFileCollection.size() == 0) {
            return;
        }
        Iterator<DataApplicationFile> iterator = aFileCollection.iterator();
        while (iterator.hasNext()) {
            DataApplicationFile toRemove = iterator.next();
            if (!aFile.aName.equals(toRemove.aName)) {
                continue;
            } else if (!aFile.aPath.equals(toRemove.aPath)) {
                continue;
            }
            // Only the first entry with equal name and path is removed.
            iterator.remove();
            return;
        }
    }
}
