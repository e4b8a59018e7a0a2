package com.velnenor.cs.ma.fc.p2p.udp;

/**
 * Configuration parameters used by the MulticastTransport when initiating connection
 */
public class MulticastConfig {

    private final String aGroupName;
    private final int aPortNbr;
    private final int aNetworkCheckInterval;

    /** Default values */
    public static final String DEFAULT_GROUPNAME = "239.255.0.2";
    public static final int DEFAULT_PORT = 45588;
    public static final int DEFAULT_NETWORK_CHECK_INTERVAL = 120;

    public static final String DEFAULT_CONFIG_STRING = DEFAULT_GROUPNAME + ":" + DEFAULT_PORT
        + " " + DEFAULT_NETWORK_CHECK_INTERVAL;

    /** Default constructor that sets default values */
    public MulticastConfig() {
        this(DEFAULT_GROUPNAME, DEFAULT_PORT, DEFAULT_NETWORK_CHECK_INTERVAL);
    }

    /**
     * Constructor
     * @param groupName The multicast group name in dot format as 123.123.123.123
     * @param portNbr Port number to use
     * @param networkCheckInterval in seconds
     */
    public MulticastConfig(String groupName, int portNbr, int networkCheckInterval) {
        aGroupName = groupName;
        aPortNbr = portNbr;
        aNetworkCheckInterval = networkCheckInterval;
    }

    /**
     * @return the groupName
     */
    public String getGroupName() {
        return aGroupName;
    }

    /**
     * @return the portNbr
     */
    public int getPortNbr() {
        return aPortNbr;
    }

    /**
     * @return the networkCheckInterval in milliseconds
     */
    public int getNetworkCheckIntervalInMs() {
        // For example 120 seconds gives 120000 ms; above 2147483 seconds the int product
        // overflows.
        return aNetworkCheckInterval * 1000;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "Multicast group= " + aGroupName + ":" + aPortNbr + " read timeout="
            + aNetworkCheckInterval + "seconds";
    }


}
