/*
 * Loads memory-stick content: after initialization it turns header and payload separation on,
 * sends the MSCDF data, closes S1 and reports SUCCESSFUL. It is the shortest run here and sends no
 * partition image, boot data, application software, FSP data or e-label. Exceptions are not thrown
 * to the caller but mapped to failure results.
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

class S1MT6737TMSCL extends S1MT6737TServiceLogic
{
    S1MT6737TMSCL(final S1Protocol aS1Protocol, final S1MTKServiceLogicUtils aServiceLogicUtils)
    {
        super(aS1Protocol, aServiceLogicUtils);
    }

    S1MT6737TMSCL()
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
            // Uses the same flags as the activation run, unlike customize, refurbish and update,
            // which pass true first.
            initService(context, config, false, false);

            log("Sending data to the device...");

            // Turned on before the MSCDF send, as in the runs that send more data.
            separateHeaderAndPayload(true);

            sendMSCDF(config);

            log("...data sent successfully.");

            log("Finalizing service...");
            // S1 is closed directly through the utilities, as in activation, rather than through
            // the finalizeService used by the other runs; whether a restart happens comes from
            // isRestartRequested.
            getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
            // Reached only if every step above returned normally.
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        }
        catch (final ChannelException channelException)
        {
            // Any failure, including one while closing S1, is mapped by type here; exceptions
            // outside the named types become SERVICE_FAILED.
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
