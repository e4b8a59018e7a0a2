/*
 * Wraps a native serial port in a streaming channel for device nodes that pass an interface check.
 * The constructor checks the node, parses a port number from its serial device id, and gets a
 * SerialCommunication for "COM" plus that number from an OSGi factory service. The open, write,
 * read and close hooks all delegate to that object. Nodes that fail the check are marked invalid
 * and never get a native object.
 */
package com.velnenor.cs.serialcommunication.api;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.device.channel.StreamingChannelImpl;
import com.velnenor.cs.osdeviceservice.api.DeviceNode;
import com.velnenor.cs.osdeviceservice.api.VidPid;

import java.io.IOException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 *
 * A channel communicating with a device through a COM port.
 *
 */
public class SerialChannel extends StreamingChannelImpl {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private SerialCommunication aSerialNative;
    /**
     * Stays -1 unless the node is valid and its port number has been parsed.
     */
    private int aPort = -1;
    private int aMaxBufferSize = MAX_BUFFER_SIZE;


    private static final int MAX_BUFFER_SIZE = 16384;
    private static final int DEFAULT_SLEEP_INTERVAL = 50;
    /**
     * Device ids counted as the lithium family by isLithium; they decide which interface marker
     * isATValid looks for.
     */
    private static final VidPid[] AT_LITHIUM_VIDPIDS = { new VidPid(0xFCE, 0xD062), new VidPid(0xFCE, 0xD0B5), new VidPid(0xFCE, 0xD0C7), new VidPid(0xFCE, 0xD0D0) };

    public SerialChannel(DeviceNode deviceNode) throws IOException {
        super(deviceNode);
        boolean valid = isATValid(deviceNode);
        if (valid) {
            // Drops the first three characters of the serial id, so an id of "COM7" gives port 7;
            // a non-numeric remainder throws NumberFormatException.
            aPort = Integer.valueOf(deviceNode.getSerialDeviceId().substring(3));
            BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
            ServiceReference serviceReference = context.getServiceReference(SerialCommunicationFactory.class.getName());
            if (serviceReference != null) {
                SerialCommunicationFactory serialFactory = (SerialCommunicationFactory) context
                        .getService(serviceReference);
                aSerialNative = serialFactory.getSerialCommunication("COM" + aPort);
            }
            else {
                // Without the factory service the constructor fails instead of building a channel
                // with no native object.
                throw new IOException("Could not obtain a serial communication factory service");
            }
        }
        else {
            aLogger.info("Discarding invalid serial node");
        }
        // Runs in both branches, so the base class always learns the outcome of the check.
        setValid(valid);

    }

    @Override
    protected void internalOpen() throws IOException {
        try {
            aSerialNative.open();
        } catch (IOException e) {
            // Retries the open exactly once after a three-second pause. The second failure's
            // message is only logged, and the thrown IOException names just the port.
            try {
                aLogger.info("Problem when opening serialport, sleeping 3 sec and retrying...");
                Thread.sleep(3000);
                aSerialNative.open();
            } catch (Exception e2) {
                aLogger.info("Problem when opening serialport second time, throwing exception (" + e2.getMessage() + ") to upper layer");
                throw new IOException("Could not open serial port on port: " + aPort);
            }
        }
    }

    @Override
    protected boolean internalWriteBytes(byte[] bytes) {
        try {
            aSerialNative.sendData(bytes);
            return true;
        } catch (IOException e) {
            aLogger.info("Got Exception when sendData on Serial: " + e.getMessage());
            return false;
        }
    }

    @Override
    protected boolean internalClose() {
        try {
            aSerialNative.close();
            return true;
        } catch (IOException e) {
            aLogger.info("Got Exception when close on Serial: " + e.getMessage());
            return false;
        }
    }

    @Override
    protected byte[] internalReadBytes(int timeout) throws IOException {
        // Polls every 50 ms until bytes are waiting, then reads them all into an array of exactly
        // that size. A 200 ms timeout allows about four checks. A timeout of zero or less skips
        // the loop and throws at once. An interrupt is logged and polling continues.
        long start = System.currentTimeMillis();
        byte[] readBytes = null;
        while (System.currentTimeMillis() < (start + timeout)) {
            if (aSerialNative.rxByteCount() > 0) {
                readBytes = new byte[aSerialNative.rxByteCount()];
                aSerialNative.getData(readBytes);
                break;
            }
            try {
                Thread.sleep(DEFAULT_SLEEP_INTERVAL);
            } catch (InterruptedException e) {
                aLogger.info("Ignoring interrupted exception when sleeping: " + e);
            }
        }
        if (readBytes == null) {
            throw new IOException("Timeout during read");
        }
        return readBytes;
    }

    @Override
    protected int getMaxBufferSize() {
        return aMaxBufferSize;
    }

    /**
     * Writes larger than the given size are split; the default is MAX_BUFFER_SIZE.
     */
    @Override
    public void setMaxBufferSize(int bufferSize) {
        aMaxBufferSize = bufferSize;
    }

    public int getChannelIndex() {
        return aPort;
    }


    /**
     * Case-insensitive. A lithium node is accepted only if its unique id contains "mi_01", and any
     * other node only if it contains "mi_07".
     */
    private boolean isATValid(DeviceNode device) {
        boolean valid = false;
        String uniqueDeviceId = device.getUniqueDeviceId().getUniqueDeviceId().toLowerCase();
        VidPid vidPid = device.getVidPid();
        valid = isLithium(vidPid) && uniqueDeviceId.contains("mi_01");
        if (!valid) {
            valid = !(isLithium(vidPid)) && uniqueDeviceId.contains("mi_07");
        }
        return valid;
    }

    private boolean isLithium(VidPid vidPid) {
        boolean isLithiumPid = false;
        for (VidPid lithiumPid : AT_LITHIUM_VIDPIDS) {
            if (vidPid.equals(lithiumPid)) {
                isLithiumPid = true;
                break;
            }
        }
        return isLithiumPid;
    }

}
