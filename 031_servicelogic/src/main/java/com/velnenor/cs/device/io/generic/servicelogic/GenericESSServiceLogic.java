package com.velnenor.cs.device.io.generic.servicelogic;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma3.secs.SECSAuthorizationException;
import com.velnenor.cs.ma3.secs.SECSTicketServerException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Base class for the service logics of ESS services. {@link #execute} runs the service steps of
 * {@link #runService} and turns the exception that ends a failed run into the matching
 * {@link ServiceResult}; after a successful run it stores the tracking with
 * {@link #storeTracking()}.
 */
public abstract class GenericESSServiceLogic implements GenericServiceLogic {

    @Override
    public ServiceResult execute(ExecutingContext pContext, ExecutingServiceConfig pConfig) {
        ServiceResult vResult;
        try {
            vResult = runService(pContext, pConfig);
            if (vResult.getResultType() == ServiceResultType.SUCCESSFUL) {
                storeTracking();
            }
        } catch (ChannelException pEx) {
            vResult = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, pEx);
        } catch (RemoteErrorException pEx) {
            vResult = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, pEx);
        } catch (ProtocolException pEx) {
            vResult = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, pEx);
        } catch (LocalIoException pEx) {
            vResult = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, pEx);
        } catch (ProtocolConstructionException pEx) {
            vResult = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, pEx);
        } catch (ServiceMisconfiguredException pEx) {
            vResult = new ServiceResult(ServiceResultType.SERVICE_MISCONFIGURED, pEx);
        } catch (SignSimlockException pEx) {
            vResult = new ServiceResult(ServiceResultType.SECS_SIMLOCK_SIGNING_FAILED, pEx);
        } catch (SignRemoteLockException pEx) {
            vResult = new ServiceResult(ServiceResultType.SECS_REMOTE_LOCK_SIGNING_FAILED, pEx);
        } catch (SakeException pEx) {
            vResult = new ServiceResult(ServiceResultType.SECS_SAKE_AUTHENTICATION_FAILED, pEx);
        } catch (SECSAuthorizationException pEx) {
            vResult = new ServiceResult(ServiceResultType.USER_NOT_ALLOWED_TO_USE_ACTIVATION_DONGLE, pEx);
        } catch (SECSTicketServerException pEx) {
            vResult = new ServiceResult(ServiceResultType.BACKEND_COMMUNICATION_SECS_FAILED, pEx);
        } catch (Exception pEx) {
            vResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, pEx);
        }
        return vResult;
    }

    /**
     * Runs the steps of the service. A service logic that overrides {@link #execute} itself does
     * not need it; unless overridden, it runs no step and the service is not applicable.
     *
     * @param pContext
     *            the execution context
     * @param pConfig
     *            the service configuration
     * @return the result of a run that was not ended by an exception
     */
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
            ServiceMisconfiguredException, SignSimlockException, SignRemoteLockException, SakeException,
            SECSAuthorizationException, SECSTicketServerException {
        return new ServiceResult(ServiceResultType.NOT_APPLICABLE);
    }

    /**
     * Stores the tracking of the service after a successful run. Does nothing unless the service
     * logic overrides it.
     */
    public void storeTracking() {
    }
}
