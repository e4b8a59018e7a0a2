package com.velnenor.swup.ecs.communication.api;

import java.util.Optional;

public interface ServerInfo {
    /**
     * Get ECS environment name to display.
     * 
     * @return {@link Optional} with environment name to display. {@link Optional#empty()} if the
     *         environment is unknown.
     */
    public Optional<String> getEnvironmentNameToDisplay();
}
