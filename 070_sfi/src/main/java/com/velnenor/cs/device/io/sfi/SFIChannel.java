/*
 * Channel for an SFI device node that hands opening and closing to the protocol service registered
 * under SFIConstants.PROTOCOL_SFI. That service is looked up from this bundle's context at
 * construction; connect receives the channel's index and device name, while disconnect receives
 * the channel itself.
 */
package com.velnenor.cs.device.io.sfi;

import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.ma.fc.device.channel.ChannelAdapter;
import com.velnenor.cs.osdeviceservice.api.DeviceNode;

import java.io.IOException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class SFIChannel extends ChannelAdapter {

    private SFIProtocol sfiProtocol;

    private static int instanceCount = 0;

    /**
     * Taken from the shared static counter at construction, so the first channel gets 0 and the
     * third gets 2. The counter is never reset, so indexes are not reused after a channel closes.
     */
    private int index = instanceCount++;

    private String deviceName;

    public SFIChannel(DeviceNode deviceNode) {
        super(deviceNode);
        this.deviceName = deviceNode.getDeviceName();
        BundleContext bundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
        sfiProtocol = new ProtocolServiceUtility(bundleContext)
                .getProtocolService(SFIConstants.PROTOCOL_SFI, SFIProtocol.class);
        setValid(true);
    }

    @Override
    protected void internalOpen() throws IOException {
        // Opening passes the counter-based index and the node's device name. A false result from
        // connect is reported as an IOException.
        if (!sfiProtocol.connect(index, deviceName)) {
            throw new IOException("Could not connect to device " + deviceName);
        }
    }

    @Override
    protected boolean internalClose() {
        // An IOException from disconnect becomes a false result, so callers see a failure only
        // through the return value.
        try {
            return sfiProtocol.disconnect(this);
        } catch (IOException e) {
            return false;
        }
    }

    public int getChannelIndex() {
        return index;
    }
}
