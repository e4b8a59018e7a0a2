/*
 * Watches one USBDevice across a restart: setRestarting raises a flag, updateDeviceChannel can
 * swap in a new channel, and finilizeRestartingDevice then handshakes over the device's current
 * channel and wakes threads blocked in waitForRestart. aRestartObject is the monitor shared by the
 * finishing thread and the waiting threads. Open and close requests go straight to the device.
 */
package com.velnenor.cs.device.io.generic.connection.guardian;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.connection.ServiceableUnitHandshaker;
import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

public class DeviceGuardian {

    private final static LoggerInterface aLogger = LoggingHandler.createLogger();
    private Object aRestartObject;
    private USBDevice aDevice;
    private boolean aIsRestarting;

    public DeviceGuardian(USBDevice pDevice) {
        this.aRestartObject = new Object();
        this.aDevice = pDevice;
    }

    public void closeChannel() {
        this.aDevice.closeChannel();
        aLogger.debug("Removed channel from a " + this.aDevice.getClass().getSimpleName());
    }

    public void openChannel() throws IOException {
        this.aDevice.openChannel();
    }

    public USBDevice getDevice() {
        return this.aDevice;
    }

    public boolean isRestarting() {
        return this.aIsRestarting;
    }

    public void setRestarting() {
        this.aIsRestarting = true;
    }

    /**
     * The handshake runs first; if it throws, the flag stays set and no waiter is woken, so
     * waiters end by timeout or keep waiting when their timeout is 0.
     */
    public void finilizeRestartingDevice() throws IOException {
        doHandshake();
        synchronized (this.aRestartObject) {
            this.aIsRestarting = false;
            this.aRestartObject.notifyAll();
        }
    }

    public void updateDeviceChannel(GenericChannel pNewChannel) {
        this.aDevice.setChannel(pNewChannel);
    }

    /**
     * A timeout of 0 waits with no limit. Otherwise the remaining time is recomputed after every
     * wakeup, so early notifications do not stretch the total: with 5000 ms and a wakeup after
     * 2000 ms, the next wait is about 3000 ms. If the flag is still set when time runs out, an
     * IOException is thrown.
     */
    public USBDevice waitForRestart(long pTimeout) throws InterruptedException, IOException {
        synchronized (this.aRestartObject) {
            // If the restart finished before this call, the flag is already clear and no wait occurs.
            long vDeadline = System.currentTimeMillis() + pTimeout;
            long vRemaining = pTimeout;
            while (this.aIsRestarting && (pTimeout == 0 || vRemaining > 0)) {
                this.aRestartObject.wait(pTimeout == 0 ? 0 : vRemaining);
                vRemaining = vDeadline - System.currentTimeMillis();
            }

            if (this.aIsRestarting) {
                throw new IOException("Restarting device not restarted");
            }
        }

        return this.aDevice;

    }

    @Override
    public String toString() {
        StringBuilder vStrBldr = new StringBuilder();
        vStrBldr.append("Guarding a ").append(this.aDevice.getClass().getSimpleName());

        return vStrBldr.toString();
    }

    private void doHandshake() throws IOException {
        GenericChannel vChannel = this.aDevice.getChannel();
        ServiceableUnitHandshaker vHandshaker = new ServiceableUnitHandshaker(vChannel);
        vHandshaker.doDeviceHandshake();
    }
}
