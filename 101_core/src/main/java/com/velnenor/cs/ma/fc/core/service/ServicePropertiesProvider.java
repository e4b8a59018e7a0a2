package com.velnenor.cs.ma.fc.core.service;

import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;

import java.io.IOException;

/**
 * Gives the UI the size and description of a service.
 */
public interface ServicePropertiesProvider {
    /**
     * Get the properties for the service.
     *
     * @param pService the service to get the information for
     * @param pForUpdate true if the information is presented for an update (not a download)
     * @param pExpandSoftwareComponents true if software components should be populated.
     * @return the service information
     * @throws IOException
     * @throws ServiceSynchronizationException
     */
    ServiceProperties getServiceProperties(EssService pService, boolean pForUpdate, boolean pExpandSoftwareComponents) throws IOException, ServiceSynchronizationException;
}
