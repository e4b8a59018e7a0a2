package com.velnenor.cs.ma.fc.core.adapter.service.legacyarchive;

import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.fc.core.dao.DataAccessException;

import java.io.File;
import java.util.Collection;

/**
 * Interface that can be used to retrieve information about the local
 * files that belong to a service.
 */
public interface LocalServiceFileProvider {

    /**
     * Returns the list of files from the service.
     * @param serviceId The service's id.
     * @return The list of files.
     * @throws DataAccessException If an I/O error occurred.
     */
    Collection<File> getLocalServiceFiles(ServiceId serviceId)
            throws DataAccessException;

}
