package com.velnenor.cs.ma.fc.core.adapter;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.startup.EmmaServerEnvironment;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;
import com.velnenor.swup.ecs.communication.api.exception.BadRequestException;
import com.velnenor.swup.ecs.communication.api.exception.DeniedAccessException;
import com.velnenor.swup.ecs.communication.api.exception.EntityNotFoundException;

import java.io.IOException;

/**
 * The EmmaServerEnvironment of the server that the communication manager talks to.
 */
class EmmaServerEnvironmentImpl implements EmmaServerEnvironment {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private final CommunicationManager aCommunicationManager;

    /**
     * @param pCommunicationManager the communication manager of the server
     */
    EmmaServerEnvironmentImpl(CommunicationManager pCommunicationManager) {
        aCommunicationManager = pCommunicationManager;
    }

    @Override
    public boolean serverAvailable() {
        return aCommunicationManager.isOnline(false);
    }

    /**
     * The environment name that the server gives to display; null when the server gives none or
     * cannot be asked.
     */
    @Override
    public String getServerName() {
        try {
            return aCommunicationManager.getEnvironmentInfo().getEnvironmentNameToDisplay().orElse(null);
        } catch (EntityNotFoundException | BadRequestException | AuthorizationException
                | IllegalStateException | DeniedAccessException | IOException pEx) {
            aLogger.debug("Failed to get the server environment name. " + pEx.getMessage(), pEx);
            return null;
        }
    }
}
