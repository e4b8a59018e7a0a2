package com.velnenor.cs.device.io.generic.protocol.filesystem;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helper class to create files in the file system.
 * Prefixes the given paths with the root path "/".
 *
 */
public class GenericFileCreator {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private FileCreatingProtocol aFileSystemHelper;
    private GenericChannel aChannel;

    /**
     * Construct the GenericFileCreator
     *
     * @param pFileSystemHelper File system helper used to create files
     * @param pChannel Communication channel
     */
    public GenericFileCreator(FileCreatingProtocol pFileSystemHelper, GenericChannel pChannel) {
        aFileSystemHelper = pFileSystemHelper;
        aChannel = pChannel;
    }

    /**
     * Check if the device has a file or directory
     *
     * @param pPath Path to the directory
     * @throws IOException if the communication fails
     * @return true if file system object exists
     */
    public boolean fileOrDirectoryExists(String pPath) throws IOException {
        // The caller's path is passed without its root. The slash is added here, once.
        String vPath = transformPath(pPath);
        return aFileSystemHelper.fileOrDirectoryExists(aChannel, vPath);
    }

    /**
     * Create directory
     *
     * @param pDirectory Directory to create
     * @throws IOException if the communication fails
     */
    public void createDirectoryInPhone(String pDirectory) throws IOException {
        String vDirectory = transformPath(pDirectory);
        aFileSystemHelper.createDirectory(aChannel, vDirectory);
    }

    /**
     * Send a file to the phone's file system
     *
     * @param pFullPath Full path name of the file to create
     * @param pFileSize Size of file
     * @param pInputStream Stream containing the data
     * @throws IOException if the communication fails
     */
    public void sendFileToPhone(String pFullPath, int pFileSize, InputStream pInputStream) throws IOException
    {
        String vFullPath = transformPath(pFullPath);
        // This passes the untransformed path, because fileOrDirectoryExists adds the root itself.
        // Passing vFullPath would give "//...".
        boolean vFileExists = fileOrDirectoryExists(pFullPath);
        if(vFileExists){
            // An existing file is only logged. putFile is expected to overwrite it.
            aLogger.info("Attempting to overwrite existing file: " + vFullPath);
        }

        // Files sent this way always get execute, write and read (7).
        FileSystemAccessRights vAccessRights = new FileSystemAccessRights(true, true, true);
        aFileSystemHelper.putFile(aChannel, vFullPath, vAccessRights, pFileSize, pInputStream);

    }

    /**
     * Transform paths to include a root path "/"
     *
     * @param pPath the path to transform
     */
    private String transformPath(String pPath) {
    	// No check is made for a leading slash, so "/a" becomes "//a".
    	return "/" + pPath;
    }
}
