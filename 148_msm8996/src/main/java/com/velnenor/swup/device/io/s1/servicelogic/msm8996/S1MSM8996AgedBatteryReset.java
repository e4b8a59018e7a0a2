/*
 * Runs the aged battery reset service. After initService, sendAgedBatteryReset sends the request
 * built from the execution config, the S1 session is closed, and a plain SUCCESSFUL result is
 * returned. Failures become results the same way as in the other MSM8996 services, except that
 * there is no simlock signing error case.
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

class S1MSM8996AgedBatteryReset extends S1MSM8996ServiceLogic {

    S1MSM8996AgedBatteryReset(S1Protocol s1, S1ServiceLogicUtils aUtils) {
        super(s1, aUtils);
    }

    S1MSM8996AgedBatteryReset() {
    }

    @Override
    public ServiceResult runService(final ExecutingContext aContext,
            final ExecutingServiceConfig anExecConfig) {
        // Every returning path replaces this default; only an Error escaping the try block ends
        // the method without a result.
        ServiceResult sr = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(aContext, anExecConfig, false, false);
            log("Sending data to the device...");
            // The payload depends only on anExecConfig. No identifiers are read from the device
            // first, unlike Activation's use of the IMEI.
            sendAgedBatteryReset(anExecConfig);

            log("...data sent successfully.");
            log("Finalizing service...");
            // Reached only when the send succeeded; an exception before this line leaves closeS1
            // uncalled.
            getUtils().closeS1(getChannel(), getProtocol(),
                    isRestartRequested());
            sr = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");

        } catch (ChannelException anE) {
            sr = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, anE);
        } catch (RemoteErrorException anE) {
            sr = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, anE);
        } catch (ProtocolException anE) {
            sr = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, anE);
        } catch (LocalIoException anE) {
            sr = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, anE);
        } catch (ProtocolConstructionException anE) {
            sr = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, anE);
        } catch (Exception anE) {
            // Any Exception not matched by the clauses above becomes SERVICE_FAILED.
            sr = new ServiceResult(ServiceResultType.SERVICE_FAILED, anE);
        }
        return sr;
    }

}
