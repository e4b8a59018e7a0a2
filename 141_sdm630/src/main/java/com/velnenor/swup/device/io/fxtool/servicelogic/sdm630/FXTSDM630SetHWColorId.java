/*
 * Lets the user pick a device color and writes the matching file from the SET_HW_COLOR_ID zip,
 * then shuts the device down. It uses initService and sendMultiSelectFile from
 * FXTSDM630ServiceLogic. It skips the flash-in-progress mark and finalizeService, so no TA
 * timestamp or build-property files are written. Exceptions map to typed results as in the flash
 * services.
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
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

public class FXTSDM630SetHWColorId extends FXTSDM630ServiceLogic {

    FXTSDM630SetHWColorId(FxToolProtocol aProtocol, FxToolServiceLogicUtils aUtils) {
        super(aProtocol, aUtils);
    }

    /**
     * Default constructor
     */
    protected FXTSDM630SetHWColorId() {
    }

    /**
     * 1. Setup Service
     * 2. Inject files
     * 3. Close service
     */
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config) {

        // This is replaced by SUCCESSFUL, USER_CANCELED or a failure result before any return.
        ServiceResult tServiceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {

            //
            // Setup Service
            //
            initService(context, config, false, false);

            //
            // Send image files
            //
            log("Sending data to the device...");

            // initService was called with both flags false, so cancelling here leaves no
            // flash-in-progress mark behind.
            if (!sendMultiSelectFile(context, config)) {
                // This returns straight away, so neither shutdown nor setLoaderLogs runs after a
                // cancel.
                return new ServiceResult(ServiceResultType.USER_CANCELED);
            }
            log("...data sent successfully.");

            //
            // Close Service
            //
            log("Finalizing service. Please allow up to 10 minutes for this step...");
            // Only shutdown is called. TA writes and sync from finalizeService are not done for
            // this service.
            getUtils().shutdown(getChannel().getSubChannel(FxToolChannel.class), getProtocol());
            tServiceResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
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
        // This runs after success or any caught failure, but not after a user cancel.
        setLoaderLogs(config);

        return tServiceResult;
    }
}
