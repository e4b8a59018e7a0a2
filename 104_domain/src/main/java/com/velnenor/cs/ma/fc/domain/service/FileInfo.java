package com.velnenor.cs.ma.fc.domain.service;

import com.velnenor.cs.ma.fc.domain.blob.FileContentId;

import java.io.File;

/**
 * Equality and hashing use the content id, the file id and the expected size. The local storage
 * directory is excluded and transient, so it is not serialized.
 */
public class FileInfo {

    private final FileContentId aFileContentId;

    private final String aFileId;

    private final long aSize;

    protected transient File aLocalStorageDir;

    /**
     * @param pFileContentId
     * @param pFileId
     * @param pSize
     */
    public FileInfo(final FileContentId pFileContentId, final String pFileId, long pSize) {
        super();
        aFileContentId = pFileContentId;
        aFileId = pFileId;
        aLocalStorageDir = null;
        aSize = pSize;
    }

    /**
     * @param pFileContentId
     * @param pFileId
     * @param pLocalStorageDir
     * @param pSize
     */
    public FileInfo(final FileContentId pFileContentId, final String pFileId, long pSize, final File pLocalStorageDir) {
        // The directory is set after the delegated constructor, which initialises it to null.
        this(pFileContentId, pFileId, pSize);
        aLocalStorageDir = pLocalStorageDir;
    }

    /**
     * @return the fileContentId
     */
    public FileContentId getFileContentId() {
        return aFileContentId;
    }

    /**
     * @return Tag used to identify this file, empty if not set.
     */
    public String getFileId() {
        if (aFileId == null) {
            return "";
        }
        return aFileId;
    }

    /**
     * @return the fileSize
     */
    public long getSize() {
        return aSize;
    }

    /**
     * @return the local file size of the file that is stored on this device's file system.
     */
    public long getFileSize() {
        // File.length() returns 0 for a missing file, so a missing file counts as complete only
        // when the expected size is 0.
        return getLocalFile().length();
    }

    /**
     * Assert that the actual file size is equal to the file size of the file in the library.
     *
     * @return true if the a file exists and the size of the local file is equal to file in the library.
     */
    public boolean isComplete() {
        if (getFileSize() == aSize) {
            return true;
        }
        return false;
    }

    /**
     * @return the file of this download on the local file system.
     */
    public File getLocalFile() {
        // With no storage directory, the file name is resolved against the process working
        // directory.
        if (aLocalStorageDir != null) {
            return new File(aLocalStorageDir, aFileContentId.toFileName());
        }
        return new File(aFileContentId.toFileName());
    }

    /**
     * @return the localFile
     */
    public File getLocalStorageDir() {
        return aLocalStorageDir;
    }

    /**
     * @param pStorageDir the local storage directory to set
     */
    public void setLocalStoragePath(File pStorageDir) {
        this.aLocalStorageDir = pStorageDir;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((aFileContentId == null) ? 0 : aFileContentId.hashCode());
        result = prime * result + ((aFileId == null) ? 0 : aFileId.hashCode());
        // This folds the 64-bit size into an int by XORing its high and low halves.
        result = prime * result + (int)(aSize ^ (aSize >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        FileInfo other = (FileInfo)obj;
        if (aFileContentId == null) {
            if (other.aFileContentId != null) {
                return false;
            }
        } else if (!aFileContentId.equals(other.aFileContentId)) {
            return false;
        }
        if (aFileId == null) {
            if (other.aFileId != null) {
                return false;
            }
        } else if (!aFileId.equals(other.aFileId)) {
            return false;
        }
        if (aSize != other.aSize) {
            return false;
        }
        if (aSize != other.aSize) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "FileInfo [aFileContentId=" + aFileContentId + ", aFileId=" + aFileId + ", aSize=" + aSize + "]";
    }

}
