/*
 * Decodes and encodes a reply that carries exactly 12 bytes of authentication challenge and
 * nothing else. decodeFromStream fills a 12-byte buffer, then reads one more byte to prove the
 * stream has ended, throwing RemoteErrorException for a body that is too short or too long. The
 * private constructor repeats the length check and throws ProtocolException, so a stored challenge
 * is always 12 bytes. encodeToStream writes those bytes unchanged.
 */
package com.velnenor.cs.device.io.a2.protocol.command.response;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Part96RandomSeedResponse extends ApplicationLayerCommand implements
    ApplicationLayerCommandNonStreamingInterface
{
	private static LoggerInterface aLogger = LoggingHandler.createLogger();

	private byte[] aAuthenticationChallenge;

	/**
	 * Exact body length; the read buffer and both length checks depend on it.
	 */
	private static final int AUTHENTICATION_CHALLENGE_LENGTH = 12;

	/**
	 * Called only from decodeFromStream with a 12-byte buffer, so its check does not fail on that
	 * path; it is the one place the field is set, which keeps the 12-byte rule.
	 */
	private Part96RandomSeedResponse(byte[] aAuthenticationChallenge) throws ProtocolException
	{
		super(71, true);

		if (aAuthenticationChallenge.length != AUTHENTICATION_CHALLENGE_LENGTH)
		{
			String lError = "Authentication challenge must be " + AUTHENTICATION_CHALLENGE_LENGTH +
			    " bytes long. Length: " + aAuthenticationChallenge.length;

			aLogger.warn(A2ProtocolErrorCodes.EC_F7_0C4,
			    "A2 protocol violation: " + lError);
			throw new ProtocolException(lError);
		}
		this.aAuthenticationChallenge = aAuthenticationChallenge;
	}

	public byte[] getAuthenticationChallenge()
	{
		return aAuthenticationChallenge;
	}

	public static Part96RandomSeedResponse decodeFromStream(InputStream pInputStream) throws IOException
	{
		byte[] lAuthenticationChallenge = new byte[AUTHENTICATION_CHALLENGE_LENGTH];

		// The count fillArray reports is compared rather than assumed, so a stream that ends
		// after, for example, 9 bytes is reported as a protocol violation.
		final long lReceivedChallengeLength = StreamUtils.fillArray(pInputStream, lAuthenticationChallenge);
		if (lReceivedChallengeLength != AUTHENTICATION_CHALLENGE_LENGTH)
		{
			String lError = "Wrong length of authentication challenge, expected " +
			    AUTHENTICATION_CHALLENGE_LENGTH + ", got " + lReceivedChallengeLength;

			aLogger.warn(A2ProtocolErrorCodes.EC_F7_0C5,
			    "A2 protocol violation: " + lError);
			throw new RemoteErrorException(lError);
		}

		// Check there is no more data.
		if (pInputStream.read() != -1)
		{
			// The byte read by the check above is consumed; any 13th byte, whatever its value,
			// makes the whole body invalid.
			String lError = "Too much data for authentication challenge, only " +
			    AUTHENTICATION_CHALLENGE_LENGTH + " bytes expected";

			aLogger.warn(A2ProtocolErrorCodes.EC_F7_0C6,
			    "A2 protocol violation: " + lError);
			throw new RemoteErrorException(lError);
		}

		return new Part96RandomSeedResponse(lAuthenticationChallenge);
	}

	@Override
	public void encodeToStream(OutputStream pOutputStream) throws IOException
	{
		// Writes the 12 bytes with no length prefix; decodeFromStream reads them back by their
		// fixed size.
		pOutputStream.write(aAuthenticationChallenge);
	}
}
