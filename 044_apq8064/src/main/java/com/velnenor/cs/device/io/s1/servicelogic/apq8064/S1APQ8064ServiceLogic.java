/*
 * Abstract base for the service flows, holding the S1 protocol and its utilities, either injected
 * or resolved at construction. initialize binds a context and reads the channel and identification
 * result from it. It also sends and configures the loader unless the device already reports loader
 * mode, and then enables the largest USB buffer size. Subclasses then use the getters, log and
 * shutdown during their own sequence. updateBoot zeroes the first digit of two ID codes in the
 * cached version response before a boot delivery. Channel, context and identification are null
 * until initialize runs.
 */
package com.velnenor.cs.device.io.s1.servicelogic.apq8064;

import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogic;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtilsFactory;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.xml.sax.SAXException;

abstract class S1APQ8064ServiceLogic implements GenericServiceLogic {

    private S1Protocol aProtocol;
    private S1ServiceLogicUtils aUtils;
    /**
     * These three are filled only by initialize, so the getters return null and log throws before
     * it.
     */
    private ExecutingContext aContext;
    private GenericChannel aChannel;
    private IdentificationResult aIdentficationResult;

    /**
     * Takes the protocol and utilities as given, with no OSGi lookup.
     */
    S1APQ8064ServiceLogic(S1Protocol aProtocol, S1ServiceLogicUtils aUtils) {
        this.aProtocol = aProtocol;
        this.aUtils = aUtils;
    }

    /**
     * Needs the class to be loaded from an OSGi bundle, since initProtocol reads that bundle's
     * context.
     */
    S1APQ8064ServiceLogic() {
        this.aProtocol = initProtocol();
        this.aUtils = S1ServiceLogicUtilsFactory.getS1SericeLogicUtility();
    }

    public void initialize(ExecutingContext aContext,
        ExecutingServiceConfig aServiceConfig, ServiceType aServiceType) throws IOException {
        this.aContext = aContext;

        log("Preparing service...");

        aChannel = this.aContext.getChannel();
        aIdentficationResult = this.aContext.getIdentficationResult();

        // String.valueOf turns a null type into "null", which does not match, so the loader is
        // sent in that case too.
        if (!String.valueOf(aProtocol.getType(aChannel)).equalsIgnoreCase("S1_LOADER")) {
            aUtils.sendLoader(aChannel, aServiceConfig, aProtocol,
                aServiceConfig.getAttribute(ServiceFile.class, "cLOADER"));
            // && binds tighter than ||, so brown units always pass true, red units pass true only
            // for UPDATE_CONTENT_ERASE, and all others pass false.
            aUtils.configureLoader(aChannel, aServiceConfig, aProtocol,
                getIdentifiers().getColor() == Color.BROWN
                || getIdentifiers().getColor() == Color.RED
                && aServiceType == ServiceType.UPDATE_CONTENT_ERASE ? true : false);
        }
        // Runs whether or not the loader was sent.
        aUtils.useMaxUSBBufferSize(aChannel);
        log("...service successfully prepared.");
    }

    public void separateHeaderAndPayload(boolean separate) {
        aProtocol.setSeparateHeaderAndPayload(separate);
    }

    public void sendCrashLogs(ExecutingContext aContext) throws IOException {
        // Uses the channel bound by initialize, passes the fixed value 14, and passes true only
        // when the context identifies a red unit.
        aUtils.storeMiscTADiagnostics(aContext, aChannel, aProtocol,
            14,
            aContext.getIdentficationResult().getColor() == Color.RED ? true : false);
    }
    /**
     * Updating Boot Image.
     * @param aServiceConfig the service configuration.
     * @return Boot File Path.
     * @throws IOException If the operation fails due to a problem with local or remote resources.
     * @throws SAXException If parsing fails.
     * @throws ParserConfigurationException If the parser is not configured.
     */
    public String updateBoot(ExecutingServiceConfig aServiceConfig)
        throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        // Reads the version response that the protocol already cached for this channel.
        byte[] versionCode = aProtocol.getCachedVersionResponseBytes(aChannel);
        String pattern = "IDCODE_1=\"[0-9A-Fa-f]{1}";
        String replacement = "IDCODE_1=\"0";
        // replaceFirst changes only the first match: IDCODE_1="A12 becomes IDCODE_1="012. The text
        // is left unchanged when the pattern is absent.
        String idCode = new String(versionCode, "US-ASCII").replaceFirst(pattern, replacement);
        pattern = "IDCODE_2=\"[0-9A-Fa-f]{1}";
        replacement = "IDCODE_2=\"0";
        idCode = idCode.replaceFirst(pattern, replacement);

        // Hands over the edited version text together with the boot value from identification, and
        // always passes true as the last flag.
        return aUtils.updateBootDelivery(aChannel, aServiceConfig, aProtocol,
            aServiceConfig.getAttribute(ServiceFile.class, "cAPP_SW"),
            "BOOT" , idCode, aIdentficationResult.getBoot(), true);
    }

    /**
     * Does nothing here; S1APQ8064SUCR overrides it.
     */
    public void storeTracking() {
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

    void log(String message) {
        aContext.log(message);
    }

    void shutdown() throws IOException {
        aProtocol.shutdown(getChannel());
    }

    private S1Protocol initProtocol() {
        // FrameworkUtil.getBundle returns null for a class not loaded by a bundle, which would
        // make this call throw.
        BundleContext aBundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
        ProtocolServiceUtility aUtil = new ProtocolServiceUtility(aBundleContext);
        // The protocol service is looked up by the name PROTOCOL_S1 and typed as S1Protocol.
        return aUtil.getProtocolService("PROTOCOL_S1", S1Protocol.class);
    }
}
