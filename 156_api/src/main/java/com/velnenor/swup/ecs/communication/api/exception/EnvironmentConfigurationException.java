/*
 * Checked ESSException for an environment configuration problem, built from a message only.
 */
package com.velnenor.swup.ecs.communication.api.exception;

public class EnvironmentConfigurationException extends ESSException {

    private static final long serialVersionUID = 1L;

    public EnvironmentConfigurationException(String message) {
        super(message);
    }

}
