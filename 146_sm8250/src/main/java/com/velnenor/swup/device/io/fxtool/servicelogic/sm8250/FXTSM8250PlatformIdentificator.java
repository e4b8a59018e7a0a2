/*
 * Reads two platform-specific identifiers from a device over the FxTool protocol. The protocol
 * service is looked up through the OSGi bundle context. The identifiers are returned in a fixed
 * order, the vbmeta rollback counter and then has-ever-been-unlocked, together with an empty flag
 * list. A missing counter or any IOException becomes a PlatformIdentificationException, so
 * identification either yields both identifiers or fails.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.PlatformIdentificationException;
import com.velnenor.cs.device.io.generic.servicelogic.PlatformIdentificator;
import com.velnenor.cs.ma.domain.identifier.Flag;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.identifier.IdentifiersAndFlags;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class FXTSM8250PlatformIdentificator implements PlatformIdentificator {

    @Override
    public IdentifiersAndFlags getIdentifiersAndFlags(GenericChannel pChannel) throws PlatformIdentificationException {
        List<Identifier> vIdentifiers = new ArrayList<Identifier>();
        // The protocol service is looked up again on every call, not cached.
        FxToolProtocol vProtocol = initProtocol();
        FxToolChannel vChannel = pChannel.getSubChannel(FxToolChannel.class);

        // The counter is read first, so if it fails the unlock state is never queried.
        Identifier vRollbackCounterVbmeta = getRollBackCounterVbmeta(vProtocol, vChannel);
        Identifier vHebu = getHEBU(vProtocol, vChannel);

        vIdentifiers.add(vRollbackCounterVbmeta);
        vIdentifiers.add(vHebu);

        // No flags are produced, so the flag list is always empty.
        List<Flag> vFlags = new ArrayList<Flag>();
        return new IdentifiersAndFlags(vIdentifiers, vFlags);
    }

    /**
     * Only the first reported counter is used. For example, ["5", "3"] gives "5", and an empty
     * list throws.
     */
    private static Identifier getRollBackCounterVbmeta(FxToolProtocol pProtocol, FxToolChannel pChannel)
            throws PlatformIdentificationException {
        try {
            List<String> vRollbackCounters = pProtocol.getRollbackCounters(pChannel);
            if (vRollbackCounters.isEmpty()) {
                throw new PlatformIdentificationException("Missing mandatory identifier: RollbackCounterVbmeta");
            }
            return new Identifier("RollbackCounterVbmeta", vRollbackCounters.get(0), true);
        } catch (IOException pEx) {
            throw new PlatformIdentificationException(
                    "Failed to get platform specific identifier: RollbackCounterVbmeta", pEx);
        }
    }

    private static Identifier getHEBU(FxToolProtocol pProtocol, FxToolChannel pChannel)
            throws PlatformIdentificationException {
        try {
            String vHasEverBeenUnlocked = pProtocol.getHasEverBeenUnlocked(pChannel);
            // Normalises the device answer to a boolean string. "YES" or "yes" gives "true", and
            // anything else gives "false", including null, because equalsIgnoreCase is called on
            // the literal.
            String vHEBUBoolStr = "yes".equalsIgnoreCase(vHasEverBeenUnlocked) ? "true" : "false";
            return new Identifier("HasEverBeenUnlocked", vHEBUBoolStr, true);
        } catch (IOException pEx) {
            throw new PlatformIdentificationException(
                    "Failed to get platform specific identifier: HasEverBeenUnlocked", pEx);
        }
    }

    /**
     * Uses the bundle that loaded this class, so the class must be loaded from an OSGi bundle.
     * Otherwise FrameworkUtil.getBundle returns null.
     */
    private FxToolProtocol initProtocol() {
        BundleContext vBundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
        ProtocolServiceUtility vProtocolUtility = new ProtocolServiceUtility(vBundleContext);
        return vProtocolUtility.getProtocolService(
                "PROTOCOL_FXTOOL", FxToolProtocol.class);
    }
}
