/*
 * Sends four-byte ICBoot commands over the streaming sub-channel of a GenericChannel and reads
 * back the matching replies. Each public read method pairs one send step with one read step:
 * fixed-length replies lose a two-byte header, the boot-info reply is framed by a one-byte length,
 * and the GDFS replies by a four-byte length field. The status checks isSIMLocked, isActivated and
 * isFactoryFresh build on readGDFS and fall back to a fixed answer when the reply is too short to
 * index. Each read step sets the 2000 ms read timeout before reading, and each request must be
 * followed by its own read.
 */
package com.velnenor.cs.device.io.a2.protocol.utils;

import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.ma.domain.ta.TASimlockParserImpl;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma.fc.device.channel.StreamingChannel;

import java.io.IOException;
import java.util.Arrays;

/**
 * Should use communication handler and basic string commands needed for the ICBoot protocol.
 */
public class ICProtocolHelper {
    private static final byte[] IC_COMMAND_READ_SEMCBOOT = new byte[]{'I', 'C', 'E', '0'};
    private static final byte[] IC_COMMAND_READOTP = new byte[]{'I', 'C', 'O', '0'};
    private static final byte[] IC_COMMAND_READCERTCOLOR = new byte[]{'I', 'C', '3', '0'};
    private static final byte[] IC_COMMAND_READCERTCID = new byte[]{'I', 'C', '4', '0'};
    private static final String IC_COMMAND_READGDFS = "ICG1";
    private static final String IC_COMMAND_READGDFSALL = "ICG0";
    /**
     * Read timeout in milliseconds, set on the streaming sub-channel before every reply is read.
     */
    private static final int IC_TIMEMOUT = 2000; // 2 s
    
    /**
     * Leading reply bytes dropped by readResponse; an OTP reply of 21 bytes yields a 19-byte
     * value.
     */
    private static final int HEADER_LENGTH = 2;
    
    /**
     * Total reply lengths, header included, passed to readResponse.
     */
    private static final int OTP_RESPONSE_LENGTH = 21;
    private static final int CERTCOLOR_RESPONSE_LENGTH = 6;
    private static final int CERTCID_RESPONSE_LENGTH = 3;
    
    
    public byte[] readOTPResponse(GenericChannel aCommunicationChannel) throws Exception {
        sendRequest(aCommunicationChannel, IC_COMMAND_READOTP);
        return readResponse(aCommunicationChannel, OTP_RESPONSE_LENGTH);
    }
    
    public byte[] readCertColorResponse(GenericChannel aCommunicationChannel) throws Exception {
        sendRequest(aCommunicationChannel, IC_COMMAND_READCERTCOLOR);
        return readResponse(aCommunicationChannel, CERTCOLOR_RESPONSE_LENGTH);
    }
    
    public byte readCertCIDResponse(GenericChannel aCommunicationChannel) throws Exception {
        sendRequest(aCommunicationChannel, IC_COMMAND_READCERTCID);
        // The 3-byte reply minus the 2-byte header leaves a single byte, which is returned.
        return readResponse(aCommunicationChannel, CERTCID_RESPONSE_LENGTH)[0];
    }
    
    public byte[] readSEMCBootInfo(GenericChannel aCommunicationChannel) throws IOException {
        sendRequest(aCommunicationChannel, IC_COMMAND_READ_SEMCBOOT);
        return readSemcBootResponse(aCommunicationChannel);
    }
    
    public byte[] readGDFS(GenericChannel aCommunicationChannel, String group, String item) throws IOException {
        sendGDFSRequest(aCommunicationChannel, IC_COMMAND_READGDFS, group, item);
        return readGDFSResponse(aCommunicationChannel);
    }

    public byte[] readEntireGDFS(GenericChannel aCommunicationChannel) throws IOException {
        // ICG0 takes no group or item, so only its four command bytes are written, not a
        // seven-byte package.
        aCommunicationChannel.getSubChannel(StreamingChannel.class).writeBytes(IC_COMMAND_READGDFSALL.getBytes());
        return readEntireGDFSResponse(aCommunicationChannel);
    }

    public boolean isSIMLocked(GenericChannel communicationChannel) throws IOException {
        // Starts as locked so that a reply too short for the parser keeps this answer when the
        // exception is caught.
        boolean isSimLocked = true;
        
        try {
            // Group 0x00 and item 0x1062 are packed by getGDFSPackage into the seven-byte ICG1
            // request.
            byte[] simlockResult = readGDFS(communicationChannel, "0x00", "0x1062");
            isSimLocked = TASimlockParserImpl.legacyGetTASimlockStatus(simlockResult);
        } catch (ArrayIndexOutOfBoundsException ex) {
            // A short response is treated as locked
        }
        
        return isSimLocked;
    }
    
    public boolean isActivated(GenericChannel communicationChannel) throws IOException {
        boolean isActivated = false;
        
        try {
            byte[] simlockResult = readGDFS(communicationChannel, "0x00", "0x1062");
            // Activated means the first 20 bytes of the item are not all zero.
            isActivated = !Arrays.equals(new byte[20], ByteUtils.getSubByteArray(simlockResult, 0, 20)); 
        } catch (ArrayIndexOutOfBoundsException ex) {
            // A short response is treated as not activated
        } 
        
        return isActivated;
    }

    public boolean isFactoryFresh(GenericChannel communicationChannel) throws IOException {
        boolean isFactoryFresh = true;
        
        try {
            byte[] ffinfoResult = readGDFS(communicationChannel, "0x00", "0x1063");
            int thirdByteInNibble = 0;
            // Checks six bytes, at offsets 24, 33, 42, 51, 60 and 69; each byte's two hex digits
            // must be equal, so 0x22 passes and 0x23 returns false at once.
            for (int i = 24; i <= 69; i = i + 9) {
                thirdByteInNibble = i;
                String date = ByteUtils.byteToHexString(ffinfoResult[thirdByteInNibble]);
                isFactoryFresh = date.charAt(0) == date.charAt(1);
                if (!isFactoryFresh) return isFactoryFresh;
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            // A reply of 69 bytes or fewer cannot reach offset 69 and is reported as not factory
            // fresh.
            isFactoryFresh = false;
        }
        return isFactoryFresh;
    }
    
    private boolean sendRequest(GenericChannel aCommunicationChannel, byte[] picCommand) throws IOException {
        return aCommunicationChannel.getSubChannel(StreamingChannel.class).writeBytes(picCommand);
    }

    private boolean sendGDFSRequest(GenericChannel aCommunicationChannel, String picCommand, String group, String item) throws IOException {
        return aCommunicationChannel.getSubChannel(StreamingChannel.class).writeBytes(getGDFSPackage(picCommand, group, item));
    }
    
    /**
     * Needs responseLength of at least HEADER_LENGTH, or the value array size would be negative.
     */
    private byte[] readResponse(GenericChannel aCommunicationChannel, int responseLength) throws Exception {
        aCommunicationChannel.getSubChannel(StreamingChannel.class).setReadTimeout(IC_TIMEMOUT);
        byte[] acknowledgeRead = aCommunicationChannel.getSubChannel(StreamingChannel.class).readBytes(responseLength);
        byte[] value = new byte[responseLength-HEADER_LENGTH];
        System.arraycopy(acknowledgeRead, HEADER_LENGTH, value, 0, responseLength-HEADER_LENGTH);
        return value;
    }

    private byte[] readSemcBootResponse(GenericChannel aCommunicationChannel) throws IOException {
        aCommunicationChannel.getSubChannel(StreamingChannel.class).setReadTimeout(IC_TIMEMOUT);
        // The first byte is skipped; the second holds the payload length
        aCommunicationChannel.getSubChannel(StreamingChannel.class).readBytes(1);
        byte[] length = aCommunicationChannel.getSubChannel(StreamingChannel.class).readBytes(1);
        // Read as unsigned, so a length byte of 0xC8 means 200 payload bytes rather than a
        // negative count.
        int responseLength = ByteUtils.signedByteToUnsignedByte(length[0]);
        return aCommunicationChannel.getSubChannel(StreamingChannel.class).readBytes(responseLength);
    }
    
    private byte[] readGDFSResponse(GenericChannel aCommunicationChannel) throws IOException {
        aCommunicationChannel.getSubChannel(StreamingChannel.class).setReadTimeout(IC_TIMEMOUT);
        int headerLength = 7;
        int dataSizeOffset = 3;
        int dataSizeLength = 4;
        byte[] response = aCommunicationChannel.getSubChannel(StreamingChannel.class).readBytes(headerLength);
        byte[] value = null;
        // Bytes 3 to 6 of the seven-byte header hold the payload size.
        byte[] dataSize = ByteUtils.getSubByteArray(response, dataSizeOffset, dataSizeLength);
        int responseLength = ByteUtils.bytesToInt(dataSize, true);
        checkResponseLength(responseLength);
        // With a zero size the seven header bytes are returned instead of an empty array, so
        // callers indexing past offset 6 hit the short-reply handling.
        if (responseLength == 0) {
            return response;
        } else {
            value = aCommunicationChannel.getSubChannel(StreamingChannel.class).readBytes(responseLength);
        }
        return value;
    }

    private byte[] readEntireGDFSResponse(GenericChannel aCommunicationChannel) throws IOException {
        aCommunicationChannel.getSubChannel(StreamingChannel.class).setReadTimeout(IC_TIMEMOUT);
        int headerLength = 4;
        byte[] response = aCommunicationChannel.getSubChannel(StreamingChannel.class).readBytes(headerLength);
        byte[] value = null;
        // Here the whole four-byte header is the length, and it is kept in front of the body in
        // the returned array.
        int responseLength = ByteUtils.bytesToInt(response, true);
        checkResponseLength(responseLength);
        if (responseLength == 0) {
            return response;
        } else {
            byte[] body = aCommunicationChannel.getSubChannel(StreamingChannel.class).readBytes(responseLength);
            value = ByteUtils.concatenateByteArrays(response, body);
        }
        return value;
    }
    
    /**
     * Rejects a decoded length below zero, such as a size field with its top bit set read as a
     * signed int, before it reaches readBytes.
     */
    private static void checkResponseLength(int responseLength) throws IOException {
        if (responseLength < 0) {
            throw new IOException("Invalid response length: " + responseLength);
        }
    }

    private byte[] getGDFSPackage(String command, String group, String item) {
        byte[] commandBytes = command.getBytes();
        // Strips a 0x or 0X prefix and parses the rest as hex; the cast keeps only the low eight
        // bits, so 0x1FF becomes 0xFF.
        byte groupByte = (byte)Integer.parseInt(group.replace("0x", "").replace("0X", ""), 16);
        byte[] itemBytes = ByteUtils.intToBytes(Integer.parseInt(item.replace("0x", "").replace("0X", ""), 16), 2, true);
        
        // Layout is the four command bytes, the group byte, then the two item bytes from
        // intToBytes.
        byte[] returnValue = new byte[7];
        
        returnValue[0] = commandBytes[0];
        returnValue[1] = commandBytes[1];
        returnValue[2] = commandBytes[2];
        returnValue[3] = commandBytes[3];
        returnValue[4] = groupByte;
        returnValue[5] = itemBytes[0];
        returnValue[6] = itemBytes[1];
        
        return returnValue;
    }
}
