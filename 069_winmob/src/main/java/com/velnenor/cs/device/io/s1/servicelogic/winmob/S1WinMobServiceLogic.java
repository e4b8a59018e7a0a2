/*
 * Holds the S1 protocol and the S1 utility object that the three WinMob service logics use in
 * execute. They come either from the two-argument constructor or, with the no-argument
 * constructor, from a utility factory and the OSGi service registry.
 */
package com.velnenor.cs.device.io.s1.servicelogic.winmob;

import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogic;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtilsFactory;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Generic S1WinMobServiceLogic logic class
 */
abstract class S1WinMobServiceLogic implements GenericServiceLogic
{
    protected S1Protocol aProtocol;
    protected S1ServiceLogicUtils aUtils;

    public S1WinMobServiceLogic(
            final S1Protocol aProtocol,
            final S1ServiceLogicUtils aUtils)
    {
        this.aProtocol = aProtocol;
        this.aUtils = aUtils;
    }

    public S1WinMobServiceLogic()
    {
        aProtocol = getProtocol();
        aUtils = S1ServiceLogicUtilsFactory.getS1SericeLogicUtility();
    }

    private S1Protocol getProtocol()
    {
        // this.getClass() is the concrete subclass, so the bundle found is the one that loaded it;
        // outside a bundle this lookup returns null and the next line throws.
        final Bundle bundle = FrameworkUtil.getBundle(this.getClass());
        final BundleContext bundleContext = bundle.getBundleContext();
        final ProtocolServiceUtility protocolServiceUtils = new ProtocolServiceUtility(bundleContext);
        final S1Protocol protocol =
                protocolServiceUtils.getProtocolService("PROTOCOL_S1", S1Protocol.class);
        return protocol;
    }
}
