package com.velnenor.cs.device.io.bhq.protocol;

import com.velnenor.cs.device.io.bhq.BHQProtocol;
import com.velnenor.cs.device.io.bhq.protocol.utils.BHQCommunicationHelper;
import com.velnenor.cs.device.io.bhq.protocol.utils.BHQFlashNativeLayer;
import com.velnenor.cs.device.io.bhq.protocol.utils.BHQGetInfoParser;
import com.velnenor.cs.device.io.bhq.protocol.utils.BHQGetInfoParser.GET_INFO;
import com.velnenor.cs.device.io.bhq.protocol.utils.BHQSdrFileSender;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.checksum.LuhnChecksum;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * The implementation of the protocol that lets you communicate with the device,
 * using the BHQ command set.
 */
public class BHQProtocolImpl implements BHQProtocol {

    /**
     * Time in milliseconds to allow the device to restart after an SDR file
     * has been sent.
     */
    public static final long MAX_RESTART_TIME_FTM = 60 * 1000L;
    private BHQCommunicationHelper aBHQCommunicationHelper;
    private BHQSdrFileSender aBHQSdrFileSender;

    /**
     * Creates a new BHQ.
     *
     * @param communicationHelper a BHQ communication helper
     * @param bhqSdrFileSender the SDR file sender to be used.
     */
    public BHQProtocolImpl(BHQCommunicationHelper communicationHelper, BHQSdrFileSender bhqSdrFileSender) {
        aBHQCommunicationHelper = communicationHelper;
        aBHQSdrFileSender = bhqSdrFileSender;
    }

    /**
     * Creates a new BHQ using the default helper and file sender. Used when
     * the protocol factory instantiates this class.
     */
    public BHQProtocolImpl() {
        aBHQCommunicationHelper = BHQCommunicationHelper.getInstance();
        aBHQSdrFileSender = new BHQSdrFileSender();
    }

    @Override
    public boolean connect(GenericChannel channel) throws IOException {
        // Delegates to the helper, which uses only the channel index for the native call.
        return aBHQCommunicationHelper.connect(channel);
    }

    @Override
    public boolean disconnect(GenericChannel channel) throws IOException {
        return aBHQCommunicationHelper.disconnect(channel);
    }

    @Override
    public String getImei(GenericChannel channel) throws ChannelException, UnsupportedEncodingException {
        // The raw value is normalised to 15 digits by the Luhn helper; a missing key passes an
        // empty string to it.
        return LuhnChecksum.get15DigitImei(BHQGetInfoParser.getInfoString(aBHQCommunicationHelper.getInfo(channel), GET_INFO.IMEI));
    }

    @Override
    public String getCustomizationVersion(GenericChannel channel) throws ChannelException {
        return BHQGetInfoParser.getInfoString(aBHQCommunicationHelper.getInfo(channel), GET_INFO.CUSTOMIZATION_VERSION);
    }

    @Override
    public String getCustomizationVariant(GenericChannel channel) throws ChannelException {
        return BHQGetInfoParser.getInfoString(aBHQCommunicationHelper.getInfo(channel), GET_INFO.CUSTOMIZATION_VARIANT);
    }

    @Override
    public String getCustomizationId(GenericChannel channel) throws ChannelException {
        return BHQGetInfoParser.getInfoString(aBHQCommunicationHelper.getInfo(channel), GET_INFO.CUSTOMIZATION_ID);
    }

    @Override
    public String getPhoneName(GenericChannel channel) throws ChannelException {
        return BHQGetInfoParser.getInfoString(aBHQCommunicationHelper.getInfo(channel), GET_INFO.MODEL);
    }

    @Override
    public String getSoftwareId(GenericChannel channel) throws ChannelException {
        return BHQGetInfoParser.getInfoString(aBHQCommunicationHelper.getInfo(channel), GET_INFO.SOFTWARE_ID);
    }

    @Override
    public String getSoftwareVersion(GenericChannel channel) throws ChannelException {
        // Uses the software version parser, which keeps only the part after the last underscore
        // instead of the whole value.
        return BHQGetInfoParser.getSoftwareVersion(aBHQCommunicationHelper.getInfo(channel));
    }

    @Override
    public String getLoaderVersion(GenericChannel channel) throws ChannelException {
        return BHQGetInfoParser.getInfoString(aBHQCommunicationHelper.getInfo(channel), GET_INFO.BHQ_DLL_VERSION);
    }

    @Override
    public boolean isSimlocked(GenericChannel channel) throws ChannelException {
        // Only the value "No", in any case, counts as unlocked; a missing key yields an empty
        // string and so reports the device as simlocked.
        return !BHQGetInfoParser.getInfoString(aBHQCommunicationHelper.getInfo(channel), GET_INFO.SIMLOCK_STATUS).equalsIgnoreCase("No");
    }

    @Override
    public String getSecMode(GenericChannel channel) throws ChannelException {
        return BHQGetInfoParser.getInfoString(aBHQCommunicationHelper.getInfo(channel), GET_INFO.SECURITY_MODE);
    }

    @Override
    public long sendSDRFile(GenericChannel channel, InputStream inputStream, long streamLengthInBytes)
            throws LocalIoException, ChannelException, IOException {
        aBHQSdrFileSender.sendFile(channel, aBHQCommunicationHelper, inputStream, streamLengthInBytes);
        // The transfer itself blocks until done; the returned value tells the caller how long to
        // wait for the restart, 60 * 1000 = 60000 ms.
        return MAX_RESTART_TIME_FTM;
    }

    @Override
    public void startup(GenericChannel channel) throws ChannelException {
        aBHQCommunicationHelper.changeState(channel.getChannelIndex(), BHQFlashNativeLayer.STATE_CHANGE_FTM_TO_ONLINE);
    }

    @Override
    public void reset(GenericChannel channel) throws ChannelException {
        aBHQCommunicationHelper.changeState(channel.getChannelIndex(), BHQFlashNativeLayer.STATE_CHANGE_FTM_DO_REBOOT);
    }

    @Override
    public void shutdown(GenericChannel channel) throws ChannelException {
        aBHQCommunicationHelper.changeState(channel.getChannelIndex(), BHQFlashNativeLayer.STATE_CHANGE_FTM_TO_SHUTDOWN);
    }

    @Override
    public void resetCounters(GenericChannel channel) throws ChannelException {
        // A 5 byte array whose first byte is zero.
        byte[] pinLocation = aBHQCommunicationHelper.getPassword();
        // Each NV item is written with the value and then with an empty buffer; the empty write
        // becomes 128 zero bytes.
        writeNVItem(channel, BHQFlashNativeLayer.NV_ITEM_CALLTIME, pinLocation);
        writeNVItem(channel, BHQFlashNativeLayer.NV_ITEM_CALLTIME, new byte[]{});
        // Drops the leading zero byte, so this item gets the last four bytes of the 5 byte value.
        writeNVItem(channel, BHQFlashNativeLayer.NV_ITEM_SLIDER, ByteUtils.getSubByteArray(pinLocation, 1, pinLocation.length - 1));
        writeNVItem(channel, BHQFlashNativeLayer.NV_ITEM_SLIDER, new byte[]{});
    }

    /**
     * Gets the DRM status of the device.
     * @param channel the channel to read from
     * @return the DRM status data
     * @throws ChannelException if the channel fails when communicating to the device.
     */
    public byte[] getDRMStatus(GenericChannel channel) throws ChannelException {
        // Not cached, unlike the info string; each call reaches the device.
        return aBHQCommunicationHelper.getDRMStatus(channel);
    }

    /**
     * Writes an NV item. The data is always sent as a 128 byte buffer,
     * padded with zeros after the given data.
     *
     * @param channel the channel to write to
     * @param itemId the unique identifier of the data
     * @param itemData the data that will be written to the NV item
     * @throws ChannelException if transport one way or another fails.
     */
    public void writeNVItem(GenericChannel channel, int itemId, byte[] itemData) throws ChannelException {
        // Fixed 128 byte buffer; data longer than 128 bytes makes arraycopy throw
        // IndexOutOfBoundsException before anything is sent, and a null array throws
        // NullPointerException.
        byte[] data = new byte[128];
        System.arraycopy(itemData, 0, data, 0, itemData.length);

        aBHQCommunicationHelper.writeNVItem(channel.getChannelIndex(), itemId, data);
    }

    /**
     * Read an NV item from the device.
     * @param channel the channel to read from
     * @param itemId the identifier of the data
     * @return the byte array with the data contained in the provided id.
     * @throws ChannelException if the channel fails when communicating to the device.
     */
    public byte[] readNvItem(GenericChannel channel, int itemId) throws ChannelException {
        return aBHQCommunicationHelper.readNVItem(channel.getChannelIndex(), itemId);
    }

}
