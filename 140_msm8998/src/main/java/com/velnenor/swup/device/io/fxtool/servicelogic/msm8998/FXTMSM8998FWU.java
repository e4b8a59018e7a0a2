/*
 * Sends the partition image and the boot update, then the application software with an extended
 * exclusion list, and finalizes through finalizeService. The exclusion list holds the two names
 * returned by the first steps plus the patterns in FXTMSM8998Constants.FWU_EXCLUDE_FILES_APPSW. A
 * completed run returns SUCCESSFUL. Each listed exception kind becomes its own failure type, any
 * other exception becomes SERVICE_FAILED, and loader logs are set in both cases.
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
 * Service logic that sends the partition image, boot and application software.
 */
class FXTMSM8998FWU extends FXTMSM8998ServiceLogic {


    /**
     * Instantiates a new FXT MSM8998 F W U.
     *
     * @param protocol
     *         the protocol
     * @param utils
     *         the utils
     */
    FXTMSM8998FWU(FxToolProtocol protocol, FxToolServiceLogicUtils utils) {
        super(protocol, utils);

    }

    /**
     * Instantiates a new FXT MSM8998 F W U.
     */
    FXTMSM8998FWU() {
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config) {

        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // initService gets true, then false, unlike the customize service's true, true.
            initService(context, config, true, false);

            log("Sending data to the device...");

            String partImgName = sendPartitionImage(config);

            String bootFile = updateBoot(config);

            ArrayList<String> excludeApps = new ArrayList<>();
            excludeApps.add(partImgName);
            excludeApps.add(bootFile);
            // Appends the four patterns fotakernel_*, kernel_*, system_* and vendor_* after the
            // two names, giving a six-entry list, whereas the customize and ETS services pass only
            // the first two entries.
            excludeApps.addAll(FXTMSM8998Constants.FWU_EXCLUDE_FILES_APPSW);
            sendAppSw(config, excludeApps);


            log("...data sent successfully.");

            finalizeService(config);

            // Reached only if finalizeService returns without throwing; unlike the customize
            // service, no FSP, MSCDF or label data is sent here.
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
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
