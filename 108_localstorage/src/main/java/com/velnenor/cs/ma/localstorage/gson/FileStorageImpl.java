/*
 * Keeps an in-memory index from file content id to FileInfo for files held in one directory, and
 * cleans that directory when it shuts down. Entries enter through addFileInfo or addFilesInfos,
 * which point each FileInfo at the directory before indexing it. Lookups read the same map under
 * the object's lock. shutDownAndremoveFilesExcept sets the shutdown flag, after which the index
 * methods throw IllegalStateException, and deletes every FILE_-prefixed file in the directory that
 * the caller did not list as kept.
 */
package com.velnenor.cs.ma.localstorage.gson;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.file.FileUtils;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma.fc.domain.service.FileInfo;
import com.velnenor.cs.ma.fc.domain.service.ServiceFileInfo;
import com.velnenor.cs.ma.localstorage.internal.LocalStorageErrorCodes;
import com.velnenor.cs.ma.localstorage.internal.Messages;
import com.velnenor.cs.ma.localstorage.service.FileStorage;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class for handling local service files
 */
class FileStorageImpl implements FileStorage
{

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final File aFileDir;

    /**
     * Keyed by FileContentId, so a second FileInfo with the same id replaces the first. It holds
     * index entries only; files on disk are not tracked here.
     */
    private final Map<FileContentId, FileInfo> aIdToFileInfoMap;

    private boolean aIsShutdown;

    /**
     * Creates new file storage that stores files in given directory.
     *
     * @param pFileDir directory where service files are/should be saved.
     */
    FileStorageImpl(final File pFileDir)
    {
        aFileDir = pFileDir;
        aIdToFileInfoMap = new HashMap<>();
        aIsShutdown = false;
    }

    /**
     * Only builds the path from the id's file name. Nothing is written to disk or added to the
     * index, and the shutdown flag is not checked.
     */
    @Override
    public File createNewFile(final FileContentId pId)
    {
        String vFileName = pId.toFileName();
        return new File(aFileDir, vFileName);
    }

    void throwExceptionIfShutdown() throws IllegalArgumentException
    {
        if (aIsShutdown)
        {
            throw new IllegalStateException("The file storage cannot be used after it has been shut down.");
        }
    }

    @Override
    public synchronized File getFile(final FileContentId pFileContentId)
    {
        throwExceptionIfShutdown();
        // Stays null when the id has no entry in the index.
        File vFile = null;
        FileInfo vFileInfo = aIdToFileInfoMap.get(pFileContentId);
        if (vFileInfo != null)
        {
            vFile = vFileInfo.getLocalFile();
        }
        return vFile;
    }

    @Override
    public String getSizesText()
    {
        try
        {
            // Sums the length of every path under the directory, subdirectories included, and
            // reports it together with the usable space on the same volume.
            long vDiskSize = Files.walk(aFileDir.toPath()).mapToLong(p -> p.toFile().length()).sum();
            long vFreeSize = aFileDir.getUsableSpace();
            String vString = MessageFormat.format(Messages.FileStorageImpl_DiskUsage, FileUtils.formatSize(vDiskSize),
                                                  FileUtils.formatSize(vFreeSize));
            return "   (" + vString + ")";
        }
        catch (IOException e)
        {
        }
        // Reached only when walking the directory throws IOException, so the caller gets an empty
        // suffix instead of an error.
        return "";
    }

    @Override
    public synchronized void addFileInfo(final FileInfo pFileInfo) throws IllegalArgumentException
    {
        throwExceptionIfShutdown();
        // The directory is set on the FileInfo before it is stored, so its local file resolves
        // inside this storage.
        pFileInfo.setLocalStoragePath(aFileDir);
        FileContentId vFileContentId = pFileInfo.getFileContentId();
        aIdToFileInfoMap.put(vFileContentId, pFileInfo);
    }

    synchronized void clear()
    {
        aIdToFileInfoMap.clear();
    }

    /**
     * Each element gets the directory set and is converted with createFileInfo. addFileInfo then
     * indexes the results one at a time, taking the lock for each.
     */
    void addFilesInfos(final Iterable<ServiceFileInfo> pFileInfos)
    {
            throwExceptionIfShutdown();
            for (ServiceFileInfo vFileInfo : pFileInfos)
            {
                vFileInfo.setLocalStoragePath(aFileDir);
                addFileInfo(vFileInfo.createFileInfo());
            }
    }

    @Override
    public synchronized FileInfo getFileInfo(final FileContentId pFileContentId)
    {
        throwExceptionIfShutdown();
        return aIdToFileInfoMap.get(pFileContentId);
    }

    @Override
    public boolean hasFile(final FileContentId pFileContentId)
    {
        throwExceptionIfShutdown();
        // Returns true only if the id is indexed and the file also exists on disk. An indexed but
        // missing file gives false and a warning.
        FileInfo  vFileInfo  = getFileInfo(pFileContentId);
        boolean vExists = vFileInfo != null;
        if (vExists)
        {
            vExists = vFileInfo.getLocalFile().exists();
            if (!vExists)
            {
                String vName = (vFileInfo.getFileContentId() != null ? vFileInfo.getFileContentId().toFileName(): "unknown");
                aLogger.warn(LocalStorageErrorCodes.EC_B5_30F, String.format("FileInfo for %s found but file is missing in locale storage", vName));
            }
        }
        return vExists;
    }

    synchronized void shutDownAndremoveFilesExcept(final Set<File> pFilesToKeep)
    {
        // Set first, so index calls made from here on throw IllegalStateException.
        aIsShutdown = true;
        FilenameFilter vServiceFileNameFilter = new ServiceFileNameFilter();
        File[] vAllFilesInDir = aFileDir.listFiles(vServiceFileNameFilter);
        for (File vFile : vAllFilesInDir)
        {
            // File equality compares abstract paths. A kept file matches only when its path has
            // the same form as aFileDir joined with the name, which is how listFiles returns it.
            if (!pFilesToKeep.contains(vFile))
            {
                if (vFile.delete())
                {
                    aLogger.debug("Removed unreferenced service file: " + vFile);
                }
                else
                {
                    aLogger.error(LocalStorageErrorCodes.EC_B5_30D, "Failed to remove unreferenced service file: "
                                        + vFile + ". Trying to delete on exit");
                    // Deletion is retried when the JVM exits normally.
                    vFile.deleteOnExit();
                }
            }
        }
    }

    /**
     * Filter which filters out only file names starting with "FILE_" prefix.
     */
    static class ServiceFileNameFilter implements FilenameFilter
    {

        @Override
        public boolean accept(final File pDir, final String pName)
        {
            // Files without this prefix are never listed, so shutdown never deletes them.
            return pName.startsWith("FILE_");
        }

    }

    public List<File> getFiles(String pName) {
    	// The lambda receives each file in the directory. The match is a plain prefix test on the
    	// file name, so a name of "a" also returns a file named "ab".
    	return Arrays.asList(aFileDir.listFiles(filter -> filter.getName().startsWith(pName)));
	}

	@Override
	public File getFilePath()
    {
        return aFileDir;
    }

}
