/*
 * Turns an ESSConfiguration into an ESSFacade. It also offers a connection check and an access
 * lookup that take the configuration directly instead of a facade.
 */
package com.velnenor.swup.ecs.communication.api;

import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;
import com.velnenor.swup.ecs.communication.api.exception.BadRequestException;
import com.velnenor.swup.ecs.communication.api.exception.DeniedAccessException;
import com.velnenor.swup.ecs.communication.api.exception.EntityNotFoundException;

import java.io.IOException;

public interface ESSFacadeProvider {

    /**
     * Declares only AuthorizationException and IOException, the same pair as verifyConnection.
     */
    ESSFacade provideServer(ESSConfiguration pESSConfiguration) throws AuthorizationException, IOException;

    /**
     * Verifies the connection to the ECS server
     * 
     * @throws AuthorizationException
     * @throws IOException
     */
    void verifyConnection(ESSConfiguration pESSConfiguration) throws AuthorizationException, IOException;

    /**
     * Declares the same set of exceptions as ESSFacade.getAccessInfo, in a different order.
     */
    AccessInfo getAccessInfo(ESSConfiguration pESSConfiguration) throws EntityNotFoundException, BadRequestException,
        AuthorizationException, DeniedAccessException, IOException;

}
