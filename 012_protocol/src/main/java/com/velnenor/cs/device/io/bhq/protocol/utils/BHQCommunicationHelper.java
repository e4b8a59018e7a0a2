package com.velnenor.cs.device.io.bhq.protocol.utils;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.ChannelRemovalListener;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Class that keeps track of the open channels, and keeps a map of the get info
 * of each device.
 */
public class BHQCommunicationHelper extends ChannelRemovalListener {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private static BHQCommunicationHelper aInstance;
    /**
     * Info cache keyed by channel object; entries live until channelRemovedEvent removes them.
     */
    private Map<GenericChannel, String> aGetInfoToChannelMap;
    private BHQFlashService aBHQService;

    /**
     * Creates a new helper.
     * @param getInfoToChannelMap The map of get info strings.
     * @param service the BHQ service to use.
     */
    public BHQCommunicationHelper(Map<GenericChannel, String> getInfoToChannelMap, BHQFlashService service) {
        aGetInfoToChannelMap = getInfoToChannelMap;
        aBHQService = service;
    }

    /**
     * Gets the device password. The first byte is always zero.
     *
     * @return Password of the device.
     */
    public byte[] getPassword() {
        // The first byte is left at its default of zero; a new array is returned on every call, so
        // callers may modify it.
        final byte[] tempPINLocation = new byte[5];
        tempPINLocation[1] = (byte) 0x01;
        tempPINLocation[2] = (byte) 0x02;
        tempPINLocation[3] = (byte) 0x03;
        tempPINLocation[4] = (byte) 0x04;
        return tempPINLocation;
    }

    /**
     * Get a instance of the class.
     *
     * @return A instance of the class.
     */
    public static synchronized BHQCommunicationHelper getInstance() {
        // Synchronized so two threads cannot create two helpers with separate caches.
        if (aInstance == null) {
            Map<GenericChannel, String> getInfoToChannelMap = new HashMap<GenericChannel, String>();
            BHQFlashService service = BHQFlashService.getInstance();
            aInstance = new BHQCommunicationHelper(getInfoToChannelMap, service);
        }
        return aInstance;
    }

    /**
     * Get the info string from BHQ.
     *
     * @param channel The channel to use.
     *
     * @return The info string retrieved from BHQ.
     *
     * @throws ChannelException
     *             If any IO issues occurs during the connection
     */
    public String getInfo(GenericChannel channel) throws ChannelException {
        // Only the first call per channel reaches the device; later calls return the cached string
        // even if the device state has changed. A channel whose info call throws gets no entry and
        // is retried next time.
        if (!aGetInfoToChannelMap.containsKey(channel)) {
            String info = aBHQService.getInfo(channel.getChannelIndex());
            // The map is a plain HashMap and this method is not synchronized, so concurrent calls
            // may each fetch and overwrite the entry.
            aGetInfoToChannelMap.put(channel, info);
            aLogger.debug("BHQ get info: " + info);
        }
        return aGetInfoToChannelMap.get(channel);
    }

    /**
     * Get the DRM status of the device.
     *
     * @param channel
     *            The channel to use.
     *
     * @return The DRM status data.
     *
     * @throws ChannelException
     *             If any IO issues occurs during the communication.
     */
    public byte[] getDRMStatus(GenericChannel channel) throws ChannelException {
        return aBHQService.getDRMStatus(channel.getChannelIndex());
    }

    /**
     * Change the state of the device.
     *
     * @param channelIndex
     *            The channel to use.
     * @param action
     *            What action to perform.
     * @return True if the action was successful.
     * @throws ChannelException
     *             If any IO issues occurs during the communication.
     */
    public boolean changeState(int channelIndex, int action) throws ChannelException {
        return aBHQService.changeState(channelIndex, action);
    }

    /**
     * Read an NV item from the phone.
     *
     * @param channelIndex
     *            The channel to use.
     * @param itemId
     *            The unique id
     * @return The data gotten from the NV item
     * @throws ChannelException
     *             If any IO issues occurs during the communication.
     */
    public byte[] readNVItem(int channelIndex, int itemId) throws ChannelException {
        return aBHQService.readNVItem(channelIndex, itemId);
    }

    /**
     * Write data to a NV item on the phone.
     *
     * @param channelIndex
     *            The channel to use.
     * @param itemId
     *            The id of the item.
     * @param itemData
     *            The data to be written.
     * @return True if the operation was successful.
     * @throws ChannelException
     *             If any IO issues occurs during the communication.
     */
    public boolean writeNVItem(int channelIndex, int itemId, byte[] itemData) throws ChannelException {
        return aBHQService.writeNVItem(channelIndex, itemId, itemData);
    }

    /**
     * Connect to BHQ.
     *
     * @param channel The channel to use.
     *
     * @return boolean Was the connect successful.
     *
     * @throws IOException
     *             If the channel is closed.
     */
    public boolean connect(GenericChannel channel) throws IOException {
        return aBHQService.connect(channel.getChannelIndex());
    }

    /**
     * Disconnect from BHQ.
     *
     * @param channel
     *            The channel to use.
     *
     * @return True if successful.
     * @throws IOException
     *             If the channel is closed.
     */
    public boolean disconnect(GenericChannel channel) throws IOException {
        return aBHQService.disconnect(channel.getChannelIndex());
    }

    @Override
    public void channelRemovedEvent(GenericChannel channel) {
        // Drops the cached info so a new device on a reused channel object is queried again.
        aGetInfoToChannelMap.remove(channel);
    }
}
