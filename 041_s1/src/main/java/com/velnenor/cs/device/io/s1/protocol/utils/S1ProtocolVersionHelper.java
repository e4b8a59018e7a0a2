package com.velnenor.cs.device.io.s1.protocol.utils;

import com.velnenor.cs.device.io.s1.protocol.communication.S1ConnectionProtocolProperties;
import com.velnenor.cs.ma.fc.device.channel.ChannelRemovalListener;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Version helper singleton class for saving versions to channels.
 *
 * The class implements methods for storing/buffer S1 protocol versions so other classes can use them.
 *
 */
public class S1ProtocolVersionHelper extends ChannelRemovalListener {

    /**
     * This is lazily created and not synchronized, so concurrent first calls may create separate
     * instances.
     */
    private static S1ProtocolVersionHelper aInstance = null;

    /**
     * Keeps track of the protocol properties object for each channel.
     */
    private Map<GenericChannel, S1ConnectionProtocolProperties> aS1ProtocolPropertiesMap;

    private S1ProtocolVersionHelper() {
        aS1ProtocolPropertiesMap = new HashMap<GenericChannel, S1ConnectionProtocolProperties>();
    }

    /**
     * The method is used to get a S1ProtocolVersionHelper object.
     */
    public static S1ProtocolVersionHelper getInstance() {
        if (aInstance == null) {
            aInstance = new S1ProtocolVersionHelper();
        }
        return aInstance;
    }

    /**
     * The method is used to get an S1 Connection.
     * @param pChannel the connection for which you want to get an S1ConnectionProtocolObject
     * @return a S1ConnectionProtocolObject object
     */
    public S1ConnectionProtocolProperties getConnectionProtocolProperties(GenericChannel pChannel) {
        // Creates default properties on first lookup, so the method never returns null and every
        // caller shares one object per channel.
        if (!aS1ProtocolPropertiesMap.containsKey(pChannel)) {
            S1ConnectionProtocolProperties vProperties = new S1ConnectionProtocolProperties();
            aS1ProtocolPropertiesMap.put(pChannel, vProperties);
        }
        return aS1ProtocolPropertiesMap.get(pChannel);
    }


    /**
     * Removing the entry means the next lookup starts again from default properties.
     */
    public void channelRemovedEvent(GenericChannel pChannel) {
        aS1ProtocolPropertiesMap.remove(pChannel);
    }

    /**
     * Get the version
     * @param pTags The tags property object
     * @return The version - default to "01" if not found or properties is null
     */
    public String getVersion(Properties pTags) {
        // Version defaults to "01" if no version is found
        String vValue = pTags != null
                ? (String) pTags.get("PROT_VER")
                : "01";

        // An empty PROT_VER also falls back to "01", matching the rule that the version response
        // updates the stored version only when the value is non-empty.
        vValue = vValue != null && vValue.compareTo("") != 0
                ? vValue
                : "01";

        return vValue;
    }
}
