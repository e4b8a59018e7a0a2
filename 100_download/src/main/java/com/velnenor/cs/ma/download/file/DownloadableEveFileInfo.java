package com.velnenor.cs.ma.download.file;

import com.velnenor.cs.generic.filedownload.DownloadableFileInfo;
import com.velnenor.cs.generic.filedownload.FilePartInfo;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;

import java.util.List;

/**
 * Extension of DownloadableFileInfo, containing information about files in
 * blob.
 */
public class DownloadableEveFileInfo extends DownloadableFileInfo {

    /**
     * Key used by the manager and canceller to share one download among several requests.
     */
    private final FileContentId aContentId;
    private final String aFileKeyString;
    private final long aSize;
    private final String aVersion;
    private final String aFileName;
    private final String aFileId;

    /**
     * @param pContentId - blob id
     * @param pChunkList - file chunks
     * @param pFileId - file id
     * @param pFileKeyString - file key
     * @param pFileName - file name
     * @param pVersion - file version
     * @param pSize - file size
     */
    public DownloadableEveFileInfo(FileContentId pContentId, List<FilePartInfo> pChunkList,
        String pFileId, String pFileKeyString,
        String pFileName, String pVersion, long pSize) {
        // The parent id is the content id's string form, so getId on the parent matches
        // aContentId.toString(); the second argument is passed as null.
        super(pContentId.toString(), null, pChunkList);

        // All fields are stored as given, without null checks.
        aContentId = pContentId;
        aFileKeyString = pFileKeyString;
        aSize = pSize;
        aVersion = pVersion;
        aFileName = pFileName;
        aFileId = pFileId;
    }

    public FileContentId getContentId() {
        return aContentId;
    }

    public String getFileKeyString() {
        return aFileKeyString;
    }

    public String getFileName() {
        return aFileName;
    }

    public String getVersion() {
        return aVersion;
    }

    /**
     * Expected byte count; the worker rejects a downloaded file whose length differs from this.
     */
    public long getSize() {
        return aSize;
    }

    public String getFileId() {
        return aFileId;
    }
}
