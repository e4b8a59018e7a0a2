/*
 * Channel for BHQ devices that accepts only device nodes whose unique ID contains "mi_01",
 * ignoring case; other nodes are marked invalid and get no port or protocol. Valid channels take
 * their index from the serial device ID and hand opening and closing to the BHQ protocol service
 * found in the OSGi registry.
 */
package com.velnenor.cs.device.io.bhq;

import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.ma.fc.device.channel.ChannelAdapter;
import com.velnenor.cs.osdeviceservice.api.DeviceNode;

import java.io.IOException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * This class is a custom channel for BHQ devices.
 */
public class BHQChannel extends ChannelAdapter {

    private int port;

    private BHQProtocol bhqProtocol;

    public BHQChannel(DeviceNode deviceNode) throws IOException {
        super(deviceNode);
        // Lowercasing lets the "mi_01" check match any letter case.
        final String uniqueDeviceId = deviceNode.getUniqueDeviceId().getUniqueDeviceId().toLowerCase();
        boolean valid = (uniqueDeviceId != null) && uniqueDeviceId.contains("mi_01");
        if (valid) {
            // Drops the first three characters and parses the rest, e.g. "COM12" gives 12; a
            // non-numeric remainder throws NumberFormatException.
            port = Integer.valueOf(deviceNode.getSerialDeviceId().substring(3));
            BundleContext context = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
            ProtocolServiceUtility protocolServiceUtility = new ProtocolServiceUtility(context);
            // Looked up under the PROTOCOL_BHQ key.
            bhqProtocol = protocolServiceUtility.getProtocolService(BHQConstants.PROTOCOL_BHQ,
                    BHQProtocol.class);
        }
        // For invalid nodes, port stays 0 and bhqProtocol stays null.
        setValid(valid);
    }
    
    @Override
    protected void internalOpen() throws IOException {
        bhqProtocol.connect(this);
    }

    @Override
    protected boolean internalClose() {
        try {
            // An IOException from the protocol is reported as a failed close (false).
            return bhqProtocol.disconnect(this);
        } catch (IOException e) {
            return false;
        }
    }
    
    @Override
    public int getChannelIndex() {
        // The port parsed in the constructor, or 0 for an invalid channel.
        return port;
    }

}
