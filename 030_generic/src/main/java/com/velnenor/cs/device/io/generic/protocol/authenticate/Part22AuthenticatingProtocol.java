package com.velnenor.cs.device.io.generic.protocol.authenticate;

import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

/**
 * This interface is implemented by any protocol
 * that needs part22 authentication.
 */
public interface Part22AuthenticatingProtocol {

	/**
	 * Start the verification
	 *
	 * @throws IOException
	 */
	void part22StartVerification(GenericChannel pChannel) throws IOException;

	/**
	 * Send the random seed and return the response
	 *
	 * @throws IOException
	 */
	byte[] part22SendRandomSeed(GenericChannel pChannel, byte[] pRandomSeed) throws IOException;

	/**
	 * Send the challenge response to the phone
	 *
	 * @throws IOException
	 */
	void part22SendChallengeResponseToPhone(GenericChannel pChannel, byte[] pEncryptedRandomSeed)
			throws IOException;
}
