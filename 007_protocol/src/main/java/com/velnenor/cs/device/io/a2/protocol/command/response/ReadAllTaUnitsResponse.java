/*
 * Decodes and encodes a reply that lists TA units back to back until the stream ends, each as a
 * 4-byte unit number, a 4-byte data length and that many data bytes. decodeFromStream reads one
 * byte first to tell a clean end of stream from the start of another unit, then completes the
 * header, bounds the size, reads the data and adds a TAUnit to the list. encodeToStream walks the
 * list and writes each unit in the same layout through encodeTaUnit.
 */
package com.velnenor.cs.device.io.a2.protocol.command.response;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.generic.array.ArrayUtils;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.ma.domain.ta.TAUnit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ReadAllTaUnitsResponse extends ApplicationLayerCommand implements
    ApplicationLayerCommandNonStreamingInterface
{
	private static LoggerInterface aLogger = LoggingHandler.createLogger();

	private List<TAUnit> aUnits;

	/**
	 * Upper bound on a unit's data length, checked before allocating so a corrupt length cannot
	 * force a huge array; staying at or below 1000000 also keeps the later cast to int exact.
	 */
	private static final long MAXIMUM_UNIT_SIZE = 1000000;

	private ReadAllTaUnitsResponse(List<TAUnit> pUnits)
	{
		super(66, true);
		aUnits = pUnits;
	}

	public List<TAUnit> getUnits()
	{
		return aUnits;
	}

	public static ReadAllTaUnitsResponse decodeFromStream(InputStream pInputStream) throws IOException
	{
		List<TAUnit> lUnits = new ArrayList<TAUnit>();
		boolean lDone = false;
		// The loop ends only at end of stream on a unit boundary: an empty stream yields an empty
		// list, while an end inside a unit throws.
		while (!lDone)
		{
			// Read first byte of number
			int lNextByte = pInputStream.read();
			if (lNextByte == -1)
			{
				lDone = true;
			}
			else
			{
				// Once the first byte of a unit is seen, the other three bytes of its number must
				// follow; fewer means the unit was cut short.
				byte[] lRemaining = new byte[3];
				if (StreamUtils.fillArray(pInputStream, lRemaining) != 3)
				{
					String lLoggerMessage = "Not enough data to read Uint32 when decoding command";

					aLogger.warn(A2ProtocolErrorCodes.EC_F7_0BD,
					    "A2 protocol violation: " + lLoggerMessage);
					throw new RemoteErrorException(lLoggerMessage);
				}

				// Concatenate to make complete int array
				byte[] lAllBytes = new byte[1];
				lAllBytes[0] = (byte)lNextByte;
				// Rebuilds the four bytes of the unit number; the int that bytesToInt returns is
				// then masked with 0xFFFFFFFFL so it reads as unsigned, e.g. bytes FF FF FF FF
				// give 4294967295 instead of -1.
				lAllBytes = ArrayUtils.concatenateByteArrays(lAllBytes, lRemaining);
				// Construct Uint32 unit number
				long lUnitNumber = ByteUtils.bytesToInt(ByteUtils.getSubByteArray(lAllBytes, 0,
				    lAllBytes.length), true) & 0xFFFFFFFFL;
				// The data length comes right after the unit number and is read through the
				// inherited decodeUint32.
				long lSize = decodeUint32(pInputStream);

				if (lSize > MAXIMUM_UNIT_SIZE)
				{
					String lLoggerMessage = "Maximum unit size exceeded,"
					    + " application will handle units of a maximum size of 0x"
					    + Long.toHexString(MAXIMUM_UNIT_SIZE) + ". Got a unit of size 0x"
					    + Long.toHexString(lSize) + ".";

					aLogger.warn(A2ProtocolErrorCodes.EC_F7_0BE,
					    "A2 protocol violation: " + lLoggerMessage);
					throw new RemoteErrorException(lLoggerMessage);
				}

				// Construct unit data array
				byte[] lUnitData = new byte[(int)lSize];

				// Read unit data
				final long lReceivedUnitDataLength = StreamUtils.fillArray(pInputStream, lUnitData);
				// A length the stream cannot satisfy means the data was truncated; the whole
				// decode fails instead of returning the units read so far.
				if (lReceivedUnitDataLength != lSize)
				{
					String lLoggerMessage = "Not enough data to read unit data decoding command";

					aLogger.warn(A2ProtocolErrorCodes.EC_F7_0BF,
					    "A2 protocol violation: " + lLoggerMessage);
					throw new RemoteErrorException(lLoggerMessage);
				}
				// Construct unit and add to list.
				lUnits.add(new TAUnit(lUnitNumber, lUnitData));
			}
		}

		return new ReadAllTaUnitsResponse(lUnits);
	}

	@Override
	public void encodeToStream(OutputStream pOutputStream) throws IOException
	{
		// Units go out in list order, the order decodeFromStream built them in, with no count
		// prefix since the end of the stream closes the list.
		for (int lI = 0; lI < aUnits.size(); lI++)
		{
			encodeTaUnit(pOutputStream, aUnits.get(lI));
		}
	}

	private void encodeTaUnit(OutputStream pOutputStream, TAUnit pTaUnit) throws IOException
	{
		// The (int) cast keeps the low 32 bits of the unit number, so numbers above
		// Integer.MAX_VALUE still fit the 4-byte field; 4294967295 becomes -1, whose bits are all
		// ones.
		pOutputStream.write(ByteUtils.intToBytes((int)pTaUnit.getUnitNumber(), 4, true));
		// The length is taken from the data array itself, so it always matches the bytes written
		// on the next line.
		pOutputStream.write(ByteUtils.intToBytes(pTaUnit.getUnitData().length, 4, true));
		pOutputStream.write(pTaUnit.getUnitData());
	}
}
