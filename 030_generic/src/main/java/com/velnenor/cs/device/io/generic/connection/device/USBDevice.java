/*
 * Wraps one communication channel together with the physical location it was found at, and passes
 * open, close, identity and battery requests on to the channel. The GUI id starts as "Closed" and
 * is rebuilt from the connection info text plus the channel index each time openChannel succeeds.
 * setChannel can swap the channel, after which every call goes to the new one while the location
 * stays fixed.
 */
package com.velnenor.cs.device.io.generic.connection.device;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.connection.ConnectionErrorCodes;
import com.velnenor.cs.device.io.generic.connection.ConnectionInfo;
import com.velnenor.cs.device.io.generic.connection.location.PhysicalLocation;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.osdeviceservice.api.UniqueDeviceId;

import java.io.IOException;

public class USBDevice {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private final PhysicalLocation aPhysicalLocation;
    private GenericChannel aChannel;
    private String aGUIID;

    /**
     * Stores the channel unopened; the GUI id stays "Closed" until openChannel succeeds.
     */
    USBDevice(GenericChannel pChannel, PhysicalLocation pLocation) {
        this.aChannel = pChannel;
        this.aPhysicalLocation = pLocation;
        this.aGUIID = "Closed";
    }

    /**
     * An invalid channel is rejected with an IOException before any open attempt. A failed first
     * open is retried once after a 4000 ms pause; an interruption only cuts the pause short, and
     * an IOException from the second attempt reaches the caller with the GUI id unchanged.
     */
    public void openChannel() throws IOException {
        if (this.aChannel.isValid()) {
            try {

                this.aChannel.open();

            } catch (IOException pException) {
                aLogger.info("First attempt to open the channel failed. Sleeping 4 seconds and retrying once more...");
                aLogger.trace(pException);
                try {
                    // Let's sleep for a while and try once more
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    // Retry right away when interrupted.
                }
                this.aChannel.open();
            }

            this.aGUIID = getConnectionInfo().getInfo() + this.aChannel.getChannelIndex();
        } else {
            throw new IOException("Trying to open invalid channel");
        }
    }

    public PhysicalLocation getPhysicalLocation() {
        return this.aPhysicalLocation;
    }

    public ConnectionInfo getConnectionInfo() {
        return new ConnectionInfo("USB");
    }

    public GenericChannel getChannel() {
        return this.aChannel;
    }

    public void setChannel(GenericChannel pChannel) {
        this.aChannel = pChannel;
    }

    /**
     * Close failures are logged and swallowed, so callers cannot tell whether the close worked.
     */
    public void closeChannel() {
        try {
            this.aChannel.close();
        } catch (IOException pEx) {
            aLogger.error(ConnectionErrorCodes.EC_A3_204, "Unable to close communication channel.", pEx);
        }
    }

    public UniqueDeviceId getUniqueDeviceId() {
        return this.aChannel.getUniqueDeviceId();
    }

    public String getGUIID() {
        return this.aGUIID;
    }

    public String getCurrentBatteryLevel() throws IOException {
        String vBatteryLevel = this.aChannel.getBatteryLevel(true);
        aLogger.info("Current battery level percentage: " + vBatteryLevel);
        return vBatteryLevel;
    }
}
