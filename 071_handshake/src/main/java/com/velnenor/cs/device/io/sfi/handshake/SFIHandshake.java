package com.velnenor.cs.device.io.sfi.handshake;

import com.velnenor.cs.device.io.generic.handshake.DeviceHandshakeResult;
import com.velnenor.cs.device.io.generic.handshake.GenericHandshake;
import com.velnenor.cs.device.io.generic.identification.IdentificationRunner;
import com.velnenor.cs.device.io.generic.identification.IdentificationServiceUtility;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import org.osgi.framework.FrameworkUtil;

/**
 * Generic {@link GenericHandshake} class for SFI devices.
 */
public class SFIHandshake implements GenericHandshake {

    private IdentificationServiceUtility identificationServiceUtility;

    /**
     * A constructor that takes as parameter the {@link IdentificationServiceUtility}.
     *
     * @param identificationServiceUtility The {@link IdentificationServiceUtility}.
     */
    public SFIHandshake(IdentificationServiceUtility identificationServiceUtility) {
        this.identificationServiceUtility = identificationServiceUtility;
    }

    /**
     * Alternate constructor. This constructor is here for automated instantiation and should not be
     * used directly.
     */
    public SFIHandshake() {
        // Used when the factory creates the class reflectively; it needs this class to be loaded
        // from an OSGi bundle with an active context.
        this.identificationServiceUtility =
                new IdentificationServiceUtility(FrameworkUtil.getBundle(getClass())
                        .getBundleContext());
    }

    /** {@inheritDoc} */
    @Override
    public DeviceHandshakeResult performHandshake(GenericChannel brokerSide) {
        // No data is exchanged on the channel; the handshake only picks the identification
        // service, and the channel argument goes unused.
        IdentificationRunner identification = getIdentification();
        return new DeviceHandshakeResult(identification);
    }

    /**
     * Gets an Identification for SFI devices.
     *
     * @return An Identification.
     */
    private IdentificationRunner getIdentification() {
        // The lookup key must match the name under which the SFI identification service is
        // registered, or no identification is found for these devices.
        return identificationServiceUtility.getIdentificationService(
                "IDENTIFICATION_SFI");
    }
}
