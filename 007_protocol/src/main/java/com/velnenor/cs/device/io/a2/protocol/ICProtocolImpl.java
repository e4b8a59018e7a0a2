/*
 * Identifies a device's chip and reads identity and state data, talking to the device over the
 * streaming sub-channel of a GenericChannel. The chip ID is read twice with raw single-byte
 * commands, checked for consistency, hex-encoded and looked up in a static table to give the
 * platform. OTP, certificate and GDFS reads go through one ICProtocolHelper, and this class turns
 * the returned bytes into strings. Each OTP getter calls readOTPResponse itself, so reading
 * several OTP fields means several reads.
 */
package com.velnenor.cs.device.io.a2.protocol;

import com.velnenor.cs.device.io.a2.ICProtocol;
import com.velnenor.cs.device.io.a2.protocol.utils.ICProtocolHelper;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.checksum.LuhnChecksum;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma.fc.device.channel.StreamingChannel;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Wrapper for the IC protocol
 */
public class ICProtocolImpl implements ICProtocol {

	private ICProtocolHelper icProtocolHelper = new ICProtocolHelper();
	// All known chip IDs mapped to the corresponding IC platform
	private final static HashMap<String, IC_PLATFORM> platformChipMap = new HashMap<String, ICProtocol.IC_PLATFORM>();

	/**
	 * Creating of Hash Map with known chip definitions
	 */
	static {

		// Keys are 16-character upper-case hex strings, the form getChipId produces from 8 bytes
		// once getPlatform upper-cases it; several IDs map to the same platform.
		platformChipMap.put("C0000401FFFFFFFF", IC_PLATFORM.DB_3150);
		platformChipMap.put("C8000401FFFFFFFF", IC_PLATFORM.DB_3150);
		platformChipMap.put("C8010401FFFFFFFF", IC_PLATFORM.DB_3150);
		platformChipMap.put("C8020401FFFFFFFF", IC_PLATFORM.DB_3150);

		platformChipMap.put("C9000401FFFFFFFF", IC_PLATFORM.DB_3150);

		platformChipMap.put("D8000401FFFFFFFF", IC_PLATFORM.DB_3200);
		platformChipMap.put("D8010401FFFFFFFF", IC_PLATFORM.DB_3200);
		platformChipMap.put("D8020401FFFFFFFF", IC_PLATFORM.DB_3200);
		platformChipMap.put("D8030401FFFFFFFF", IC_PLATFORM.DB_3200);

		platformChipMap.put("D9000401FFFFFFFF", IC_PLATFORM.DB_3200);

		platformChipMap.put("E8000401FFFFFFFF", IC_PLATFORM.DB_3210);

		platformChipMap.put("E9000401FFFFFFFF", IC_PLATFORM.DB_3210);

		platformChipMap.put("F0000401FFFFFFFF", IC_PLATFORM.DB_3350);

		platformChipMap.put("F0010401FFFFFFFF", IC_PLATFORM.DB_3350);

		platformChipMap.put("F0020401FFFFFFFF", IC_PLATFORM.DB_3350);

		platformChipMap.put("F1000401FFFFFFFF", IC_PLATFORM.DB_3350);

	}

	/**
	 * Expected reply to the "K" command, compared byte by byte in is2and5Pressed; its length sets
	 * how many bytes are read.
	 */
	private final static byte[] BUTTON2AND5 = {0x4E, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xA7};

	@Override
	public IC_PLATFORM getPlatform(GenericChannel channel) throws Exception {

		String chipId = getChipId(channel);

		// Returns null when the chip ID is not in the table; upper-casing makes the lookup
		// independent of the letter case ByteUtils.encodeHex produces.
		return platformChipMap.get(chipId.toUpperCase());
	}

	@Override
	public boolean is2and5Pressed(GenericChannel channel) throws Exception {
		// Sends "K" and then allows 2000 ms per single-byte read; on the first mismatching byte it
		// returns false without reading the rest of the reply.
		channel.getSubChannel(StreamingChannel.class).writeBytes("K".getBytes());
		channel.getSubChannel(StreamingChannel.class).setReadTimeout(2000);

		for (int i = 0; i < BUTTON2AND5.length; i++) {
			if (channel.getSubChannel(StreamingChannel.class).readBytes(1)[0] != BUTTON2AND5[i]) {
				return false;
			}
		}
		return true;
	}

	public String getImei(GenericChannel channel) throws Exception {
		byte[] otpResponse = icProtocolHelper.readOTPResponse(channel);
		// Decodes with the platform default charset, then drops the first five characters before
		// the Luhn helper builds the IMEI.
		String responseString = new String(otpResponse);
		//Skip the response header
		responseString = responseString.substring(5);

		return LuhnChecksum.get15DigitImei(responseString); //Get 15 digit IMEI
	}

	public String getOTPCID(GenericChannel channel) throws Exception {
		// Example: byte 3 = 0x01 and byte 2 = 0x9C give (1 << 8) | 156 = 412, returned as "412";
		// the masks stop 0x9C from being read as -100.
		byte[] otpResponse = icProtocolHelper.readOTPResponse(channel);

		// Combines byte 3 (high) and byte 2 (low) as unsigned bytes into one value.
		return Integer.toString(((otpResponse[3] & 0xFF) << 8) | (otpResponse[2] & 0xFF));
	}

	public String getOTPLocked(GenericChannel channel) throws Exception {
		// Byte.toString keeps the sign, so 0xFF in byte 1 yields "-1".
		return Byte.toString(icProtocolHelper.readOTPResponse(channel)[1]);
	}

	public String getPAF(GenericChannel channel) throws Exception {
		// Returns exactly what getOTPLocked returns: byte 1 of a new OTP read.
		return getOTPLocked(channel);
	}

	public String getDomain(GenericChannel channel) throws Exception {
		byte[] colorResponse = icProtocolHelper.readCertColorResponse(channel);
		int domain;
		if (colorResponse != null && colorResponse.length > 0) {
			// Only the first byte is used, and it is signed, so 0x80 becomes -128 and falls to
			// "Undefined" like any value other than the five single-bit codes.
			domain = colorResponse[0];
		} else {
			return "Undefined";
		}

		switch(domain) {
		case 0x01: return "Factory";
		case 0x02: return "R&D";
		case 0x04: return "Product";
		case 0x08: return "Service";
		case 0x10: return "Type approval";
		default:   return "Undefined";
		}
	}

	public String getCertCID(GenericChannel channel) throws Exception {
		byte certCIDResponse = icProtocolHelper.readCertCIDResponse(channel);
		return new Byte(certCIDResponse).toString();

	}

	public byte[] readGDFS(GenericChannel channel, String group, String item) throws IOException {
		return icProtocolHelper.readGDFS(channel,group,item);
	}

	public byte[] readEntireGDFS(GenericChannel channel) throws IOException {
		return icProtocolHelper.readEntireGDFS(channel);
	}

	public String getSEMCBootInfo(GenericChannel channel) throws IOException {
		return new String(icProtocolHelper.readSEMCBootInfo(channel));
	}

	public boolean isSIMLocked(GenericChannel channel) throws IOException {
		return icProtocolHelper.isSIMLocked(channel);
	}

	public boolean isActivated(GenericChannel channel) throws IOException {
		return icProtocolHelper.isActivated(channel);
	}

	public boolean isFactoryFresh(GenericChannel channel) throws IOException {
		return icProtocolHelper.isFactoryFresh(channel);
	}

	private String getChipId(GenericChannel channel) throws Exception {

		//Maximum expected processing time for commands.
		channel.getSubChannel(StreamingChannel.class).setReadTimeout(1000);

		//Send and read first Chip Id
		channel.getSubChannel(StreamingChannel.class).writeBytes(new byte[] {0x3F});
		// Each command is followed by a 300 ms pause before its 8-byte read, under the 1000 ms
		// read timeout set above.
		Thread.sleep(300);

		byte[] chipIdFirst = channel.getSubChannel(StreamingChannel.class).readBytes(8);

		//Send and read second Chip Id
		channel.getSubChannel(StreamingChannel.class).writeBytes(new byte[] {0x3F});

		Thread.sleep(300);
		byte[] chipIdSecond = channel.getSubChannel(StreamingChannel.class).readBytes(8);

		// Both replies are checked only after both reads; a null or empty reply, or two replies
		// that differ, throws RemoteErrorException.
		if (chipIdFirst == null || chipIdFirst.length == 0) {
			throw new RemoteErrorException("First ChipID invalid");
		}
		if (chipIdSecond == null || chipIdSecond.length == 0) {
			throw new RemoteErrorException("Second ChipID invalid");
		}
		if (!Arrays.equals(chipIdFirst, chipIdSecond)) {
			throw new RemoteErrorException("First and Second ChipID differ");
		}
		// Only the first reply is encoded; 8 bytes give the 16 hex characters used as table keys.
		return ByteUtils.encodeHex(chipIdFirst);

	}

}
