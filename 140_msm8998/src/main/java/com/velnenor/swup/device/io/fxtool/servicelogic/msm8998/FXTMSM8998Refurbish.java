/*
 * Runs the refurbish flow for an MSM8998 device on top of the shared base class. It prepares the
 * service with RCA diagnostics stored and the flash-in-progress flag set. It then sends the
 * partition image, boot, application software, FSP, MS_CDF and E-label content, and finalizes. The
 * content infos returned by the partition and boot steps become tags for the application-software
 * send. Each caught exception is mapped to a ServiceResult type, and loader logs are collected
 * afterwards either way.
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
 * Refurbish flow for MSM8998
 * 0. Store RCA diagnostics
 * 1. Partition Image
 * 2. Boot
 * 3. AppSW
 * 4. FSP
 *  - SIMLOCK
 *  - CARRIER
 *  - RESETNONSECUREADB
 * 5. MS_CDF
 * 6. E Label
 * 7. Finalize
 */
class FXTMSM8998Refurbish extends FXTMSM8998ServiceLogic {

    /**
     * Regular constructor.
     *
     * @param fxToolProtocol A FX Tool Protocol.
     * @param fxToolServiceLogicUtility A FX Tool Service Logic Utility.
     */
    FXTMSM8998Refurbish(FxToolProtocol fxToolProtocol, FxToolServiceLogicUtils fxToolServiceLogicUtility) {
        super(fxToolProtocol, fxToolServiceLogicUtility);
    }

    /**
     * Default constructor. Obtains the Protocol from OSGI and the Service Logic Utility from its factory.
     */
    FXTMSM8998Refurbish() {
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig configuration) {
        // Placeholder only; the end of the try and each catch below overwrite it before it is
        // returned.
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // The flags (true, true) set flash-in-progress and store RCA diagnostics before
            // anything is written. This call must come first because it sets the channel and
            // identification result that every later step reads.
            initService(context, configuration, true, true);
            log("Sending data to the device...");
            // Can be null, since the base class turns an empty Optional into null; it is still
            // added to the tag list as is.
            String partitionImageContentInfo = sendPartitionImage(configuration);
            String bootContentInfo = updateBoot(configuration);
            ArrayList<String> preparedContents = new ArrayList<>();
            preparedContents.add(partitionImageContentInfo);
            preparedContents.add(bootContentInfo);
            // sendAppSw appends BUILDPROPS and FACTORY_ONLY tag values to this list in place. It
            // keeps the BUILDPROPS values so finalizeService can resend them.
            sendAppSw(configuration, preparedContents);
            ArrayList<String> args = new ArrayList<>();
            ArrayList<String> fspSelectors = new ArrayList<>();
            fspSelectors.add("SIMLOCK");
            fspSelectors.add("CARRIER");
            fspSelectors.add("RESETNONSECUREADB");
            // With handleSimlock false below, sendFSP adds no SIMLOCK tags and does no tampering
            // of its own, so the SIMLOCK selector here is the only source of those tags.
            args.addAll(getUtils().getTagValues(
                    configuration, configuration.getAttribute(ServiceFile.class, AndroidFileKey.FSP),
                    fspSelectors.toArray(new String[0])));
            sendFSP(configuration, args, false);
            // Of the three flows, only refurbish sends MS_CDF, and it does so without a tag
            // filter.
            sendMSCDF(configuration);
            // Does nothing inside the base class when no E_LABEL file is configured.
            sendELabel(configuration);
            log("...data sent successfully.");
            // Resends the collected build properties, clears the flash-in-progress flag,
            // synchronizes unless a secure erase is needed, and shuts the device down.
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
            // Catches anything not matched above, such as SAX or parser configuration exceptions
            // from the tag and image steps.
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        // Placed after the try/catch so loader logs are attached whether the flow succeeded or an
        // exception was caught.
        setLoaderLogs(configuration);
        return result;
    }
}
