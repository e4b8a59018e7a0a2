/*
 * Runs the secured update flow for an MSM8998 device through the shared base class. Unlike
 * refurbish, it stores no RCA diagnostics and sends no MS_CDF. It adds NOERASE tag values from
 * both the application-software and FSP files. The partition and boot content infos plus the
 * NOERASE values form the application-software tag list. Failures are mapped to ServiceResult
 * types, and loader logs are collected afterwards.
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
 * 5. ELabel
 * 6. Finalize
 */
class FXTMSM8998SU extends FXTMSM8998ServiceLogic {

    /**
     * Regular constructor.
     *
     * @param fxToolProtocol A FX Tool Protocol.
     * @param fxToolServiceLogicUtility A FX Tool Service Logic Utility.
     */
    FXTMSM8998SU(FxToolProtocol fxToolProtocol, FxToolServiceLogicUtils fxToolServiceLogicUtility) {
        super(fxToolProtocol, fxToolServiceLogicUtility);
    }

    /**
     * Default constructor. Obtains the Protocol from OSGI and the Service Logic Utility from its factory.
     */
    FXTMSM8998SU() {
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig configuration) {
        // Placeholder only; the end of the try and each catch below replace it.
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // Only flash-in-progress is set here (the false flag skips RCA diagnostics). This call
            // also sets the channel and identification result that later steps need, so it must
            // run first.
            initService(context, configuration, true, false);
            log("Sending data to the device...");
            // May be null when the utility returns no content info; the null still goes into the
            // tag list.
            String partitionImageContentInfo = sendPartitionImage(configuration);
            String bootContentInfo = updateBoot(configuration);
            ArrayList<String> preparedContents = new ArrayList<>();
            preparedContents.add(partitionImageContentInfo);
            preparedContents.add(bootContentInfo);
            // NOERASE values from the APP_SW file are added before sendAppSw, which then appends
            // BUILDPROPS and FACTORY_ONLY values to the same list.
            preparedContents.addAll(getUtils()
                    .getTagValues(configuration,
                            configuration.getAttribute(ServiceFile.class, AndroidFileKey.APP_SW),
                            new String[]{"NOERASE"}));
            sendAppSw(configuration, preparedContents);
            ArrayList<String> args = new ArrayList<String>();
            // NOERASE is requested alongside the three FSP selectors, so the FSP send is filtered
            // by all four tag groups.
            args.addAll(getUtils()
                    .getTagValues(configuration,
                            configuration.getAttribute(ServiceFile.class, AndroidFileKey.FSP),
                            new String[]{"NOERASE", "SIMLOCK", "CARRIER", "RESETNONSECUREADB"}));
            // handleSimlock is false, so no activation check or SIM lock tampering happens;
            // SIMLOCK content comes only from the selector above.
            sendFSP(configuration, args, false);
            // Skipped inside the base class if no E_LABEL file is configured.
            sendELabel(configuration);
            log("...data sent successfully.");
            // Also resends the BUILDPROPS values kept by sendAppSw and sendFSP, then shuts the
            // device down.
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
            // Catches remaining exceptions, such as SAX or parser configuration errors, as
            // SERVICE_FAILED.
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        // Runs after the try/catch, so logs are gathered on success and on each caught failure.
        setLoaderLogs(configuration);
        return result;
    }
}
