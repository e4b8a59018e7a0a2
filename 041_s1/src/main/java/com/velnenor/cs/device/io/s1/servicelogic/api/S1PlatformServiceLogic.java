package com.velnenor.cs.device.io.s1.servicelogic.api;

import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericESSServiceLogic;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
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
 * Common steps of the S1 MSM8936 and MSM8974 service logics. The context, config, channel and
 * identification result are set by the init step of the platform, or by a subclass constructor
 * that takes them from a running context; every send step relies on them.
 */
public abstract class S1PlatformServiceLogic extends GenericESSServiceLogic
{
    /*
     * Keys used to look up service files in the config, the same as in the constants of each of
     * these platforms.
     */
    private static final String LOADER = "cLOADER";
    private static final String APPSW = "cAPP_SW";
    private static final String FSP = "cFSP";
    private static final String MSCDF = "cMS_CDF";
    private static final String ELABEL = "cE_LABEL";

    /*
     * Tag values searched in the update XML to exclude files from a send, the same as in the
     * constants of each of these platforms.
     */
    private static final String UPDATE_XML_SIMLOCK = "SIMLOCK";
    private static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";
    private static final String UPDATE_XML_BOOT = "BOOT";

    protected final S1Protocol aProtocol;

    protected final S1ServiceLogicUtils aUtils;

    protected ExecutingContext aContext;

    protected GenericChannel aChannel;

    protected IdentificationResult aIdentificationResult;

    protected ExecutingServiceConfig aConfig;

    /**
     * Constructor. Sets up Protocol and ServiceLogicUtils.
     *
     * @param pProtocol the Protocol to use in the Service
     * @param pServiceLogicUtils the utils to use in the Service
     */
    protected S1PlatformServiceLogic(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils)
    {
        aProtocol = pProtocol;
        aUtils = pServiceLogicUtils;
    }

    /**
     * Registry constructor. Looks up the S1 protocol in the OSGi service registry, so the class
     * must be loaded by an OSGi bundle.
     */
    protected S1PlatformServiceLogic()
    {
        aProtocol = initProtocol();
        aUtils = S1ServiceLogicUtilsFactory.getS1SericeLogicUtility();
    }

    /**
     * Stores the context and config, sends and configures the loader and raises the USB buffer
     * size.
     *
     * @param pContext the {@link ExecutingContext}
     * @param pConfig the {@link ExecutingServiceConfig}
     * @throws IOException on failed communication
     */
    protected void prepareService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws IOException
    {
        aContext = pContext;
        aConfig = pConfig;

        log("Preparing service...");
        aChannel = pContext.getChannel();
        aIdentificationResult = pContext.getIdentficationResult();

        // The loader must run before any other command; the final verification is disabled for
        // BROWN devices only.
        aUtils.sendLoader(aChannel, pConfig, aProtocol,
                pConfig.getAttribute(ServiceFile.class, LOADER));
        aUtils.configureLoader(aChannel, pConfig, aProtocol, aIdentificationResult.getColor() == Color.BROWN);

        aUtils.useMaxUSBBufferSize(aChannel);
    }

    /**
     * Sends the system partition image of the application software.
     *
     * @param pConfig the {@link ExecutingServiceConfig}
     * @return the name of the partition image file, to be excluded from the application software
     * @throws IOException on failed communication
     * @throws SAXException if the update XML cannot be parsed
     * @throws ParserConfigurationException if no XML parser can be created
     * @throws ServiceMisconfiguredException if the service files do not fit
     */
    public String sendPartitionImage(ExecutingServiceConfig pConfig)
        throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException
    {
        return aUtils.sendPartitionImage(aChannel, pConfig, aProtocol,
                pConfig.getAttribute(ServiceFile.class, APPSW),
                UPDATE_XML_SYSTEMPARTITIONIMAGE);
    }

    /**
     * Updates the boot delivery of the application software.
     *
     * @param pConfig the {@link ExecutingServiceConfig}
     * @return the name of the boot delivery file, to be excluded from the application software
     * @throws IOException on failed communication
     * @throws SAXException if the update XML cannot be parsed
     * @throws ParserConfigurationException if no XML parser can be created
     * @throws ServiceMisconfiguredException if the service files do not fit
     */
    public String updateBoot(ExecutingServiceConfig pConfig)
        throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException
    {
        // The boot delivery is matched against the cached version response with the first hex
        // digit of IDCODE_1 and IDCODE_2 set to 0; the cache itself stays unchanged.
        String vVersionResponse = new String(aProtocol.getCachedVersionResponseBytes(aChannel),
                StandardCharsets.US_ASCII);
        vVersionResponse = vVersionResponse.replaceFirst("IDCODE_1=\"[0-9A-Fa-f]{1}", "IDCODE_1=\"0");
        vVersionResponse = vVersionResponse.replaceFirst("IDCODE_2=\"[0-9A-Fa-f]{1}", "IDCODE_2=\"0");

        return aUtils.updateBootDelivery(aChannel, pConfig, aProtocol,
                pConfig.getAttribute(ServiceFile.class, APPSW),
                UPDATE_XML_BOOT, vVersionResponse, aIdentificationResult.getBoot(), true);
    }

    /**
     * Decides if the header is sent in a message of its own.
     *
     * @param pSendSeparated true to send header and payload separately
     */
    public void separateHeaderAndPayload(boolean pSendSeparated)
    {
        aProtocol.setSeparateHeaderAndPayload(pSendSeparated);
    }

    /**
     * Sends the application software.
     *
     * @param pConfig the {@link ExecutingServiceConfig}
     * @param pExcludeFiles the files of the application software not to send
     * @throws IOException on failed communication
     */
    public void sendAppSw(ExecutingServiceConfig pConfig, List<String> pExcludeFiles) throws IOException
    {
        aUtils.sendZipFile(aChannel, pConfig, aProtocol,
                pConfig.getAttribute(ServiceFile.class, APPSW),
                pExcludeFiles.toArray(new String[pExcludeFiles.size()]));
    }

    /**
     * Sends the file system platform.
     *
     * @param pConfig the {@link ExecutingServiceConfig}
     * @param pExcludeFiles the files of the FSP not to send; the SIMLOCK files are added to it
     *            when the activation is checked and not required
     * @param pCheckActivation true to check whether an activation is required
     * @return true if an activation is required
     * @throws IOException on failed communication
     * @throws SAXException if the update XML cannot be parsed
     * @throws ParserConfigurationException if no XML parser can be created
     * @throws TamperSimlockException if the simlock data cannot be tampered
     */
    public boolean sendFSP(ExecutingServiceConfig pConfig, List<String> pExcludeFiles, boolean pCheckActivation)
        throws IOException, SAXException, ParserConfigurationException, TamperSimlockException
    {
        boolean vActivationRequired = false;

        if (pCheckActivation)
        {
            vActivationRequired = aUtils.isActivationRequired(
                    aIdentificationResult.getIdentifier("SIMLockReusable").equalsIgnoreCase("true"), pConfig);
            if (!vActivationRequired)
            {
                // The simlock of the device is kept
                pExcludeFiles.addAll(aUtils.getTagValues(pConfig,
                        pConfig.getAttribute(ServiceFile.class, FSP),
                        UPDATE_XML_SIMLOCK));
            }
            else
            {
                aUtils.tamperSimlockData(aChannel, aProtocol);
            }
        }

        aUtils.sendZipFile(aChannel, pConfig, aProtocol,
                pConfig.getAttribute(ServiceFile.class, FSP),
                pExcludeFiles.toArray(new String[pExcludeFiles.size()]));

        return vActivationRequired;
    }

    /**
     * Sends the whole MS CDF.
     *
     * @param pConfig the {@link ExecutingServiceConfig}
     * @throws IOException on failed communication
     */
    public void sendMSCDF(ExecutingServiceConfig pConfig) throws IOException
    {
        aUtils.sendZipFile(aChannel, pConfig, aProtocol,
                pConfig.getAttribute(ServiceFile.class, MSCDF), null);
    }

    /**
     * Sends the e-label; a service without e-label sends nothing.
     *
     * @param pConfig the {@link ExecutingServiceConfig}
     * @throws IOException on failed communication
     */
    public void sendELabel(ExecutingServiceConfig pConfig) throws IOException
    {
        ServiceFile vELabel = pConfig.getAttribute(ServiceFile.class, ELABEL);
        if (vELabel != null)
        {
            aUtils.sendZipFile(aChannel, pConfig, aProtocol, vELabel, null);
        }
    }

    /**
     * Writes the flash timestamp and clears the flash-in-progress flag.
     *
     * @param pClearStartupReason true to reset the startup reason
     * @throws IOException on failed communication
     */
    protected void writeFlashTimestamp(boolean pClearStartupReason) throws IOException
    {
        log("Finalizing service...");
        aUtils.openTa(aChannel, aProtocol, 2);
        if (pClearStartupReason)
        {
            aUtils.resetStartupReason(aChannel, aProtocol);
        }
        aUtils.setFlashTimestamp(aChannel, aProtocol);
        aUtils.setFlashInProgress(aChannel, aProtocol, false);
        aUtils.closeTa(aChannel, aProtocol);
    }

    /**
     * Stores the tracking of the flashed application software and FSP, with the config stored by
     * the init step of the platform.
     */
    @Override
    public void storeTracking()
    {
        aUtils.storeTrackingAfter(aContext,
                aConfig.getAttribute(ServiceFile.class, APPSW),
                aConfig.getAttribute(ServiceFile.class, FSP));
    }

    protected S1ServiceLogicUtils getUtils()
    {
        return aUtils;
    }

    protected GenericChannel getChannel()
    {
        return aChannel;
    }

    protected IdentificationResult getIdentifiers()
    {
        return aIdentificationResult;
    }

    protected S1Protocol getProtocol()
    {
        return aProtocol;
    }

    protected void log(String pMessage)
    {
        aContext.log(pMessage);
    }

    private S1Protocol initProtocol()
    {
        BundleContext vBundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
        ProtocolServiceUtility vProtocolUtility = new ProtocolServiceUtility(vBundleContext);
        return vProtocolUtility.getProtocolService("PROTOCOL_S1", S1Protocol.class);
    }
}
