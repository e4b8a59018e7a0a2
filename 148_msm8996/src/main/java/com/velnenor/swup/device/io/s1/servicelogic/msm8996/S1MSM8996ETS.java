/*
 * Runs the embedded test software service. It sends the partition image and boot, passes their
 * returned file names to sendAppSw, and sends FSP data with a fresh list and false, then closes
 * the S1 session and returns SUCCESSFUL. It follows Cust's sequence, but with both init flags
 * false, no MSCDF or eLabel sending, sendFSP's result ignored, and closeS1 used in place of
 * finalizeService. An exception in any step ends the sequence and becomes a ServiceResultType.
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

class S1MSM8996ETS extends S1MSM8996ServiceLogic {

    S1MSM8996ETS(S1Protocol s1, S1ServiceLogicUtils aUtils) {
        super(s1, aUtils);
    }

    S1MSM8996ETS() {
    }

    @Override
    public ServiceResult runService(final ExecutingContext aContext,
            final ExecutingServiceConfig anExecConfig) {

        ServiceResult sr = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // Passes the same false, false flags as Activation and AgedBatteryReset.
            initService(aContext, anExecConfig, false, false);

            log("Sending data to the device...");
            String presentFileName = sendPartitionImage(anExecConfig);
            String appswPresentFileName = updateBoot(anExecConfig);
            // Sits between the boot update and sendAppSw, the same place it takes in Cust and FWU.
            separateHeaderAndPayload(true);
            // The list is built fresh on each run, so names from an earlier run never carry over.
            List<String> extZipFiles = new ArrayList<String>();
            extZipFiles.add(presentFileName);
            extZipFiles.add(appswPresentFileName);

            sendAppSw(anExecConfig, extZipFiles);
            // A new empty list is passed and the boolean result is discarded, so unlike Cust
            // nothing here depends on what sendFSP returns.
            sendFSP(anExecConfig, new ArrayList<String>(), false);
            log("...data sent successfully.");
            log("Finalizing service...");
            // Closes the session directly, passing the restart flag, instead of going through
            // finalizeService.
            getUtils().closeS1(getChannel(), getProtocol(),
                    isRestartRequested());
            sr = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");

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
