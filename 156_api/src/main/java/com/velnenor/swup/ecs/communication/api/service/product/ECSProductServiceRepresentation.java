package com.velnenor.swup.ecs.communication.api.service.product;

import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.swup.ecs.communication.api.service.ECSServiceConfigEntryRepresentation;

import java.util.List;

/**
 * This class represent a Product service from ESS.
 */
public interface ECSProductServiceRepresentation extends ECSProductServiceInfoRepresentation {
    /**
     * Gets the fileResources.
     *
     * @return fileResources
     */
    public List<FileResource> getFileResources();

    /**
     * Gets the service config entries.
     *
     * @return the serviceConfigEntries
     */
    public List<ECSServiceConfigEntryRepresentation> getServiceConfigEntries();
}
