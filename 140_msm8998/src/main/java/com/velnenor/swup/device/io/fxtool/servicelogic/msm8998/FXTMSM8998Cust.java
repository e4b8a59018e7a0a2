/*
 * Runs the customize service on an MSM8998 device by sending the partition image, the boot update,
 * the application software, FSP data, MSCDF and the ELabel data in that order, then calling
 * finalizeService. The names returned by sendPartitionImage and updateBoot make up an exclusion
 * list for sendAppSw, so those two steps must run before it. The flag that sendFSP returns, when
 * given true and an empty list, decides the final result through getCustomizeResult. Exceptions
 * map to failure result types, and loader logs are stored after either outcome.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.msm8998;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

import java.util.ArrayList;

/**
 * The Class FXTMSM8998Cust.
 */
class FXTMSM8998Cust extends FXTMSM8998ServiceLogic {

    /**
     * Instantiates a new FXT MSM8998 customize.
     *
     * @param protocol
     *         the protocol
     * @param utils
     *         the utils
     */
    FXTMSM8998Cust(FxToolProtocol protocol, FxToolServiceLogicUtils utils) {
        super(protocol, utils);

    }

    /**
     * Instantiates a new FXT MSM8998 cust.
     */
    FXTMSM8998Cust() {
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config) {

        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // Both initService flags are true here, unlike the ETS service, which passes false
            // twice, and the FWU service, which passes true and then false.
            initService(context, config, true, true);

            log("Sending data to the device...");

            String partImgName = sendPartitionImage(config);

            String bootFile = updateBoot(config);

            // The two file names returned above go to sendAppSw in a new list of exclusions.
            ArrayList<String> excludeApps = new ArrayList<>();
            excludeApps.add(partImgName);
            excludeApps.add(bootFile);
            sendAppSw(config, excludeApps);

            boolean onlyLabelsSubmitted = sendFSP(config, new ArrayList<>(), true);

            sendMSCDF(config);

            sendELabel(config);

            log("...data sent successfully.");

            finalizeService(config);

            // The result type comes from the utils, with the FSP flag as the first argument and a
            // fixed false as the second, so success is not the fixed SUCCESSFUL that the other
            // services return.
            result = getUtils().getCustomizeResult(onlyLabelsSubmitted, false);

        } catch (ChannelException cex) {
            result = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, cex);
        } catch (RemoteErrorException rex) {
            result = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, rex);
        } catch (ProtocolException pex) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, pex);
        } catch (LocalIoException lio) {
            result = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, lio);
        } catch (ProtocolConstructionException pce) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, pce);
        } catch (Exception ex) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, ex);
        }
        setLoaderLogs(config);

        return result;
    }

}
