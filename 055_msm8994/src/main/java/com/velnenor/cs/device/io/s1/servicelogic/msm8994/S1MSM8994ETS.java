/*
 * Runs the embedded test software service for the S1 MSM8994 platform, registered by Activator for
 * ServiceType.EMBEDDED_TEST_SOFTWARE. execute follows the same send order as Cust for the
 * partition image, the boot update, header separation and the application software. It then sends
 * the FSP with an empty value list and false, and sends no MS CDF or e-label. It closes through
 * closeS1 rather than finalizeService.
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

import java.util.ArrayList;
import java.util.List;

class S1MSM8994ETS extends S1MSM8994ServiceLogic {

    /**
     * Lets a caller supply the protocol and utils directly instead of leaving them to the
     * superclass defaults.
     */
    S1MSM8994ETS(S1Protocol s1Protocol, S1ServiceLogicUtils utils) {
        // For testing purpose
        super(s1Protocol, utils);
    }

    S1MSM8994ETS() {
        // Empty constructor. Just created to load.
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config) {

        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // Passes false, false to initService, where Cust passes true, true.
            initService(context, config, false, false);

            log("Sending data to the device...");
            // Both returned names go into fList so that sendAppSw receives them in the order
            // partition image, then boot image.
            String systemPartitionImage = sendPartitionImage(config);
            String bootImage = updateBoot(config);
            // Called between updateBoot and sendAppSw, the same place it has in Cust.
            separateHeaderAndPayload(true);
            List<String> fList = new ArrayList<>();
            fList.add(systemPartitionImage);
            fList.add(bootImage);
            sendAppSw(config, fList);
            List<String> values = new ArrayList<>();
            // The value list is always empty here, and the boolean that sendFSP returns is not
            // used, so no customize result is built.
            sendFSP(config, values, false);
            log("...data sent successfully.");

            log("Finalizing service...");
            // Reached only when every send above returned normally, and called with the current
            // channel, protocol and restart flag.
            getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
            serviceResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        } catch (ChannelException ex) {
            // The first matching catch clause sets the result type; any other Exception ends as
            // SERVICE_FAILED.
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
        return serviceResult;
    }
}
