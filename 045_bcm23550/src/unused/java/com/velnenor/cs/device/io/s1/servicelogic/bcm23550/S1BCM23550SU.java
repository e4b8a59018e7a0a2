package com.velnenor.cs.device.io.s1.servicelogic.bcm23550;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ess.shared.updateplatform.SmartwatchFileKey;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

import java.util.ArrayList;

/**
 * This class implements the service logic for an SU service
 */
class S1BCM23550SU extends S1BCM23550ServiceLogic
{
    /*
     * Fail-safe constructor (used when the framework tries to load service logic instance). Beware of NPE!
     */
    S1BCM23550SU()
    {
        // Leaves protocol and utils to be looked up from the OSGi framework by the base class.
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
    S1BCM23550SU(S1Protocol protocol, S1ServiceLogicUtils utils)
    {
        super(protocol, utils);
    }

    /**
     * Method used to execute the system update process from the given parameters
     */
    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config)
    {
        // Stays NOT_APPLICABLE only if no branch below assigns a result, which cannot happen since
        // every path sets one.
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            // Sends and configures the loader, so it has to come before any flashing step.
            initialize(context, config);

            // Marks flashing as started before any data is sent; finalize clears the flag again
            // after everything is sent.
            setFlashInProgress(true);

            log("Sending data to the device...");

            // The system partition image is sent before the zip entries, and its returned entry
            // name becomes the first flash entry.
            String systemPartition = sendPartitionImage(config);

            // Header and payload are split only for the zip transfer that follows, not for the
            // partition image above.
            separateHeaderAndPayload(true);

            ArrayList<String> flashEntries = new ArrayList<String>();
            flashEntries.add(systemPartition);
            // Adds every entry tagged NOERASE in the application software file after the system
            // partition.
            flashEntries.addAll(getUtils().getTagValues(
                    config,
                    (ServiceFile) config.getAttribute(ServiceFile.class,
                            SmartwatchFileKey.APP_SW),
                    new String[] { S1BCM23550Constants.UPDATE_XML_NOERASE }));

            sendSw(config, flashEntries);

            log("...data sent successfully.");

            // Passing false disables bundle fallback; this implementation ignores the flag.
            finalize(config, false);

            // Reached only when every step above finished without throwing.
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
