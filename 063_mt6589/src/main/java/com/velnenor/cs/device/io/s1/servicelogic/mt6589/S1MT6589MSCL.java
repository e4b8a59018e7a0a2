/*
 * S1MT6589MSCL runs the memory stick content load service. After initializing, it disables flash
 * verification, sends only the MS content damage file and shuts the service down. Every outcome is
 * reported as a ServiceResult rather than thrown.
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

class S1MT6589MSCL extends S1MT6589ServiceLogic {

    S1MT6589MSCL() {
        super();
    }

    /**
     * Creates a S1MT6589MSCL, for "Memory Stick Content Load" service.
     *
     * @param protocol
     *            S1Protocol
     * @param serviceLogicUtils
     *            S1ServiceLogicUtils
     */
    S1MT6589MSCL(S1Protocol protocol, S1ServiceLogicUtils serviceLogicUtils) {
        super(protocol, serviceLogicUtils);
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig serviceConfig) {

        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            // initialize runs inside the try, so a failure there is mapped to a result like any
            // later step.
            initialize(context, serviceConfig);

            /**
             * Send commands to the device
             */

            log("Sending data to the device...");

            // Disable sw verification
            disableFlashVerification();

            // Send the MS content damage file to the device
            sendMSCDF(serviceConfig);

            log("...data sent successfully.");
            log("Finalizing service...");

            // Shut down the service
            shutdown();

            // SUCCESSFUL is set only after shutdown returns; a throw at any earlier step skips it.
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        } catch (ChannelException e) {
            // The catch clauses are tried in order, so an exception that matches more than one is
            // mapped by the first match.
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
            // This also catches runtime exceptions, so every Exception becomes SERVICE_FAILED and
            // only Errors leave execute.
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return result;
    }
}
