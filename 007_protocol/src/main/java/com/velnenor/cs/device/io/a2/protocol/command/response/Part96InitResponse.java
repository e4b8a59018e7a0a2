/*
 * Decodes and encodes a reply whose body is a fixed 14-byte IMEI followed by a key ID that runs to
 * the end of the stream. decodeFromStream reads the IMEI with StreamUtils.fillArray, collects
 * every remaining byte as the key ID and hands both to the private constructor, which rejects a
 * wrong IMEI length or an empty key ID with RemoteErrorException. encodeToStream writes the two
 * arrays back to back with no separator or length, so the key ID's size is known only from where
 * the stream ends.
 */
package com.velnenor.cs.device.io.a2.protocol.command.response;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Part96InitResponse extends ApplicationLayerCommand implements ApplicationLayerCommandNonStreamingInterface
{
	private static LoggerInterface aLogger = LoggingHandler.createLogger();

	private byte[] aImei;
	private byte[] aKid;

	/**
	 * Fixed width of the IMEI field, used both for the read buffer in decodeFromStream and for the
	 * constructor's length check.
	 */
	private static final int IMEI_LENGTH = 14;

	/**
	 * Reached only through decodeFromStream, which already threw on a short IMEI read, so on that
	 * path the IMEI check always passes and only the empty key ID check can fail.
	 */
	private Part96InitResponse(byte[] aImei, byte[] aKid) throws RemoteErrorException
	{
		super(70, true);

		if (aImei.length != IMEI_LENGTH)
		{
			String lStr = "Init reponse must contain an imei length of " + IMEI_LENGTH +
			    " bytes. Received length: " + aImei.length;

			aLogger.warn(A2ProtocolErrorCodes.EC_F7_0C7,
			    "A2 protocol violation: " + lStr);
			throw new RemoteErrorException(lStr);
		}

		if (aKid.length < 1)
		{
			String lStr = "Init reponse should be greater than 1 bytes. Received length: " + aKid.length;

			aLogger.warn(A2ProtocolErrorCodes.EC_F7_0C8,
			    "A2 protocol violation: " + lStr);
			throw new RemoteErrorException(lStr);
		}

		this.aImei = aImei;
		this.aKid = aKid;
	}

	/**
	 * Returns the stored array itself, so a caller's changes to it are what encodeToStream later
	 * writes.
	 */
	public byte[] getImei()
	{
		return aImei;
	}

	public byte[] getKID()
	{
		return aKid;
	}

	public static Part96InitResponse decodeFromStream(InputStream pInputStream) throws IOException
	{
		byte[] lImei = new byte[IMEI_LENGTH];
		final long lReceivedImeiLength = StreamUtils.fillArray(pInputStream, lImei);
		if (lReceivedImeiLength != IMEI_LENGTH)
		{
			String lError = "Wrong length of part96 init, expected imei length: " + IMEI_LENGTH + ", got " +
			    lReceivedImeiLength;

			aLogger.warn(A2ProtocolErrorCodes.EC_F7_0C9,
			    "A2 protocol violation: " + lError);
			throw new RemoteErrorException(lError);
		}

		// Read remaining bytes as key ID.
		ArrayList<Byte> lTempKid = new ArrayList<Byte>();
		// Reads one byte at a time until read() returns -1, so decoding does not finish until the
		// stream reaches its end.
		int lNextByte = pInputStream.read();
		while (lNextByte != -1)
		{
			lTempKid.add(Byte.valueOf((byte)lNextByte));
			lNextByte = pInputStream.read();
		}

		// Unboxes the collected bytes into a plain array; if the stream ended right after the IMEI
		// this array is empty and the constructor rejects it.
		byte[] lKid = new byte[lTempKid.size()];
		for (int lI = 0; lI < lKid.length; lI++)
		{
			lKid[lI] = lTempKid.get(lI);
		}

		return new Part96InitResponse(lImei, lKid);
	}

	@Override
	public void encodeToStream(OutputStream pOutputStream) throws IOException
	{
		pOutputStream.write(aImei);
		pOutputStream.write(aKid);
	}
}
