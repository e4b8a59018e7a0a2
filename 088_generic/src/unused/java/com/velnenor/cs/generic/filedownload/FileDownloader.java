package com.velnenor.cs.generic.filedownload;

import com.velnenor.cs.generic.progress.UserCanceledException;

import java.io.File;
import java.io.IOException;

/**
 * Downloads the file described by a DownloadableFileInfo object.
 */
public interface FileDownloader {

    /**
     * NOT_CHANGED is the default state when no compression or decompression was done after
     * download.
     */
    enum CompressedState {
        UNCOMPRESSED, COMPRESSED, NOT_CHANGED
    }

    /**
     * This method will download the file described by the DownloadableFileInfo object. It
     * is assumed that the implementation of the method uses the getDownloadableInfo()
     * to get the DownloadableFileInfo object.
     *
     * @throws IOException
     * @throws UserCanceledException
     */
    void download() throws IOException, UserCanceledException;

    /**
     * Method used for getting the DownloadableFileInfo associated with this FileDownloader
     *
     * @return DownloadableFileInfo
     */
    DownloadableFileInfo getDownloadableInfo();

    /**
     * @return The destination file that was provided at instantiation
     */
    File getDestinationFile();

    /**
     * If the destination file was compressed/uncompressed after download, this will provide the
     * resulting status. If there is nothing to do, this will be NOT_CHANGED (default value).
     *
     * @return the result of any conversion, i.e. compression/decompression
     */
    CompressedState getDestFileCompressedState();
}
