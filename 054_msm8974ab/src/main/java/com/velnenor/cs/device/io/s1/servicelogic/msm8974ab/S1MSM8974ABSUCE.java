/*
 * Runs the SUCE flashing service: initialize, set the flash flag, send the partition and boot
 * images, send FSP files from cFSP for four fixed tags, send the E-Label, then finalize with
 * false. The SU service's only cAPP_SW lookup is the NOERASE one, so dropping that tag here
 * removes the lookup altogether and sendAppSw gets just the two image names. Any exception stops
 * the steps and is mapped to a ServiceResult type.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8974ab;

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

/**
 * MSM8974ABServiceLogic SUCE servicelogic, which is same as the SU but without the NOERASE tag.
 */
class S1MSM8974ABSUCE extends S1MSM8974ABServiceLogic {

    S1MSM8974ABSUCE(final S1Protocol protocol, final S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    @SuppressWarnings("unused")
    S1MSM8974ABSUCE() {
    }

    @Override
    public ServiceResult execute(final ExecutingContext context, final ExecutingServiceConfig config) {

        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {

            // The flash flag is set right after initialize and before the first image is sent.
            initialize(context, config);

            // Set flag if flashing will be carried out
            setFlashInProgress(true);

            // Send data to the device
            log("Sending data to the device...");

            final String partitionImageFile = sendPartitionImage(config);

            final String bootImageFile = updateBoot(config);

            // Turned on between preparing the images and calling sendAppSw, so it is already set
            // when the list is sent.
            separateHeaderAndPayload(true);

            final List<String> appSwFileList = new ArrayList<>();

            // The list holds exactly two names, partition image first and boot image second.
            appSwFileList.add(partitionImageFile);
            appSwFileList.add(bootImageFile);

            sendAppSw(config, appSwFileList);

            final List<String> fspFileList = new ArrayList<>();

            // SIMLOCK, B2B, RESETNVRAM and CELL_NETWORK_RADIO_OFF are always passed; NOERASE is
            // the one SU tag left out.
            fspFileList.addAll(
                    getUtils().getTagValues(config,
                            config.getAttribute(ServiceFile.class, "cFSP"),
                            "SIMLOCK", "B2B", "RESETNVRAM", "CELL_NETWORK_RADIO_OFF"));
            sendFSP(config, fspFileList, false);

            // Send E-Label
            sendELabel(config);

            log("...data sent successfully.");

            // Finalizing service
            finalize(config, false);

            // Reached only if finalize(config, false), not Object.finalize(), returns without
            // throwing; any earlier exception skips it.
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);

        } catch (final ChannelException channelError) {

            // Channel failures are reported separately from the RemoteErrorException and protocol
            // errors handled below.
            result = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, channelError);

        } catch (final RemoteErrorException remoteError) {

            result = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, remoteError);

        } catch (final ProtocolException protocolError) {

            result = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, protocolError);

        } catch (final LocalIoException localError) {

            result = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, localError);

        } catch (final ProtocolConstructionException protocolConstructionException) {

            result = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, protocolConstructionException);

        } catch (final Exception error) {

            // Fallback for any Exception the clauses above do not match.
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, error);

        }

        return result;

    }

}
