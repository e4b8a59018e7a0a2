/*
 * Holds the shared constants for the A2 device module: string identifiers for protocols and
 * hardware platforms, the handshake bytes, and the USB VID/PID pairs. Activator loops over
 * A2_VIDPIDS to register one device config per pair. Every member is static, so callers reach them
 * through the class name.
 */
package com.velnenor.cs.device.io.a2;

import com.velnenor.cs.osdeviceservice.api.VidPid;

public class A2Constants {
	/**
	 * The private constructor keeps the class from being instantiated, so it works only as a
	 * holder for constants.
	 */
	private A2Constants() {
	}

	// ================================================================================
	// Protocol identifiers
	// ================================================================================

	public final static String PROTOCOL_IC = "PROTOCOL_IC";
	/**
	 * Protocol identifiers are plain strings, so they match only by exact, case-sensitive
	 * equality.
	 */
	public final static String PROTOCOL_A2 = "PROTOCOL_A2";
	public final static String PROTOCOL_PROTROM = "PROTOCOL_PROTROM";
	public final static String IDENTIFICATION_A2 = "IDENTIFICATION_A2";

	// ================================================================================
	// Bytes used for handshaking with normal protocol
	// ================================================================================

	public final static Byte HANDSHAKE_BYTE_Z = Byte.valueOf((byte) 'Z');
	public final static Byte HANDSHAKE_BYTE_z = Byte.valueOf((byte) 'z');
	/**
	 * The cast makes this signed, so its value is -86; compare it with bytes, not with int values
	 * read from a stream.
	 */
	public final static Byte HANDSHAKE_BYTE_AA = Byte.valueOf((byte) 0xAA);

	// ================================================================================
	// DB3350 and its friends
	// ================================================================================

	public final static String HW_PLATFORM_DB3350 = "HW_PLATFORM_DB3350";
	public final static String HW_PLATFORM_DB3150 = "HW_PLATFORM_DB3150";
	public final static String HW_PLATFORM_DB3200 = "HW_PLATFORM_DB3200";
	public final static String HW_PLATFORM_DB3210 = "HW_PLATFORM_DB3210";

	// ================================================================================
	// Supported VID+PIDs
	// ================================================================================

	public final static VidPid[] A2_VIDPIDS = {
		// A2 mode
		new VidPid(0xBDB, 0x100E),
		// DualMode mode
		new VidPid(0xBDB, 0xADDE) };
}
