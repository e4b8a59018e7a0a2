package com.velnenor.swup.ecs.communication.impl;

import com.velnenor.swup.ecs.communication.api.AccessInfo;
import com.velnenor.swup.ecs.communication.api.ESSConfiguration;
import com.velnenor.swup.ecs.communication.api.ESSFacade;
import com.velnenor.swup.ecs.communication.api.ESSFacadeProvider;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;
import com.velnenor.swup.ecs.communication.api.exception.BadRequestException;
import com.velnenor.swup.ecs.communication.api.exception.DeniedAccessException;
import com.velnenor.swup.ecs.communication.api.exception.EntityNotFoundException;

import java.io.IOException;

import org.osgi.framework.BundleContext;

/**
 * Builds {@link ESSFacadeImpl}s. A facade of a configuration with credentials logs in when it is
 * built; the one-off checks use a facade of their own that is shut down at once.
 */
public class ESSFacadeProviderImpl implements ESSFacadeProvider {

    private final BundleContext aContext;

    /**
     * @param pContext the context that the facades of logins are registered with as long as they
     *            are in use, or null to register none
     */
    public ESSFacadeProviderImpl(BundleContext pContext) {
        aContext = pContext;
    }

    @Override
    public ESSFacade provideServer(ESSConfiguration pESSConfiguration) throws AuthorizationException, IOException {
        ESSFacadeImpl vFacade = new ESSFacadeImpl(pESSConfiguration);
        boolean vLoggedIn = false;
        try {
            vFacade.login();
            vLoggedIn = true;
            // Other parts tell by this service that ESS is in use.
            vFacade.register(aContext);
        } finally {
            // A refused login leaves no open connection pool behind.
            if (!vLoggedIn) {
                vFacade.shutdown();
            }
        }
        return vFacade;
    }

    @Override
    public void verifyConnection(ESSConfiguration pESSConfiguration) throws AuthorizationException, IOException {
        ESSFacadeImpl vFacade = new ESSFacadeImpl(pESSConfiguration);
        try {
            vFacade.verifyConnection();
        } finally {
            vFacade.shutdown();
        }
    }

    @Override
    public AccessInfo getAccessInfo(ESSConfiguration pESSConfiguration) throws EntityNotFoundException,
        BadRequestException, AuthorizationException, DeniedAccessException, IOException {
        ESSFacadeImpl vFacade = new ESSFacadeImpl(pESSConfiguration);
        try {
            return vFacade.getAccessInfo();
        } finally {
            vFacade.shutdown();
        }
    }
}
