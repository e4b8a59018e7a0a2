package com.velnenor.cs.ma.fc.core.adapter.service.legacyarchive;

import java.util.Properties;

/**
 * Immutable info about an exported/archived file.
 */
public class ArchivedFileInfo {
    
    private static final String FILE_SIZE = "FileSize";
    private static final String FILE_NAME = "FileName";

    
    private final String aFileName;
    private final long aSize;
    private final long aOffset;

    
    /**
     * The offset counts from the start of the uncompressed archive stream. The exporter passes -1
     * because the offset is not known at that point.
     */
    ArchivedFileInfo(String fileName, long size, long offset) {
        aFileName = fileName;
        aSize = size;
        aOffset = offset;
    }
    
    public String getName() {
        return aFileName;
    }

    public long getSize() {
        return aSize;
    }

    /**
     * The offset of the file data from the start of the archive.
     */
    long getOffset() {
        return aOffset;
    }

    /**
     * Saves the archived file information in archive header properties.
     * @param num Used in the property keys to make multiple archived files
     *        distinguishable.
     * @param properties The service archive header properties.
     */
    void storeInProperties(int num, Properties properties) {
        
        // Only the name and size are stored. The offset is not stored and is worked out on read
        // from the file order.
        String numStr = String.valueOf(aSize);
        
        properties.setProperty(FILE_NAME + num, aFileName);
        properties.setProperty(FILE_SIZE + num, numStr);
        
    }
    
    /**
     * Reads the archived file information from service archive header
     * properties.
     * @param num Used in the property keys to make multiple exported files
     *        distinguishable.
     * @param properties The service archive header properties.
     * @param startOffset The offset of the start of the file data in the 
     *        archive.
     * @return The archived file information, or null if the indicated file
     *         was not found in the properties.
     * @throws IllegalArgumentException If the file information could not be
     *         created.
     */
    static ArchivedFileInfo readFromProperties(int num, Properties properties,
            long startOffset) throws IllegalArgumentException {

        String fileName = properties.getProperty(FILE_NAME + num);
        if (fileName == null) {
            return null;
        }

        // A missing size gives null, which Long.parseLong rejects with NumberFormatException, so
        // it is reported as an invalid size rather than a null.
        String sizeString = properties.getProperty(FILE_SIZE + num);
        try {
            long size = Long.parseLong(sizeString);
            return new ArchivedFileInfo(fileName, size, startOffset);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid file size.", e);
        }

    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ArchivedFileInfo) {
            ArchivedFileInfo other = (ArchivedFileInfo)obj;
            // The offset is part of equality, so two entries with the same name and size at
            // different positions are different files.
            return aFileName.equals(other.getName()) && aSize == other.getSize()
                    && aOffset == other.getOffset();
        }
        return false;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // The hash comes from toString, which covers the same three fields that equals compares,
        // so equal objects hash the same.
        return toString().hashCode();
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(aFileName).append(" size: ").append(aSize)
                .append(" offset: ").append(aOffset);
        return sb.toString();
    }
}
