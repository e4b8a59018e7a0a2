/*
 * S1MT6589Refurbish runs the full refurbish flash sequence. It marks a flash as in progress,
 * disables verification, sends the partition image and boot, then switches to separate header and
 * payload. It then sends the application software, the FSP filtered to SIMLOCK tags, the MS
 * content damage file and the ELabel. It finalizes with true, unlike the SU and SUCR flows, which
 * pass false.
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

class S1MT6589Refurbish extends S1MT6589ServiceLogic {

    S1MT6589Refurbish() {
        super();
    }

    /**
     * Creates a S1MT6589Refurbish, for "Refurbish" service.
     *
     * @param protocol
     *            S1Protocol
     * @param serviceLogicUtils
     *            S1ServiceLogicUtils
     */
    S1MT6589Refurbish(S1Protocol protocol, S1ServiceLogicUtils serviceLogicUtils) {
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

            // Switched on after the partition image and boot are sent, so only the application
            // software, FSP, content damage file and ELabel steps come after it.
            separateHeaderAndPayload(true);

            List<String> files = new ArrayList<String>();

            // Send the APPSW
            files.add(swImage);
            // Unlike SU, no NOERASE tag values are added, so the list holds just the partition
            // image name.
            sendAppSw(serviceConfig, files);

            // A new list keeps the partition image out of the FSP send.
            files = new ArrayList<String>();
            // Only FSP tag values matching SIMLOCK are collected; with no matches the list is
            // empty and sendFSP receives an empty list.
            files.addAll(getUtils().getTagValues(serviceConfig,
                    serviceConfig.getAttribute(TessFile.class, S1MT6589Constants.FSP), new String[] {
                        S1MT6589Constants.UPDATE_XML_SIMLOCK
                    }));
            // Send the FSP
            sendFSP(serviceConfig, files, false);

            // Send MS Content damage file, i.e. MSCL service
            sendMSCDF(serviceConfig);

            // Write ELabel
            sendELabel(serviceConfig);

            log("...data sent successfully.");

            // This is the only flow of the three flashing services here that passes true to
            // finalize.
            finalize(serviceConfig, true);

            // Success is set only after finalize returns; any throw before that yields one of the
            // error results below.
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } catch (ChannelException e) {
            // Catch clauses are checked in order, so the first one that matches picks the result
            // type.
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
            // Runtime exceptions land here too, so execute reports them as SERVICE_FAILED instead
            // of throwing.
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return result;
    }
}
