package com.velnenor.cs.device.io.s1.servicelogic.bcm23550;

import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogic;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtilsFactory;
import com.velnenor.cs.ess.shared.updateplatform.SmartwatchFileKey;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.xml.sax.SAXException;

/**
 * Class that groups common functionality between different operations. Besides the constructor taking the
 * <code>S1Protocol</code> and <code>S1ServiceLogicUtils</code> instances, a default constructor is available so that
 * there is always one constructor with no parameters.
 */
abstract class S1BCM23550ServiceLogic implements GenericServiceLogic
{
    /**
     * Shared by every subclass so all operations use one protocol and one utils instance.
     */
    private final S1Protocol aProtocol;
    private final S1ServiceLogicUtils aUtils;

    /**
     * These fields are null until initialize runs; log, getChannel and the send methods depend on
     * them being set first.
     */
    private ExecutingContext aContext;
    private GenericChannel aChannel;
    private IdentificationResult aIdentificationResult;
    /**
     * Set only in finalize, so storeTracking must not run before finalize.
     */
    private ExecutingServiceConfig aExecutingServiceConfig;

    /**
     * Fail-safe constructor. Looks up the S1 protocol service and the shared service logic utils.
     */
    S1BCM23550ServiceLogic()
    {
        // Needs this class to be loaded by an OSGi bundle; otherwise the bundle lookup fails.
        this.aProtocol = initProtocol();
        this.aUtils = S1ServiceLogicUtilsFactory.getS1SericeLogicUtility();
    }

    /**
     * Creates an instance with a specific protocol and service logic utility instance. All service logic subclasses
     * should use the same protocol and service logic utility instances (common supply points) to prohibit invalid usage
     * of the instances.
     * 
     * @param protocol
     *            the protocol instance to use (and same type of command formatter/error interpreter)
     * @param utils
     *            the service logic utils instance to use (and same added logic)
     */
    S1BCM23550ServiceLogic(S1Protocol protocol, S1ServiceLogicUtils utils)
    {
        this.aProtocol = protocol;
        this.aUtils = utils;
    }

    @Override
    public void initialize(ExecutingContext context, ExecutingServiceConfig config) throws IOException
    {
        aContext = context;

        log("Preparing service...");
        aChannel = aContext.getChannel();
        aIdentificationResult = aContext.getIdentficationResult();

        // The loader must reach the device before it is configured and before any partition or
        // software data is sent.
        aUtils.sendLoader(
                aChannel,
                config,
                aProtocol,
                (ServiceFile) config.getAttribute(ServiceFile.class,
                        SmartwatchFileKey.LOADER));

        aUtils.configureLoader(aChannel, config, aProtocol, true);

        // Switches to the maximum USB buffer size only after the loader is configured, for the
        // large transfers that follow.
        aUtils.useMaxUSBBufferSize(aChannel);
        log("...service successfully prepared.");
    }

    @Override
    public void separateHeaderAndPayload(boolean separate)
    {
        aProtocol.setSeparateHeaderAndPayload(separate);
    }

    @Override
    public void setFlashInProgress(boolean inProgress) throws IOException
    {
        // Requires initialize to have set the channel first.
        aUtils.setFlashInProgress(aChannel, aProtocol, inProgress);
    }

    @Override
    public String sendPartitionImage(ExecutingServiceConfig config) throws IOException, SAXException,
            ParserConfigurationException
    {
        // Reads the image entry named SYSTEMPARTITIONIMAGE from the application software file and
        // returns the entry name to flash.
        return aUtils.sendPartitionImage(this.aChannel, config, this.aProtocol,
                (ServiceFile) config.getAttribute(ServiceFile.class, SmartwatchFileKey.APP_SW),
                S1BCM23550Constants.UPDATE_XML_SYSTEMPARTITIONIMAGE);
    }

    @Override
    public void sendSw(ExecutingServiceConfig config, ArrayList<String> list) throws IOException
    {
        aUtils.sendZipFile(
                aChannel,
                config,
                aProtocol,
                (ServiceFile) config.getAttribute(ServiceFile.class,
                        SmartwatchFileKey.APP_SW),
                list.toArray(new String[list.size()]));
    }

    /**
     * The allowBundleFallback flag is not used here.
     */
    @Override
    public void finalize(ExecutingServiceConfig config, boolean allowBundleFallback) throws IOException
    {
        log("Finalizing service...");
        aExecutingServiceConfig = config;

        // The TA area must be open while the timestamp and flag are written, and is closed before
        // the S1 session ends.
        aUtils.openTa(aChannel, aProtocol, 2);
        aUtils.setFlashTimestamp(aChannel, aProtocol);
        // Writing false here clears the in-progress flag only after the timestamp is stored.
        aUtils.setFlashInProgress(aChannel, aProtocol, false);
        aUtils.closeTa(aChannel, aProtocol);
        // Closing S1 ends the session, so it must come last in finalize.
        aUtils.closeS1(aChannel, aProtocol, aContext.isDeviceRestartRequested());
        log("...successfully finalized.");
    }

    /**
     * Retrieve utilities to interact with the protocol. Subclasses should use this utils instance instead of extra
     * instantiation of similar utils.
     * 
     * @return the utils for the service logic
     */
    S1ServiceLogicUtils getUtils()
    {
        return aUtils;
    }

    /**
     * Retrieve the channel to interact with the device.
     * 
     * @return the channel to interact with device
     */
    GenericChannel getChannel()
    {
        return aChannel;
    }

    /**
     * Retrieves identifiers for this service operation.
     * 
     * @return device identifiers
     */
    IdentificationResult getIdentifiers()
    {
        return aIdentificationResult;
    }

    /**
     * Retrieve the protocol for the service logic. Subclasses should use this protocol instance instead of extra
     * instatiation of similar protocol instances.
     * 
     * @return the protocol for the service logic
     */
    S1Protocol getProtocol()
    {
        return aProtocol;
    }

    /**
     * This method is used for maintaining the log for the services
     */
    void log(String msg)
    {
        // Throws NullPointerException if called before initialize sets the context.
        aContext.log(msg);
    }

    void closeS1() throws IOException
    {
        aUtils.closeS1(aChannel, aProtocol, aContext.isDeviceRestartRequested());
    }

    /* Private methods used for initialization from a specific formatter & interpreter */

    private S1Protocol initProtocol()
    {
        BundleContext context = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        ProtocolServiceUtility tool = new ProtocolServiceUtility(context);
        // Looks up the protocol service registered under the name "PROTOCOL_S1".
        return (S1Protocol) tool.getProtocolService("PROTOCOL_S1", S1Protocol.class);
    }

    public void storeTracking()
    {
        aUtils.storeAppSWTrackingAfter(
                aContext,
                (ServiceFile) aExecutingServiceConfig.getAttribute(ServiceFile.class,
                        SmartwatchFileKey.APP_SW));
    }
}
