package com.velnenor.swup.device.io.s1.servicelogic.mt6755;

import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericESSServiceLogic;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtilsFactory;
import com.velnenor.cs.ess.shared.service.FileKey;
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
 * Base class for service logic for all MT6755 devices; the MT6755SM30 and MT6795 service logics
 * use it too.
 */
public abstract class S1MT6755ServiceLogic extends GenericESSServiceLogic {

    private final S1Protocol aProtocol;
    private final S1MTKServiceLogicUtils aUtils;
    private ExecutingContext aContext;
    private GenericChannel aChannel;
    private IdentificationResult aIdentificationResult;

    /**
     * @param aProtocol object that handles the S1 protocol communication
     * @param aUtils object that has available utility methods for service logic
     */
    protected S1MT6755ServiceLogic(S1Protocol aProtocol, S1MTKServiceLogicUtils aUtils) {
        this.aProtocol = aProtocol;
        this.aUtils = aUtils;
    }

    /**
     * This is the parameter-less constructor which will initialize the
     * {@link #aProtocol} and {@link #aUtils} attributes in order for the
     * service logic to be usable in OSGi.
     */
    protected S1MT6755ServiceLogic() {
        // Needs the class to be loaded by an OSGi bundle with a started bundle context.
        aProtocol = initProtocol();
        aUtils = S1ServiceLogicUtilsFactory.getS1SericeLogicUtilityForMTK();
    }

    /**
     * Must be called before any other method, because it sets the context, channel and
     * identification result that they use; calling another method first fails on a null field.
     */
    public void initService(
            ExecutingContext aContext,
            ExecutingServiceConfig aConfig,
            boolean flashInProgress,
            boolean storeDiagnostics)
        throws IOException {

        this.aContext = aContext;
        log("Preparing service...");
        aChannel = aContext.getChannel();
        aIdentificationResult = aContext.getIdentficationResult();

        // The loader is sent only when the device does not already have one bundled, and it is
        // configured in both cases.
        if (!aProtocol.isLoaderBundled(aChannel)) {
            aUtils.sendLoader(aChannel, aConfig, aProtocol,
                    aConfig.getAttribute(ServiceFile.class, AndroidFileKey.LOADER));
        }
        // A BROWN identification colour changes how the loader is configured.
        aUtils.configureLoader(aChannel, aConfig, aProtocol, aIdentificationResult.getColor() == Color.BROWN);
        aUtils.useMaxUSBBufferSize(aChannel);

        if (storeDiagnostics) {
            // RED colour is passed as a flag to the diagnostics call.
            aUtils.storeRCADiagnostics(aContext, aChannel, aProtocol,
                    aIdentificationResult.getColor() == Color.RED, true);
        }
        // Callers that set this must later call finalizeService, which is the only place that
        // clears the flag.
        if (flashInProgress) {
            aUtils.setFlashInProgress(aChannel, aProtocol, true);
        }

        log("...service successfully prepared.");
    }

    /**
     * Sends the system partition image file to the device.
     * @param aConfig object that is used to get the files used in the service logic from the sw package
     * @return full path to the sent file
     * @throws IOException if an I/O error occurreds during the communication with the local machine
     * @throws SAXException if an wrong XML format was found in the update plan
     * @throws ParserConfigurationException if an xml parser configuration has an error.
     */
    public String sendPartitionImage(ExecutingServiceConfig aConfig)
            throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {

        return aUtils.sendPartitionImage(aChannel, aConfig, aProtocol,
                aConfig.getAttribute(ServiceFile.class, AndroidFileKey.APP_SW),
                "SYSTEMPARTITIONIMAGE");
    }

    /**
     * Updates the boot image
     * @param aConfig object that is used to get the files used in the service logic from the sw package
     * @return full path to the sent file
     * @throws IOException if an I/O error occurreds during the communication with the local machine
     * @throws SAXException if an wrong XML format was found in the update plan
     * @throws ParserConfigurationException if an xml parser configuration has an error.
     */
    public String updateBoot(ExecutingServiceConfig aConfig)
            throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {

        // Reads the version response the protocol has cached for this channel as ASCII text, to be
        // compared when the boot delivery is updated.
        String cachedVersion = new String(aProtocol.getCachedVersionResponseBytes(aChannel), "US-ASCII");
        return aUtils.updateMTKBootDelivery(aChannel, aConfig, aProtocol,
                aConfig.getAttribute(ServiceFile.class, AndroidFileKey.APP_SW),
                "BOOT", cachedVersion, aIdentificationResult.getBoot(), true,
                aIdentificationResult.getColor() == Color.RED);
    }

    /**
     * Changes the value of the separateHeaderAndPayload flag in the protocol instance.
     * The flag is used when sending data files to the device.
     *
     * @param aSeparateHeaderAndPayload true to send the payload and header separately
     */
    public void separateHeaderAndPayload(boolean aSeparateHeaderAndPayload) {
        aProtocol.setSeparateHeaderAndPayload(aSeparateHeaderAndPayload);
    }

    /**
     * Sends the application SW
     * @param aConfig object that is used to get the files used in the service logic from the sw package
     * @param bins list of extracted tag values
     * @throws IOException if an I/O error occurreds during the communication with the local machine
     */
    public void sendAppSw(ExecutingServiceConfig aConfig, List<String> bins)
            throws IOException {

        // Only the zip entries named in bins are sent.
        aUtils.sendZipFile(aChannel, aConfig, aProtocol,
                aConfig.getAttribute(ServiceFile.class, AndroidFileKey.APP_SW),
                bins.toArray(new String[bins.size()]));
    }

    /**
     * Sends the Fixed Settings Package (FSP)
     * @param aConfig object that is used to get the files used in the service logic from the sw package
     * @param bins list of binary art IDs
     * @param checkisActivationRequired whether to check if simlock activation is required
     * @return true if simlock activation is required
     * @throws IOException if an I/O error occurreds during the communication with the local machine
     * @throws SAXException if an wrong XML format was found in the update plan
     * @throws ParserConfigurationException if an xml parser configuration has an error.
     * @throws TamperSimlockException if failed to tamper Simlock secs data
     */
    public boolean sendFSP(ExecutingServiceConfig aConfig, List<String> bins,
            boolean checkisActivationRequired)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException {

        // Tag values is the list of ART ID's in the FSP to update.
        boolean isActivationRequired = false;
        // This is the caller's list, not a copy, so the SIMLOCK values added below also show up in
        // the caller's list, which must be modifiable.
        List<String> tagValues = bins;

        if (checkisActivationRequired) {

            // Activation requirement depends on whether the SIM lock is reusable
            isActivationRequired = aUtils.isActivationRequired(
                    aIdentificationResult.getIdentifier("SIMLockReusable").equalsIgnoreCase(
                            "true"), aConfig);

            // Without activation add the SIM lock tag values, otherwise tamper the SIM lock data
            if (!isActivationRequired) {
                tagValues.addAll(aUtils.getTagValues(aConfig, aConfig.getAttribute(
                        ServiceFile.class, AndroidFileKey.FSP),
                        new String[] { "SIMLOCK" }));
            } else {
                // When activation is required, the SIM lock data is tampered and the SIMLOCK
                // entries are left out of the FSP transfer.
                aUtils.tamperSimlockData(aChannel, aProtocol);
            }
        }

        aUtils.sendZipFile(aChannel, aConfig, aProtocol,
                aConfig.getAttribute(ServiceFile.class, AndroidFileKey.FSP),
                tagValues.toArray(new String[tagValues.size()]));

        return isActivationRequired;
    }

    /**
     * Sends the Master Segment CDF
     * @param aConfig object that is used to get the files used in the service logic from the sw package
     * @throws IOException if an I/O error occurreds during the communication with the local machine
     */
    public void sendMSCDF(ExecutingServiceConfig aConfig)
            throws IOException {

        // Passing null instead of a tag list sends the MS CDF without choosing any entries.
        aUtils.sendZipFile(aChannel, aConfig, aProtocol,
                aConfig.getAttribute(ServiceFile.class, AndroidFileKey.MS_CDF), null);
    }

    /**
     * Sends the European Label file
     * @param aConfig object that is used to get the files used in the service logic from the sw package
     * @throws IOException if an I/O error occurreds during the communication with the local machine
     */
    public void sendELabel(ExecutingServiceConfig aConfig)
            throws IOException {

        ServiceFile aELabelFile = aConfig.getAttribute(ServiceFile.class, AndroidFileKey.E_LABEL);
        // The E-label file is optional in the software package.
        if (aELabelFile != null) {
            aUtils.sendZipFile(aChannel, aConfig, aProtocol, aELabelFile, null);
        }
    }

    /**
     * Sends the Type approval mode file
     * @param aConfig object that is used to get the files used in the service logic from the sw package
     * @throws IOException if an I/O error occurreds during the communication with the local machine
     */
    public void sendTypeApprovalMode(ExecutingServiceConfig aConfig)
            throws IOException {

        // Sends both the enable and the disable type approval mode file keys; the false argument
        // is passed unchanged to sendTAFiles.
        aUtils.sendTAFiles(
                aChannel,
                aProtocol,
                aConfig,
                false,
                new FileKey[] {
                        FileKey.TYPE_APPROVAL_MODE_ENABLE,
                        FileKey.TYPE_APPROVAL_MODE_DISABLE });
    }

    /**
     * Finalize the service after the sw has been flashed.
     * This updates the flash timestamp, clears the flash in progress flag and closes the TA and S1 session.
     * @param aConfig is the ExecutingServiceConfig
     * @throws IOException is thrown when something goes wrong with the I/O communication,
     * such as file reading/writing errors (S1 channel and file system)
     */
    public void finalizeService(ExecutingServiceConfig aConfig)
        throws IOException {

        finalizeService(aConfig, false);
    }

    /**
     * Finalize the service after the sw has been flashed, as
     * {@link #finalizeService(ExecutingServiceConfig)} does, resetting the startup reason first if
     * asked to.
     * @param aConfig is the ExecutingServiceConfig
     * @param clearStartupReason true to reset the startup reason
     * @throws IOException is thrown when something goes wrong with the I/O communication,
     * such as file reading/writing errors (S1 channel and file system)
     */
    public void finalizeService(ExecutingServiceConfig aConfig, boolean clearStartupReason)
        throws IOException {

        log("Finalizing service...");
        // The TA stays open only for the timestamp and flag writes and is closed before the S1
        // session ends.
        aUtils.openTa(aChannel, aProtocol, 2);
        if (clearStartupReason) {
            aUtils.resetStartupReason(aChannel, aProtocol);
        }
        aUtils.setFlashTimestamp(aChannel, aProtocol);
        // Clears the flag set by initService only after the timestamp has been written.
        aUtils.setFlashInProgress(aChannel, aProtocol, false);
        aUtils.closeTa(aChannel, aProtocol);
        // The device restarts only if the executing context asked for it.
        aUtils.closeS1(aChannel, aProtocol, isRestartRequested());
        log("...successfully finalized.");
    }

    /**
     * Only valid after initService has stored the context.
     */
    protected boolean isRestartRequested() {
        return aContext.isDeviceRestartRequested();
    }

    protected S1MTKServiceLogicUtils getUtils() {
        return aUtils;
    }

    protected GenericChannel getChannel() {
        return aChannel;
    }

    protected IdentificationResult getIdentifiers() {
        return aIdentificationResult;
    }

    protected S1Protocol getProtocol() {
        return aProtocol;
    }

    /**
     * Only valid after initService has stored the context.
     */
    protected void log(String message) {
        aContext.log(message);
    }

    private S1Protocol initProtocol() {
        BundleContext bundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
        return new ProtocolServiceUtility(bundleContext).getProtocolService("PROTOCOL_S1",
                S1Protocol.class);
    }

}
