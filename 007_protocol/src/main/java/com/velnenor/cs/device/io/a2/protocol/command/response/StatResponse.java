/*
 * Decodes and encodes a file status reply: a directory flag byte, then three 4-byte fields for
 * access rights, file size and last modification time in seconds. decodeFromStream reads them in
 * that order, rejecting a missing or out-of-range flag and any access rights the
 * FileSystemAccessRights constructor refuses, and turns the seconds into a java.util.Date.
 * encodeToStream writes the same layout from the stored fields, and toString joins the four values
 * into one line.
 */
package com.velnenor.cs.device.io.a2.protocol.command.response;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.protocol.filesystem.FileSystemAccessRights;
import com.velnenor.cs.generic.bytes.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class StatResponse extends ApplicationLayerCommand implements ApplicationLayerCommandNonStreamingInterface
{
	private static LoggerInterface aLogger = LoggingHandler.createLogger();

	private boolean aDirectory;
	private FileSystemAccessRights aAccessRights;
	/**
	 * Kept as a long so the unsigned 32-bit size from decodeUint32 stays positive.
	 */
	private long aFileSize;
	private Date aLastModified;

	private StatResponse(boolean pDirectory, FileSystemAccessRights pAccessRights, long pFileSize, Date pLastModified)
	{
		super(46, true);
		aDirectory = pDirectory;
		aAccessRights = pAccessRights;
		aFileSize = pFileSize;
		aLastModified = pLastModified;
	}

	public FileSystemAccessRights getAccessRights()
	{
		return aAccessRights;
	}

	public boolean isDirectory()
	{
		return aDirectory;
	}

	public long getFileSize()
	{
		return aFileSize;
	}

	public Date getLastModified()
	{
		return aLastModified;
	}

	@Override
	public void encodeToStream(OutputStream pOutputStream) throws IOException
	{
		// The flag is written as 1 or 0, the only two values decodeFromStream accepts.
		if (aDirectory)
		{
			pOutputStream.write(1);
		}
		else
		{
			pOutputStream.write(0);
		}
		// Access rights go out in their integer form as a 4-byte field; decoding keeps only the
		// low three bits of it.
		pOutputStream.write(ByteUtils.intToBytes((int)aAccessRights.toIntegerRepresentation(), 4, true));
		// The modification time after this is divided down to whole seconds, dropping
		// milliseconds: 1500 ms becomes 1, which decodes back as 1000 ms.
		pOutputStream.write(ByteUtils.intToBytes((int)aFileSize, 4, true));
		// Stat protocol uses seconds, Java dates are in milliseconds.
		pOutputStream.write(ByteUtils.intToBytes((int)(aLastModified.getTime() / 1000), 4, true));
	}

	public static StatResponse decodeFromStream(InputStream pInputStream) throws IOException
	{
		boolean lDirectory = false;
		// read() gives -1 at end of stream and 0 to 255 otherwise; the branches below split that
		// into missing, false, true and invalid, so a byte 2 is rejected.
		int lRawDirectory = pInputStream.read();

		if (lRawDirectory == -1)
		{
			String lLoggerMessage = "Not enough data to decode directory stat";

			aLogger.warn(A2ProtocolErrorCodes.EC_F7_0B7,
			    "A2 protocol violation: " + lLoggerMessage);
			throw new RemoteErrorException(lLoggerMessage);
		}
		else if (lRawDirectory == 0)
		{
			lDirectory = false;
		}
		else if (lRawDirectory == 1)
		{
			lDirectory = true;
		}
		else
		{
			String lLoggerMessage = "Invalid value for directory stat";

			aLogger.warn(A2ProtocolErrorCodes.EC_F7_0B8,
			    "A2 protocol violation: " + lLoggerMessage);
			throw new RemoteErrorException(lLoggerMessage);
		}

		// The catch always throws, so a null here never reaches the constructor.
		FileSystemAccessRights lAccessRights = null;
		try
		{
			// Only the lowest three bits are kept as access rights.
			long lRawAccessRights = decodeUint32(pInputStream) & 0x07;
			// After the mask the value is 0 to 7, e.g. raw 13 becomes 5, before
			// FileSystemAccessRights is built from it.
			lAccessRights = new FileSystemAccessRights(lRawAccessRights);
		}
		catch (IllegalArgumentException pE)
		{
			// An IllegalArgumentException from the access rights step is turned into a
			// RemoteErrorException, so callers see the same failure type as for the other
			// malformed fields.
			String lLoggerMessage = "Failed to decode access rights: " + pE.getMessage();

			aLogger.warn(A2ProtocolErrorCodes.EC_F7_0B9,
			    "A2 protocol violation: " + lLoggerMessage);
			throw new RemoteErrorException(lLoggerMessage);
		}

		// File size and then modification time are read after the access rights in this fixed
		// order.
		long lFileSize = decodeUint32(pInputStream);
		// Stat protocol uses seconds, Java dates are in milliseconds.
		long lLastModified = decodeUint32(pInputStream) * 1000;

		// The millisecond value was computed as a long, so even the largest 4-byte value,
		// 4294967295 seconds, becomes 4294967295000 ms without overflow.
		return new StatResponse(lDirectory, lAccessRights, lFileSize, new Date(lLastModified));
	}

	@Override
	public String toString()
	{
		// Builds one line from the four fields; the access rights and date appear through their
		// own toString.
		StringBuffer lBuffer = new StringBuffer();
		lBuffer.append("Dir: " + aDirectory);
		lBuffer.append(", access: " + aAccessRights);
		lBuffer.append(", size: " + aFileSize);
		lBuffer.append(", modified: " + aLastModified);

		return lBuffer.toString();
	}
}
