package com.velnenor.cs.device.io.sfi.protocol.utils;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.ChannelRemovalListener;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * This Helper class contains communication for SFI. The class contains explicit
 * communication commands. This to clean up the Protocol API we offer.
 */
public class SFICommunicationHelper extends ChannelRemovalListener {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** Caches the get info response of each channel. */
    private Map<GenericChannel, String> aGetInfoToChannelMap;
    private SFIFlashService aSFIService;
    /**
     * This is a lazy singleton built in getInstance; the public constructor bypasses it and is
     * meant for injecting a map and a service.
     */
    private static SFICommunicationHelper aInstance = null;

    public SFICommunicationHelper(Map<GenericChannel, String> aGetInfoToChannelMap, SFIFlashService simpleSFIWrapper) {
        super();
        this.aGetInfoToChannelMap = aGetInfoToChannelMap;
        this.aSFIService = simpleSFIWrapper;
    }

    /**
     * The default AAC password for SFI communication.
     * @return TCP authentication key.
     */
    public byte[] getPassword() {
        // Returns a new five-byte all-zero array on every call, so callers cannot change a shared
        // copy.
        byte[] password = { 0x0, 0x0, 0x0, 0x0, 0x0 };
        return password;
    }
    /**
     * Retrieve current instance of the class.
     * @return The instance of the class.
     */
    public synchronized static SFICommunicationHelper getInstance() {
        // The synchronized method guards creation only; the cache map itself is a plain HashMap
        // with no locking.
        if (aInstance == null) {
            Map<GenericChannel, String> channelToGetInfoMap = new HashMap<GenericChannel, String>();
            SFIFlashService wrapper = SFIFlashService.getInstance();
            aInstance = new SFICommunicationHelper(channelToGetInfoMap, wrapper);
        }
        return aInstance;
    }

    /**
     * Gets the string response of a "get info".
     *
     * @param theChannel The channel.
     * @return The info string.
     * @throws ChannelException
     */
    public String getInfo(GenericChannel theChannel) throws ChannelException {
        String response = "";
        // The first call for a channel queries the device and stores the response, even a null
        // one, so later calls return the stored value until channelRemovedEvent evicts it.
        if (!aGetInfoToChannelMap.containsKey(theChannel)) {
            response = aSFIService.getInfo(theChannel.getChannelIndex());
            aGetInfoToChannelMap.put(theChannel, response);
            aLogger.debug("SFI get info: " + response);
        }
        response = aGetInfoToChannelMap.get(theChannel);

        return response;
    }


    /**
     * Sends the state change command.
     *
     * @param theChannel The channel.
     * @param theState The state,
     * @throws ChannelException
     */
    public boolean changeState(GenericChannel theChannel, int theState) throws ChannelException {

        return aSFIService.changeState(theChannel.getChannelIndex(), theState);

    }


    /**
     * Connects the service.
     * @param theInterFaceElementId The interface element id to identify a phone with.
     * @param theProviderId The hardware url to identify a phone with.
     */
    public boolean connect(int theInterFaceElementId, String theProviderId) throws IOException {
        return aSFIService.connect(theInterFaceElementId, theProviderId);
    }


    /**
     * Disconnects the service.
     * @param theChannel The channel.
     */
    public boolean disconnect(GenericChannel theChannel) throws IOException {
        return aSFIService.disconnect(theChannel.getChannelIndex());
    }

    @Override
    public void channelRemovedEvent(GenericChannel channel) {
        // Eviction on removal makes a reconnected channel query get info again rather than reuse a
        // stale response.
        aGetInfoToChannelMap.remove(channel);
    }
}
