package com.velnenor.cs.device.io.s1.servicelogic.bcm23550;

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
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

import java.util.ArrayList;

/**
 * This class implements the service logic for a SUCR service
 */
class S1BCM23550SUCR extends S1BCM23550ServiceLogic
{
    /*
     * Fail-safe constructor (used when the framework tries to load service logic instance). Beware of NPE!
     */
    S1BCM23550SUCR()
    {
        super();
    }

    /**
     * Main constructor for service logic implementation
     * 
     * @param protocol
     *            S1 protocol to use for all sending operations
     * @param utils
     *            S1 service logic utils to use for operation-specific client code
     */
    S1BCM23550SUCR(S1Protocol protocol, S1ServiceLogicUtils utils)
    {
        super(protocol, utils);
    }

    /**
     * Method used to execute the system update content refresh process from the given parameters
     */
    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config)
    {
        // Every path below overwrites this initial value.
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            initialize(context, config);

            setFlashInProgress(true);

            log("Sending data to the device...");

            // Unlike the SU service, no NOERASE entries are added, so only the system partition
            // entry is flashed.
            String systemPartitionImage = sendPartitionImage(config);

            // Split header and payload only for the zip transfer that follows.
            separateHeaderAndPayload(true);

            ArrayList<String> flashEntries = new ArrayList<String>();

            flashEntries.add(systemPartitionImage);
            sendSw(config, flashEntries);

            log("...data sent successfully.");

            // Clears the flash-in-progress flag set above and closes the session, restarting the
            // device if the context requests it.
            finalize(config, false);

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
