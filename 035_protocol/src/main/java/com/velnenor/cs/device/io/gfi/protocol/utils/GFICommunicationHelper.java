package com.velnenor.cs.device.io.gfi.protocol.utils;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.gfi.protocol.logging.GFIErrorCodes;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.checksum.DataChecksum32;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma.fc.device.channel.StreamingChannel;

import java.io.IOException;
import java.util.Arrays;

/**
 * This class helps read/write messages for GFI protocols.
 *
 */
public class GFICommunicationHelper {
	/**
	 * Command IDs below are the second byte of a request frame; responses must echo the same ID.
	 */
	private static LoggerInterface aLogger = LoggingHandler.createLogger();
	/**
	 * Command ID for reading the device identifiers.
	 */
	public static final byte COMMAND_GET_IDENTIFIERS = 0x01;
	/**
	 * Command ID for opening the flash stream.
	 */
	public static final byte COMMAND_OPEN_FLASHSTREAM = 0x02;
	/**
	 * Command ID for writing to the flash stream.
	 */
	public static final byte COMMAND_WRITE_FLASHSTREAM = 0x03;
	/**
	 * Command ID for closing the flash stream.
	 */
	public static final byte COMMAND_CLOSE_FLASHSTREAM = 0x04;
	/**
	 * Command ID for shutting down the device.
	 */
	public static final byte COMMAND_SHUTDOWN = 0x05;
	/**
	 * Command ID for erasing user data.
	 */
	public static final byte COMMAND_ERASE_USER_DATA = 0x06;

	/**
	 * Only acks carry this command byte; an ack frame is always 7 bytes: version, 0xFF, status,
	 * then a 4-byte checksum.
	 */
	private static final byte COMMAND_ACK = (byte) 0xFF;

	/**
	 * Passing null sends a zero length field with no payload bytes.
	 */
	public static final byte[] DATA_NONE = null;

	private byte aVersion;
	/**
	 * Shared checksum state, reset on every use, so one helper must not be used from several
	 * threads at once.
	 */
	private DataChecksum32 aCRCHelper;

	/**
	 * Create a communication helper for specified protocol version.
	 * @param version the expected version.
	 */
	public GFICommunicationHelper(byte version) {
		aVersion = version;
		aCRCHelper = new DataChecksum32();
	}

	/**
	 * Send a GFI request
	 * @param channel the channel
	 * @param command command ID
	 * @param status status
	 * @param data payload data
	 * @throws IOException if communication failed
	 */
	public void sendRequest(GenericChannel channel, byte command, byte status,
			byte[] data) throws IOException {
		byte[] toSend;

		// Request frame: version, command, status, 4-byte payload length, payload, then a 4-byte
		// checksum over all of the preceding bytes. An empty request is 11 bytes.
		toSend = new byte[] { aVersion, command, status };
		toSend = addDataToRequest(toSend, data);
		toSend = addChecksumToRequest(toSend);

		channel.getSubChannel(StreamingChannel.class).writeBytes(toSend);
	}

	/**
	 * Read an Ack confirmation
	 * @param channel the channel
	 * @param timeout read timeout
	 * @return device status
	 * @throws IOException if communication failed
	 */
	public int verifyAck(GenericChannel channel, int timeout) throws IOException {
		channel.getSubChannel(StreamingChannel.class).setReadTimeout(timeout);
		byte[] ack = channel.getSubChannel(StreamingChannel.class).readBytes(7);

		if (ack[0] != aVersion) {
			aLogger.error(GFIErrorCodes.EC_F9_C03,
					"Ack Version missmatch: " + ack[0] + " vs " + aVersion);
			throw new IOException();
		}
		if (ack[1] != COMMAND_ACK) {
			aLogger.error(GFIErrorCodes.EC_F9_C04,
					"Command is not Ack: " + ack[1]);
			throw new IOException();
		}
		// A negative status byte, meaning 0x80 to 0xFF, fails this check, as does any value above
		// 100.
		if (ack[2] < 0 || ack[2] > 100) {
			aLogger.error(GFIErrorCodes.EC_F9_C05,
					"Ack Status not OK: " + ack[2]);
			throw new IOException();
		}

		byte[] rec = ByteUtils.getSubByteArray(ack, 3, 4);
		// The checksum covers only the first three ack bytes.
		byte[] calc = getChecksumBytes(ByteUtils.getSubByteArray(ack, 0, 3));
		if (!Arrays.equals(rec, calc)) {
			String s = ByteUtils.encodeHex(calc);
			String r = ByteUtils.encodeHex(rec);
			aLogger.error(GFIErrorCodes.EC_F9_C06, "Ack CRC missmatch: " + s +
					" vs " + r);
			throw new IOException();
		}

		return ack[2];
	}

	/**
	 * Reads a response to a previously sent request.
	 * @param channel the channel
	 * @param command command ID
	 * @param timeout read timeout
	 * @return the response payload
	 * @throws IOException if communication failed
	 */
	public byte[] readResponse(GenericChannel channel, byte command, int timeout)
			throws IOException {
		channel.getSubChannel(StreamingChannel.class).setReadTimeout(timeout);
		byte[] head = channel.getSubChannel(StreamingChannel.class).readBytes(7);
		//We now know the length of the actual response payload.

		//Verify values.
		if (head[0] != aVersion) {
			aLogger.error(GFIErrorCodes.EC_F9_C07, "Response Version missmatch: " + head[0] +
					" vs " + aVersion);
			throw new IOException();
		}
		if (head[1] != command) {
			aLogger.error(GFIErrorCodes.EC_F9_C08, "Response is for wrong command: " + head[1] +
					" vs " + command);
			throw new IOException();
		}
		// Unlike an ack, a response must have status 0 exactly.
		if (head[2] != 0) {
			aLogger.error(GFIErrorCodes.EC_F9_C09, "Response Status not OK: " + head[2]);
			throw new IOException();
		}

		// Bytes 3 to 6 of the header hold the payload length; the read happens before the checksum
		// is verified, so a corrupt length is trusted.
		int length = ByteUtils.bytesToInt(ByteUtils.getSubByteArray(head, 3, 4), false);
		if (length < 0) {
			aLogger.error(GFIErrorCodes.EC_F9_C0A, "Response data length negative: " + length);
			throw new IOException();
		}

		// A zero length leaves data null, and callers receive null rather than an empty array.
		byte[] data = null;
		if (length > 0) {
			data = channel.getSubChannel(StreamingChannel.class).readBytes(length);
		}

		//Verify checksum
		byte[] cksum = channel.getSubChannel(StreamingChannel.class).readBytes(4);
		// The response checksum covers the full 7-byte header plus the payload.
		byte[] calc = getChecksumBytes(ByteUtils.concatenateByteArrays(head, data));
		if (!Arrays.equals(cksum, calc)) {
			String s = ByteUtils.encodeHex(calc);
			String r = ByteUtils.encodeHex(cksum);
			aLogger.error(GFIErrorCodes.EC_F9_C0B, "Response CRC missmatch: " + s +
					" vs " + r);
			throw new IOException();
		}
		return data;
	}

	/**
	 * Add a data block plus length to end of request.
	 */
	private byte[] addDataToRequest(byte[] existing, byte[] data) {
		byte[] ret = existing;
		int len = 0;
		if (data != null) {
			len = data.length;
		}
		ret = ByteUtils.concatenateByteArrays(ret, ByteUtils.intToBytes(len, 4, false));
		if (len > 0) {
			ret = ByteUtils.concatenateByteArrays(ret, data);
		}
		return ret;
	}

	/**
	 * Add a checksum to end of request.
	 */
	private byte[] addChecksumToRequest(byte[] existing) {
		return ByteUtils.concatenateByteArrays(existing, getChecksumBytes(existing));
	}

	/**
	 * Calculate checksum for specified data.
	 */
	private byte[] getChecksumBytes(byte[] data) {
		aCRCHelper.reset();
		aCRCHelper.update(data);
		// Keeps the low 4 bytes of the checksum in the same byte order as the length fields.
		return ByteUtils.longToBytes(aCRCHelper.getChecksum(), 4, false);
	}
}
