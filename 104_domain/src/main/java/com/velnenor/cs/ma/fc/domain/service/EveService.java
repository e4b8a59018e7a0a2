package com.velnenor.cs.ma.fc.domain.service;

import com.velnenor.cs.ess.dist.representation.Link;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ma.domain.service.Service;

/**
 * The implementations of this interface represent a service.
 */
public interface EveService extends Service {

    /**
     * Get the logic type.
     */
    LogicType getLogicType();

    /**
     * Get the service link.
     */
    Link getServiceLink();

    /**
     * Returns the version.
     * @return version string
     */
    public String getVersion();

    /**
     * Get the product Name.
     */
    public String getProductName();

    /**
     * Get the product Id.
     */
    public String getProductId();

    /**
     * Get the model name.
     */
    public String getModelName();

    /**
     * Get the model ID.
     */
    public String getModelId();
}
