package com.velnenor.cs.ma.fc.core.service;

import com.velnenor.cs.ma.domain.service.ServiceId;

import java.util.List;

/**
 * Read view of a service kept in the archive, with its id, name and file names.
 */
public interface ArchivedServiceInfo {

    /**
     * Get the service id
     * @return service id
     */
    ServiceId getServiceId();

    /**
     * Get name of the service
     * @return name of the service
     */
    String getName();

    /**
     * Get file names for this service.
     * @return file names. Empty list if there are no files
     */
    List<String> getFileNames();
}
