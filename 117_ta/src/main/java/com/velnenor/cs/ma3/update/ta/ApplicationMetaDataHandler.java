package com.velnenor.cs.ma3.update.ta;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataApplicationFile;

import java.util.Collection;

/**
 * Application meta data handling. This interface knows how to fetch and store
 * meta data about application files and application version.
 */
public interface ApplicationMetaDataHandler {
    
    /**
     * Extracts all application meta data into a collection.
     * 
     * @return the meta data collection
     * @throws ApplicationMetaDataException
     */
    public Collection<DataApplicationFile> getMetaData() throws ApplicationMetaDataException;
    
    /**
     * Sets the application meta data collection.
     * 
     * @param metaData the version meta data
     * @throws ApplicationMetaDataException
     */
    public void setMetaData(Collection<DataApplicationFile> metaData) throws ApplicationMetaDataException;
    
    /**
     * Gets the version of the application.
     * 
     * @return the version string
     * @throws ApplicationMetaDataException
     */
    public String getApplicationVersion() throws ApplicationMetaDataException;

    /**
     * Sets the version of the application.
     * 
     * @param version the version string
     * @throws ApplicationMetaDataException
     */
    public void setApplicationVersion(String version) throws ApplicationMetaDataException;
    
    /**
     * Finds a file by name.
     * 
     * @param name the name of the file
     * @return the file found
     * @throws ApplicationMetaDataException
     */
    public DataApplicationFile findByName(String name) throws ApplicationMetaDataException;
    
    /**
     * Finds a file by name and optional path.
     * 
     * @param name the name of the file
     * @param path the path of the file (may be null)
     * @return the file found
     * @throws ApplicationMetaDataException
     */
    public DataApplicationFile find(String name, String path) throws ApplicationMetaDataException;
}
