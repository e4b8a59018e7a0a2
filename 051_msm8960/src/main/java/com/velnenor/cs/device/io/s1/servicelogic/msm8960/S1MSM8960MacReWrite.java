/*
 * Rewrites a device's MAC address over an S1 protocol session on MSM8960 hardware. It uploads and
 * configures a loader, marks flashing as in progress, then writes four TA units through the shared
 * utilities. It then clears the flag and shuts the protocol down. Every step uses the inherited
 * aUtils and aProtocol, so they must be set, which the two-argument constructor does through the
 * superclass. Any exception is mapped to a ServiceResult type by its class.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8960;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

class S1MSM8960MacReWrite
extends S1MSM8960ServiceLogic {

    /**
     * Config attribute key used to look up the loader TessFile.
     */
    private static final String LOADER = "cLOADER";

    S1MSM8960MacReWrite(S1Protocol protocol, S1ServiceLogicUtils serviceLogicUtils) {
        super(protocol, serviceLogicUtils);
    }

    /**
     * Passes nothing to the superclass, so aProtocol and aUtils come only from whatever the
     * superclass's no-argument constructor sets.
     */
    S1MSM8960MacReWrite() {
    }

    @Override
    public ServiceResult execute(ExecutingContext ctx, ExecutingServiceConfig config) {
        // Starting value only; the success path or any caught exception replaces it before the
        // return.
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        GenericChannel c = ctx.getChannel();
        IdentificationResult identficationResult = ctx.getIdentficationResult();

        try {
            ctx.log("Preparing service...");
            // The loader is taken from the service config under the "cLOADER" attribute, and the
            // loader is configured as a boot delivery only when the identified device color is BROWN.
            aUtils.sendLoader(c, config, aProtocol, config.getAttribute(TessFile.class, LOADER));
            // The loader must be sent first, since configuring addresses the loader already on the
            // channel.
            aUtils.configureLoader(c, config, aProtocol, Color.BROWN == identficationResult.getColor());
            aUtils.setFlashInProgress(c, aProtocol, true);
            ctx.log("...service successfully prepared.");

            ctx.log("Sending data to the device...");
            // Four TA units with ids 2560 to 2563 and null data, handed as-is to the MAC write.
            TAUnit[] units = new TAUnit[] {
                    new TAUnit(2560L, null),
                    new TAUnit(2561L, null),
                    new TAUnit(2562L, null),
                    new TAUnit(2563L, null) };
            aUtils.writeNewMacAddress(ctx, c, aProtocol, 2, units);
            ctx.log("...data sent successfully.");

            ctx.log("Finalizing service...");
            aUtils.setFlashInProgress(c, aProtocol, false);
            aProtocol.shutdown(c);
            // Reached only if every call above, including shutdown, returned without throwing.
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            ctx.log("...successfully finalized.");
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
