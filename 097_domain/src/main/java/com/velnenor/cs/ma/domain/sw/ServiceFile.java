package com.velnenor.cs.ma.domain.sw;

import java.util.Map;

/**
 * A service file.
 * 
 * 
 */
public interface ServiceFile {
    /**
     * @return the size of the file.
     */
    long getFileSize();

    /**
     * @return The name of the service file including its extension.
     */
    String getFileName();

    /**
     * @return Root version from catalog.
     */
    String getVersion();

    /**
     * @return all file properties as a Map
     */
    Map<String, String> getProperties();

    /**
     * 
     * @param aKey
     *            the key for which property should be retrieved
     * @return the property if it has been set otherwise {@code null}.
     */
    String getProperty(String aKey);
}
