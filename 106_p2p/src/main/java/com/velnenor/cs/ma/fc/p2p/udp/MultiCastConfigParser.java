/*
 * Splits a "group:port seconds" string at the first colon and at the first space after it. Each
 * part is trimmed and used to build a MulticastConfig. Any malformed input throws
 * IllegalArgumentException with the same message.
 */
package com.velnenor.cs.ma.fc.p2p.udp;

/**
 * Parser for the format sent to a RepositoryServer as multicast configuration
 */
public class MultiCastConfigParser {

    private static final String ILLEGAL_CONFIG = "Invalid multicast configuration: " + "\n "
        + "A valid example is: " + "239.255.0.2:45588 60";

    /**
     * Parses the multicast configuration string
     *
     * @param multicastConfig The multicast config to parse
     * @return Multicast configuration
     */
    public static MulticastConfig parse(String multicastConfig) throws IllegalArgumentException {
        int colonIndex = multicastConfig.indexOf(":");
        int spaceIndex = multicastConfig.indexOf(" ", colonIndex);

        if (colonIndex < 1 || spaceIndex < colonIndex) {
            throw new IllegalArgumentException(ILLEGAL_CONFIG);
        }

        String groupName = multicastConfig.substring(0, colonIndex).trim();
        String port = multicastConfig.substring(colonIndex + 1, spaceIndex).trim();
        String timeout = multicastConfig.substring(spaceIndex + 1).trim();

        if (groupName.isEmpty() || port.isEmpty() || timeout.isEmpty()) {
            throw new IllegalArgumentException(ILLEGAL_CONFIG);
        }

        // A non-numeric port or timeout, such as "6 0", is rethrown with the shared config
        // message.
        try {
            int portNbr = Integer.parseInt(port);
            int timeoutSec = Integer.parseInt(timeout);

            return new MulticastConfig(groupName, portNbr, timeoutSec);
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException(ILLEGAL_CONFIG);
        }
    }

    /**
     * Avoid creation
     */
    private MultiCastConfigParser() {
    }
}
