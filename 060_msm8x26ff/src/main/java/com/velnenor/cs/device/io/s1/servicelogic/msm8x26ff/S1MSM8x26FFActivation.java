/*
 * Runs the activation service. After initialize, it has the shared S1 utilities sign the simlock
 * over the current channel and protocol, using the device IMEI. It then shuts down and reports
 * success with a message. Every Exception is turned into a ServiceResult whose type follows the
 * exception class, so none escapes execute.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8x26ff;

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

class S1MSM8x26FFActivation extends S1MSM8x26FFServiceLogic {

    S1MSM8x26FFActivation(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    S1MSM8x26FFActivation() {
        super();
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config) {
        // Placeholder only: the try ends with an assignment and every catch assigns, so this value
        // is never returned.
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initialize(context, config);
            log("Sending data to the device...");
            // The IMEI comes from getIdentifiers. If signing throws, shutdown and the success
            // result are skipped and a catch below sets the result.
            getUtils().signSimlock(getChannel(), context, config, getProtocol(), getIdentifiers()
                            .getIMEI());
            log("...data sent successfully.");
            log("Finalizing service...");
            shutdown();
            // The only service here whose success result carries a message text; the third
            // argument is null.
            serviceResult = new ServiceResult(ServiceResultType.SUCCESSFUL,
                            "Activation executed!", null);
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
