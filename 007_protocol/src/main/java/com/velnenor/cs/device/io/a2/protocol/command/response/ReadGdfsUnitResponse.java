/*
 * Wraps a reply whose entire body is the raw data of one GDFS unit. decodeFromStream copies
 * everything left in the stream into a ByteArrayOutputStream through StreamUtils.inputToOutput and
 * stores the resulting array, and encodeToStream writes that array back unchanged.
 */
package com.velnenor.cs.device.io.a2.protocol.command.response;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.command.GdfsRelatedApplicationLayerCommand;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReadGdfsUnitResponse extends GdfsRelatedApplicationLayerCommand implements
    ApplicationLayerCommandNonStreamingInterface
{
	private byte[] aData;

	private ReadGdfsUnitResponse(int pLogCommandId, byte[] pData)
	{
		super(pLogCommandId, 23,
		    30, true);
		aData = pData;
	}

	public byte[] getData()
	{
		return aData;
	}

	@Override
	public void encodeToStream(OutputStream pOutputStream) throws IOException
	{
		pOutputStream.write(aData);
	}

	public static ReadGdfsUnitResponse decodeFromStream(InputStream pInputStream, int pLogCommandId) throws IOException
	{
		ByteArrayOutputStream lByteArrayOutputStream = new ByteArrayOutputStream();
		// No length field frames the data and no size limit is applied, so the end of the stream
		// is the end of the unit.
		StreamUtils.inputToOutput(pInputStream, lByteArrayOutputStream, 2048, true);

		return new ReadGdfsUnitResponse(pLogCommandId, lByteArrayOutputStream.toByteArray());
	}
}
