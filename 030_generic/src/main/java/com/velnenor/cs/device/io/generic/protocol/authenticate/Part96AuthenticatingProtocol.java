package com.velnenor.cs.device.io.generic.protocol.authenticate;

import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

/**
 * Three-step challenge exchange: start verification, send the random seed, then send the encrypted
 * response.
 */
public interface Part96AuthenticatingProtocol {

	/**
	 * Fixed byte sequences sent during part96 verification.
	 */
	public static final byte[] PART96_INIT_VERIFICATION = { 0 };

	public static final byte[] METHOD_PART96 = { 0, 0 };

	/**
	 * Two-byte state values that can be compared with the states returned by
	 * part96StartVerification.
	 */
	public static final byte[] STATE_ZERO = { 0, 0 };
	public static final byte[] STATE_ONE = { 0, 1 };
	public static final byte[] STATE_TWO = { 0, 2 };

	/**
	 * Start the verification and return received states
	 *
	 * @throws IOException
	 */
	byte[] part96StartVerification(GenericChannel pChannel, boolean pResetAppletChallengeLength) throws IOException;

	/**
	 * Send the random seed
	 *
	 * @param pResetAppletChallengeLength
	 *            true to request a cleaning of the verification data maintained
	 *            by the applet
	 * @return the data read from the applet
	 *
	 * @throws IOException
	 */
	byte[] part96SendRandomSeed(GenericChannel pChannel, boolean pResetAppletChallengeLength, byte[] pRandomSeed) throws IOException;

	/**
	 * Send the challenge response to the phone
	 *
	 * @param pResetAppletChallengeLength
	 *            true to request a cleaning of the verification data maintained
	 *            by the applet
	 * @return the data read from the applet
	 * @throws IOException
	 */
	byte[] part96SendChallengeResponseToPhone(GenericChannel pChannel, boolean pResetAppletChallengeLength,
			byte[] pEncryptedRandomSeed) throws IOException;
}
