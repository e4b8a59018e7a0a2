package com.velnenor.cs.ma.localstorage.service.builder;

import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.cs.ma.fc.domain.service.ServiceFileInfo;
import com.velnenor.cs.ma.localstorage.service.LocalEssService;

import java.util.List;

/**
 * Fluent builder for a local ESS service; the setters return the same builder so calls can be
 * chained before build().
 */
public interface LocalServiceBuilder
{
    /**
     * Add the Service File Info List.
     *
     * @param pServiceFileInfoList - The Service File Info List
     * @return this
     */
    public LocalServiceBuilder serviceFileInfoList( List<ServiceFileInfo> pServiceFileInfoList );

    /**
     * Sets the list of files that are not completely transferred.
     *
     * @param pIncompleteList the incomplete list of files
     * @return this
     */
    public LocalServiceBuilder incompleteList( List<String> pIncompleteList );

    /**
     * Gets the file resources for this service.
     *
     * @return the file resources
     */
    public List<FileResource> getFileResources();

    /**
     * Builds the local service instance.
     *
     * @return the local service instance
     */
    public LocalEssService build();

    /**
     * Gets the service identity.
     *
     * @return the service identity
     */
    public ServiceId getEveServiceId();
}
