/*
 * Runs a secured update flow for an MSM8998 device through the shared base class. It is the same
 * as the plain secured update except that no NOERASE tag values are taken from either file. Only
 * partition and boot content infos seed the application-software tags. FSP is filtered by SIMLOCK,
 * CARRIER and RESETNONSECUREADB. Results and loader logs are handled as in the other flows.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.msm8998;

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

/**
 *
 * Secured Update flow for MSM8998
 * 1. Partition Image
 * 2. Boot
 * 3. AppSW
 * 4. FSP
 *  - SIMLOCK
 *  - CARRIER
 *  - RESETNONSECUREADB
 * 5. ELabel
 * 6. Finalize
 */
class FXTMSM8998SUCE extends FXTMSM8998ServiceLogic {

    /**
     * Regular constructor.
     *
     * @param fxToolProtocol A FX Tool Protocol.
     * @param fxToolServiceLogicUtility A FX Tool Service Logic Utility.
     */
    FXTMSM8998SUCE(FxToolProtocol fxToolProtocol, FxToolServiceLogicUtils fxToolServiceLogicUtility) {
        super(fxToolProtocol, fxToolServiceLogicUtility);
    }

    /**
     * Default constructor. Obtains the Protocol from OSGI and the Service Logic Utility from its factory.
     */
    FXTMSM8998SUCE() {
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig configuration) {
        // Placeholder; replaced by SUCCESSFUL or by the type of the caught exception.
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // The flags (true, false) set flash-in-progress without storing RCA diagnostics. This
            // call must precede the send steps because it sets the channel and identification
            // result.
            initService(context, configuration, true, false);
            log("Sending data to the device...");
            // Null when no partition content info is returned; it is added to the tags regardless.
            String partitionImageContentInfo = sendPartitionImage(configuration);
            String bootContentInfo = updateBoot(configuration);
            ArrayList<String> preparedContents = new ArrayList<>();
            preparedContents.add(partitionImageContentInfo);
            preparedContents.add(bootContentInfo);
            // Unlike the plain secured update, no NOERASE values are added, so only the two
            // content infos plus the BUILDPROPS and FACTORY_ONLY values appended inside sendAppSw
            // are sent as tags.
            sendAppSw(configuration, preparedContents);
            ArrayList<String> args = new ArrayList<>();
            // Uses the same three FSP selectors as refurbish; with handleSimlock false, these are
            // the only SIMLOCK tags.
            args.addAll(getUtils()
                    .getTagValues(configuration,
                            configuration.getAttribute(ServiceFile.class, AndroidFileKey.FSP),
                            new String[]{"SIMLOCK", "CARRIER", "RESETNONSECUREADB"}));
            sendFSP(configuration, args, false);
            // No MS_CDF step in this flow; the E-label send is skipped when no E_LABEL file is
            // configured.
            sendELabel(configuration);
            log("...data sent successfully.");
            // Resends the kept build properties, clears flash-in-progress, and shuts the device
            // down.
            finalizeService(configuration);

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
            // Catches any exception not matched above, reporting it as SERVICE_FAILED.
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        // Called after the try/catch so loader logs are collected on both success and caught
        // failure.
        setLoaderLogs(configuration);
        return result;
    }
}
