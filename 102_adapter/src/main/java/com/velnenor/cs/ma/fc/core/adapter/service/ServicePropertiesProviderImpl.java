/*
 * Resolves a service's properties by casting it to RemoteEssService, marking it accessible, and
 * asking the RemoteServiceRepo service for its info, optionally synchronizing first. The public
 * method is synchronized, so one provider instance handles one request at a time. Synchronization
 * failures caused by denied access, a missing entity or environment configuration mark the service
 * inaccessible before the exception propagates. Every failure is logged under one error code.
 * CommunicationException and ServiceSynchronizationException are rethrown unchanged, and anything
 * else is wrapped in an IOException.
 */
package com.velnenor.cs.ma.fc.core.adapter.service;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;
import com.velnenor.cs.ma.fc.core.service.RemoteServiceRepo;
import com.velnenor.cs.ma.fc.core.service.ServiceProperties;
import com.velnenor.cs.ma.fc.core.service.ServicePropertiesProvider;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteEssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.swup.ecs.communication.api.exception.CommunicationException;
import com.velnenor.swup.ecs.communication.api.exception.DeniedAccessException;
import com.velnenor.swup.ecs.communication.api.exception.EntityNotFoundException;
import com.velnenor.swup.ecs.communication.api.exception.EnvironmentConfigurationException;

import java.io.IOException;

/**
 * Implementation to the ServicePropertiesProvider interface.
 */
public class ServicePropertiesProviderImpl implements ServicePropertiesProvider {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    @Override
    public synchronized ServiceProperties getServiceProperties(final EssService pService,
            final boolean pSkipIfTimeConsuming, final boolean pSynchronize)
                    throws ServiceSynchronizationException, IOException {

        RemoteEssService vRemoteService;
        try {
            vRemoteService = (RemoteEssService)pService;
            // Set before each attempt, so a service marked inaccessible by an earlier failure is
            // tried again. A success leaves it accessible.
            vRemoteService.setAccessible(true);

            try {
                return getServiceProperties(vRemoteService, pSynchronize);
            } catch (ServiceSynchronizationException pEx) {
                // Example: a cause of DeniedAccessException sets accessible to false, then the
                // rethrow reaches the outer catch, is logged and is rethrown unchanged. Other
                // causes leave the service accessible.
                if (pEx.getCause() != null
                        && (pEx.getCause() instanceof DeniedAccessException
                        || pEx.getCause() instanceof EntityNotFoundException
                        || pEx.getCause() instanceof EnvironmentConfigurationException)) {
                    vRemoteService.setAccessible(false);
                }

                throw pEx;
            }
        } catch (CommunicationException | ServiceSynchronizationException pException) {
            String vErrMsg = "Failed to get service properties.\n" + pException.getMessage();
            aLogger.<Throwable>error(
                    CoreAdapterErrorCodes.EC_B5_00B, vErrMsg, pException);

            throw pException;
        } catch (Exception pException) {
            String vErrMsg = "Failed to get service properties.\n" + pException.getMessage();
            aLogger.<Throwable>error(
                    CoreAdapterErrorCodes.EC_B5_00B, vErrMsg, pException);

            throw new IOException(vErrMsg, pException);
        }
    }

    private ServiceProperties getServiceProperties(final EssService pEssService,
            final boolean pSynchronize) throws ServiceSynchronizationException,
                    CommunicationException {

        // The repository is looked up on every call. getClass() gives the runtime class, which is
        // a subclass if this provider is extended.
        RemoteServiceRepo vRemoteServiceRepo = LookupServices.getService(
                ServicePropertiesProviderImpl.this.getClass(), RemoteServiceRepo.class);

        return vRemoteServiceRepo.getServiceInfo(pEssService, pSynchronize);
    }
}
