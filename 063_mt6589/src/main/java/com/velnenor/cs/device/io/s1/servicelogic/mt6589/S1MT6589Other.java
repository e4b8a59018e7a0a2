/*
 * S1MT6589Other runs the "Other" service. After initializing, it disables flash verification,
 * sends the TA configuration from the service config and shuts down. Like the other logics here,
 * it never sets the flash-in-progress flag and maps every exception to a ServiceResult.
 */
package com.velnenor.cs.device.io.s1.servicelogic.mt6589;

import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

class S1MT6589Other extends S1MT6589ServiceLogic {

    S1MT6589Other() {
        super();
    }

    /**
     * Creates a S1MT6589Other, for "Other" service.
     *
     * @param protocol
     *            S1Protocol
     * @param serviceLogicUtils
     *            S1ServiceLogicUtils
     */
    S1MT6589Other(S1Protocol protocol, S1ServiceLogicUtils serviceLogicUtils) {
        super(protocol, serviceLogicUtils);
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig serviceConfig) {

        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            // initialize sits inside the try, so its failures are turned into results as well.
            initialize(context, serviceConfig);

            /**
             * Send commands to the device
             */

            log("Sending data to the device...");

            // Disable sw verification
            disableFlashVerification();

            // Device configuration
            sendTA(serviceConfig);

            log("...data sent successfully.");
            log("Finalizing service...");

            // Shut down the service
            shutdown();

            // Success is recorded only when sendTA and shutdown both complete.
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        } catch (ChannelException e) {
            // The first matching catch wins, so the order of these clauses decides the result type
            // for any exception that matches several of them.
            result = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, e);
        } catch (RemoteErrorException e) {
            result = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, e);
        } catch (ProtocolException e) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, e);
        } catch (LocalIoException e) {
            result = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, e);
        } catch (ProtocolConstructionException e) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);
        } catch (Exception e) {
            // This catches runtime exceptions too, so callers always get a result for an Exception
            // and never see it thrown.
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return result;
    }
}
