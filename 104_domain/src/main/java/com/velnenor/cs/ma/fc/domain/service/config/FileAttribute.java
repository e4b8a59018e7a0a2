package com.velnenor.cs.ma.fc.domain.service.config;

import java.util.Map;

/**
 * A file associated with a service.
 */
public interface FileAttribute extends ServiceConfigurationAttribute {

    /**
     * Gets the content type of this file.
     * 
     * @return the type of the file.
     */
    FileType getType();

    /**
     * Gets the file name of this file.
     * 
     * @return the name of the file.
     */
    String getFileName();

    /**
     * Get file properties
     * 
     * @return the file properties
     */
    Map<String, String> getFileProperties();
}
