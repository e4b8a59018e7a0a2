/*
 * Wraps a reply whose whole body is the raw data of one TA unit: decodeFromStream drains the
 * remaining stream into a byte array and encodeToStream writes that array back unchanged.
 */
package com.velnenor.cs.device.io.a2.protocol.command.response;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReadTaUnitResponse extends ApplicationLayerCommand implements
    ApplicationLayerCommandNonStreamingInterface
{
	private byte[] aData;

	private ReadTaUnitResponse(byte[] pData)
	{
		super(64, true);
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

	public static ReadTaUnitResponse decodeFromStream(InputStream pInputStream) throws IOException
	{
		ByteArrayOutputStream lByteArrayOutputStream = new ByteArrayOutputStream();
		// Unlike the listing reply, no size bound applies here, so the array holds whatever the
		// stream delivers before it ends.
		StreamUtils.inputToOutput(pInputStream, lByteArrayOutputStream, 2048, true);

		return new ReadTaUnitResponse(lByteArrayOutputStream.toByteArray());
	}
}
