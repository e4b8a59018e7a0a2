/*
 * Runs customization: it sends the partition image and the boot data, then application software
 * tagged with the two names those steps return, then FSP data, MSCDF data and the e-label, and
 * finalizes. The result comes from the utilities and depends on whether the FSP step asked for a
 * phone restart; any exception becomes a failure result instead.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6737t;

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
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

import java.util.ArrayList;
import java.util.List;

class S1MT6737TCust extends S1MT6737TServiceLogic
{

    S1MT6737TCust(final S1Protocol aS1Protocol, final S1MTKServiceLogicUtils aServiceLogicUtils)
    {
        super(aS1Protocol, aServiceLogicUtils);
    }

    S1MT6737TCust()
    {
        // Instantiated through DefaultServiceLogicFactory.
    }

    @Override
    public ServiceResult runService(final ExecutingContext context,
                                 final ExecutingServiceConfig config)
    {

        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try
        {
            initService(context, config, true, true);

            log("Sending data to the device...");

            final String partitionImageFile;
            final String bootFile;

            // Both names feed the application-software tags below, so these two sends must come
            // before sendAppSw.
            partitionImageFile = sendPartitionImage(config);
            bootFile = updateBoot(config);

            // Called once both names exist and before any application-software, FSP or MSCDF send,
            // the same place it has in the refurbish and update runs.
            separateHeaderAndPayload(true);

            final List<String> appSwTags;
            final boolean phoneRestartRequested;

            appSwTags = new ArrayList<>();
            appSwTags.add(partitionImageFile);
            appSwTags.add(bootFile);
            sendAppSw(config, appSwTags);
            // Unlike refurbish and update, FSP gets an empty tag list and true, and its boolean
            // result is kept for the final result.
            phoneRestartRequested = sendFSP(config, new ArrayList<String>(), true);

            sendMSCDF(config);
            sendELabel(config);
            log("...data sent successfully.");

            finalizeService();

            // The result is built by getCustomizeResult from the restart flag and false; if
            // finalizeService throws, this line is skipped and a catch below sets the result.
            result = getUtils().getCustomizeResult(phoneRestartRequested, false);
        }
        catch (final ChannelException channelException)
        {
            // Each named exception type maps to its own result type; anything else becomes
            // SERVICE_FAILED.
            result = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, channelException);
        }
        catch (final RemoteErrorException remoteErrorException)
        {
            result = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, remoteErrorException);
        }
        catch (final ProtocolException protocolException)
        {
            result = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, protocolException);
        }
        catch (final LocalIoException localIoException)
        {
            result = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, localIoException);
        }
        catch (final ProtocolConstructionException protocolConstructionException)
        {
            result = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, protocolConstructionException);
        }
        catch (final Exception exception)
        {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, exception);
        }

        return result;
    }
}
