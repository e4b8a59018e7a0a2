/*
 * Runs a full software update on an MT6737T device over the S1 protocol and turns the outcome into
 * a ServiceResult. runService first prepares the base class state with the flash-in-progress flag
 * set. It then sends the system partition image and boot data, sends the application zip using the
 * two strings those steps returned, and sends the SIMLOCK entries of the FSP file and the optional
 * e-label. finalizeService closes the sequence. Any exception ends the run early and is mapped to
 * a result type by the first catch clause whose type matches.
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

/**
 * This class implements the MTK SUCE service.
 */
class S1MT6737TSUCE extends S1MT6737TServiceLogic {

    S1MT6737TSUCE(S1Protocol protocol, S1MTKServiceLogicUtils utils) {
        super(protocol, utils);
    }

    // or instantiate ServiceLogic using protocol service provider system
    S1MT6737TSUCE() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceResult runService(ExecutingContext context, ExecutingServiceConfig config)
    {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try
        {
            // The first true sets the device's flash-in-progress flag, which finalizeService
            // clears again only if every step before it succeeds. The false skips storing
            // diagnostics.
            initService(context, config, true, false);

            log("Sending data to the device...");

            String appSw = sendPartitionImage(config);
            String boot = updateBoot(config);

            // Only the zip sends that follow run in this mode. The partition and boot steps above
            // run before the switch.
            separateHeaderAndPayload(true);

            List<String> mtkZip = new ArrayList<String>();
            mtkZip.add(appSw);
            mtkZip.add(boot);
            sendAppSw(config, mtkZip);

            List<String> fsp = new ArrayList<String>();
            ServiceFile simLock = config.getAttribute(ServiceFile.class,
                    AndroidFileKey.FSP);
            // The SIMLOCK tag values are gathered here because sendFSP is called with false. In
            // that case it neither checks activation nor adds these values itself, and it sends
            // the list exactly as given.
            fsp.addAll(getUtils().getTagValues(config, simLock,
                    new String[] { "SIMLOCK" }));
            sendFSP(config, fsp, false);

            // Does nothing when the config has no e-label file.
            sendELabel(config);

            log("...data sent successfully.");

            finalizeService();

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
