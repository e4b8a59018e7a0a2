/*
 * Decodes and encodes a two-byte reply holding a major and a minor protocol version, one unsigned
 * byte each. decodeFromStream reads the bytes in that order and throws RemoteErrorException when
 * either is missing, then the private constructor checks that each value lies in 0 to 255 before
 * storing it. Holding the values as short keeps the full range 0 to 255, which a signed byte could
 * not.
 */
package com.velnenor.cs.device.io.a2.protocol.command.response;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolVersionResponse extends ApplicationLayerCommand implements
    ApplicationLayerCommandNonStreamingInterface
{
	private static LoggerInterface aLogger = LoggingHandler.createLogger();

	private short aMajorVersion;
	private short aMinorVersion;

	/**
	 * On the decodeFromStream path the arguments come from read(), which returns 0 to 255 for
	 * data, so there the range checks never fail.
	 */
	private ProtocolVersionResponse(short pMajorVersion, short pMinorVersion) throws ProtocolException
	{
		super(2, true);

		if (pMajorVersion < 0 || pMajorVersion > 255)
		{
			String lError = "Major version out of range: " + pMajorVersion;

			aLogger.warn(A2ProtocolErrorCodes.EC_F7_0C0,
			    "A2 protocol violation: " + lError);
			throw new ProtocolException(lError);
		}
		if (pMinorVersion < 0 || pMinorVersion > 255)
		{
			String lError = "Major version out of range: " + pMajorVersion;

			aLogger.warn(A2ProtocolErrorCodes.EC_F7_0C1,
			    "A2 protocol violation: " + lError);
			throw new ProtocolException(lError);
		}
		aMajorVersion = pMajorVersion;
		aMinorVersion = pMinorVersion;
	}

	public short getMajorVersion()
	{
		return aMajorVersion;
	}

	public short getMinorVersion()
	{
		return aMinorVersion;
	}

	public static ProtocolVersionResponse decodeFromStream(InputStream pInputStream) throws IOException
	{
		int lMajorVersion = pInputStream.read();
		if (lMajorVersion == -1)
		{
			String lError = "Major version missing from protocol version.";

			aLogger.warn(A2ProtocolErrorCodes.EC_F7_0C2,
			    "A2 protocol violation: " + lError);
			throw new RemoteErrorException(lError);
		}

		int lMinorVersion = pInputStream.read();
		if (lMinorVersion == -1)
		{
			String lError = "Minor version missing from protocol version.";

			aLogger.warn(A2ProtocolErrorCodes.EC_F7_0C3,
			    "A2 protocol violation: " + lError);
			throw new RemoteErrorException(lError);
		}

		// The casts lose nothing because -1 was excluded above, leaving 0 to 255; a byte 0xFF
		// arrives as 255 and is stored as 255, not -1.
		return new ProtocolVersionResponse((short)lMajorVersion, (short)lMinorVersion);
	}

	@Override
	public void encodeToStream(OutputStream pOutputStream) throws IOException
	{
		// OutputStream.write(int) sends only the low eight bits, which hold the whole value since
		// it is at most 255.
		pOutputStream.write(aMajorVersion);
		pOutputStream.write(aMinorVersion);
	}
}
