/*
 * Runs the customize service. After setup and diagnostics it writes the partition image, boot and
 * application software, then calls sendFSP, sendMSCDF and sendELabel, and finalizes. Unlike the
 * other logics, its result comes from the utils and depends on whether the FSP step reported an
 * update.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6752;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

import java.util.ArrayList;
import java.util.List;

class S1MT6752Cust extends S1MT6752ServiceLogic {

    S1MT6752Cust(S1Protocol protocol, S1MTKServiceLogicUtils utils) {
        super(protocol, utils);
    }

    S1MT6752Cust() {
        super();
    }

    @Override
    public ServiceResult execute(ExecutingContext executingContext, ExecutingServiceConfig config) {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(executingContext, config, true);
            sendDiagnostics(executingContext);
            log("Sending data to the device...");
            // Partition image and boot go first; the strings they return are handed to sendAppSw
            // as known sections.
            String partImg = sendPartitionImage(config);
            String bootImg = updateBoot(config);
            // This is set before sendAppSw, in the same order as in the Refurbish and SU logics.
            separateHeaderAndPayload(true);
            List<String> knownSectionsInAppSw = new ArrayList<String>();
            knownSectionsInAppSw.add(partImg);
            knownSectionsInAppSw.add(bootImg);
            sendAppSw(config, knownSectionsInAppSw);
            // An empty list with true; this is the only call whose boolean result is kept, and it
            // decides the customize result below.
            boolean fspUpdated = sendFSP(config, new ArrayList<String>(), true);
            sendMSCDF(config);
            sendELabel(config);
            log("...data sent successfully.");
            // Passes true here as Refurbish does; SU passes false.
            finalizeService(config, true);
            // The second argument is fixed at false, so only fspUpdated changes the outcome.
            result = getUtils().getCustomizeResult(fspUpdated, false);
        } catch (ChannelException e) {
            // Each typed failure maps to its own result type; any other exception becomes
            // SERVICE_FAILED.
            result = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, e);
        } catch (RemoteErrorException e) {
            result = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, e);
        } catch (ProtocolException e) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, e);
        } catch (LocalIoException e) {
            result = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, e);
        } catch (ProtocolConstructionException e) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);
        } catch (Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return result;
    }

}
