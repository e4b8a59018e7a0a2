/*
 * Handles the DFU handshake by looking up the identification runner registered as
 * IDENTIFICATION_DFU and wrapping it in a DeviceHandshakeResult, without reading the channel
 * passed in.
 */
package com.velnenor.cs.device.io.dfu.handshake;

import com.velnenor.cs.device.io.generic.handshake.DeviceHandshakeResult;
import com.velnenor.cs.device.io.generic.handshake.GenericHandshake;
import com.velnenor.cs.device.io.generic.identification.IdentificationRunner;
import com.velnenor.cs.device.io.generic.identification.IdentificationServiceUtility;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import org.osgi.framework.FrameworkUtil;

class DFUHandshake implements GenericHandshake {

    private IdentificationServiceUtility identificationServiceUtility;

    /**
     * Takes the utility from the caller, so no bundle context is needed.
     */
    DFUHandshake(IdentificationServiceUtility utility) {
        identificationServiceUtility = utility;
    }

    /**
     * Needs this class to be loaded by a bundle inside a running OSGi framework.
     */
    DFUHandshake() {
        identificationServiceUtility = new IdentificationServiceUtility(
                FrameworkUtil.getBundle(getClass()).getBundleContext());
    }

    @Override
    public DeviceHandshakeResult performHandshake(GenericChannel c) {
        // The service is looked up again on each handshake rather than once at construction.
        IdentificationRunner id = getIdentification();
        return new DeviceHandshakeResult(id);
    }

    private IdentificationRunner getIdentification() {
        return identificationServiceUtility.getIdentificationService("IDENTIFICATION_DFU");
    }
}
