/*
 * Runs the memory stick content load service. It sets the service up in the mode its comment calls
 * never error tolerant, sends only the MS CDF file and closes the S1 session directly. It then
 * returns SUCCESSFUL, or a result type chosen by the exception that was caught.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6795;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.swup.device.io.s1.servicelogic.mt6755.S1MT6755ServiceLogic;

/**
 * Implementation of the Memory stick content load service for MTK platforms.
 */
class S1MT6795MSCL extends S1MT6755ServiceLogic {

    /**
     * {@inheritDoc}
     */
    S1MT6795MSCL(S1Protocol aProtocol, S1MTKServiceLogicUtils aUtils) {
        super(aProtocol, aUtils);
    }

    /**
     * {@inheritDoc}
     */
    S1MT6795MSCL() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceResult execute(ExecutingContext aHandler, ExecutingServiceConfig aConfig) {
        // Stays NOT_APPLICABLE only if an Error escapes, and in that case nothing is returned;
        // every other path sets a new result.
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // MSCL is never error tolerant
            initService(aHandler, aConfig, false, false);

            log("Sending data to the device...");

            // This is the only data send in this service; no partition image, boot, application
            // software, FSP or e-label is sent.
            sendMSCDF(aConfig);

            log("...data sent successfully.");

            log("Finalizing service...");

            // As in Activation, closeS1 is used here in place of finalizeService, with the restart
            // request passed through.
            getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());

            // Created only after closeS1 returns without an exception, so a failure while closing
            // is still reported as a failure.
            serviceResult = new ServiceResult(ServiceResultType.SUCCESSFUL);

            log("...successfully finalized.");
        } catch (ChannelException e) {
            serviceResult = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, e);
        } catch (RemoteErrorException e) {
            serviceResult = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, e);
        } catch (ProtocolException e) {
            serviceResult = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, e);
        } catch (LocalIoException e) {
            serviceResult = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, e);
        } catch (ProtocolConstructionException e) {
            serviceResult = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);
        } catch (Exception e) {
            serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return serviceResult;
    }
}
