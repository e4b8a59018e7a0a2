/*
 * Runs the MT6755 customer-erase update as one ordered sequence and reports the outcome as a
 * ServiceResult. initService must run first: it fills the inherited context, channel and
 * identifier state that every later send reads. The partition image and boot are then sent,
 * followed by the application SW, the FSP, an optional E-label and finalizeService.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6755;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ess.shared.updateplatform.AndroidFileKey;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Service logic for Service Update Customer Erase in MT6755 devices
 */
public class S1MT6755SUCE extends S1MT6755ServiceLogic {

    /**
     * @param aProtocol object that handles the S1 protocol communication
     * @param aUtils object that has available utility methods for service logic
     */
    S1MT6755SUCE(S1Protocol aProtocol, S1MTKServiceLogicUtils aUtils) {
        super(aProtocol, aUtils);
    }

    /**
     * Used for OSGi: the implicit super() looks up the S1 protocol service from this class's
     * bundle and gets the MTK utilities from the factory.
     */
    S1MT6755SUCE() {}

    @Override
    public ServiceResult runService(ExecutingContext aContext, ExecutingServiceConfig aConfig) {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // true sets the flash-in-progress flag and false skips RCA diagnostics.
            // finalizeService clears the flag again, but an exception before that point leaves the
            // flag set.
            initService(aContext, aConfig, true, false);
            log("Sending data to the device...");
            String partitionImageFilename = sendPartitionImage(aConfig);
            String bootDeliveryFilename = updateBoot(aConfig);
            // This is switched on before any zip file is sent, so the app SW, FSP and E-label
            // transfers send header and payload separately. It changes state held by the shared
            // protocol object.
            separateHeaderAndPayload(true);

            // The names returned by the two sends above become the tag values passed to
            // sendZipFile for the APP_SW package.
            List<String> tagValuesBin = new ArrayList<String>();
            tagValuesBin.add(partitionImageFilename);
            tagValuesBin.add(bootDeliveryFilename);
            sendAppSw(aConfig, tagValuesBin);
            List<String> tagValues = new ArrayList<String>();
            tagValues.addAll(getUtils().getTagValues(aConfig, aConfig.getAttribute(
                    ServiceFile.class, AndroidFileKey.FSP), new String[] { "SIMLOCK" }));
            // false skips the SIM-lock activation check, so no tampering happens and exactly the
            // SIMLOCK tag values gathered above are sent.
            sendFSP(aConfig, tagValues, false);
            
            // This does nothing when the config has no E_LABEL file.
            sendELabel(aConfig);
    
            log("...data sent successfully.");
    
            finalizeService(aConfig);
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } catch (ChannelException e) {
            // Each exception type maps to its own result type; any other exception becomes
            // SERVICE_FAILED, so runService does not throw.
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
