/*
 * Answers a handshake by looking up a fixed identification service and wrapping it in a result,
 * without reading the channel passed in. The lookup utility is either supplied by the caller or
 * built from the bundle context of the bundle owning this class.
 */
package com.velnenor.cs.device.io.gfi.handshake;

import com.velnenor.cs.device.io.generic.handshake.DeviceHandshakeResult;
import com.velnenor.cs.device.io.generic.handshake.GenericHandshake;
import com.velnenor.cs.device.io.generic.identification.IdentificationRunner;
import com.velnenor.cs.device.io.generic.identification.IdentificationServiceUtility;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import org.osgi.framework.FrameworkUtil;

class GFIHandshake implements GenericHandshake {

    private IdentificationServiceUtility identificationServiceUtility;

    GFIHandshake(IdentificationServiceUtility identificationServiceUtility) {
        this.identificationServiceUtility = identificationServiceUtility;
    }

    /**
     * Used when no utility is supplied, and needs this class to be loaded from an OSGi bundle.
     */
    GFIHandshake() {
        this.identificationServiceUtility = new IdentificationServiceUtility(
                FrameworkUtil.getBundle(getClass()).getBundleContext());
    }

    @Override
    public DeviceHandshakeResult performHandshake(GenericChannel channel) {
        IdentificationRunner identification = getIdentification();
        return new DeviceHandshakeResult(identification);
    }

    private IdentificationRunner getIdentification() {
        return identificationServiceUtility.getIdentificationService("IDENTIFICATION_GFI");
    }

}
