/*
 * Builds request byte arrays for extension commands and reads fields out of their responses, all
 * through static methods with no shared state. Most requests start with the 4-byte header from
 * getProtocolHeader (0x80 0xFA, then a 2-byte command id); ERI requests use a 5-byte 0x4B 0x00
 * header carrying a subscription byte, and the DCI override commands use an 0x80 0x56 prefix.
 * createAPNWriteRequest and createAPNFromRawData share one APN layout, so changing one means
 * changing the other. Every read uses fixed offsets, so a short array makes System.arraycopy
 * throw.
 */
package com.velnenor.cs.device.io.diag.protocol.utils;

import com.velnenor.cs.device.io.diag.APN;
import com.velnenor.cs.generic.bytes.ByteUtils;

public class DiagExtProtocolHelper
{

    /**
     * Also serves as the offset of the status word in getResponseStatus and of the byte read by
     * both ERI getters.
     */
    public static final int REQUEST_HEADER_LENGTH = 4;

    /**
     * Number of leading bytes getPayload skips before the payload begins.
     */
    private static final int RESPONSE_HEADER_LENGTH = 12;

    public static byte[] createAPNRequest(byte APNClass)
    {
        // Command id 16 here and 17 in createAPNWriteRequest; the result is 5 bytes, the header
        // for id 16 followed by APNClass.
        int cmdCode = 16;
        byte cmd[] = new byte[REQUEST_HEADER_LENGTH + 1];
        System.arraycopy(DiagExtProtocolHelper.getProtocolHeader(cmdCode), 0, cmd,
                0, REQUEST_HEADER_LENGTH);
        cmd[cmd.length - 1] = APNClass;
        return cmd;
    }

    public static int getResponseStatus(byte response[])
    {
        byte statusCode[] = new byte[4];
        // The 4-byte status sits right after the 4-byte header, at bytes 4–7.
        System.arraycopy(response, REQUEST_HEADER_LENGTH, statusCode, 0, 4);
        return ByteUtils.bytesToInt(statusCode, true);

    }

    /**
     * Gets the response status for ERI packet.
     */
    public static int getERIResponseStatus(byte[] response)
    {
        byte statusCode[] = new byte[1];
        System.arraycopy(response, REQUEST_HEADER_LENGTH, statusCode, 0, 1);
        return ByteUtils.bytesToInt(statusCode, true);
    }

    /**
     * Gets the response header for ERI packet.
     */
    public static int getERIHeader(byte[] response)
    {
        byte clientResponse[] = new byte[2];
        // Reads the same byte 4 as getERIResponseStatus, but through a 2-byte buffer whose second
        // byte stays zero.
        System.arraycopy(response, REQUEST_HEADER_LENGTH, clientResponse, 0, 1);
        return ByteUtils.bytesToInt(clientResponse, true);
    }

    public static byte[] getPayload(byte response[])
    {
        // Drops the first 12 bytes; a 12-byte response gives an empty payload, and a shorter one
        // makes the array size negative.
        byte payload[] = new byte[response.length - RESPONSE_HEADER_LENGTH];
        System.arraycopy(response, RESPONSE_HEADER_LENGTH, payload, 0, response.length
                - RESPONSE_HEADER_LENGTH);
        return payload;
    }

    /**
     * Gets the payload for ERI packet.
     */
    public static byte[] getERIPayload(byte response[])
    {
        // Returns a copy of the whole response, header included, so the caller's array is left
        // untouched.
        byte payload[] = new byte[response.length];
        System.arraycopy(response, 0, payload, 0, response.length);
        return payload;
    }

    public static APN createAPNFromRawData(byte data[])
    {
        APN apn = new APN();
        // Layout read: byte 0 class, bytes 1–6 IP type text, byte 7 bearer (skipped), byte 8
        // enabled flag, bytes 9–12 NI length, then the NI.
        int offset = 0;
        apn.setApnClass(data[offset]);
        offset++;
        byte ipType[] = new byte[6];
        System.arraycopy(data, offset, ipType, 0, 6);
        offset += 6;
        // the bearer byte is skipped
        offset++;
        // trim strips the zero padding the writer leaves after short names such as IP; the result
        // must match an APNIPType constant name or valueOf throws IllegalArgumentException.
        apn.setIPType(APN.APNIPType.valueOf((new String(ipType)).trim()));
        // Only exactly 0x01 counts as enabled; any other byte means disabled.
        boolean enabled = data[offset] == 0x01;
        apn.setEnabled(enabled);
        offset++;
        byte length[] = new byte[4];
        System.arraycopy(data, offset, length, 0, 4);
        offset += 4;
        // The NI length comes from the packet itself; if it exceeds the bytes left, the copy
        // throws.
        int len = ByteUtils.bytesToInt(length, true);
        byte ni[] = new byte[len];
        System.arraycopy(data, offset, ni, 0, len);
        apn.setNI((new String(ni)));
        return apn;
    }

    public static byte[] createAPNWriteRequest(APN apn)
    {
        int cmdCode = 17;
        // The 13 is 1 class + 6 IP type + 1 bearer + 1 enabled + 4 length; an 8-character NI gives
        // 4 + 13 + 8 = 25 bytes.
        byte cmd[] = new byte[REQUEST_HEADER_LENGTH + 13 + apn.getNI().length()];
        byte header[] = DiagExtProtocolHelper.getProtocolHeader(cmdCode);
        System.arraycopy(header, 0, cmd, 0, REQUEST_HEADER_LENGTH);
        int offset = REQUEST_HEADER_LENGTH;
        cmd[offset] = apn.getApnClass();
        offset++;
        byte ipType[] = new byte[6];
        // IP and IPV6 are copied into the zero-filled 6-byte field, leaving trailing zeros; IPV4V6
        // is six characters and replaces the field outright; any other type leaves it all zero.
        switch (apn.getIPType())
        {
        case IP:
        case IPV6:
            byte[] data1 = apn.getIPType().toString().getBytes();

            System.arraycopy(data1, 0, ipType, 0, data1.length);

            break;
        case IPV4V6:
            ipType = apn.getIPType().toString().getBytes();
            break;
        default:
        }

        System.arraycopy(ipType, 0, cmd, offset, ipType.length);
        // Advances a fixed 6, matching the 6 bytes createAPNFromRawData reads for the IP type.
        offset += 6;
        cmd[offset] = apn.getBearer();
        offset++;
        cmd[offset] = apn.isEnabled() ? (byte) 1 : (byte) 0;
        offset++;
        // Written in the same ByteUtils mode the reader uses, so the two stay compatible.
        byte niLength[] = ByteUtils.intToBytes(apn.getNI().length(), 4, true);
        System.arraycopy(niLength, 0, cmd, offset, niLength.length);
        offset += 4;
        System.arraycopy(apn.getNI().getBytes(), 0, cmd, offset, apn.getNI().length());
        return cmd;
    }

    public static byte[] getProtocolHeader(int commandID)
    {

        byte header[] = new byte[REQUEST_HEADER_LENGTH];
        // For example getProtocolHeader(17) yields 80 FA followed by the two bytes ByteUtils
        // produces for 17.
        header[0] = (byte) 0x80;
        header[1] = (byte) 0xFA;
        byte command[] = ByteUtils.intToBytes(commandID, 2, true);
        System.arraycopy(command, 0, header, 2, 2);
        return header;
    }

    /**
     * Gets the protocol header for ERI command.
     */
    public static byte[] getProtocolHeaderERI(int commandID, int subscriptionId)
    {
        // Five bytes: 4B 00, a 2-byte command id, then the subscription id as a single byte.
        byte header[] = new byte[5];
        header[0] = (byte) 0x4B;
        header[1] = (byte) 0x00;
        byte command[] = ByteUtils.intToBytes(commandID, 2, true);
        System.arraycopy(command, 0, header, 2, 2);
        command = ByteUtils.intToBytes(subscriptionId, 1, true);
        System.arraycopy(command, 0, header, 4, 1);
        return header;
    }

    /**
     * Gets the random nonce packet(4B 56 08).
     */
    public static byte[] getCommandRequestRandomNonce()
    {
        // The fourth byte is left zero.
        byte cmd[] = new byte[4];
        cmd[0] = 0x4B;
        cmd[1] = 0x56;
        cmd[2] = 0x08;
        return cmd;
    }

    /**
     * Gets the temporary Override DCI header (80 56 followed by command 9).
     */
    public static byte[] getTemporaryOverrideDCIHeader()
    {
        byte header[] = new byte[4];
        header[0] = (byte) 0x80;
        header[1] = (byte) 0x56;
        byte command[] = ByteUtils.intToBytes(9, 2, true);
        System.arraycopy(command, 0, header, 2, 2);
        return header;
    }

    /**
     * Gets the temporary Override DCI command: a fixed 4 byte field, the
     * nonce length and the nonce.
     */
    public static byte[] getTemporaryOverrideDCICommand(byte nonce[])
    {
        // Layout: fixed field 01 00 00 00, 2-byte nonce length, then the nonce; a 32-byte nonce
        // from getNonce gives 38 bytes.
        byte cmd[] = new byte[4 + 2 + nonce.length];
        byte fixedHeader[] = new byte[4];
        fixedHeader[0] = 0x01;

        System.arraycopy(fixedHeader, 0, cmd, 0, fixedHeader.length);
        byte command[] = ByteUtils.intToBytes(nonce.length, 2, true);
        System.arraycopy(command, 0, cmd, 4, 2);
        System.arraycopy(nonce, 0, cmd, 6, nonce.length);
        return cmd;
    }

    /**
     * Gets the nonce from the CommandRequestRandomNonce command's response.
     *
     * @return byte[] - Nonce from the response.
     */
    public static byte[] getNonce(byte[] response)
    {
        // Always takes 32 bytes from offset 8, so the response must be at least 40 bytes long.
        byte nonce[] = new byte[32];
        System.arraycopy(response, 8, nonce, 0, 32);
        return nonce;
    }

    /**
     * Gets the DCI response status.
     */
    public static int getDCIResponseStatus(byte[] response)
    {
        byte statusCode[] = new byte[4];
        // Unlike getResponseStatus, the status is read from byte 0, so this expects an array with
        // no header in front.
        System.arraycopy(response, 0, statusCode, 0, 4);
        return ByteUtils.bytesToInt(statusCode, true);
    }

    /**
     * Gets the command used to cancel the override (80 56 followed by command
     * 11).
     */
    public static byte[] getCommandCancelDCIOverride()
    {
        // Same 80 56 prefix as getTemporaryOverrideDCIHeader, with command 11 in place of 9.
        byte cmd[] = new byte[4];
        cmd[0] = (byte) 0x80;
        cmd[1] = 0x56;
        byte command[] = ByteUtils.intToBytes(11, 2, true);
        System.arraycopy(command, 0, cmd, 2, 2);
        return cmd;
    }

}
