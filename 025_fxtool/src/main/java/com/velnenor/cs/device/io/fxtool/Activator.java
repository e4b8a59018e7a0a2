/*
 * Registers the FxTool device config, handshake, identification and protocol services with the
 * OSGi framework when the bundle starts. start calls four private helpers, each of which wraps the
 * bundle context in a service utility and adds a factory that refers to an FxTool class. Device
 * configs are added once per VidPid in FxToolConstants.FXTOOL_VIDPIDS. The handshake is keyed by a
 * single VidPid, and identification and protocol are keyed by string names. stop does no work.
 */
package com.velnenor.cs.device.io.fxtool;

import com.velnenor.cs.device.io.fxtool.handshake.FxToolHandshake;
import com.velnenor.cs.device.io.fxtool.identification.FxToolIdentification;
import com.velnenor.cs.device.io.fxtool.protocol.FxToolProtocolImpl;
import com.velnenor.cs.device.io.generic.connection.DeviceConfig;
import com.velnenor.cs.device.io.generic.connection.DeviceConfigServiceUtility;
import com.velnenor.cs.device.io.generic.handshake.DefaultHandshakeFactory;
import com.velnenor.cs.device.io.generic.handshake.HandshakeServiceUtility;
import com.velnenor.cs.device.io.generic.identification.DefaultIdentificationFactory;
import com.velnenor.cs.device.io.generic.identification.IdentificationServiceUtility;
import com.velnenor.cs.device.io.generic.protocol.DefaultProtocolFactory;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.ma.fc.device.channel.DefaultChannelFactory;
import com.velnenor.cs.osdeviceservice.api.VidPid;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator to register the FxTool services.
 */
public class Activator implements BundleActivator {


    @Override
    public void start(BundleContext pContext) throws Exception {
        // The registrations run in this order; if one throws, the exception leaves start and the
        // registrations after it are not made.
        registerFxToolDeviceConfigService(pContext);
        registerFxToolHandshakeService(pContext);
        registerFxToolIdentificationService(pContext);
        registerFxToolProtocolService(pContext);
    }

    /**
     * Register the fxtool device config service for each of the fxtool vidpids.
     *
     * @param pContext bundle context
     */
    private void registerFxToolDeviceConfigService(BundleContext pContext) {

        DeviceConfigServiceUtility vServiceUtility = new DeviceConfigServiceUtility(pContext);

        // Each VidPid gets its own DeviceConfig and its own DefaultChannelFactory over
        // FxToolChannelImpl, so channels created for any of these devices are FxToolChannelImpl
        // instances.
        for (VidPid vVidVid : FxToolConstants.FXTOOL_VIDPIDS) {
            DeviceConfig vDeviceConfig = new DeviceConfig(vVidVid, new DefaultChannelFactory(FxToolChannelImpl.class));
            vServiceUtility.addDeviceConfigService(vVidVid, vDeviceConfig);
        }
    }

    /**
     * Register the fxtool handshake service.
     *
     * @param pContext bundle context
     */
    private void registerFxToolHandshakeService(BundleContext pContext) {

        HandshakeServiceUtility vHandshakeUtility = new HandshakeServiceUtility(pContext);
        // The handshake is registered for this one literal VidPid only, not for each entry of
        // FXTOOL_VIDPIDS.
        vHandshakeUtility.addHandshakeVidPidService(new VidPid(0x0FCE, 0xB00B), new DefaultHandshakeFactory
                (FxToolHandshake.class));
    }

    /**
     * Register the fxtool identification service.
     *
     * @param pContext bundle context
     */
    private void registerFxToolIdentificationService(BundleContext pContext) {

        IdentificationServiceUtility vIdentificationUtility = new IdentificationServiceUtility(pContext);
        // Lookups must use this exact key to get the FxToolIdentification factory.
        vIdentificationUtility.addIdentificationService("IDENTIFICATION_FXTOOL", new
                DefaultIdentificationFactory(FxToolIdentification.class));
    }

    /**
     * Register the fxtool protocol service.
     *
     * @param pContext bundle context
     */
    private void registerFxToolProtocolService(BundleContext pContext) {
        ProtocolServiceUtility vProtocolUtility = new ProtocolServiceUtility(pContext);
        // Lookups must use this exact key to get the FxToolProtocolImpl factory.
        vProtocolUtility.addProtocolService("PROTOCOL_FXTOOL", new DefaultProtocolFactory
                (FxToolProtocolImpl.class));
    }

    /**
     * Nothing registered in start is removed here.
     */
    @Override
    public void stop(BundleContext pContext) throws Exception {

    }

}
