package com.velnenor.swup.ecs.communication.api.service;

import com.velnenor.cs.ess.shared.service.DeviceProblem;

import java.util.List;

/**
 * This class represents the result of a match.
 */
public interface ECSMatchResult {

    /**
     * Gets a representation of a matched package.
     *
     * @return abstractServices
     */
    public List<ECSAbstractServiceInfoRepresentation> getAbstractServices();

    /**
     * Gets the device problem.
     *
     * @return deviceProblem
     */
    public DeviceProblem getDeviceProblem();
}
