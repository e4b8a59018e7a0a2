package com.velnenor.cs.ma.fc.core.hardware;

import com.google.common.primitives.SignedBytes;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

/** Helper class for finding a suitable network interface and calculate the hardware id. */
public final class HardwareIdUtil {
    /**
     * This could be shared among all users. It just needs to be stable.
     */
    private static final byte[] SALT = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);

    /**
     * Changing the algorithm or the salt changes every generated id, so ids from before the change
     * no longer match.
     */
    private static final HardwareIdBuilder.DigestAlgorithm DIGEST_ALGORITHM =
        HardwareIdBuilder.DigestAlgorithm.SHA_1;

    private HardwareIdUtil() {}

    /**
     * Method that attempts to calculate a hardware id, using the hardware addresses from valid
     * {@link NetworkInterface:s}
     * on the PC.
     *
     * @return the hardware id, in hex string format. Null if no valid hardware address was found.
     * @throws IOException in case there was an error accessing the network interfaces.
     */
    public static String generateIdFromMAC() throws IOException {
        String vGeneratedId = null;
        List<byte[]> vHardwareAdresses = findValidHardwareAddresses();

        // With no usable interface the method returns null instead of building, since build()
        // would throw on empty data.
        if (!vHardwareAdresses.isEmpty()) {
            // Sort the addresses so the id does not depend on the order of the interfaces.
            vHardwareAdresses.sort(SignedBytes.lexicographicalComparator());

            HardwareIdBuilder vHardwareIdBuilder =
                new HardwareIdBuilder().withSalt(SALT).withDigestAlgorithm(DIGEST_ALGORITHM);

            // Addresses are concatenated in sorted order; adding or removing an interface changes
            // the id.
            for (byte[] vHardwareAddress : vHardwareAdresses) {
                vHardwareIdBuilder.addData(vHardwareAddress);
            }

            vGeneratedId = vHardwareIdBuilder.build();
        }

        return vGeneratedId;
    }

    private static List<byte[]> findValidHardwareAddresses() throws SocketException {

        List<NetworkInterface> vFilteredNetworkInterfaces = new ArrayList<>();

        for (NetworkInterface vNetworkInterface : toList(NetworkInterface.getNetworkInterfaces())) {
            if (isValidNetworkInterface(vNetworkInterface)) {
                vFilteredNetworkInterfaces.add(vNetworkInterface);
            }
        }

        List<byte[]> vHardwareAdresses = new ArrayList<>(vFilteredNetworkInterfaces.size());

        for (NetworkInterface vNetworkInterface : vFilteredNetworkInterfaces) {
            // Interfaces are queried again, so an address that disappears since filtering could
            // come back null here.
            byte[] vHardwareAddress = vNetworkInterface.getHardwareAddress();
            vHardwareAdresses.add(Arrays.copyOf(vHardwareAddress, vHardwareAddress.length));
        }

        return vHardwareAdresses;
    }

    private static boolean isValidNetworkInterface(final NetworkInterface pNetworkInterface) {
        boolean vValid = false;

        try {
            // A valid network interface is neither virtual, point-to-point nor loopback and has
            // an actual hardware address.
            vValid =
                !(pNetworkInterface.isVirtual()
                    || pNetworkInterface.isPointToPoint()
                    || pNetworkInterface.isLoopback())
                    && (pNetworkInterface.getHardwareAddress() != null);
        } catch (SocketException vSocketException) {
            // The interface could not be queried and is treated as invalid.
        }

        return vValid;
    }

    /**
     * Copies the enumeration eagerly so it can be walked with a for loop.
     */
    private static <E> List<E> toList(final Enumeration<? extends E> pEnumeration) {
        List<E> vList = new ArrayList<>();
        while (pEnumeration.hasMoreElements()) {
            vList.add(pEnumeration.nextElement());
        }
        return vList;
    }
}
