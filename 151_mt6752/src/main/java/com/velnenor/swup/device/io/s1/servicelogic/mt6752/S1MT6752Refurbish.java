/*
 * Runs the refurbish service, registered for REFURBISH. It follows the customize sequence of
 * diagnostics, partition image, boot, application software, FSP, sendMSCDF and sendELabel. Unlike
 * Cust, it builds the FSP list from the SIMLOCK tag values in the FSP service file and ignores
 * what sendFSP returns. On success the result is always plain SUCCESSFUL.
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
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

import java.util.ArrayList;
import java.util.List;

class S1MT6752Refurbish extends S1MT6752ServiceLogic {

    S1MT6752Refurbish(S1Protocol protocol, S1MTKServiceLogicUtils utils) {
        super(protocol, utils);
    }

    S1MT6752Refurbish() {
        super();
    }

    @Override
    public ServiceResult execute(ExecutingContext executingContext, ExecutingServiceConfig config) {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(executingContext, config, true);
            // Diagnostics are sent before any data, as in Cust; SU skips this step.
            sendDiagnostics(executingContext);

            log("Sending data to the device...");
            // The returned strings become the known sections for sendAppSw, once header and
            // payload separation is switched on.
            String partImg = sendPartitionImage(config);
            String bootImg = updateBoot(config);
            separateHeaderAndPayload(true);
            List<String> knownSectionsInAppSw = new ArrayList<String>();
            knownSectionsInAppSw.add(partImg);
            knownSectionsInAppSw.add(bootImg);
            sendAppSw(config, knownSectionsInAppSw);

            List<String> tagsToInclude = new ArrayList<String>();
            // Only SIMLOCK is looked up, and the values are read from the FSP service file
            // attribute of config.
            String[] includeTags = {
                    S1MT6752Constants.UPDATE_XML_SIMLOCK
            };
            tagsToInclude.addAll(getUtils().getTagValues(
                    config,
                    config.getAttribute(ServiceFile.class, S1MT6752Constants.FSP),
                    includeTags));
            // Passed with false, whereas Cust passes an empty list with true; SU also passes false
            // with its NOERASE and SIMLOCK values.
            sendFSP(config, tagsToInclude, false);

            sendMSCDF(config);
            sendELabel(config);
            log("...data sent successfully.");

            // Passes true as Cust does.
            finalizeService(config, true);

            // The boolean from sendFSP is dropped, unlike in Cust.
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } catch (ChannelException e) {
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
