/*
 * Stand-in for the port class of Serialio, the commercial serial-port library that the program
 * uses on Windows and that no package registry serves. It opens the port's device file (a name
 * such as "COM5" is taken as /dev/ttyS4 here), sets the line with stty and reads and writes the
 * device; only the members that 132_serialio calls. Sending a break is not possible from Java.
 */
package Serialio;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A serial port of this computer.
 */
public class SerialPortLocal {

    private static final Pattern COM_PORT = Pattern.compile("(?i)COM(\\d+)");
    private static final Pattern PORT_NUMBER = Pattern.compile("(\\d+)$");
    private static final int FIRST_BIT_RATE_INDEX = 7;
    private static final int FIRST_BIT_RATE = 9600;

    private SerialConfig aConfig;
    private RandomAccessFile aDevice;
    private FileInputStream aInput;

    public void setConfig(SerialConfig pConfig) {
        aConfig = pConfig;
    }

    public void open() throws IOException {
        aDevice = new RandomAccessFile(getDeviceFile(), "rw");
        aInput = new FileInputStream(aDevice.getFD());
        configure();
    }

    public void close() throws IOException {
        if (aDevice != null) {
            aDevice.close();
            aDevice = null;
            aInput = null;
        }
    }

    public int getPortNum() {
        Matcher vMatcher = PORT_NUMBER.matcher(aConfig.getPortName());
        return vMatcher.find() ? Integer.parseInt(vMatcher.group(1)) : -1;
    }

    public void setBitRate(int pBitRate) {
        aConfig.setBitRate(pBitRate);
    }

    public void setHandshake(int pHandshake) {
        aConfig.setHandshake(pHandshake);
    }

    /**
     * Applies the configuration to the open port.
     */
    public void configure() throws IOException {
        if (aDevice == null) {
            return;
        }
        List<String> vCommand = new ArrayList<>(List.of("stty", "-F", getDeviceFile().getPath(), "raw", "-echo",
            String.valueOf(FIRST_BIT_RATE << (aConfig.getBitRate() - FIRST_BIT_RATE_INDEX)),
            "cs" + (5 + aConfig.getDataBits()), aConfig.getStopBits() == 0 ? "-cstopb" : "cstopb"));
        vCommand.add(aConfig.getParity() == 0 ? "-parenb" : "parenb");
        if (aConfig.getParity() != 0) {
            vCommand.add(aConfig.getParity() == 1 ? "parodd" : "-parodd");
        }
        vCommand.add(aConfig.getHandshake() == 1 ? "ixon" : "-ixon");
        vCommand.add(aConfig.getHandshake() == 1 ? "ixoff" : "-ixoff");
        try {
            Process vStty = new ProcessBuilder(vCommand).redirectErrorStream(true).start();
            String vOutput = new String(vStty.getInputStream().readAllBytes());
            if (vStty.waitFor() != 0) {
                throw new IOException("Could not configure " + getDeviceFile() + ": " + vOutput.trim());
            }
        } catch (InterruptedException pEx) {
            Thread.currentThread().interrupt();
            throw new IOException(pEx);
        }
    }

    public void rxFlush() throws IOException {
        int vReady = rxReadyCount();
        if (vReady > 0) {
            aDevice.readFully(new byte[vReady]);
        }
    }

    public int rxReadyCount() throws IOException {
        return aInput.available();
    }

    public int getData(byte[] pBuffer) throws IOException {
        return aInput.read(pBuffer);
    }

    public void putData(byte[] pData) throws IOException {
        aDevice.write(pData);
    }

    /**
     * Sends a break on the line: Java has no call for it, so no break is sent.
     *
     * @return false, the break was not sent.
     */
    public boolean sigBreak() {
        return false;
    }

    private File getDeviceFile() {
        Matcher vMatcher = COM_PORT.matcher(aConfig.getPortName());
        if (vMatcher.matches()) {
            return new File("/dev/ttyS" + (Integer.parseInt(vMatcher.group(1)) - 1));
        }
        return new File(aConfig.getPortName());
    }
}
