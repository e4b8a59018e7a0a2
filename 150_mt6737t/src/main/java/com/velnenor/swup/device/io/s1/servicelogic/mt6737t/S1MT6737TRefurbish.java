/*
 * Runs refurbishment: it sends the partition image and boot data, then application software tagged
 * with those two names, then FSP data tagged with the SIM-lock tag values of the FSP service file,
 * then MSCDF data and the e-label, and finalizes. It matches the customize run except for the FSP
 * tags and flag and the fixed SUCCESSFUL result. Exceptions are mapped to failure results.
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
import com.velnenor.cs.ess.shared.updateplatform.AndroidFileKey;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

import java.util.ArrayList;
import java.util.List;

class S1MT6737TRefurbish extends S1MT6737TServiceLogic
{
    S1MT6737TRefurbish(final S1Protocol aS1Protocol, final S1MTKServiceLogicUtils aServiceLogicUtils)
    {
        super(aS1Protocol, aServiceLogicUtils);
    }

    S1MT6737TRefurbish()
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
            // Uses the same flags as customize; the update run passes false as the second one.
            initService(context, config, true, true);

            log("Sending data to the device...");

            final String partitionImageFile;
            final String bootFile;

            // The names returned here become the first two application-software tags, so these
            // sends must come before sendAppSw.
            partitionImageFile = sendPartitionImage(config);
            bootFile = updateBoot(config);

            // Turned on after both names are known and before the application-software send.
            separateHeaderAndPayload(true);

            final List<String> appSwTags;

            appSwTags = new ArrayList<>();
            appSwTags.add(partitionImageFile);
            appSwTags.add(bootFile);
            sendAppSw(config, appSwTags);

            final List<String> fspTags;

            fspTags = new ArrayList<>();
            // Looks up the FSP service file from config and adds the values getTagValues returns
            // for the SIMLOCK tag; if it returns none, FSP is sent with an empty list.
            fspTags.addAll(getUtils().getTagValues(config,
                                                   config.getAttribute(ServiceFile.class, AndroidFileKey.FSP),
                                                   S1MT6737TConstants.UPDATE_XML_SIMLOCK));
            // False is passed where customize passes true; the result below is SUCCESSFUL whatever
            // sendFSP returns.
            sendFSP(config, fspTags, false);

            sendMSCDF(config);
            sendELabel(config);
            log("...data sent successfully.");

            finalizeService();

            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
        }
        catch (final ChannelException channelException)
        {
            // Exceptions are mapped by type, in order; anything not named becomes SERVICE_FAILED.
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
