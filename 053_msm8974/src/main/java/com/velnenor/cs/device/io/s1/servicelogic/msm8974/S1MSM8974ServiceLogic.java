package com.velnenor.cs.device.io.s1.servicelogic.msm8974;

import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericESSServiceLogic;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtilsFactory;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.xml.sax.SAXException;

/**
 * Common steps of the S1 MSM8974 service logics. initialize must run first: the context, config,
 * channel and identification result that the other steps use are stored there.
 */
abstract class S1MSM8974ServiceLogic extends GenericESSServiceLogic
{
    private final S1Protocol aProtocol;

    private final S1ServiceLogicUtils aUtils;

    private ExecutingContext aContext;

    private ExecutingServiceConfig aConfig;

    private GenericChannel aChannel;

    private IdentificationResult aIdentificationResult;

    /**
     * Constructor of S1MSM8974ServiceLogic.
     * 
     * @param pProtocol
     *            {@link S1Protocol} used to communicate with the device
     * @param pServiceLogicUtils
     *            {@link S1ServiceLogicUtils} wrapping S1Protocol and needed for
     *            communication
     */
    S1MSM8974ServiceLogic(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils)
    {
        aProtocol = pProtocol;
        aUtils = pServiceLogicUtils;
    }

    /**
     * Looks up the S1 protocol in the OSGi service registry, so the class must be loaded by an
     * OSGi bundle.
     */
    S1MSM8974ServiceLogic()
    {
        aProtocol = initProtocol();
        aUtils = S1ServiceLogicUtilsFactory.getS1SericeLogicUtility();
    }

    /**
     * Stores the context and config, sends the loader, configures it and raises the USB buffer
     * size.
     * 
     * @param pContext
     *            the execution context
     * @param pConfig
     *            the service configuration
     * @throws IOException
     *             on failed communication
     */
    public void initialize(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws IOException
    {
        aContext = pContext;
        aConfig = pConfig;

        log("Preparing service...");

        aChannel = aContext.getChannel();
        aIdentificationResult = aContext.getIdentficationResult();

        // The loader must run before it is configured; the final verification is disabled for
        // BROWN devices only.
        aUtils.sendLoader(aChannel, pConfig, aProtocol,
                pConfig.getAttribute(ServiceFile.class, S1MSM8974Constants.LOADER));
        aUtils.configureLoader(aChannel, pConfig, aProtocol,
                aIdentificationResult.getColor() == Color.BROWN);
        aUtils.useMaxUSBBufferSize(aChannel);

        log("...service successfully prepared.");
    }

    /**
     * Decides if the header is sent in a message of its own.
     * 
     * @param pSendSeparated
     *            true to send header and payload separately
     */
    public void separateHeaderAndPayload(boolean pSendSeparated)
    {
        aProtocol.setSeparateHeaderAndPayload(pSendSeparated);
    }

    /**
     * Sets or clears the flash-in-progress flag of the device.
     * 
     * @param pFlashInProgress
     *            the flag value
     * @throws IOException
     *             on failed communication
     */
    public void setFlashInProgress(boolean pFlashInProgress) throws IOException
    {
        aUtils.setFlashInProgress(aChannel, aProtocol, pFlashInProgress);
    }

    /**
     * Stores the RCA diagnostics of the device; a RED device counts as commercial.
     * 
     * @param pContext
     *            the execution context
     * @throws IOException
     *             on failed communication
     */
    public void sendCrashLogs(ExecutingContext pContext) throws IOException
    {
        aUtils.storeRCADiagnostics(pContext, aChannel, aProtocol,
                aIdentificationResult.getColor() == Color.RED, false);
    }

    /**
     * Sends the system partition image of the application software.
     * 
     * @param pConfig
     *            the service configuration
     * @return the name of the partition image file, to be excluded from the application software
     * @throws IOException
     *             on failed communication
     * @throws SAXException
     *             if the update XML cannot be parsed
     * @throws ParserConfigurationException
     *             if no XML parser can be created
     * @throws ServiceMisconfiguredException
     *             if the service files do not fit
     */
    public String sendPartitionImage(ExecutingServiceConfig pConfig) throws IOException, SAXException,
        ParserConfigurationException, ServiceMisconfiguredException
    {
        return aUtils.sendPartitionImage(aChannel, pConfig, aProtocol,
                pConfig.getAttribute(ServiceFile.class, S1MSM8974Constants.APPSW),
                S1MSM8974Constants.UPDATE_XML_SYSTEMPARTITIONIMAGE);
    }

    /**
     * Updates the boot delivery of the application software.
     * 
     * @param pConfig
     *            the service configuration
     * @return the name of the boot delivery file, to be excluded from the application software
     * @throws IOException
     *             on failed communication
     * @throws SAXException
     *             if the update XML cannot be parsed
     * @throws ParserConfigurationException
     *             if no XML parser can be created
     * @throws ServiceMisconfiguredException
     *             if the service files do not fit
     */
    public String updateBoot(ExecutingServiceConfig pConfig) throws IOException, SAXException,
        ParserConfigurationException, ServiceMisconfiguredException
    {
        // The boot delivery is matched against the cached version response with the first hex
        // digit of IDCODE_1 and IDCODE_2 set to 0; the cache itself stays unchanged.
        String vVersionResponse = new String(aProtocol.getCachedVersionResponseBytes(aChannel),
                StandardCharsets.US_ASCII);
        vVersionResponse = vVersionResponse.replaceFirst("IDCODE_1=\"[0-9A-Fa-f]{1}", "IDCODE_1=\"0");
        vVersionResponse = vVersionResponse.replaceFirst("IDCODE_2=\"[0-9A-Fa-f]{1}", "IDCODE_2=\"0");

        return aUtils.updateBootDelivery(aChannel, pConfig, aProtocol,
                pConfig.getAttribute(ServiceFile.class, S1MSM8974Constants.APPSW),
                S1MSM8974Constants.UPDATE_XML_BOOT, vVersionResponse, aIdentificationResult.getBoot(), true);
    }

    /**
     * Sends the application software.
     * 
     * @param pConfig
     *            the service configuration
     * @param pExcludeFiles
     *            the files of the application software not to send
     * @throws IOException
     *             on failed communication
     */
    public void sendAppSw(ExecutingServiceConfig pConfig, List<String> pExcludeFiles) throws IOException
    {
        aUtils.sendZipFile(aChannel, pConfig, aProtocol,
                pConfig.getAttribute(ServiceFile.class, S1MSM8974Constants.APPSW),
                pExcludeFiles.toArray(new String[pExcludeFiles.size()]));
    }

    /**
     * Sends the file system platform.
     * 
     * @param pConfig
     *            the service configuration
     * @param pExcludeFiles
     *            the files of the FSP not to send; the SIMLOCK files are added to it when the
     *            simlock is customized and no activation is required
     * @param pCustomizeSimlock
     *            true to customize the simlock
     * @return true if an activation is required
     * @throws IOException
     *             on failed communication
     * @throws SAXException
     *             if the update XML cannot be parsed
     * @throws ParserConfigurationException
     *             if no XML parser can be created
     * @throws TamperSimlockException
     *             if the simlock data cannot be tampered
     */
    public boolean sendFSP(ExecutingServiceConfig pConfig, List<String> pExcludeFiles, boolean pCustomizeSimlock)
        throws IOException, SAXException, ParserConfigurationException, TamperSimlockException
    {
        boolean vActivationRequired = false;

        if (pCustomizeSimlock)
        {
            vActivationRequired = aUtils.isActivationRequired(
                    aIdentificationResult.getIdentifier("SIMLockReusable").equalsIgnoreCase("true"), pConfig);

            if (!vActivationRequired)
            {
                // The simlock of the device is kept
                pExcludeFiles.addAll(aUtils.getTagValues(pConfig,
                        pConfig.getAttribute(ServiceFile.class, S1MSM8974Constants.FSP),
                        S1MSM8974Constants.UPDATE_XML_SIMLOCK));
            }
            else
            {
                aUtils.tamperSimlockData(aChannel, aProtocol);
            }
        }

        aUtils.sendZipFile(aChannel, pConfig, aProtocol,
                pConfig.getAttribute(ServiceFile.class, S1MSM8974Constants.FSP),
                pExcludeFiles.toArray(new String[pExcludeFiles.size()]));

        return vActivationRequired;
    }

    /**
     * Sends the whole MS CDF.
     * 
     * @param pConfig
     *            the service configuration
     * @throws IOException
     *             on failed communication
     */
    public void sendMSCDF(ExecutingServiceConfig pConfig) throws IOException
    {
        aUtils.sendZipFile(aChannel, pConfig, aProtocol,
                pConfig.getAttribute(ServiceFile.class, S1MSM8974Constants.MSCDF), null);
    }

    /**
     * Sends the e-label; a service without e-label sends nothing.
     * 
     * @param pConfig
     *            the service configuration
     * @throws IOException
     *             on failed communication
     */
    public void sendELabel(ExecutingServiceConfig pConfig) throws IOException
    {
        ServiceFile vELabel = pConfig.getAttribute(ServiceFile.class, S1MSM8974Constants.ELABEL);
        if (vELabel != null)
        {
            aUtils.sendZipFile(aChannel, pConfig, aProtocol, vELabel, null);
        }
    }

    /**
     * Sends the QxDM TA files of the service.
     * 
     * @param pConfig
     *            the service configuration
     * @throws IOException
     *             on failed communication or if the service holds no QxDM file
     */
    public void sendQxDM(ExecutingServiceConfig pConfig) throws IOException
    {
        aUtils.sendTAFiles(aChannel, aProtocol, pConfig, false, S1MSM8974Constants.QXDM_ENABLE,
                S1MSM8974Constants.QXDM_DISABLE);
    }

    /**
     * Writes the flash timestamp, clears the flash-in-progress flag and shuts the protocol down.
     * 
     * @param pConfig
     *            the service configuration
     * @param pReset
     *            true to reset the startup reason
     * @throws IOException
     *             on failed communication
     */
    public void finalizeService(ExecutingServiceConfig pConfig, boolean pReset) throws IOException
    {
        log("Finalizing service...");

        aUtils.openTa(aChannel, aProtocol, 2);
        if (pReset)
        {
            aUtils.resetStartupReason(aChannel, aProtocol);
        }
        aUtils.setFlashTimestamp(aChannel, aProtocol);
        aUtils.setFlashInProgress(aChannel, aProtocol, false);
        aUtils.closeTa(aChannel, aProtocol);
        shutdown();

        log("...successfully finalized.");
    }

    /**
     * Stores the tracking of the flashed application software and FSP, with the config stored by
     * initialize.
     */
    @Override
    public void storeTracking()
    {
        aUtils.storeTrackingAfter(aContext,
                aConfig.getAttribute(ServiceFile.class, S1MSM8974Constants.APPSW),
                aConfig.getAttribute(ServiceFile.class, S1MSM8974Constants.FSP));
    }

    S1ServiceLogicUtils getUtils()
    {
        return aUtils;
    }

    GenericChannel getChannel()
    {
        return aChannel;
    }

    IdentificationResult getIdentifiers()
    {
        return aIdentificationResult;
    }

    S1Protocol getProtocol()
    {
        return aProtocol;
    }

    void log(String pMessage)
    {
        aContext.log(pMessage);
    }

    void shutdown() throws IOException
    {
        aProtocol.shutdown(aChannel);
    }

    private S1Protocol initProtocol()
    {
        BundleContext vBundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
        ProtocolServiceUtility vProtocolUtility = new ProtocolServiceUtility(vBundleContext);
        return vProtocolUtility.getProtocolService("PROTOCOL_S1", S1Protocol.class);
    }
}
