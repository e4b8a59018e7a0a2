/*
 * Reads the system rollback counter from a device over the FX tool channel and returns it as the
 * single identifier, named RollbackCounterSystem, with an empty flag list. The FX tool protocol
 * service is looked up from the OSGi bundle context on each call.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8150;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.PlatformIdentificationException;
import com.velnenor.cs.device.io.generic.servicelogic.PlatformIdentificator;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.identifier.IdentifiersAndFlags;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Identificator that reads the system rollback counter from the device.
 */
public class FXTSM8150PlatformIdentificator implements PlatformIdentificator {

    @Override
    public IdentifiersAndFlags getIdentifiersAndFlags(GenericChannel genericChannel) throws PlatformIdentificationException {
        List<Identifier> identifiers = new ArrayList<>();
        FxToolProtocol protocol = initProtocol();
        FxToolChannel fxToolChannel = genericChannel.getSubChannel(FxToolChannel.class);

        // When this returns, the list holds exactly one identifier.
        identifiers.add(getRollBackCounters(protocol, fxToolChannel));
        return new IdentifiersAndFlags(identifiers, new ArrayList<>());
    }

    private Identifier getRollBackCounters(FxToolProtocol protocol, FxToolChannel fxToolChannel) throws PlatformIdentificationException {
        Identifier identifier = null;
        try {
            List<String> rollBackCounters = protocol.getRollbackCounters(fxToolChannel);
            // Only the first counter is used; an empty list throws IndexOutOfBoundsException,
            // which the catch below doesn't wrap.
            identifier = new Identifier("RollbackCounterSystem", rollBackCounters.get(0));
        } catch (IOException e) {
            // I/O failures become PlatformIdentificationException, keeping the cause.
            throw new PlatformIdentificationException("Failed to get platform specific identifier: RollbackCounterSystem", e);
        }
        return identifier;
    }

    /**
     * Helper method for initializing the library protocol service
     * @return Returns protocol service
     */
    private FxToolProtocol initProtocol() {
        // FrameworkUtil.getBundle returns null when the class wasn't loaded from a bundle, so this
        // must run inside an OSGi framework.
        BundleContext bundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
        ProtocolServiceUtility protocolUtility = new ProtocolServiceUtility(bundleContext);
        // Looks up the service by the key PROTOCOL_FXTOOL, typed as FxToolProtocol.
        return protocolUtility.getProtocolService("PROTOCOL_FXTOOL", FxToolProtocol.class);
    }
}
