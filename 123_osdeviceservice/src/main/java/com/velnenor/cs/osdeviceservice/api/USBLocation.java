package com.velnenor.cs.osdeviceservice.api;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Paths are stored trimmed, upper-cased and without commas; companion paths and ports are parallel
 * lists, matched by index.
 */
public class USBLocation {

    private final String aUSBHubDevicePath;

    /**
     * The String is the value returned from the operating system. It is not necessarily true that all BCD fields represent
     * a decimal number.
     */
    public enum USBDeviceSpeed {

        LOW_SPEED("1.0"),
        FULL_SPEED("1.1"),
        HIGH_SPEED("2.0"),
        SUPER_SPEED("SuperSpeed"),
        SUPER_SPEED_PLUS("SuperSpeed+"),
        UNKNOWN_SPEED("Unknown");

        private final String aSpeed;

        USBDeviceSpeed(final String pSpeed) {
            aSpeed = pSpeed;
        }

        public String getUSBDeviceSpeed() {
            // This looks the constant up again by its own string, which always finds itself, so it
            // acts the same as switching on this.
            USBDeviceSpeed vSpeed = Arrays.stream(USBDeviceSpeed.values())
                    .filter((value) -> value.aSpeed.equals(aSpeed))
                    .findFirst()
                    .orElse(UNKNOWN_SPEED);

            switch (vSpeed) {
                case LOW_SPEED:
                    return "1.0 (1.5 Mbps)";
                case FULL_SPEED:
                    return "1.1 (12 Mbps)";
                case HIGH_SPEED:
                    return "2.0 (480 Mbps)";
                case SUPER_SPEED:
                    return "5Gbps";
                case SUPER_SPEED_PLUS:
                    return "10Gbps or higher";
                default:
                    return "";
            }
        }
    }

    private final LinkedList<String> aUSBCompanionHubDevicePaths = new LinkedList<>();
    private final long aUSBHubPortNumber;
    private final LinkedList<Long> aUSBCompanionHubPortNumbers = new LinkedList<>();
    private final USBDeviceSpeed aUSBDeviceSpeed;

    /**
     * Constructor for USB Location
     * @param  pUSBHubDevicePath
     * @param  pUSBHubPortNumber
     * @param  pUSBCompanionHubDevicePaths
     * @param  pUSBCompanionHubPortNumbers
     * @param  pUSBDeviceSpeed
     * @throws IllegalArgumentException
     */
    public USBLocation(String pUSBHubDevicePath,
                       long pUSBHubPortNumber,
                       String[] pUSBCompanionHubDevicePaths,
                       long[] pUSBCompanionHubPortNumbers, String pUSBDeviceSpeed) {

        // The lengths are checked only when both arrays are given; a null on either side skips the
        // check.
        if ((pUSBCompanionHubDevicePaths != null) && (pUSBCompanionHubPortNumbers != null)
                && (pUSBCompanionHubDevicePaths.length != pUSBCompanionHubPortNumbers.length)) {
            throw new IllegalArgumentException("Nbr of companion ports must be the same as number of companion paths");
        }

        if (pUSBCompanionHubDevicePaths != null) {
            for (String vUsbPath : pUSBCompanionHubDevicePaths) {
                // Each companion path gets the \\?\ prefix added before normalising; the main hub
                // path does not.
                aUSBCompanionHubDevicePaths.add(removeForbiddenCharacters("\\\\?\\" + vUsbPath.trim().toUpperCase()));
            }
        }

        if (pUSBCompanionHubPortNumbers != null) {
            for (long vCompanionPort : pUSBCompanionHubPortNumbers) {
                aUSBCompanionHubPortNumbers.add(vCompanionPort);
            }
        }

        // A null hub path throws NullPointerException here.
        aUSBHubDevicePath = removeForbiddenCharacters(pUSBHubDevicePath.trim().toUpperCase());
        aUSBHubPortNumber = pUSBHubPortNumber;
        // Any speed string not matched exactly, null included, maps to UNKNOWN_SPEED, which gives
        // an empty description.
        aUSBDeviceSpeed = Arrays.stream(USBDeviceSpeed.values())
                .filter((value) -> value.aSpeed.equals(pUSBDeviceSpeed))
                .findFirst()
                .orElse(USBDeviceSpeed.UNKNOWN_SPEED);
    }

    /**
     * get main USB Hub Port Number for the current USB _location_ instance.
     *
     * @return HUB PORT NUMBER as a long
     */
    public long getUSBHubPortNumber() {
        return aUSBHubPortNumber;
    }

    /**
     * Get USB Hub Device path for the current USB _location_ instance.
     *
     * @return HUB DEVICE PATH
     */
    public String getUSBHubDevicePath() {
        return aUSBHubDevicePath;
    }

    /**
     * Get list of Companion Hub Port Number(s) connected to the same USB HUB. <br>
     * Note: The order is not guaranteed.
     *
     * @return list of companion port numbers
     */
    public List<Long> getUSBCompanionHubPortNumbers() {
        // The live internal list is returned, so changes made by a caller alter this object and
        // its hash.
        return aUSBCompanionHubPortNumbers;
    }

    /**
     * Get list of Companion Hub Device path(s) connected to the same USB HUB. <br>
     * Note: The order is not guaranteed.
     *
     * @return list of device paths
     */
    public List<String> getUSBCompanionHubDevicePaths() {
        return aUSBCompanionHubDevicePaths;
    }

    /**
     *
     * Description of USB Device Speed
     *
     * @return Speed specification. Empty if unknown speed.
     * <p><pre>
     * USB Revision    Speed (Mbps = Mbits/sec, where b = bit, MBps = Mbytes/sec, B = byte)
     * 1.0             1.5 Mbps
     * 1.1             12 Mbps
     * 2.0             480 Mbps
     * 5Gbps
     * 10Gbps or higher
     * </pre></p>
     */
    public String getUSBDeviceSpeed() {
        return aUSBDeviceSpeed.getUSBDeviceSpeed();
    }

    @Override
    public String toString() {
        final StringBuilder vBuffer = new StringBuilder();
        vBuffer.append("HUB_PORT_NUMBER=").append(aUSBHubPortNumber).append("\n");
        vBuffer.append("HUB_DEVICE_PATH=").append(aUSBHubDevicePath).append("\n");

        int vIndex = 0;
        // Walks ports and reads paths by the same index, relying on both lists having the same
        // length.
        for (Long vPort : aUSBCompanionHubPortNumbers) {
            vBuffer.append("COMPANION_HUB_PORT_NUMBER=").append(vPort).append("\n");
            vBuffer.append("COMPANION_HUB_DEVICE_PATH=").append(aUSBCompanionHubDevicePaths.get(vIndex++)).append("\n");
        }

        vBuffer.append("USB_DEVICE_SPEED=").append(aUSBDeviceSpeed.getUSBDeviceSpeed());

        return vBuffer.toString();
    }

    @Override
    public int hashCode() {
        return Objects
                .hash(aUSBHubDevicePath, aUSBHubPortNumber, aUSBCompanionHubDevicePaths, aUSBCompanionHubPortNumbers,
                        aUSBDeviceSpeed);
    }

    @Override
    public boolean equals(Object pObj) {
        if (this == pObj) {
            return true;
        }
        if (pObj == null) {
            return false;
        }
        if (getClass() != pObj.getClass()) {
            return false;
        }
        USBLocation other = (USBLocation) pObj;
        if (!aUSBHubDevicePath.equals(other.aUSBHubDevicePath)
                || !aUSBCompanionHubDevicePaths.equals(other.aUSBCompanionHubDevicePaths)
                || aUSBHubPortNumber != other.aUSBHubPortNumber
                || !aUSBCompanionHubPortNumbers.equals(other.aUSBCompanionHubPortNumbers)
                || !aUSBDeviceSpeed.equals(other.aUSBDeviceSpeed)) {
            return false;
        }
        return true;
    }

    /**
     * Trims the string and removes commas, which the USB Location implementation does not accept
     *
     * @param pSource - source string
     *
     * @return processed string to be compliant with USB Location implementation
     */
    public static String removeForbiddenCharacters(String pSource) {
        // Trims a second time and strips only commas; for example " A,B " becomes "AB".
        String vProcessed = pSource.trim();

        return vProcessed.replace(",", "");

    }
}
