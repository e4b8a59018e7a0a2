/*
 * Provides the shared base for the update services. It holds the S1 protocol and the utilities,
 * either injected or looked up through OSGi, along with the per-run context, channel and
 * identifiers. initialize must be called before anything else: it caches that run state, sends the
 * loader and configures it. The remaining helpers all act on the cached channel. Subclasses
 * implement execute by calling these helpers in sequence.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm7227t;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogic;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtilsFactory;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

abstract class S1MSM7227TServiceLogic implements GenericServiceLogic {

    /**
     * The protocol and utilities are fixed at construction, while the next three fields are
     * overwritten on every initialize call, so they reflect only the latest run.
     */
    private S1Protocol aProtocol;
    private S1ServiceLogicUtils aUtils;
    private ExecutingContext aContext;
    private GenericChannel aChannel;
    private IdentificationResult aIdentficationResult;

    S1MSM7227TServiceLogic(S1Protocol protocol, S1ServiceLogicUtils utils) {
        aProtocol = protocol;
        aUtils = utils;
    }

    /**
     * Looks up both dependencies itself, for use when the class is created by the framework
     * without arguments.
     */
    S1MSM7227TServiceLogic() {
        aProtocol = initProtocol();
        aUtils = S1ServiceLogicUtilsFactory.getS1SericeLogicUtility();
    }

    private S1Protocol initProtocol() {
        // Uses the bundle of the concrete runtime class to obtain the PROTOCOL_S1 service typed as
        // S1Protocol.
        BundleContext bundleContext = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        ProtocolServiceUtility protServUtil = new ProtocolServiceUtility(bundleContext);
        return protServUtil.getProtocolService("PROTOCOL_S1", S1Protocol.class);
    }

    void initialize(ExecutingContext context, ExecutingServiceConfig config) throws IOException {
        // Assigned before the first log call, because log reads this field.
        aContext = context;
        log("Preparing service...");

        // Cached before the loader is sent, because sendLoader receives getChannel(), which
        // returns this field.
        aChannel = aContext.getChannel();
        aIdentficationResult = aContext.getIdentficationResult();

        TessFile loaderFile = config.getAttribute(TessFile.class, "cLOADER");
        // The Color.BROWN check is passed as the loader configuration flag; identifiers are read
        // after they are cached above.
        aUtils.sendLoader(getChannel(), config, aProtocol, loaderFile);
        aUtils.configureLoader(getChannel(), config, aProtocol, getIdentifiers().getColor() == Color.BROWN);

        log("...service successfully prepared.");
    }

    void resetStartupFlag(ExecutingServiceConfig config) throws IOException {
        TessFile startupResultFile = config.getAttribute(TessFile.class, "cTA_FLASH_STARTUP_SHUTDOWN_RESULT");
        // When a startup-result TA file is configured it is sent instead, and the plain flag reset
        // is used only when that file is absent.
        if (startupResultFile != null) {
            getUtils().sendTaFile(getChannel(), config, getProtocol(), startupResultFile);
        } else {
            getUtils().resetStartupFlag(getChannel(), getProtocol());
        }
    }

    void shutdown() throws IOException {
        aProtocol.shutdown(getChannel());
    }

    void setFlashingInProgress(boolean setIt) throws IOException {
        getUtils().setFlashInProgress(getChannel(), getProtocol(), setIt);
    }

    /**
     * Depends on initialize having stored the context first.
     */
    void log(String message) {
        aContext.log(message);
    }

    S1ServiceLogicUtils getUtils() {
        return aUtils;
    }

    GenericChannel getChannel() {
        return aChannel;
    }

    IdentificationResult getIdentifiers() {
        return aIdentficationResult;
    }

    S1Protocol getProtocol() {
        return aProtocol;
    }

}
