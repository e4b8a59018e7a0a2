/*
 * Implements the SFI protocol by passing connect, disconnect, state change and file transfer to an
 * SFICommunicationHelper and an SFIFileSender. Device queries read the helper's get-info string
 * through SFIGetInfoParser. The helper fetches that string once per channel and reuses it until
 * the channel is removed, so the IMEI, model, security and software getters share one device round
 * trip. The customization getters return a fixed "None".
 */
package com.velnenor.cs.device.io.sfi.protocol;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.sfi.SFIProtocol;
import com.velnenor.cs.device.io.sfi.protocol.api.SFIConstants;
import com.velnenor.cs.device.io.sfi.protocol.utils.SFICommunicationHelper;
import com.velnenor.cs.device.io.sfi.protocol.utils.SFIFileSender;
import com.velnenor.cs.device.io.sfi.protocol.utils.SFIGetInfoParser;
import com.velnenor.cs.generic.checksum.LuhnChecksum;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * The SFI protocol implementation.
 */
public class SFIProtocolImpl implements SFIProtocol {
    /** Used for SFI commands*/
    private SFICommunicationHelper aSFICommunicationHelper;

    /** SFIFileSender sends the file. No one else. */
    private SFIFileSender aSFIFileSender;

    /**
     * Constructor for the class, used by unit tests.
     * @param aSFICommunicationHelper The SFI Communication Helper.
     * @param aSFIFileSender The file sender.
     */
    public SFIProtocolImpl(SFICommunicationHelper aSFICommunicationHelper, SFIFileSender aSFIFileSender) {
        super();
        this.aSFICommunicationHelper = aSFICommunicationHelper;
        // A null sender is replaced by a new one, but the helper is stored exactly as passed.
        this.aSFIFileSender = aSFIFileSender != null ? aSFIFileSender : new SFIFileSender();
    }

    /**
     * Default constructor. It creates a SFI Protocol implementation to speak
     * with the device.
     */
    public SFIProtocolImpl() {
        // Instances built this way share the singleton helper and therefore one get-info cache.
        this.aSFICommunicationHelper = SFICommunicationHelper.getInstance();
        this.aSFIFileSender = new SFIFileSender();
    }

    @Override
    public boolean connect(int interfaceElementId, String url) throws IOException {
        // The id comes first here, but SFIFlashService swaps the order when calling the native
        // layer, which takes the url first.
        return aSFICommunicationHelper.connect(interfaceElementId, url);
    }

    @Override
    public boolean disconnect(GenericChannel theChannel) throws IOException {
        return aSFICommunicationHelper.disconnect(theChannel);
    }

    @Override
    public void sendFile(GenericChannel theChannel, InputStream theOpenStream, int fileType, long byteSize)
                                                               throws LocalIoException, ChannelException, IOException {
        // The sender writes 4096-byte chunks for AP images and 4088-byte chunks otherwise. For an
        // AP loader it drops the first 4 bytes and expects byteSize minus 4. For example, a
        // 10000-byte BP image goes out as 4088, 4088 and 1824 bytes, and the total must match
        // exactly or a ChannelException follows.
        aSFIFileSender.sendFile(theChannel, aSFICommunicationHelper, theOpenStream, fileType, byteSize);
    }

    @Override
    public String getImei(GenericChannel theChannel) throws ChannelException, UnsupportedEncodingException {
        String response = aSFICommunicationHelper.getInfo(theChannel);
        // For a response such as IMEI,123;MODEL,X; this returns 123, the text between the comma
        // after the key and the next semicolon. A missing key or delimiter gives an empty string.
        String imei = SFIGetInfoParser.getInfoString(response, SFIGetInfoParser.GET_INFO.IMEI);
        return LuhnChecksum.get15DigitImei(imei);
    }

    @Override
    public String getCustomizationVersion(GenericChannel theChannel) throws ChannelException {
        /* Not supported in SFI */
        return "None";
    }

    @Override
    public String getCustomizationId(GenericChannel theChannel) throws ChannelException {
        /* Not supported in SFI */
        return "None";
    }

    @Override
    public String getPhoneName(GenericChannel theChannel) throws ChannelException {
        String response = aSFICommunicationHelper.getInfo(theChannel);
        return SFIGetInfoParser.getInfoString(response, SFIGetInfoParser.GET_INFO.MODEL);
    }

    @Override
    public String getSecurityMode(GenericChannel theChannel) throws ChannelException {
        String response = aSFICommunicationHelper.getInfo(theChannel);
        return SFIGetInfoParser.getInfoString(response, SFIGetInfoParser.GET_INFO.SECURITY_MODE);
    }

    @Override
    public String getSoftwareId(GenericChannel theChannel) throws ChannelException {
        String response = aSFICommunicationHelper.getInfo(theChannel);
        return SFIGetInfoParser.getInfoString(response, SFIGetInfoParser.GET_INFO.SOFTWARE_ID);
    }

    @Override
    public String getSoftwareVersion(GenericChannel theChannel) throws ChannelException {
        String response = aSFICommunicationHelper.getInfo(theChannel);
        return SFIGetInfoParser.getInfoString(response, SFIGetInfoParser.GET_INFO.SOFTWARE_VERSION);
    }

    @Override
    public void enterFlashMode(GenericChannel theChannel) throws ChannelException {
        // An IOException in the native layer reaches the caller as a ChannelException, and the
        // boolean result of the change is not passed on.
        aSFICommunicationHelper.changeState(theChannel, SFIConstants.STATE_CHANGE_OBM_TO_FLASHER);
    }

}
