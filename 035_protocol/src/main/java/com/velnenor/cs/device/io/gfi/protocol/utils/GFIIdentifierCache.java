package com.velnenor.cs.device.io.gfi.protocol.utils;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.ChannelRemovalListener;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * The GFI identifier cache is used to store a cache for (channel, identifiers) pairs.
 * It is a singleton class listening for channel removed events, which drop the
 * cached identifiers of the removed channel.
 *
 */
public class GFIIdentifierCache extends ChannelRemovalListener {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Created lazily in getInstance; the map itself is not synchronized, so concurrent set and
     * remove calls on the cache are not coordinated.
     */
    private static GFIIdentifierCache aInstance;

    /**
     * Keys are channels, values are raw identifier strings. Entries stay until channelRemovedEvent
     * runs for that channel.
     */
    private Map<GenericChannel, String> aIdentifiersToChannelMap;

    /**
     * Constructs a GFIIdentifierCache.
     */
    private GFIIdentifierCache() {
        aIdentifiersToChannelMap = new HashMap<GenericChannel, String>();
    }

    /**
     * Return the singleton instance of the GFIIdentifierCache.
     * @return the instance
     */
    public static synchronized GFIIdentifierCache getInstance() {
        if (aInstance == null) {
            aInstance = new GFIIdentifierCache();
        }

        return aInstance;
    }

    /**
     * Get the identifiers for a channel from the cache.
     * @param gcc the channel to fetch the id for
     * @return the cached identifiers.
     * @throws ChannelException retrieving the channel failed.
     */
    public String getIdentifiers(GenericChannel gcc) throws ChannelException {
        return aIdentifiersToChannelMap.get(gcc);
    }

    /**
     * Add an identifiers for a channel to the cache.
     * @param gcc the channel
     * @param identifierString the id
     * @throws ChannelException retrieving the channel failed.
     */
    public void setIdentifiers(GenericChannel gcc, String identifierString)
            throws ChannelException {

        // Remove the old identifiers if they exist..
        aIdentifiersToChannelMap.remove(gcc);

        // The logged string holds the full identifier text from the device.
        aIdentifiersToChannelMap.put(gcc, identifierString);
        aLogger.debug("GFI Identifiers set to: " + identifierString + " for channel: " + gcc);
    }

    @Override
    public void channelRemovedEvent(GenericChannel channel) {
        // Dropping the entry makes the next request on a reused channel read identifiers from the
        // device again.
        aIdentifiersToChannelMap.remove(channel);
    }

}
