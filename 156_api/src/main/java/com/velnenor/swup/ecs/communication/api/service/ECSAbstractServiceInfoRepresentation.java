package com.velnenor.swup.ecs.communication.api.service;

import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.sw.RollbackCounter;

import java.util.Set;

/**
 * This class represent a abstract service from ESS.
 */
public interface ECSAbstractServiceInfoRepresentation {

    /**
     * Gets the modelId
     *
     * @return the modelId
     */
    public String getModelId();

    /**
     * Gets the modelName
     *
     * @return the modelName
     */
    public String getModelName();

    /**
     * Gets the name
     *
     * @return the name
     */
    public String getName();

    /**
     * The Javadoc after this declaration belongs to getLink, the next method.
     */
    public LogicType getLogicType(); /**
     * Gets the link.
     * @return the link
     */
    public Link getLink();

    /**
     * Gets the productId.
     *
     * @return productId.
     */
    public String getProductId();

    /**
     * Gets the product name
     *
     * @return Product name
     */
    public String getProductName();

    /**
    *
     * @return The release state of a service
     */
    public ReleaseState getReleaseState();

    /**
     *
     * @return The rollback counters of a service
     */
    public Set<RollbackCounter> getRollbackCounters();
}
