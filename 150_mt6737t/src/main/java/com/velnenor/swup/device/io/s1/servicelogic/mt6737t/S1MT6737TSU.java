/*
 * Runs a software update: it sends the partition image and boot data, then application software
 * and FSP data, each tagged with values read from its own service file, then the e-label, and
 * finalizes. Unlike customize and refurbish, it sends no MSCDF data. Every exception is converted
 * into a failure result, and a run that completes reports SUCCESSFUL.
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

class S1MT6737TSU extends S1MT6737TServiceLogic
{
    S1MT6737TSU(final S1Protocol aS1Protocol, final S1MTKServiceLogicUtils aServiceLogicUtils)
    {
        super(aS1Protocol, aServiceLogicUtils);
    }

    S1MT6737TSU()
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
            // The second flag is false here, while customize and refurbish pass true.
            initService(context, config, true, false);

            log("Sending data to the device...");

            final String partitionImageFile;
            final String bootFile;

            // The names returned by these two sends become the first two application-software
            // tags.
            partitionImageFile = sendPartitionImage(config);
            bootFile = updateBoot(config);

            separateHeaderAndPayload(true);

            final List<String> appSwTags;
            final ServiceFile appSw;

            appSwTags = new ArrayList<>();
            // The application-software service file is read from config only to collect its
            // NOERASE tag values.
            appSw = config.getAttribute(ServiceFile.class, AndroidFileKey.APP_SW);
            appSwTags.add(partitionImageFile);
            appSwTags.add(bootFile);
            // Order matters for the list: with two NOERASE values, for example, the tags are the
            // partition image name, the boot name, then those two, four in all.
            appSwTags.addAll(getUtils().getTagValues(config, appSw, S1MT6737TConstants.UPDATE_XML_NOERASE));
            sendAppSw(config, appSwTags);

            final List<String> fspTags;
            final ServiceFile fspFile;

            fspTags = new ArrayList<>();
            fspFile = config.getAttribute(ServiceFile.class, AndroidFileKey.FSP);

            // getTagValues is asked for both NOERASE and SIMLOCK here, while refurbish asks only
            // for SIMLOCK; the collected values go to sendFSP along with false.
            fspTags.addAll(getUtils().getTagValues(config, fspFile, S1MT6737TConstants.UPDATE_XML_NOERASE,
                                                   S1MT6737TConstants.UPDATE_XML_SIMLOCK));

            sendFSP(config, fspTags, false);

            sendELabel(config);
            log("...data sent successfully.");

            // If finalization throws, SUCCESSFUL is never set and a catch below records the
            // failure.
            finalizeService();

            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
        }
        catch (final ChannelException channelException)
        {
            // Catch clauses are tried in order; exceptions outside the named types become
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
