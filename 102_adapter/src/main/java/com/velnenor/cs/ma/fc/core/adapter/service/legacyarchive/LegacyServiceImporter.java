package com.velnenor.cs.ma.fc.core.adapter.service.legacyarchive;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.BytesToProgress;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.fc.core.service.ArchivedServiceInfo;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma.fc.domain.blob.LocalBlobRepository;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * Imports services from a legacy archive file into the client's local service
 * repository.
 */
public class LegacyServiceImporter {
    
    private static final LoggerInterface aLogger 
            = LoggingHandler.createLogger();
    
    private final File aArchiveFile;
    private final LocalBlobRepository aBlobRepo;
    
    private List<ArchivedServiceInfo> aServiceInfoList;
    private List<ArchivedFileInfo> aFileInfoList;
    
    
    /**
     * Creates a new service importer.
     * @param archiveFile The file in which the services are stored.
     * @param blobRepo The local blob repository in which imported files should
     *        be stored.
     */
    public LegacyServiceImporter(File archiveFile
            , LocalBlobRepository blobRepo) {
        aArchiveFile = archiveFile;
        aBlobRepo = blobRepo;
    }

    /**
     * Reads the archive list of exported services and files. This
     * needs to be invoked before {@link #getExportedServices()} or
     * {@link #getExportedFiles()} are called.
     * 
     * @throws IOException If an I/O error occurs.
     */
    public void readArchiveInfo() throws IOException {
        // The archive is gzip compressed as a whole, so the header offsets refer to positions in
        // the uncompressed stream.
        InputStream archiveIn = new GZIPInputStream(new FileInputStream(
                aArchiveFile));
        try {
            ArchiveHeader header = ArchiveHeader.readHeader(archiveIn);
            
            /* Read the exported services information. */
            aServiceInfoList = readServiceInfos(header.getHeaderData());
            /* Read the exported files information. */
            aFileInfoList = readFileInfos(header);
            
        } catch (IllegalArgumentException e) {
            throw new IOException("Corrupt archive: " + e.getMessage(), e);
        } finally {
            archiveIn.close();
        }
    }

    /**
     * Returns the list of exported service information from the archive. The
     * list is only available after {@link #readArchiveInfo()} has been
     * called. Use {@link #importFiles(List, ProgressMonitor)} to import the
     * actual files.
     * 
     * @return The list of services that were stored in the archive.
     * @throws IllegalStateException If the service archive info hasn't been
     *         read.
     */
    public List<ArchivedServiceInfo> getExportedServices()
            throws IllegalStateException {
        if (aServiceInfoList == null) {
            throw new IllegalStateException("The archive info has not been "
                    + "read.");
        }
        return aServiceInfoList;
    }

    /**
     * Returns a list of all files contained in the archive. The list is only
     * available after {@link #readArchiveInfo()} has been called.
     * The returned list includes files originating from non archived
     * services. Use {@link #importFiles(List, ProgressMonitor)} to import the
     * actual files.
     * @return The list of files that were stored in the archive.
     * @throws IllegalStateException If the service archive info hasn't been
     *         read.
     */
    public List<ArchivedFileInfo> getExportedFiles()
            throws IllegalStateException {
        if (aFileInfoList == null) {
            throw new IllegalStateException("The archive info has not been "
                    + "read.");
        }
        return aFileInfoList;
    }

    /**
     * Imports the files originating from the specified list of services. The 
     * will be stored in the local file repository.
     * 
     * @param serviceList The services from which the corresponding files
     *        should be imported.
     * @param tracker Progress tracker for the operation.
     * @throws IOException If an I/O error occurs.
     * @throws UserCanceledException If the operation was canceled by the user.
     */
    public void importFiles(List<ArchivedServiceInfo> serviceList,
            ProgressMonitor tracker) throws IOException, UserCanceledException {
        
        /* Determine which files that need to be imported. */
        List<ArchivedFileInfo> fileList = getSortedFileInfos(serviceList);

        InputStream archiveIn = new GZIPInputStream(new FileInputStream(
                aArchiveFile));

        /* Keep track of the how much data has been read into the file. */
        long archiveReadPos = 0;

        /* Object used to update the progress monitor. */
        BytesToProgress progress = new BytesToProgress(tracker);
        
        /* Sum the file sizes to calculate the total work. */
        long fileSizeTotal = 0;
        for (ArchivedFileInfo fileListEntry : fileList) {
            fileSizeTotal += fileListEntry.getSize();
        }
        progress.setBytesRemaining(fileSizeTotal);

        try {
            for (ArchivedFileInfo fileListEntry : fileList) {
                progress.throwIfCanceled("Service archive import aborted.");
    
                long posInArchive = fileListEntry.getOffset();
                // Files must be handled in rising offset order, because a GZIP stream can only
                // move forward. A negative skip length would not move backwards.
                long skipLength = posInArchive - archiveReadPos;
                // skip can return less than asked without reaching the end of the stream, and any
                // shortfall here is treated as a failure.
                long skipped = archiveIn.skip(skipLength);
                if (skipped != skipLength) {
                    throw new IOException("Failed to read file at offset: "
                            + posInArchive);
                }
                archiveReadPos += skipped;
    
                FileContentId contentId = FileContentId.parseFromFileName(
                        fileListEntry.getName());
                if (contentId == null) {
                    // Entries whose names do not parse as a content id are skipped. Their data is
                    // not read here, and the next skip jumps over it.
                    continue;
                }
                
                File targetFile = aBlobRepo.getNewFilePath(contentId);
    
                long fileSize = fileListEntry.getSize();
                aLogger.debug("Importing at postion: " + archiveReadPos
                        + " size: " + fileSize
                        + " to " + targetFile);
    
                FileTransferUtil.writeToFile(archiveIn, targetFile, fileSize,
                        progress);
    
                // The read position moves by the declared size, which is what writeToFile just
                // consumed.
                archiveReadPos += fileSize;
            }
        } finally {
            archiveIn.close();
            tracker.done();
        }
    }

    /**
     * Returns a list of all files in the archive that originate from the
     * specified list of services, ordered in their sequence within the
     * archive.
     * 
     * @param serviceList The list of services whose archived files should be
     *        returned.
     * @return A list of all files that originated from the given services
     *         in the archive.
     */
    List<ArchivedFileInfo> getSortedFileInfos(
            List<ArchivedServiceInfo> serviceList) {
        
        Set<ArchivedFileInfo> importFiles = new HashSet<ArchivedFileInfo>();
        for (ArchivedServiceInfo service : serviceList) {
            for (String fileName : service.getFileNames()) {
                ArchivedFileInfo fileInfo = getFileInfoByName(fileName);
                // A name that is not in the file list gives null, which is left out of the set.
                // The set also removes files shared by several services.
                if (fileInfo != null) {
                    importFiles.add(fileInfo);
                }
            }
        }

        /* Sort the files in offset order. */
        List<ArchivedFileInfo> fileList = new LinkedList<ArchivedFileInfo>();
        fileList.addAll(importFiles);
        // Offset order is needed for importFiles, which can only move forward through the stream.
        Collections.sort(fileList, new OffsetComparator());
        
        return fileList;
    }

    /**
     * Returns the file info object for a file by name.
     * 
     * @param fileName The name of the file.
     * @return The associated file info object, or null if the given file is
     *         not in the archive.
     */
    ArchivedFileInfo getFileInfoByName(String fileName) {
        for (ArchivedFileInfo fileInfo : aFileInfoList) {
            if (fileInfo.getName().equals(fileName)) {
                return fileInfo;
            }
        }
        return null;
    }

    /**
     * Reads all service infos from an archive header.
     * @param headerData The header data.
     * @return The list of service infos from the archive.
     * @throws IllegalArgumentException If the header data was invalid.
     */
    List<ArchivedServiceInfo> readServiceInfos(Properties headerData)
            throws IllegalArgumentException {
        
        List<ArchivedServiceInfo> serviceList
                = new LinkedList<ArchivedServiceInfo>();

        boolean endReached = false;
        int num = 0;

        // Services are read from index 0 upwards until the first missing index.
        while (!endReached) {
            ArchivedServiceInfoImpl exportedService
                    = ArchivedServiceInfoImpl.readFromProperties(num, headerData);
            if (exportedService != null) {
                serviceList.add(exportedService);
                aLogger.debug("Read ArchivedServiceInfo: "
                        + exportedService);
            } else {
                endReached = true;
            }

            num++;
        }
        return serviceList;

    }

    /**
     * Reads all file infos from an archive header.
     * @param header The archive header.
     * @return The list of file infos from the archive.
     * @throws IllegalArgumentException If the header data was invalid.
     */
    List<ArchivedFileInfo> readFileInfos(ArchiveHeader header)
            throws IllegalArgumentException {

        List<ArchivedFileInfo> fileList = new LinkedList<ArchivedFileInfo>();

        boolean endReached = false;
        int num = 0;
        long headerToDataOffset = header.getTotalLength();
        Properties headerData = header.getHeaderData();

        while (!endReached) {
            ArchivedFileInfo fileInfo
                    = ArchivedFileInfo.readFromProperties(num, headerData,
                            headerToDataOffset);
            if (fileInfo != null) {
                aLogger.debug("Read ArchivedFileInfo: "
                        + fileInfo);
                fileList.add(fileInfo);
                // Each file's offset is the header length plus the sizes of all earlier files,
                // because file data follows the header with no gaps, in index order. For a 108
                // byte header followed by files of 10 and 20 bytes, the offsets are 108 and 118.
                headerToDataOffset += fileInfo.getSize();
            } else {
                endReached = true;
            }

            num++;
        }
        return fileList;

    }
    
    /**
     * Comparator for ordering files by offset.
     */
    static class OffsetComparator implements Comparator<ArchivedFileInfo> {
        /* (non-Javadoc)
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        @Override
        public int compare(ArchivedFileInfo f1, ArchivedFileInfo f2) {
            // The offsets are compared by sign instead of casting the long difference to int, so
            // large offsets cannot overflow into a wrong order.
            long diff = f1.getOffset() - f2.getOffset();
            if (diff > 0) {
                return 1;
            } else if (diff < 0) {
                return -1;
            }
            
            return 0;
        }
    }
    
    
}
