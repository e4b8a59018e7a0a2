/*
 * Runs the memory stick content load service. It initialises with both flags false, turns on
 * header and payload separation, sends only the MSCDF data, then closes the S1 session with the
 * base class's restart flag. No partition image, boot, application software or FSP is sent.
 * Failures map to a ServiceResultType according to the exception type.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6755;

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

/**
 * This is a service logic for devices that are MTK.
 * It implements the memory stick content load service.
 */
class S1MT6755MSCL extends S1MT6755ServiceLogic {

    S1MT6755MSCL(final S1Protocol aS1Protocol,
            final S1MTKServiceLogicUtils aS1MTKServiceLogicUtils) {
        super(aS1Protocol, aS1MTKServiceLogicUtils);
    }

    /**
     * Empty default constructor as required by framework.
     */
    S1MT6755MSCL() {
    }

    @Override
    public ServiceResult runService(final ExecutingContext context,
            final ExecutingServiceConfig config) {
        // Replaced on every normal exit, either by SUCCESSFUL or by a catch mapping.
        ServiceResult lServiceResult
            = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            initService(context, config, false, false);

            log("Sending data to the device...");

            // Must be turned on before sendMSCDF, matching the order in the other services that
            // send MSCDF.
            separateHeaderAndPayload(true);

            sendMSCDF(config);

            log("...data sent successfully.");
            log("Finalizing service...");
            // Closes directly with closeS1, as Activation does, instead of finalizeService.
            getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
            // Success carries no message, unlike Activation's result.
            lServiceResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        } catch (ChannelException lChannelException) {

            // Catch order decides the result: the first matching type wins and Exception stays
            // last as the fallback.
            lServiceResult = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED,
                    lChannelException);
        } catch (RemoteErrorException lRemoteErrorException) {

            lServiceResult = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR,
                    lRemoteErrorException);
        } catch (ProtocolException lProtocolException) {

            lServiceResult = new ServiceResult(ServiceResultType.PROTOCOL_ERROR,
                    lProtocolException);

        } catch (LocalIoException lLocalIoException) {

            lServiceResult = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR,
                    lLocalIoException);

        } catch (ProtocolConstructionException lProtocolConstructionException) {

            lServiceResult = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR,
                    lProtocolConstructionException);

        } catch (Exception lServiceLogicException) {

            // Any unmatched exception becomes SERVICE_FAILED.
            lServiceResult
            = new ServiceResult(ServiceResultType.SERVICE_FAILED, lServiceLogicException);
        }
        return lServiceResult;
    }
}
