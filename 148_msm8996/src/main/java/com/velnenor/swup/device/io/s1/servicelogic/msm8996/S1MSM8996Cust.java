/*
 * Runs the customize service as a fixed sequence. The partition image and boot updates go first,
 * and the file names they return are passed to sendAppSw in the same list that FWU extends with
 * its exclusion patterns. FSP, MSCDF and eLabel data follow. sendFSP returns a flag that is kept
 * as carrier and decides the final result through getCustomizeResult, while finalizeService closes
 * the session. An exception in any step stops the sequence and is mapped to a ServiceResultType.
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

class S1MSM8996Cust extends S1MSM8996ServiceLogic {

    S1MSM8996Cust(S1Protocol s1, S1ServiceLogicUtils aUtils) {
        super(s1, aUtils);
    }

    S1MSM8996Cust() {
    }

    @Override
    public ServiceResult runService(final ExecutingContext aContext,
            final ExecutingServiceConfig anExecConfig) {
        ServiceResult sr = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // Passes true, true, where FWU passes true, false and Activation, AgedBatteryReset and
            // ETS pass false, false.
            initService(aContext, anExecConfig, true, true);

            log("Sending data to the device...");
            String presentFileName = sendPartitionImage(anExecConfig);
            String appswPresentFileName = updateBoot(anExecConfig);
            separateHeaderAndPayload(true);
            // Example: if sendPartitionImage returns "a" and updateBoot returns "b", sendAppSw
            // receives ["a", "b"]; FWU builds the same list and then appends three wildcard
            // patterns.
            List<String> extZipFiles = new ArrayList<String>();
            extZipFiles.add(presentFileName);
            extZipFiles.add(appswPresentFileName);

            sendAppSw(anExecConfig, extZipFiles);
            List<String> caFiles = new ArrayList<String>();
            // The third argument is true here and false in ETS, and the returned flag is kept for
            // the result below, whereas ETS discards it.
            boolean carrier = sendFSP(anExecConfig, caFiles, true);

            sendMSCDF(anExecConfig);
            sendELabel(anExecConfig);
            log("...data sent successfully.");

            // finalizeService, which receives the config, takes the place of the direct closeS1
            // call that Activation, AgedBatteryReset and ETS use.
            finalizeService(anExecConfig);

            // The result comes from the utilities rather than a fixed SUCCESSFUL, with carrier as
            // the first argument and false as the second.
            sr = getUtils().getCustomizeResult(carrier, false);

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
