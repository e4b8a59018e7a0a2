/*
 * Runs the firmware update service. It sends the partition image and boot, then sends the
 * application software with a list holding the two returned file names plus the kernel, fotakernel
 * and system wildcard patterns from S1MSM8996Constants. No FSP, MSCDF or eLabel data is sent, and
 * finalizeService closes the session before SUCCESSFUL is returned. A failure at any step is
 * mapped to a ServiceResultType in the same way as in the other services.
 */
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

import java.util.ArrayList;
import java.util.List;

/**
 * The logic for the Firmware update (FWU) class of services.
 */
class S1MSM8996FWU extends S1MSM8996ServiceLogic {

    /**
     * Constructor with a given protocol and utilities.
     *
     * @param s1
     *            the S1 protocol
     * @param aUtils
     *            the logic utilities
     */
    S1MSM8996FWU(S1Protocol s1, S1ServiceLogicUtils aUtils) {
        super(s1, aUtils);
    }

    /**
     * Default constructor.
     */
    S1MSM8996FWU() {
    }

    /**
     * The result stays NOT_APPLICABLE until the try block completes or a catch clause replaces it.
     */
    @Override
    public ServiceResult runService(ExecutingContext aContext,
            final ExecutingServiceConfig anExecConfig) {

        ServiceResult sr = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // With true, false, the first flag matches Cust and the second matches the services
            // that pass false, false.
            initService(aContext, anExecConfig, true, false);

            log("Sending data to the device...");
            String presentFileName = sendPartitionImage(anExecConfig);
            String appswPresentFileName = updateBoot(anExecConfig);
            separateHeaderAndPayload(true);
            List<String> extZipFiles = new ArrayList<String>();
            extZipFiles.add(presentFileName);
            extZipFiles.add(appswPresentFileName);
            // Example: with returned names "p" and "b", the list becomes ["p", "b", "kernel_*",
            // "fotakernel_*", "system_*"], five entries; the constant describes these patterns as
            // files excluded while unzipping.
            extZipFiles.addAll(S1MSM8996Constants.FWU_EXCLUDE_FILES_APPSW);
            sendAppSw(anExecConfig, extZipFiles);
            log("...data sent successfully.");
            // As in Cust, the session is closed through finalizeService with the config rather
            // than by a direct closeS1 call.
            finalizeService(anExecConfig);
            // Unlike Cust, the result is a fixed SUCCESSFUL and is not taken from
            // getCustomizeResult.
            sr = new ServiceResult(ServiceResultType.SUCCESSFUL);

        } catch (ChannelException anE) {
            sr = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED,
                    anE);
        } catch (RemoteErrorException anE) {
            sr = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, anE);
        } catch (ProtocolException anE) {
            sr = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, anE);
        } catch (LocalIoException anE) {
            sr = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, anE);
        } catch (ProtocolConstructionException anE) {
            sr = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR,
                    anE);
        } catch (Exception anE) {
            sr = new ServiceResult(ServiceResultType.SERVICE_FAILED, anE);
        }

        return sr;
    }

}
