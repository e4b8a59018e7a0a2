package com.velnenor.cs.ma.localstorage.service;

import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma.fc.domain.service.FileInfo;

import java.io.File;

/**
 *Interface for managing files
 */
public interface FileStorage
{
    /**
     * Creates new target file in local storage
     * @throws IllegalArgumentException if file already exists
     */
    public File createNewFile( FileContentId pContentId );

    /**
     * Returns file reference in local storage
     * @throws IllegalArgumentException if pContentId is invalid
     */
    public File getFile( FileContentId pContentId );

    /**
     * Check existing local storage
     * @return true if file exists in local storage
     * @throws IllegalArgumentException if pContentId is invalid
     */
    public boolean hasFile( FileContentId pContentId );

    /**
     * Returns the stored file info for the content id.
     */
    FileInfo getFileInfo( FileContentId pContentId );

    /**
     * Returns a human readable text describing the disk usage of the storage.
     */
    String getSizesText();

    /**
     * Registers file info with the storage; implementations may reject it with
     * IllegalArgumentException.
     */
    void addFileInfo(FileInfo pFileInfo) throws IllegalArgumentException;

    /**
     * Returns the directory on disk that holds the stored files.
     */
    File getFilePath();
}
