/*
 * Runs the customize service for the S1 MSM8994 platform, registered by Activator for
 * ServiceType.CUSTOMIZE. execute sends, in order, the partition image, the boot update, the
 * application software, the FSP, the MS CDF and the e-label. It then ends with finalizeService
 * instead of closeS1. The boolean from sendFSP flows into getCustomizeResult, which builds the
 * returned result. Any exception skips the remaining steps and becomes an error result.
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
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

import java.util.ArrayList;
import java.util.List;

class S1MSM8994Cust extends S1MSM8994ServiceLogic {

    /**
     * Lets a caller supply the protocol and utils directly instead of leaving them to the
     * superclass defaults.
     */
    S1MSM8994Cust(S1Protocol s1, S1ServiceLogicUtils utils) {
        // For testing purpose
        super(s1, utils);
    }

    S1MSM8994Cust() {
        // Empty constructor. Just created to load.
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config) {
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // Unlike the other services in this package, passes true, true to initService.
            initService(context, config, true, true);

            log("Sending data to the device...");
            // The names returned by sendPartitionImage and updateBoot are collected so that
            // sendAppSw receives both.
            String systemPartitionImageToModify = sendPartitionImage(config);
            String bootImageToModify = updateBoot(config);
            // Called before sendAppSw, with the same true argument that ETS uses.
            separateHeaderAndPayload(true);
            List<String> listOfXmlsToModify = new ArrayList<>();
            listOfXmlsToModify.add(systemPartitionImageToModify);
            listOfXmlsToModify.add(bootImageToModify);
            sendAppSw(config, listOfXmlsToModify);
            List<String> values = new ArrayList<>();
            // The FSP tag values are added only when disableCellNetworkRadio() returns false;
            // otherwise the list stays empty and sendFSP gets no extra values.
            if (!context.disableCellNetworkRadio()) {
                String tag = S1MSM8994Constants.UPDATE_XML_CELL_NETWORK_RADIO_OFF;
                String[] tagsToFilter = {tag};
                ServiceFile file = config.getAttribute(ServiceFile.class,
                        S1MSM8994Constants.FSP);
                // Takes the FSP ServiceFile from the config attributes and keeps only the values
                // under the UPDATE_XML_CELL_NETWORK_RADIO_OFF tag.
                List<String> tagValueList = getUtils().getTagValues(config, file, tagsToFilter);
                values.addAll(tagValueList);
            }
            // The flag returned here is kept and later passed as the first argument to
            // getCustomizeResult.
            boolean openLockDevice = sendFSP(config, values, true);
            sendMSCDF(config);
            sendELabel(config);
            log("...data sent successfully.");

            // Replaces the plain closeS1 used by the other services; it runs only if every send
            // above completed without throwing.
            finalizeService(config, true, true);
            // The result comes from the utils rather than a fixed SUCCESSFUL, using the FSP flag
            // and false.
            serviceResult = getUtils().getCustomizeResult(openLockDevice, false);
        } catch (ChannelException ex) {
            // Catch clauses are tried top to bottom; any unlisted Exception becomes SERVICE_FAILED
            // in the last one.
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
