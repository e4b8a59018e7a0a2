package com.velnenor.cs.ma.fc.core.adapter.service.legacyarchive;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.BytesToProgress;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.ma.domain.service.Service;
import com.velnenor.cs.ma.domain.service.ServiceId;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

/**
 * Creates Service Exports, which contain Services to be stored locally and
 * all files belonging to the services.
 */
public class ServiceExporter {

    private static final LoggerInterface aLogger
            = LoggingHandler.createLogger();

    private final LocalServiceFileProvider aServiceFileProvider;

    /**
     * Creates a new service exporter.
     * 
     * @param serviceFileProvider Provider for local service files.
     */
    public ServiceExporter(
            LocalServiceFileProvider serviceFileProvider) {
        aServiceFileProvider = serviceFileProvider;
    }

    /**
     * Writes the services and their files to a single archive file.
     * 
     * @param exportList The collection of Services to export.
     * @param exportFile The File to export to. If the File exists it will be
     *        overwritten.
     * @param tracker Progress tracking info.
     * @throws IOException If an error occurs during the export.
     * @throws UserCanceledException If the operation was canceled by the user.
     */
    public void exportServiceFiles(List<Service> exportList, File exportFile,
            ProgressMonitor tracker) throws IOException,
            UserCanceledException {

        OutputStream out = null;
        Properties headerData = new Properties();
        
        try {
            String suffix = exportList.size() == 1 ? " service" : " services";
            /* A total work of -1 marks the task length as unknown. */
            tracker.beginTask("Exporting " + exportList.size() + suffix,
                    -1, true);

            List<File> fileList = createServiceExportInfoAndGetFiles(exportList,
                    headerData);

            // File entries are stored in the same sorted order in which writeArchive writes the
            // data. The importer works out offsets from that order, so both must use the same
            // list.
            addFileExportInfo(fileList, headerData);

            // The output is opened only after the header properties are complete, so an error
            // while gathering files leaves an existing file untouched.
            out = new GZIPOutputStream(new FileOutputStream(exportFile));
            aLogger.debug("Creating Emma Service Archive file: " + exportFile);

            writeArchive(headerData, fileList, out, tracker);

            aLogger.debug("Completed");
        } finally {
            // Any exception still closes the stream, and the tracker is always marked done.
            StreamUtils.closeOutputStream(out);
            tracker.done();
        }
    }

    /**
     * Creates the Service Export Header, and writes it and all files
     * specified in the list to the specified output stream.
     * 
     * @param headerData The data properties for the archive header.
     * @param filesToExport The list of files to write to the archive.
     * @param out The output stream.
     * @param tracker Progress tracking info.
     * @throws IOException If an error occurs during the operation.
     * @throws UserCanceledException If the operation was aborted by the user.
     */
    void writeArchive(Properties headerData, List<File> filesToExport,
            OutputStream out, ProgressMonitor tracker) throws IOException,
            UserCanceledException {
        
        long bytesToTransfer = 0;
        for (File file : filesToExport) {
            // File lengths are read here, before the copy, for progress. The header sizes were
            // read earlier still.
            bytesToTransfer += file.length();
        }
        BytesToProgress progress = new BytesToProgress(tracker);
        progress.setBytesRemaining(bytesToTransfer);
        
        ArchiveHeader header = new ArchiveHeader(headerData,
                ArchiveHeader.UNKNWON_LENGTH);
        header.writeHeader(out);
        
        for (File file : filesToExport) {
            progress.throwIfCanceled("Archive creation canceled");
            FileTransferUtil.writeToStream(file, out, progress);
            aLogger.debug("Wrote file: " + file + "(" + file.length()
                    + " bytes)");
        }
    }

    /**
     * Generates an archive header describing the exported service and returns
     * a list of files belonging to this service.
     * @param exports The services to export.
     * @param headerData The archive header properties object. Will be used to
     *        store service information.
     * @return The list of local files belonging to the services to be 
     *         archived.
     */
    List<File> createServiceExportInfoAndGetFiles(List<Service> exports,
            Properties headerData) {

        int serviceCount = 0;
        // The set makes sure a file shared by several services is archived only once.
        Set<File> archivedFiles = new HashSet<File>();

        for (Service service : exports) {
            ServiceId serviceId = service.getId();
            Collection<File> serviceFiles
                    = aServiceFileProvider.getLocalServiceFiles(serviceId);
            ArchivedServiceInfoImpl archivedService
                    = ArchivedServiceInfoImpl.createFromService(service,
                            serviceFiles);
            archivedService.storeInProperties(serviceCount, headerData);

            archivedFiles.addAll(serviceFiles);
            
            serviceCount++;
        }

        /* Put the files in sorted order. */
        LinkedList<File> files = new LinkedList<File>();
        files.addAll(archivedFiles);
        // Sorting by File path gives a stable archive order. It fixes both the file indices and
        // the data order.
        Collections.sort(files);
        return files;
    }

    /**
     * Adds info about each of the archived files to the header property
     * object.
     * @param files Files to be archived.
     * @param headerData The archive header property object. Will be used to
     *        store file information.
     */
    void addFileExportInfo(List<File> files, Properties headerData) {
        int fileNum = 0;
        for (File file : files) {
            ArchivedFileInfo fileInfo = new ArchivedFileInfo(file.getName(),
                    file.length(), -1);
            fileInfo.storeInProperties(fileNum, headerData);
            fileNum++;
        }

    }
    
}
