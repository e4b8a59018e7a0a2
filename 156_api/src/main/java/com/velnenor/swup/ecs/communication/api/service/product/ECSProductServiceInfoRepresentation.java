package com.velnenor.swup.ecs.communication.api.service.product;

import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.swup.ecs.communication.api.service.ECSAbstractServiceInfoRepresentation;

/**
 * This class represent a Product service Info from ESS.
 */
public interface ECSProductServiceInfoRepresentation extends ECSAbstractServiceInfoRepresentation {

    /**
     * Gets the id.
     *
     * @return id.
     */
    public String getId();

    /**
     * Gets the securityStateType.
     *
     * @return securityStateType
     */
    public SecurityStateType getSecurityStateType();
}
