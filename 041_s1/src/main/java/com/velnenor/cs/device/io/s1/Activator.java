/*
 * Registers, when the OSGi framework starts the bundle, the services that let the generic device
 * layer handle S1 devices. It adds one device configuration for each USB vendor/product pair, one
 * handshake factory keyed by a handshake byte, two identification factories and one protocol
 * factory. Each of these is keyed by a constant from S1Constants. Every utility is built on the
 * same bundle context, and each factory is given a class rather than an instance. Stopping the
 * bundle undoes none of this here.
 */
package com.velnenor.cs.device.io.s1;

import com.velnenor.cs.device.io.generic.connection.DeviceConfig;
import com.velnenor.cs.device.io.generic.connection.DeviceConfigServiceUtility;
import com.velnenor.cs.device.io.generic.handshake.DefaultHandshakeFactory;
import com.velnenor.cs.device.io.generic.handshake.HandshakeServiceUtility;
import com.velnenor.cs.device.io.generic.identification.DefaultIdentificationFactory;
import com.velnenor.cs.device.io.generic.identification.IdentificationServiceUtility;
import com.velnenor.cs.device.io.generic.protocol.DefaultProtocolFactory;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.s1.handshake.S1Handshake;
import com.velnenor.cs.device.io.s1.identification.S1BCM23550Identification;
import com.velnenor.cs.device.io.s1.identification.S1Identification;
import com.velnenor.cs.device.io.s1.protocol.S1ProtocolImpl;
import com.velnenor.cs.ma.fc.device.channel.DefaultChannelFactory;
import com.velnenor.cs.osdeviceservice.api.VidPid;
import com.velnenor.cs.usbflashnative.api.USBChannel;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    @Override
    public void start(BundleContext pContext) throws Exception {
        DeviceConfigServiceUtility vServiceUtility = new DeviceConfigServiceUtility(pContext);
        // One DeviceConfig is registered per entry of S1_VIDPIDS, keyed by that same pair; with
        // the single pair defined there, the loop runs once.
        for (VidPid vVidVid : S1Constants.S1_VIDPIDS) {
            // Each configuration gets its own channel factory, built for the USBChannel class.
            DeviceConfig vDeviceConfig = new DeviceConfig(vVidVid, new DefaultChannelFactory(USBChannel.class));
            vServiceUtility.addDeviceConfigService(vVidVid, vDeviceConfig);
        }

        HandshakeServiceUtility vHandshakeUtility = new HandshakeServiceUtility(pContext);
        // Handshake byte 0x00 maps to the S1Handshake class.
        vHandshakeUtility.addHandshakeByteService(S1Constants.HANDSHAKE_BYTE_0x00, new DefaultHandshakeFactory(S1Handshake.class));

        IdentificationServiceUtility vIdentificationUtility = new IdentificationServiceUtility(pContext);
        vIdentificationUtility.addIdentificationService(S1Constants.IDENTIFICATION_S1,
                new DefaultIdentificationFactory(S1Identification.class));
        // The BCM23550 variant is registered under its own key and class, next to the generic S1
        // identification.
        vIdentificationUtility.addIdentificationService(S1Constants.IDENTIFICATION_S1_BCM23550,
                new DefaultIdentificationFactory(S1BCM23550Identification.class));

        ProtocolServiceUtility vProtocolUtility = new ProtocolServiceUtility(pContext);
        vProtocolUtility.addProtocolService(S1Constants.PROTOCOL_S1, new DefaultProtocolFactory(S1ProtocolImpl.class));
    }

    @Override
    public void stop(BundleContext pContext) throws Exception {
    }

}
