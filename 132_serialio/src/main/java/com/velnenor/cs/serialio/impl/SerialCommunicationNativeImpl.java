package com.velnenor.cs.serialio.impl;

import Serialio.SerialConfig;
import Serialio.SerialPortLocal;

import com.velnenor.cs.serialcommunication.api.SerialCommunication;

import java.io.IOException;

/**
 * This class handles communication over serial ports using the SerialIO library.
 *
 */
public class SerialCommunicationNativeImpl implements SerialCommunication {

    /**
     * The constructor takes a {@link String} containing the name of the port to be used in communication.
     * The port name is what will identify the serial port on the computer.
     * Providing a port name called "COM5" would result in a {@link SerialCommunication} object
     * that handles communication on COM5.
     *
     * @param pPortName
     *            The name of the port on this computer to communication to use.
     */
    public SerialCommunicationNativeImpl(final String pPortName) {
        // These values are SerialIO codes, not literal counts: with this library's config codes
        // the port starts at 115200 baud, 8 data bits, no parity, 1 stop bit and no handshake.
        SerialConfig sc =  new SerialConfig(pPortName);
        sc.setDataBits(3);
        sc.setParity(0);
        sc.setStopBits(0);
        sc.setHandshake(0);
        // SerialIO bit rate index for 115200 baud
        sc.setBitRate(11);
        // Both receive and transmit buffers are 8192 bytes.
        sc.setRxLen(RX_LEN_8192);
        sc.setTxLen(TX_LEN_8192);
        aSerialPort = new SerialPortLocal();
        // Only stores the configuration; nothing is opened until open() is called.
        aSerialPort.setConfig(sc);
    }

    @Override
    public void close() throws IOException {
        aSerialPort.close();
    }

    @Override
    public void emptyRxBuffer() throws IOException {
        aSerialPort.rxFlush();
    }

    @Override
    public void getData(final byte[] pBuffer) throws IOException {
        aSerialPort.getData(pBuffer);
    }

    /**
     * @return The port number of this {@link SerialCommunicationNativeImpl} instance.
     */
    @Override
    public int getPortNumber() {
        return aSerialPort.getPortNum();
    }

    @Override
    public void open() throws IOException {
        aSerialPort.open();
    }

    @Override
    public int rxByteCount() throws IOException {
        return aSerialPort.rxReadyCount();
    }

    @Override
    public void sendData(final byte[] pData) throws IOException {
        aSerialPort.putData(pData);
    }

    @Override
    public void setBaudrate(final int pRate) throws IOException {
        // getBaud throws IllegalArgumentException for unsupported rates before the port is
        // touched, so the current rate stays in effect.
        aSerialPort.setBitRate(getBaud(pRate));
        // Setters only change the stored configuration; configure() applies it to the port.
        aSerialPort.configure();
    }

    @Override
    public void setXonXoff(final boolean pOn) throws IOException {
        // Handshake code 1 enables XON/XOFF and 0 turns all handshaking off, so disabling also
        // clears any other handshake mode.
        if (pOn) {
            aSerialPort.setHandshake(1);
        } else {
            aSerialPort.setHandshake(0);
        }
        aSerialPort.configure();
    }

    /**
     * Sends a break signal on the port.
     * @return the result reported by the serial port.
     * @throws IOException
     */
    @Override
    public boolean sigBreak() throws IOException {
        return aSerialPort.sigBreak();
    }

    /**
     * Maps a baud rate to the SerialIO bit rate index.
     */
    private int getBaud(final int pBaud) {
        // Only these eight standard rates are accepted; each maps to consecutive SerialIO indices,
        // e.g. 115200 gives 11, matching the constructor default. Any other value, such as 14400,
        // throws IllegalArgumentException.
        switch (pBaud) {
        case BITRATE_9600:
            return 7;
        case BITRATE_19200:
            return 8;
        case BITRATE_38400:
            return 9;
        case BITRATE_57600:
            return 10;
        case BITRATE_115200:
            return 11;
        case BITRATE_230400:
            return 12;
        case BITRATE_460800:
            return 13;
        case BITRATE_921600:
            return 14;
        default:
            throw new IllegalArgumentException("Baud rate " + pBaud + " not supported"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private SerialPortLocal aSerialPort;
    private static final int BITRATE_921600 = 921600;
    private static final int BITRATE_460800 = 460800;
    private static final int BITRATE_230400 = 230400;
    private static final int BITRATE_115200 = 115200;
    private static final int BITRATE_57600 = 57600;
    private static final int BITRATE_38400 = 38400;
    private static final int BITRATE_19200 = 19200;
    private static final int BITRATE_9600 = 9600;
    private static final int TX_LEN_8192 = 8192;
    private static final int RX_LEN_8192 = 8192;
}
