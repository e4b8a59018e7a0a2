/*
 * Runs the same full flash sequence as FXTSDM630SU: partition image, boot, app SW, FSP, e-label,
 * slot a activation and finalize. There are two differences. No NOERASE names from the app SW zip
 * are added to the app SW argument list. The FSP names are taken only from the SIMLOCK, CARRIER
 * and RESETNONSECUREADB tags. The device is marked as flash in progress at setup and cleared again
 * in finalizeService. Any exception becomes a typed ServiceResult, and loader logs are stored
 * before returning.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ess.shared.updateplatform.AndroidFileKey;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Performs all flashing for a normal SW flash.
 */
public class FXTSDM630SUCE extends FXTSDM630ServiceLogic {

    FXTSDM630SUCE(FxToolProtocol aProtocol, FxToolServiceLogicUtils aUtils) {
        super(aProtocol, aUtils);
    }

    /**
     * Default constructor
     */
    protected FXTSDM630SUCE() {
    }

    /**
     * Sends the partition image, boot, application software, FSP and e-label,
     * activates slot a and finalizes the service.
     */
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config) {

        // Placeholder only: success or any caught exception replaces it before the return.
        ServiceResult tServiceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {

            //
            // Setup Service
            //
            initService(context, config, true, false);

            //
            // Send image files
            //
            log("Sending data to the device...");

            String systemBaseInfo = sendPartitionImage(config);

            // This is read after the system image is written. It is passed to boot, FSP, e-label
            // and finalize, and goes to sendAppSw as the partition type list.
            List<String> partitionInfoData = getProtocol().getPartitionInfoData(getChannel().getSubChannel(FxToolChannel.class));
            FXTSDM630FileToPartitionMapper partitionMapper = new FXTSDM630FileToPartitionMapper();

            String bootInfo = updateBoot(config, partitionInfoData, partitionMapper);

            ArrayList<String> tFileArgs = new ArrayList<String>();
            tFileArgs.add(systemBaseInfo);
            tFileArgs.add(bootInfo);
            // tFileArgs holds only the system and boot info strings here. sendAppSw then appends
            // the BUILDPROPS and FACTORY_ONLY names to it before sending.
            sendAppSw(config, tFileArgs, partitionInfoData, partitionMapper);

            ArrayList<String> tFspFileArgs = new ArrayList<String>();
            ServiceFile tFspZipFile = config.getAttribute(ServiceFile.class, AndroidFileKey.FSP);
            // NOERASE is not among these tags. With noReset false, sendFSP neither adds SIMLOCK
            // names itself nor tampers SIM lock data.
            tFspFileArgs.addAll(getUtils().getTagValues(config, tFspZipFile, new String[]{"SIMLOCK", "CARRIER", "RESETNONSECUREADB"}));
            sendFSP(config, tFspFileArgs, false, partitionInfoData, partitionMapper);

            sendELabel(config, partitionInfoData);

            log("...data sent successfully.");

            // Slot a is activated only after all data is sent, because finalizeService ends by
            // shutting the device down.
            setActivePartionA();

            //
            // Close Service
            //
            finalizeService(config, partitionInfoData);

            tServiceResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } catch (ChannelException tChannelException) {
            tServiceResult = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, tChannelException);
        } catch (RemoteErrorException tRemoteErrorException) {
            tServiceResult = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, tRemoteErrorException);
        } catch (ProtocolException tProtocolException) {
            tServiceResult = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, tProtocolException);
        } catch (LocalIoException tLocalIoException) {
            tServiceResult = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, tLocalIoException);
        } catch (ProtocolConstructionException tProtocolConstructionException) {
            tServiceResult = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, tProtocolConstructionException);
        } catch (Exception tException) {
            tServiceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, tException);
        }
        // This runs on success and on every caught failure.
        setLoaderLogs(config);

        return tServiceResult;
    }
}
