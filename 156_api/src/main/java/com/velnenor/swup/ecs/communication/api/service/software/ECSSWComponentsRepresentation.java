package com.velnenor.swup.ecs.communication.api.service.software;

import com.velnenor.cs.ess.shared.software.SoftwareComponentType;

/**
 * This class represent a software component of a software service from ESS.
 */
public interface ECSSWComponentsRepresentation {

    /**
     * Gets the partId.
     *
     * @return partId
     */
    public String getPartId();

    /**
     * Gets the type.
     *
     * @return type
     */
    public SoftwareComponentType getType();

    /**
     * Gets the version.
     *
     * @return version
     */
    public String getVersion();
}
