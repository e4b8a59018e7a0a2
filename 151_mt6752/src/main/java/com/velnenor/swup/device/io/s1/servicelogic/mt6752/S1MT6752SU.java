/*
 * Runs the update service, registered for UPDATE. It writes the partition image, boot and
 * application software, then calls sendFSP and sendELabel, without diagnostics or sendMSCDF, and
 * finalizes with false. Two tag lookups shape the writes: NOERASE values from the application
 * software file join the known sections, and NOERASE plus SIMLOCK values from the FSP file go to
 * sendFSP.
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

class S1MT6752SU extends S1MT6752ServiceLogic {

    S1MT6752SU(S1Protocol protocol, S1MTKServiceLogicUtils utils) {
        super(protocol, utils);
    }

    S1MT6752SU() {
        super();
    }

    @Override
    public ServiceResult execute(ExecutingContext executingContext, ExecutingServiceConfig config) {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // Passes true as Cust and Refurbish do, but no diagnostics follow.
            initService(executingContext, config, true);

            log("Sending data to the device...");
            String partImg = sendPartitionImage(config);
            String bootImg = updateBoot(config);
            separateHeaderAndPayload(true);

            // For example, if partition image and boot return A and B and the application software
            // file lists one NOERASE value C, sendAppSw receives [A, B, C].
            List<String> knownSectionsInAppSw = new ArrayList<String>();
            knownSectionsInAppSw.add(partImg);
            knownSectionsInAppSw.add(bootImg);
            // Sections tagged NOERASE in the app sw are also passed on as known sections
            String[] noFlashTags = {
                    S1MT6752Constants.UPDATE_XML_NOERASE
            };
            knownSectionsInAppSw.addAll(
                    getUtils().getTagValues(
                            config,
                            config.getAttribute(ServiceFile.class, S1MT6752Constants.APPSW),
                            noFlashTags));

            sendAppSw(config, knownSectionsInAppSw);

            List<String> tagsToExclude = new ArrayList<String>();
            String[] excludeTags = {
                    S1MT6752Constants.UPDATE_XML_NOERASE,
                    S1MT6752Constants.UPDATE_XML_SIMLOCK
            };
            // This lookup reuses NOERASE and adds SIMLOCK, but it reads the FSP file attribute
            // rather than APPSW, so its values come from a different file than the list above.
            tagsToExclude.addAll(getUtils().getTagValues(
                    config,
                    config.getAttribute(ServiceFile.class, S1MT6752Constants.FSP),
                    excludeTags));
            // Passed with false, like Refurbish's SIMLOCK-only list.
            sendFSP(config, tagsToExclude, false);

            sendELabel(config);
            log("...data sent successfully.");
            // This is the only logic that finalizes with false; Cust and Refurbish pass true.
            finalizeService(config, false);

            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } catch (ChannelException e) {
            // Each typed failure becomes its result type and any other exception becomes
            // SERVICE_FAILED, so no exception reaches the caller.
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
