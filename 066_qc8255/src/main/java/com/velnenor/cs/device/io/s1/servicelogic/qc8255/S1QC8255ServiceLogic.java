package com.velnenor.cs.device.io.s1.servicelogic.qc8255;

import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogic;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtilsFactory;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Abstract superclass that contains code that is common for all QC-8255
 * servicelogics.
 *
 */
abstract class S1QC8255ServiceLogic implements GenericServiceLogic
{

    //=========================================================================
    // Members
    //=========================================================================

    /**
     * Protocol used
     */
    protected S1Protocol aProtocol;

    /**
     * Utility class used
     */
    protected S1ServiceLogicUtils aUtils;

    /**
     * Constructor to use when initiated via OSGi
     *
     * @param aProtocol Protocol
     * @param aUtils Utility class
     */
    public S1QC8255ServiceLogic(final S1Protocol aProtocol, final S1ServiceLogicUtils aUtils)
    {
        // Either argument may be null; nothing is checked here, so a null only fails at first use.
        this.aProtocol = aProtocol;
        this.aUtils = aUtils;
    }

    /**
     * Constructor to use OSGi to get the protocolhandler and utilities
     * automatically.
     */
    public S1QC8255ServiceLogic()
    {
        // Must run inside an OSGi framework, since FrameworkUtil.getBundle returns null for
        // classes not loaded from a bundle.
        aProtocol = getProtocol();
        aUtils = S1ServiceLogicUtilsFactory.getS1SericeLogicUtility();
    }

    /**
     * @return the protocol handler
     */
    private S1Protocol getProtocol()
    {
        // Uses the concrete subclass's bundle. That works here because every subclass is in the
        // same package.
        BundleContext bundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
        // The service is looked up once at construction and kept; it is not re-resolved on later
        // calls.
        return new ProtocolServiceUtility(bundleContext).getProtocolService("PROTOCOL_S1",
                                                                            S1Protocol.class);
    }

}
