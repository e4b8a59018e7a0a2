/*
 * Runs the aged battery reset for the S1 MSM8994 platform, registered by Activator for
 * ServiceType.AGED_BATTERY_RESET. execute calls initService, sends the reset through the inherited
 * sendAgedBatteryReset using the service config, closes the S1 session with closeS1 and returns
 * SUCCESSFUL. Each exception is mapped to a failure result instead of escaping.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8994;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

class S1MSM8994AgedBatteryReset extends S1MSM8994ServiceLogic {

    /**
     * Lets a caller supply the protocol and utils directly instead of leaving them to the
     * superclass defaults.
     */
    S1MSM8994AgedBatteryReset(S1Protocol s1Protocol, S1ServiceLogicUtils utils) {
        // For testing purpose
        super(s1Protocol, utils);
    }

    S1MSM8994AgedBatteryReset() {
        // Empty constructor. Just created to load.
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config) {
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // Uses the same false, false initService arguments as the activation and diag
            // services.
            initService(context, config, false, false);

            log("Sending data to the device...");
            // If this throws, the remaining steps including closeS1 are skipped and the matching
            // catch clause decides the result.
            sendAgedBatteryReset(config);
            log("...data sent successfully.");

            log("Finalizing service...");
            // Runs only after the reset was sent without an exception, passing the current
            // channel, protocol and restart flag.
            getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
            serviceResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        } catch (ChannelException ex) {
            // The first catch clause whose type matches wins; anything not listed earlier ends in
            // the final Exception clause as SERVICE_FAILED.
            serviceResult = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, ex);
        } catch (RemoteErrorException ex) {
            serviceResult = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, ex);
        } catch (ProtocolException ex) {
            serviceResult = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, ex);
        } catch (LocalIoException ex) {
            serviceResult = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, ex);
        } catch (ProtocolConstructionException ex) {
            serviceResult = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, ex);
        } catch (Exception ex) {
            serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, ex);
        }

        // An Exception never leaves this method; the caller always gets a ServiceResult.
        return serviceResult;
    }
}
