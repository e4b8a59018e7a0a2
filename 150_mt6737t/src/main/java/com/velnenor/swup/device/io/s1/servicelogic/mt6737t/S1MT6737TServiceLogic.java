/*
 * Base class for MT6737T S1 service steps. It holds the protocol and utilities, which are either
 * injected or looked up through OSGi. After initService it also holds the execution context,
 * channel and identification result that every later step reads. initService must therefore run
 * first: the send steps, log and isRestartRequested all use fields that only initService sets.
 * Each step hands the channel, config and protocol to the utilities object, and finalizeService
 * ends the device session.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6737t;

import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericESSServiceLogic;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtilsFactory;
import com.velnenor.cs.ess.shared.updateplatform.AndroidFileKey;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.xml.sax.SAXException;

/**
 * This class is the base for the MT6737T service logic classes.
 *
 */
abstract class S1MT6737TServiceLogic extends GenericESSServiceLogic {

    private final S1Protocol protocol;
    private final S1MTKServiceLogicUtils utils;

    /**
     * Null until initService runs, so log fails before that call.
     */
    private ExecutingContext context;
    private GenericChannel channel;
    private IdentificationResult identificationResult;

    S1MT6737TServiceLogic(S1Protocol protocol, S1MTKServiceLogicUtils utils) {
        this.protocol = protocol;
        this.utils = utils;
    }

    // or instantiate ServiceLogic using protocol service
    // provider system
    S1MT6737TServiceLogic() {
        // Used when no collaborators are injected: the protocol comes from the OSGi service
        // registry under "PROTOCOL_S1", and the utilities come from the MTK factory method.
        this.protocol = initProtocol();
        this.utils = S1ServiceLogicUtilsFactory.getS1SericeLogicUtilityForMTK();
    }

    public void initService(ExecutingContext context, ExecutingServiceConfig config,
            boolean setFlashInProgress, boolean storeDiagnostics)
            throws IOException {

        this.context = context;

        log("Preparing service...");

        this.channel = this.context.getChannel();
        this.identificationResult = this.context.getIdentficationResult();

        // The LOADER file is uploaded only when the protocol reports that no loader is bundled.
        // configureLoader then runs in either case, with its flag true only for a BROWN device.
        if (!protocol.isLoaderBundled(channel)) {
            ServiceFile loader = config.getAttribute(ServiceFile.class,
                    AndroidFileKey.LOADER);
            utils.sendLoader(channel, config, protocol, loader);
        }

        utils.configureLoader(channel, config, protocol,
                identificationResult.getColor() == Color.BROWN);

        utils.useMaxUSBBufferSize(channel);

        if (storeDiagnostics) {
            // Diagnostics are stored only on request, with the flag true for a RED device.
            utils.storeRCADiagnostics(context, channel, protocol,
                    identificationResult.getColor() == Color.RED, true);
        }

        if (setFlashInProgress) {
            utils.setFlashInProgress(channel, protocol, true);
        }

        log("...service successfully prepared.");
    }

    protected String sendPartitionImage(ExecutingServiceConfig config)
            throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        // Sends the "SYSTEMPARTITIONIMAGE" part of the APP_SW file. S1MT6737TSUCE adds the
        // returned string to the list it later passes to sendAppSw.
        return utils.sendPartitionImage(channel, config, protocol,
                config.getAttribute(ServiceFile.class, AndroidFileKey.APP_SW),
                "SYSTEMPARTITIONIMAGE");
    }

    protected String updateBoot(ExecutingServiceConfig config)
            throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        // The cached version response bytes are decoded as US-ASCII text and passed on together
        // with the device's boot identifier.
        String crVersion = new String(protocol.getCachedVersionResponseBytes(channel), "US-ASCII");
        return utils.updateMTKBootDelivery(channel, config, protocol,
                config.getAttribute(ServiceFile.class, AndroidFileKey.APP_SW),
                "BOOT", crVersion, identificationResult.getBoot(),
                true, identificationResult.getColor() == Color.RED);
    }

    public void separateHeaderAndPayload(boolean b) {
        protocol.setSeparateHeaderAndPayload(b);
    }

    public void sendAppSw(ExecutingServiceConfig config, List<String> mtkZip) throws IOException {
        // The list is copied into an array of exactly its size.
        utils.sendZipFile(channel, config, protocol,
                config.getAttribute(ServiceFile.class, AndroidFileKey.APP_SW),
                mtkZip.toArray(new String[mtkZip.size()]));
    }

    /**
     * Returns whether activation was required. With permittedToActivate false, the list is sent
     * unchanged and the method returns false. With true, the "SIMLockReusable" identifier is
     * parsed with Boolean.parseBoolean, so a missing value or any text other than "true" counts as
     * false. If activation is not required, the SIMLOCK tag values are appended to the caller's
     * list, which this mutates. Otherwise the device's simlock data is tampered first and the list
     * is sent as given.
     */
    protected boolean sendFSP(ExecutingServiceConfig config, List<String> fsp,
            boolean permittedToActivate) throws IOException, SAXException,
            ParserConfigurationException, TamperSimlockException {

        boolean isActivationRequired = false;
        if (permittedToActivate) {
            isActivationRequired = utils.isActivationRequired(
                    Boolean.parseBoolean(identificationResult
                            .getIdentifier("SIMLockReusable")),
                    config);

            if (!isActivationRequired) {
                ServiceFile simLock = config.getAttribute(ServiceFile.class,
                        AndroidFileKey.FSP);
                fsp.addAll(utils.getTagValues(config, simLock,
                        new String[] { "SIMLOCK" }));
            } else {
                utils.tamperSimlockData(channel, protocol);
            }
        }

        utils.sendZipFile(channel, config, protocol,
                config.getAttribute(ServiceFile.class, AndroidFileKey.FSP),
                fsp.toArray(new String[fsp.size()]));

        return isActivationRequired;
    }

    /**
     * Unlike the FSP and APP_SW sends, this passes null instead of a list of names.
     */
    public void sendMSCDF(ExecutingServiceConfig config) throws IOException {
        utils.sendZipFile(channel, config, protocol,
                config.getAttribute(ServiceFile.class, AndroidFileKey.MS_CDF),
                null);
    }

    public void sendELabel(ExecutingServiceConfig config) throws IOException {
        ServiceFile eLabel = config
                .getAttribute(ServiceFile.class, AndroidFileKey.E_LABEL);
        // The e-label is optional: when the config has none, nothing is sent and no error is
        // raised.
        if (eLabel != null) {
            utils.sendZipFile(channel, config, protocol, eLabel,
                    null);
        }
    }

    public void finalizeService() throws IOException {

        log("Finalizing service...");

        // The timestamp and the cleared flash-in-progress flag are written between openTa and
        // closeTa. closeS1 comes last and receives the restart request from the context.
        utils.openTa(channel, protocol, 2);
        utils.setFlashTimestamp(channel, protocol);
        utils.setFlashInProgress(channel, protocol, false);
        utils.closeTa(channel, protocol);
        utils.closeS1(channel, protocol, isRestartRequested());

        log("...successfully finalized.");
    }

    protected boolean isRestartRequested() {
        return context.isDeviceRestartRequested();
    }

    protected S1ServiceLogicUtils getUtils() {
        return utils;
    }

    protected GenericChannel getChannel() {
        return channel;
    }

    protected IdentificationResult getIdentifiers() {
        return identificationResult;
    }

    protected S1Protocol getProtocol() {
        return protocol;
    }

    protected void log(String message) {
        context.log(message);
    }

    private S1Protocol initProtocol() {
        // The bundle context comes from the bundle that loaded the concrete subclass, so this
        // constructor path only works when that class is loaded by an OSGi bundle.
        BundleContext bundleContext = FrameworkUtil.getBundle(this.getClass())
                .getBundleContext();
        ProtocolServiceUtility psu = new ProtocolServiceUtility(bundleContext);
        return psu.getProtocolService("PROTOCOL_S1",
                S1Protocol.class);
    }
}
