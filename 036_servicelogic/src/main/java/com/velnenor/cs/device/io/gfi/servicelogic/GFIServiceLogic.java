/*
 * Base for the GFI service logics, holding the protocol and utils that their execute methods use.
 * The two-argument constructor takes both as given. The no-argument one finds the bundle of the
 * concrete subclass, looks up the PROTOCOL_GFI service as a GFIProtocol through that bundle's
 * context, and creates fresh utils.
 */
package com.velnenor.cs.device.io.gfi.servicelogic;

import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogic;
import com.velnenor.cs.device.io.gfi.GFIProtocol;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

abstract class GFIServiceLogic implements GenericServiceLogic {

    protected GFIProtocol aProtocol;
    protected GFISerivceLogicUtils aUtils;

    public GFIServiceLogic(GFIProtocol protocol, GFISerivceLogicUtils utils) {
        aProtocol = protocol;
        aUtils = utils;
    }

    public GFIServiceLogic() {
        Class<? extends GFIServiceLogic> clazz = this.getClass();
        BundleContext context = FrameworkUtil.getBundle(clazz)
                .getBundleContext();

        ProtocolServiceUtility protocolUtility = new ProtocolServiceUtility(
                context);
        aProtocol = protocolUtility.getProtocolService("PROTOCOL_GFI",
                GFIProtocol.class);
        aUtils = new GFISerivceLogicUtils();
    }
}
