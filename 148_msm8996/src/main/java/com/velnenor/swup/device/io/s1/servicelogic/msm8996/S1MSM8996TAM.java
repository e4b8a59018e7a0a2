package com.velnenor.swup.device.io.s1.servicelogic.msm8996;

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

/**
 * Executes a Set Type Approval Mode service logic for S1 MSM 8996 devices.
 */
public class S1MSM8996TAM extends S1MSM8996ServiceLogic {

    /**
     * Creates an S1 MSM 8996 Set Type Approval Mode service logic with a custom protocol.
     *
     * @param protocol Used for communication with the device and to receive some information needed
     *            by some invoked S1 TAs.
     * @param utils The utilities that will be used to perform most actions in the device.
     */
    S1MSM8996TAM(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /**
     * Creates an S1 MSM 8996 Set Type Approval Mode service logic.
     */
    S1MSM8996TAM() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceResult runService(ExecutingContext executingContext,
        ExecutingServiceConfig executingServiceConfig) {

        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(executingContext, executingServiceConfig, false, false);

            log("Sending data to the device...");
            sendTypeApprovalMode(executingServiceConfig);
            log("...data sent successfully.");

            log("Finalizing service...");
            // Only the S1 session is closed here. No flash timestamp is written and no in-progress
            // flag is cleared, since initService did not set that flag.
            getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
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
            // Any other failure maps to SERVICE_FAILED. The specific exception types are handled
            // first because Java checks catch clauses in order.
            serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return serviceResult;
    }
}
