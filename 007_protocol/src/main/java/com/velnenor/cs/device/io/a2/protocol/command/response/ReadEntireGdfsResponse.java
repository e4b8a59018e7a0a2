/*
 * Turns a GDFS listing reply into a list of GdfsUnit objects and back. decodeFromStream loops
 * until end of stream: it reads one byte to detect the end, completes a first 4-byte number kept
 * as the unit number, reads a second as the block number and a third as the data length, bounds
 * that length and reads the data. The log command id passed to decodeFromStream or the public
 * constructor is handed to the base class together with fixed values. encodeToStream writes each
 * unit through encodeUnit as three 4-byte fields followed by the data.
 */
package com.velnenor.cs.device.io.a2.protocol.command.response;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.command.GdfsRelatedApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.protocol.gdfs.GdfsUnit;
import com.velnenor.cs.generic.array.ArrayUtils;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Response listing GDFS units, each as 4-byte block number, 4-byte unit number, 4-byte length
 * and the data, repeated until end of stream.
 */
public class ReadEntireGdfsResponse extends GdfsRelatedApplicationLayerCommand implements
    ApplicationLayerCommandNonStreamingInterface
{
	private static LoggerInterface aLogger = LoggingHandler.createLogger();

	/**
	 * Limit on a unit's data length, enforced before the data array is allocated.
	 */
	private static final long MAXIMUM_UNIT_SIZE = 1000000;

	private List<GdfsUnit> aUnits;

	/**
	 * The only public constructor among these responses, so callers can build a listing from their
	 * own units rather than only by decoding.
	 */
	public ReadEntireGdfsResponse(int pLogCommandId, List<GdfsUnit> pUnits)
	{
		super(pLogCommandId, 24, 31, true);
		aUnits = pUnits;
	}

	public List<GdfsUnit> getUnits()
	{
		return aUnits;
	}

	public static ReadEntireGdfsResponse decodeFromStream(InputStream pInputStream, int pLogCommandId) throws IOException
	{
		List<GdfsUnit> lUnits = new ArrayList<GdfsUnit>();
		boolean lDone = false;
		while (!lDone)
		{
			// Read first byte of number
			int lNextByte = pInputStream.read();
			// End of stream is accepted only here, between units; an empty stream decodes to an
			// empty list.
			if (lNextByte == -1)
			{
				lDone = true;
			}
			else
			{
				byte[] lRemaining = new byte[3];
				// Once a unit has started, the remaining three bytes of its first number must be
				// present or the reply is truncated.
				if (StreamUtils.fillArray(pInputStream, lRemaining) != 3)
				{
					String lLoggerMessage = "Not enough data to read Uint32 when decoding command";

					aLogger.warn(A2ProtocolErrorCodes.EC_F7_0BA,
					    "A2 protocol violation: " + lLoggerMessage);
					throw new RemoteErrorException(lLoggerMessage);
				}

				// Concatenate to make complete int array
				byte[] lAllBytes = new byte[1];
				lAllBytes[0] = (byte)lNextByte;
				// Reassembles the first number; masking the int from bytesToInt with 0xFFFFFFFFL
				// reads it as unsigned, so an all-ones value becomes 4294967295 rather than -1.
				lAllBytes = ArrayUtils.concatenateByteArrays(lAllBytes, lRemaining);
				// Construct Uint32 unit number
				long lUnitNumber = ByteUtils.bytesToInt(ByteUtils.getSubByteArray(lAllBytes, 0,
				    lAllBytes.length), true) & 0xFFFFFFFFL;
				// The two numbers that follow both come from the inherited decodeUint32, block
				// number first and then the data length.
				long lBlockNumber = decodeUint32(pInputStream);
				long lSize = decodeUint32(pInputStream);

				// A size above 1000000 throws here, and any size that passes fits an int, so the
				// cast in the allocation below is exact.
				if (lSize > MAXIMUM_UNIT_SIZE)
				{
					String lLoggerMessage = "Maximum unit size exceeded,"
					    + " application will handle units of a maximum size of 0x"
					    + Long.toHexString(MAXIMUM_UNIT_SIZE) + ". Got a unit of size 0x"
					    + Long.toHexString(lSize) + ".";

					aLogger.warn(A2ProtocolErrorCodes.EC_F7_0BB,
					    "A2 protocol violation: " + lLoggerMessage);
					throw new RemoteErrorException(lLoggerMessage);
				}

				// Construct unit data array
				byte[] lUnitData = new byte[(int)lSize];

				// Read unit data
				final long lReceivedUnitDataLength = StreamUtils.fillArray(pInputStream, lUnitData);
				// Fewer data bytes than announced means truncation, and the whole listing is
				// rejected, not just this unit.
				if (lReceivedUnitDataLength != lSize)
				{
					String lLoggerMessage = "Not enough data to read unit data decoding command";

					aLogger.warn(A2ProtocolErrorCodes.EC_F7_0BC,
					    "A2 protocol violation: " + lLoggerMessage);
					throw new RemoteErrorException(lLoggerMessage);
				}
				// Construct unit and add to list.
				lUnits.add(new GdfsUnit(lUnitNumber, lBlockNumber, lUnitData));
			}
		}

		return new ReadEntireGdfsResponse(pLogCommandId, lUnits);
	}

	@Override
	public void encodeToStream(OutputStream pOutputStream) throws IOException
	{
		// Writes every unit in list order with no count prefix; as in decodeFromStream, the end of
		// the stream marks the end of the list.
		for (int lI = 0; lI < aUnits.size(); lI++)
		{
			encodeUnit(aUnits.get(lI), pOutputStream);
		}
	}

	private void encodeUnit(GdfsUnit pUnit, OutputStream pOutputStream) throws IOException
	{
		// Block number before unit number, the order decodeFromStream hands them to GdfsUnit.
		pOutputStream.write(ByteUtils.intToBytes((int)pUnit.getBlockNumber(), 4, true));
		// The (int) casts keep the low 32 bits, so unsigned numbers above Integer.MAX_VALUE still
		// go out as their four bytes.
		pOutputStream.write(ByteUtils.intToBytes((int)pUnit.getUnitNumber(), 4, true));
		// The length is derived from the data array, so it always agrees with the bytes written
		// after it.
		pOutputStream.write(ByteUtils.intToBytes(pUnit.getUnitData().length, 4, true));
		pOutputStream.write(pUnit.getUnitData());
	}
}
