/*
 * Runs the REFURBISH service over the S1 protocol. With flash-in-progress raised, execute sends
 * crash logs, the system partition image and boot data, then the cAPP_SW zip tagged with the
 * strings those two steps returned. It follows with the cFSP zip carrying its SIMLOCK tag values,
 * the cMS_CDF zip and, for RED devices, an optional e-label zip. It then opens TA, resets startup
 * state, stamps the flash time, lowers the flag, sends the reset customization file and closes TA.
 * storeTracking reads fields that execute saves, so it depends on execute having run first.
 */
package com.velnenor.cs.device.io.s1.servicelogic.apq8064;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

import java.util.ArrayList;
import java.util.List;

class S1APQ8064Refurbish extends S1APQ8064ServiceLogic {

    /**
     * Set by execute and read by storeTracking. Both stay null until execute has been called, so
     * calling storeTracking earlier would fail on the config field.
     */
    private ExecutingServiceConfig executingServiceConfig;
    private ExecutingContext executingContext;

    S1APQ8064Refurbish(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    S1APQ8064Refurbish() {
        super();
    }

    /**
     * Execute the Refurbish service.
     *
     * @param context
     *            The context in which the service will be executed.
     * @param serviceConfig
     *            The configuration for this execution.
     * @return The result of the service
     */
    @SuppressWarnings("unused")
	@Override
    public ServiceResult execute(final ExecutingContext context, final ExecutingServiceConfig serviceConfig) {
        // Saved before the try block, so the fields are set even when the service later fails.
        executingContext = context;
        executingServiceConfig = serviceConfig;
        // Initiate result to something we never return
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            initialize(context, serviceConfig, ServiceType.REFURBISH);

            log("Sending data to the device...");

            ServiceFile appFile;
            ServiceFile mscdFile;
            ServiceFile eLabelFile;
            ServiceFile resetFile;
            getUtils().setFlashInProgress(getChannel(), getProtocol(), true);
            // Crash logs go out first, before any image is written.
            sendCrashLogs(context);
            appFile = serviceConfig.getAttribute(ServiceFile.class, "cAPP_SW");
            // The returned string becomes the first tag of the cAPP_SW zip sent further down,
            // followed by the boot string.
            String appData = getUtils().sendPartitionImage(getChannel(), serviceConfig, getProtocol(), appFile,
                    "SYSTEMPARTITIONIMAGE");
            String bootData = updateBoot(serviceConfig);
            separateHeaderAndPayload(true);
            List<String> appTags = new ArrayList<String>();
            appTags.add(appData);
            appTags.add(bootData);
            appFile = serviceConfig.getAttribute(ServiceFile.class, "cAPP_SW");
            getUtils().sendZipFile(getChannel(), serviceConfig, getProtocol(), appFile,
                    appTags.toArray(new String[appTags.size()]));
            List<String> fspTags = new ArrayList<String>();
            // Only SIMLOCK tag values are requested for the cFSP file, and whatever getTagValues
            // returns is sent as the tag array.
            fspTags.addAll(getUtils().getTagValues(
                    serviceConfig,
                    serviceConfig.getAttribute(ServiceFile.class, "cFSP"),
                    new String[] { "SIMLOCK" }));
            getUtils().sendZipFile(getChannel(), serviceConfig, getProtocol(),
                    serviceConfig.getAttribute(ServiceFile.class, "cFSP"),
                    fspTags.toArray(new String[fspTags.size()]));
            mscdFile = serviceConfig.getAttribute(ServiceFile.class, "cMS_CDF");
            getUtils().sendZipFile(getChannel(), serviceConfig, getProtocol(), mscdFile, null);
            // The e-label is sent only when the device colour is RED and the cE_LABEL attribute is
            // present; otherwise the step is skipped without error.
            if (getIdentifiers().getColor() == Color.RED) {
                eLabelFile = serviceConfig.getAttribute(ServiceFile.class, "cE_LABEL");
                if (eLabelFile != null) {
                    getUtils().sendZipFile(getChannel(), serviceConfig, getProtocol(), eLabelFile, null);
                }
            }

            log("...data sent successfully.");
            log("Finalizing service...");

            // TA stays open from here until closeTa, covering the startup resets, the timestamp,
            // the flag change and the reset file.
            getUtils().openTa(getChannel(), getProtocol(), 2);
            getUtils().resetStartupReason(getChannel(), getProtocol());
            // The Boolean cRESET_STARTUP_FLAG attribute is handed to resetStartupFlag along with
            // the context.
            getUtils().resetStartupFlag(getChannel(), getProtocol(), context,
                    serviceConfig.getAttribute(Boolean.class, "cRESET_STARTUP_FLAG"));
            // set flash_timestamp
            getUtils().setFlashTimestamp(getChannel(), getProtocol());
            // Here the flag is lowered before the reset customization file is sent and TA is
            // closed, not just before shutdown.
            getUtils().setFlashInProgress(getChannel(), getProtocol(), false);
            resetFile = serviceConfig.getAttribute(ServiceFile.class,
                    "cRESET_CUSTOMIZATION_SELECTOR_FILE");
            getUtils().sendTaFile(getChannel(), serviceConfig, getProtocol(), resetFile);
            getUtils().closeTa(getChannel(), getProtocol());
            shutdown();

            result = new ServiceResult(ServiceResultType.SUCCESSFUL);

            log("...successfully finalized.");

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

    /**
     * Records tracking for the cAPP_SW and cFSP files, using the arguments saved by execute.
     */
    @Override
    public void storeTracking() {
        getUtils().storeTrackingAfter(executingContext,
                executingServiceConfig.getAttribute(ServiceFile.class, "cAPP_SW"),
                executingServiceConfig.getAttribute(ServiceFile.class, "cFSP"));
    }

}
