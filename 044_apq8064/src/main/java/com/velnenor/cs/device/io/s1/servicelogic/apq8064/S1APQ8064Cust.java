/*
 * Runs the full customization flow. It writes the system partition image, boot, application
 * software zip, FSP with or without SIM lock tags, and MS CDF to the device, plus an e-label for
 * red variants. It then finishes by updating the TA area. execute() saves its context and config
 * in fields because storeTracking(), which takes no arguments, reads the same APPSW and FSP files
 * from them afterwards. The final result depends on whether SIM lock activation is required.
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

/**
 * The default customization flow.
 */
class S1APQ8064Cust extends S1APQ8064ServiceLogic {

    /**
     * Set by execute() and read by storeTracking(); both stay null until execute() has run.
     */
    private ExecutingContext aExecutingContext;
    private ExecutingServiceConfig aExecutingServiceConfig;

    /**
     * @param protocol S1Protocol epsilon.
     * @param utils The utilities.
     */
    S1APQ8064Cust(
            final S1Protocol protocol,
            final S1ServiceLogicUtils utils) {
        // Passes the protocol and utilities to the shared base logic.
        super(protocol, utils);
    }

    /**
     * @see S1APQ8064ServiceLogic#S1APQ8064ServiceLogic()
     */
    S1APQ8064Cust() {
        // The no-argument form leaves setup to the base class.
        super();
    }

    /**
     * @see ServiceLogic#execute(ExecutingContext, ExecutingServiceConfig)
     */
    @Override
    public ServiceResult execute(
            final ExecutingContext context,
            final ExecutingServiceConfig config) {

        // Placeholder: every normal or caught path below assigns a new result.
        ServiceResult serviceResult = new ServiceResult(
                ServiceResultType.NOT_APPLICABLE);

        // Saved before the try block, so storeTracking() can use them even when execution fails.
        aExecutingContext = context;
        aExecutingServiceConfig = config;

        try {
            // Initialize with connection phase.
            initialize(context, config, ServiceType.CUSTOMIZE);
            log("Sending data to the device...");

            // Always enter flash mode.
            getUtils().setFlashInProgress(getChannel(), getProtocol(), true);

            sendCrashLogs(context);

            // The APPSW file is first sent as a partition image; the returned tag is kept for the
            // update XML.
            String appswTag = getUtils().sendPartitionImage(getChannel(),
                    config,
                    getProtocol(),
                    config
                            .getAttribute(ServiceFile.class, S1APQ8064Constants.APPSW),
                    S1APQ8064Constants.UPDATE_XML_SYSTEMPARTITIONIMAGE);

            // Boot is updated through the inherited helper, which also returns a tag for the
            // update XML.
            String bootTag = updateBoot(config);

            // The tags are passed in order: application software first, then boot.
            List<String> updateXmlTags = new ArrayList<String>();
            updateXmlTags.add(appswTag);
            updateXmlTags.add(bootTag);

            // Header and payload separation is switched on before the application zip is sent.
            separateHeaderAndPayload(true);
            // The same APPSW file goes out again, this time as a zip with both tags.
            getUtils().sendZipFile(getChannel(),
                    config,
                    getProtocol(),
                    config
                            .getAttribute(ServiceFile.class, S1APQ8064Constants.APPSW),
                    updateXmlTags.toArray(new String[updateXmlTags.size()]));

            // Reusability is true only when the SIMLockReusable identifier equals "true" ignoring
            // case, so "TRUE" counts and any other text does not; a null identifier throws and
            // ends as SERVICE_FAILED.
            boolean activationRequired = getUtils().isActivationRequired(
                    getIdentifiers().getIdentifier("SIMLockReusable")
                            .equalsIgnoreCase("true"),
                    config);

            // When activation is required the list stays empty, so the FSP zip is sent with no
            // tags after the SIM lock data is tampered; otherwise the SIMLOCK tag values from the
            // FSP file go with it.
            List<String> simlockTags = new ArrayList<String>();
            if (!activationRequired) {
                simlockTags.addAll(getUtils().getTagValues(config,
                        config.getAttribute(
                                ServiceFile.class, S1APQ8064Constants.FSP),
                        new String[] {S1APQ8064Constants.UPDATE_XML_SIMLOCK}));
            } else {
                getUtils().tamperSimlockData(getChannel(), getProtocol());
            }
            getUtils().sendZipFile(getChannel(),
                    config,
                    getProtocol(),
                    config
                            .getAttribute(ServiceFile.class, S1APQ8064Constants.FSP),
                    simlockTags
                            .toArray(new String[simlockTags.size()]));

            // MS CDF is sent with no tags.
            getUtils().sendZipFile(getChannel(), config, getProtocol(),
                    config
                            .getAttribute(ServiceFile.class, S1APQ8064Constants.MSCDF), null);

            // Only red variants get an e-label, and only when the config holds one.
            if (getIdentifiers().getColor() == Color.RED) {
                ServiceFile eLabel = config
                        .getAttribute(ServiceFile.class, S1APQ8064Constants.ELABEL);
                if (eLabel != null) {
                    // Only activate these files when customizing to a red
                    // variant, otherwise revert to default behaviour (files are
                    // ignored).
                    getUtils().sendZipFile(getChannel(),
                            config,
                            getProtocol(),
                            eLabel, null);
                }
            }

            log("...data sent successfully.");

            log("Finalizing service...");
            // The resets, timestamp, flag clear and selector file that follow are written between
            // openTa and closeTa.
            getUtils().openTa(getChannel(), getProtocol(), 2);
            getUtils().resetStartupReason(getChannel(), getProtocol());
            getUtils().resetStartupFlag(getChannel(),
                    getProtocol(),
                    context,
                    config.getAttribute(
                            Boolean.class, S1APQ8064Constants.RESET_STARTUP_FLAG));
            getUtils().setFlashTimestamp(getChannel(), getProtocol());
            getUtils().setFlashInProgress(getChannel(), getProtocol(), false);
            getUtils().sendTaFile(getChannel(),
                    config,
                    getProtocol(),
                    config
                            .getAttribute(ServiceFile.class,
                            S1APQ8064Constants.RESET_CUSTOMIZATION_SELECTOR_FILE));
            getUtils().closeTa(getChannel(), getProtocol());

            shutdown();
            // The result is built from whether activation is required, with false as the second
            // argument, instead of a fixed SUCCESSFUL.
            serviceResult = getUtils().getCustomizeResult(activationRequired, false);
            log("...successfully finalized.");
        } catch (ChannelException ex) {
            // The first matching catch decides the result type.
            serviceResult = new ServiceResult(
                    ServiceResultType.CHANNEL_COMMUNICATION_FAILED, ex);
        } catch (RemoteErrorException ex) {
            serviceResult = new ServiceResult(
                    ServiceResultType.DEVICE_REMOTE_ERROR, ex);
        } catch (ProtocolException ex) {
            serviceResult = new ServiceResult(
                    ServiceResultType.PROTOCOL_ERROR, ex);
        } catch (LocalIoException ex) {
            serviceResult = new ServiceResult(
                    ServiceResultType.LOCAL_IO_ERROR, ex);
        } catch (ProtocolConstructionException ex) {
            serviceResult = new ServiceResult(
                    ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR,
                    ex);
        } catch (Exception ex) {
            // Any other Exception ends as SERVICE_FAILED.
            serviceResult = new ServiceResult(
                    ServiceResultType.SERVICE_FAILED, ex);
        }
        return serviceResult;
    }

    /**
     * Precondition: execute() must have run first, since the config field is dereferenced here.
     */
    @Override
    public void storeTracking() {
        getUtils().storeTrackingAfter(aExecutingContext,
                        aExecutingServiceConfig.getAttribute(
                                ServiceFile.class, S1APQ8064Constants.APPSW),
                        aExecutingServiceConfig.getAttribute(
                                ServiceFile.class, S1APQ8064Constants.FSP));

    }
}
