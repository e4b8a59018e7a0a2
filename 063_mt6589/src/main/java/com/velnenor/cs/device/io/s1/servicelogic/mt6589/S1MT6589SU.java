/*
 * S1MT6589SU runs the software update flash sequence. It follows the same opening steps as
 * refurbish: flash in progress, verification off, partition image, boot, then header and payload
 * separation. It differs in that both the application software and FSP sends include NOERASE tag
 * entries, no content damage file is sent, and finalize gets false. The attribute lookups and tag
 * filtering are delegated to getUtils and the send methods of the superclass.
 */
package com.velnenor.cs.device.io.s1.servicelogic.mt6589;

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
import java.util.List;

class S1MT6589SU extends S1MT6589ServiceLogic {

    S1MT6589SU() {
        super();
    }

    /**
     * Creates a S1MT6589SU, for "Software Update" service.
     *
     * @param protocol
     *            S1Protocol
     * @param serviceLogicUtils
     *            S1ServiceLogicUtils
     */
    S1MT6589SU(S1Protocol protocol, S1ServiceLogicUtils serviceLogicUtils) {
        super(protocol, serviceLogicUtils);
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig serviceConfig) {

        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            initialize(context, serviceConfig);

            /**
             * Send commands to the device
             */

            setFlashInProgress(true);

            log("Sending data to the device...");

            // Disable sw verification
            disableFlashVerification();

            // Send the partition image
            String swImage = sendPartitionImage(serviceConfig);

            // Send the boot
            updateBoot(serviceConfig);

            // Turned on only after partition image and boot are sent, so just the later sends
            // follow it.
            separateHeaderAndPayload(true);

            List<String> files = new ArrayList<String>();

            // Send the APPSW
            files.add(swImage);
            // Appends the APPSW component's tag values matching NOERASE after the partition image;
            // with no matches only the image name is sent.
            files.addAll(getUtils().getTagValues(serviceConfig,
                    serviceConfig.getAttribute(TessFile.class, S1MT6589Constants.APPSW), new String[] {
                        S1MT6589Constants.UPDATE_XML_NOERASE
                    }));
            sendAppSw(serviceConfig, files);

            // A fresh list keeps the application software entries out of the FSP send.
            files = new ArrayList<String>();
            // Two filter tags are passed, so FSP entries matching either NOERASE or SIMLOCK are
            // collected here, compared with SIMLOCK alone in SUCR and Refurbish.
            files.addAll(getUtils().getTagValues(serviceConfig,
                    serviceConfig.getAttribute(TessFile.class, S1MT6589Constants.FSP), new String[] {
                        S1MT6589Constants.UPDATE_XML_NOERASE, S1MT6589Constants.UPDATE_XML_SIMLOCK
                    }));
            // Send the FSP
            sendFSP(serviceConfig, files, false);

            // Write ELabel
            sendELabel(serviceConfig);

            log("...data sent successfully.");

            // false here, as in SUCR; Refurbish is the flow that passes true.
            finalize(serviceConfig, false);

            // Reached only when every send and finalize completed without throwing.
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } catch (ChannelException e) {
            // The first catch clause that matches decides the result type, so their order matters.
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
            // Catches runtime exceptions as well, turning them into SERVICE_FAILED instead of
            // letting them escape.
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return result;
    }
}
