/*
 * Runs the UPDATE service over the S1 protocol. Like the refurbish service, it sends the system
 * partition image and boot data, then the cAPP_SW and cFSP zips tagged with those results and with
 * tag values read from the files, plus an optional e-label for RED devices. It sends no crash
 * logs, no cMS_CDF zip and no reset customization file, and it does not reset the startup flag.
 * execute stores its arguments in fields that storeTracking reads later.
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

class S1APQ8064SU extends S1APQ8064ServiceLogic {

    /**
     * Written by execute before its try block and read by storeTracking; both are null until
     * execute has run.
     */
    private ExecutingServiceConfig executingServiceConfig;
    private ExecutingContext executingContext;

    S1APQ8064SU(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    S1APQ8064SU() {
        super();
    }

    /**
     * Execute the SU service.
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
        // Initiate result to something we never return
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        executingContext = context;
        executingServiceConfig = serviceConfig;

        // A failure in any step skips the rest, including lowering the flag and closeTa, and the
        // exception type decides which ServiceResult is returned.
        try {
            initialize(context, serviceConfig, ServiceType.UPDATE);

            log("Sending data to the device...");

            ServiceFile appFile;
            ServiceFile fspFile;
            ServiceFile eLabelFile;
            getUtils().setFlashInProgress(getChannel(), getProtocol(), true);
            appFile = serviceConfig.getAttribute(ServiceFile.class, "cAPP_SW");
            String appData = getUtils().sendPartitionImage(getChannel(), serviceConfig, getProtocol(), appFile,
                    "SYSTEMPARTITIONIMAGE");
            String bootData = updateBoot(serviceConfig);
            separateHeaderAndPayload(true);
            List<String> appTags = new ArrayList<String>();
            appTags.add(appData);
            appTags.add(bootData);
            appFile = serviceConfig.getAttribute(ServiceFile.class, "cAPP_SW");
            // The cAPP_SW tags are, in order, the partition image string, the boot string and then
            // the NOERASE tag values read from the same file.
            appTags.addAll(getUtils().getTagValues(serviceConfig, appFile, new String[] { "NOERASE" }));
            getUtils().sendZipFile(getChannel(), serviceConfig, getProtocol(),
                    serviceConfig.getAttribute(ServiceFile.class, "cAPP_SW"),
                    appTags.toArray(new String[appTags.size()]));
            List<String> fspTags = new ArrayList<String>();
            fspFile = serviceConfig.getAttribute(ServiceFile.class, "cFSP");
            // Tag values for NOERASE, SIMLOCK and B2B are gathered from cFSP. An empty result
            // gives a zero-length array, not the null that untagged sends pass.
            fspTags.addAll(getUtils().getTagValues(serviceConfig, fspFile,
                    new String[] { "NOERASE", "SIMLOCK", "B2B" }));
            getUtils().sendZipFile(getChannel(), serviceConfig, getProtocol(),
                    serviceConfig.getAttribute(ServiceFile.class, "cFSP"),
                    fspTags.toArray(new String[fspTags.size()]));
            // Sent only for RED devices that have a cE_LABEL attribute.
            if (getIdentifiers().getColor() == Color.RED) {
                eLabelFile = serviceConfig.getAttribute(ServiceFile.class, "cE_LABEL");
                if (eLabelFile != null) {
                    getUtils().sendZipFile(getChannel(), serviceConfig, getProtocol(), eLabelFile, null);
                }
            }

            log("...data sent successfully.");
            log("Finalizing service...");

            // TA is open for the startup reason reset, the timestamp and the flag change, and is
            // closed before shutdown.
            getUtils().openTa(getChannel(), getProtocol(), 2);
            getUtils().resetStartupReason(getChannel(), getProtocol());
            // set flash_timestamp
            getUtils().setFlashTimestamp(getChannel(), getProtocol());
            getUtils().setFlashInProgress(getChannel(), getProtocol(), false);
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
     * Hands the saved context and the cAPP_SW and cFSP files to storeTrackingAfter.
     */
    @Override
    public void storeTracking() {
        getUtils().storeTrackingAfter(executingContext,
                executingServiceConfig.getAttribute(ServiceFile.class, "cAPP_SW"),
                executingServiceConfig.getAttribute(ServiceFile.class, "cFSP"));
    }

}
