package com.velnenor.cs.ma.fc.localdb.blob;

import com.velnenor.cs.ma.fc.domain.blob.FileContentId;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Holds information on what files are on disk, their paths.
 */
public interface LocalBlobRepository {

    /**
     * Gets a file of the given file content id.
     *
     * @param aFileContentId the file content id
     * @return the file or null if it is not available on disk.
     */
    File getFile(FileContentId aFileContentId);

    /**
     * Retrieve the data for a given file hash
     *
     * @param aHashHex the hexadecimal representation of the hash
     * @return a buffered data stream
     */
    BufferedInputStream getBlobAsStream(String aHashHex) throws IOException;

    /**
     * Check if a given file ID is avaiable locally in the db
     *
     * @param aFileContentId the file content id
     * @return true if the file is avaiable locally, false otherwise
     */
    boolean hasLocalFile(FileContentId aFileContentId);

    /**
     * Add a remote file to the local repository, or do nothing if already local.
     *
     * @param aFileContentId   the remote blob file's identifier
     */
    void addLocalFile(FileContentId aFileContentId);

    /**
     * Delete a local file
     *
     * @param aFileContentId  the file to delete
     * @return true if succeeded, false if not
     */
    boolean deleteLocalFile(FileContentId aFileContentId);

    /**
     * Gets a file path that can be used to write a new file.
     *
     * @param aFileContentId the file content id
     * @return the file path to write to
     */
    File getNewFilePath(FileContentId aFileContentId);

}
