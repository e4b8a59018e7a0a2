/*
 * Declares operations over locally stored blob files keyed by FileContentId: locating, opening,
 * checking, registering and deleting them.
 */
package com.velnenor.cs.ma.fc.domain.blob;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;

public interface LocalBlobRepository {

    File getFile(FileContentId id);

    /**
     * Unlike the other methods, this takes a file path string rather than a FileContentId.
     */
    BufferedInputStream getBlobAsStream(String filePath) throws IOException;

    boolean hasLocalFile(FileContentId id);

    void addLocalFile(FileContentId id);

    boolean deleteLocalFile(FileContentId id);

    File getNewFilePath(FileContentId id);
}
