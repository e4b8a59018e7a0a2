/*
 * Runs the refurbish service: after initialize it sets the flash-in-progress flag and sends crash
 * logs, then sends the partition image, the boot image, FSP files, MSCDF data and the E-Label, and
 * finalizes with true. The names returned by sendPartitionImage and updateBoot are fed into
 * sendAppSw. The FSP entries come from the cFSP service file through a tag list that depends on
 * the context. Any exception stops the sequence and is mapped to a ServiceResult type.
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
 * MSM8974AB refurbish servicelogic.
 */
class S1MSM8974ABRefurbish extends S1MSM8974ABServiceLogic {

    S1MSM8974ABRefurbish(final S1Protocol protocol, final S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    @SuppressWarnings("unused")
    S1MSM8974ABRefurbish() {
    }

    @Override
    public ServiceResult execute(final ExecutingContext context, final ExecutingServiceConfig config) {

        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {

            // Crash logs go out after the flash flag is set and before any partition or boot data
            // is sent.
            initialize(context, config);

            // Set flag if flashing will be carried out
            setFlashInProgress(true);

            // Send crash logs
            sendCrashLogs(context);

            // Send data to the device
            log("Sending data to the device...");

            // The names produced here and on the next line are collected into the app software
            // list below, partition image first.
            final String partitionImageFile = sendPartitionImage(config);

            final String bootImageFile = updateBoot(config);

            // Switched on after both images are prepared and before sendAppSw, so it is in effect
            // for that call.
            separateHeaderAndPayload(true);

            final List<String> appSwList = new ArrayList<>();

            appSwList.add(partitionImageFile);
            appSwList.add(bootImageFile);

            sendAppSw(config, appSwList);

            final List<String> fspFileList = new ArrayList<>();

            final List<String> tagList = new ArrayList<>();

            // Add tags FSP
            tagList.add("SIMLOCK");
            tagList.add("RESETNVRAM");

            // The radio-off tag is added only when disableCellNetworkRadio() returns false: false
            // gives SIMLOCK, RESETNVRAM, CELL_NETWORK_RADIO_OFF, while true gives just the first
            // two.
            if (!context.disableCellNetworkRadio()) {
                tagList.add("CELL_NETWORK_RADIO_OFF");
            }
            // getTagValues receives config, the cFSP ServiceFile attribute and the tags as an
            // array; the values it returns make up the whole FSP list.
            fspFileList.addAll(
                    getUtils().getTagValues(
                            config,
                            config.getAttribute(ServiceFile.class ,  "cFSP"),
                            tagList.toArray(new String[0])));
            sendFSP(config, fspFileList, false);

            // MSCDF
            sendMSCDF(config);

            // Send E-Label
            sendELabel(config);

            log("...data sent successfully.");

            // Finalizing service
            finalize(config, true);

            // Reached only if finalize(config, true), an inherited two-argument overload rather
            // than Object.finalize(), returns normally.
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);

        } catch (final ChannelException channelError) {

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

            // Any other Exception ends here as SERVICE_FAILED.
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, error);

        }

        return result;

    }

}
