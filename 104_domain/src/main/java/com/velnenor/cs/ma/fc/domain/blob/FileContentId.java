package com.velnenor.cs.ma.fc.domain.blob;

/**
 * Identifies the content of a file by the server id of the content. Files with the same content
 * share one id, and so one file in the local blob store. The file name of the content is
 * "FILE_" and the id in decimal, the same as the blob identifier of the content; the file storage
 * of the local services keeps only files named so.
 */
public final class FileContentId {

    private static final String FILE_NAME_PREFIX = "FILE_";

    private final long aId;

    /**
     * @param pId the server id of the content
     */
    public FileContentId(final long pId) {
        aId = pId;
    }

    /**
     * Parses the id from the name of a file of the blob store.
     *
     * @param pFileName the file name, "FILE_" and the id in decimal
     * @return the id, or null if the name is null or not a content id
     */
    public static FileContentId parseFromFileName(final String pFileName) {
        if (pFileName == null || !pFileName.startsWith(FILE_NAME_PREFIX)) {
            return null;
        }
        try {
            return new FileContentId(Long.parseLong(pFileName.substring(FILE_NAME_PREFIX.length())));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * @return the name of the file of this content in the blob store: "FILE_" and the id in decimal
     */
    public String toFileName() {
        return FILE_NAME_PREFIX + aId;
    }

    /**
     * @return the server id of the content
     */
    public long toLong() {
        return aId;
    }

    @Override
    public int hashCode() {
        return (int)(aId ^ (aId >>> 32));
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
        FileContentId other = (FileContentId)obj;
        return aId == other.aId;
    }

    /**
     * @return the file name, the same as {@link #toFileName()}, so it can be parsed back with
     *         {@link #parseFromFileName(String)}
     */
    @Override
    public String toString() {
        return toFileName();
    }
}
