/*
 * Runs the refurbish service with the same send order as customize: crash logs, partition image
 * and boot, application software, FSP, MSCDF, e-label, then finalize. It differs in two ways.
 * Before sendFSP it reads the SIMLOCK tag values from the FSP file attribute and passes them in.
 * Success is always a plain SUCCESSFUL result, independent of what sendFSP returns. Exceptions
 * become typed failure results.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8x26ff;

import com.sonyericsson.cs.ma.tess.api.TessFile;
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

import java.util.ArrayList;

class S1MSM8x26FFRefurbish extends S1MSM8x26FFServiceLogic {

    S1MSM8x26FFRefurbish(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    S1MSM8x26FFRefurbish() {
        super();
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config) {
        // Placeholder only: the try ends with an assignment and every catch assigns, so this value
        // is never returned.
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initialize(context, config);
            setFlashInProgress(true);
            sendCrashLogs(context);
            log("Sending data to the device...");
            // Both values must exist before sendAppSw, which receives them in this order:
            // partition image first, boot second.
            String sysPartTagValue = sendPartitionImage(config);
            String boot = updateBoot(config);
            separateHeaderAndPayload(true);
            ArrayList<String> tagValues = new ArrayList<String>();
            tagValues.add(sysPartTagValue);
            tagValues.add(boot);
            sendAppSw(config, tagValues);
            // One entry, SIMLOCK, so getTagValues is asked for that tag's values only.
            String[] tags = new String[] {S1MSM8x26FFConstants.UPDATE_XML_SIMLOCK};
            ArrayList<String> tagValuesSimlocks = new ArrayList<String>();
            // The FSP file is fetched from config as a TessFile attribute keyed by the FSP
            // constant.
            TessFile file = config.getAttribute(TessFile.class, S1MSM8x26FFConstants.FSP);
            tagValuesSimlocks.addAll(getUtils().getTagValues(config, file, tags));
            // Passes the collected simlock values with false and ignores the return; customize
            // instead passes an empty list with true.
            sendFSP(config, tagValuesSimlocks, false);
            sendMSCDF(config);
            sendELabel(config);
            log("...data sent successfully.");
            // Two-argument overload from the base class, not Object.finalize().
            finalize(config, true);
            serviceResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } catch (ChannelException e) {
            // Catches are tried in order, so each exception maps to the first matching type, with
            // SERVICE_FAILED for anything else.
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
