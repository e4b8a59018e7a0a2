/*
 * Runs the A2 handshake over the channel's streaming sub-channel: it completes a five-byte
 * greeting from the device, copies the greeting's sequence byte into a fixed twelve-byte reply and
 * writes that reply back. Reads gather one byte at a time under a read timeout of 1000. A failed
 * write raises an IOException. On success it returns a result holding an identification runner
 * that does no device I/O and reports only null or empty values.
 */
package com.velnenor.cs.device.io.a2.handshake;

import com.velnenor.cs.device.io.a2.A2Protocol;
import com.velnenor.cs.device.io.generic.handshake.DeviceHandshakeResult;
import com.velnenor.cs.device.io.generic.handshake.GenericHandshake;
import com.velnenor.cs.device.io.generic.identification.IdentificationDeviceRestarter;
import com.velnenor.cs.device.io.generic.identification.IdentificationResult;
import com.velnenor.cs.device.io.generic.identification.IdentificationRunner;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.domain.identifier.IdentifiersAndFlags;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma.fc.device.channel.StreamingChannel;

import java.io.IOException;
import java.util.Optional;

/**
 * The A2 handshake
 * Performs the initial handshake sequence of the protocol.
 */
public class A2Handshake implements GenericHandshake {
	private static final int TIMEOUT_1000 = 1000;

	/**
	 * The sequence byte is the last greeting byte, index 4 of a length of 5, and the reply puts it
	 * back at the same index.
	 */
	private static final int SEQUENCE_NBR_INDEX = 4;
	private static final int SEQUENCE_NBR_LENGTH = 5;

	/* (non-Javadoc)
	 * @see com.velnenor.cs.device.io.generic.handshake.GenericHandshake#performHandshake(com.velnenor.cs.ma.fc.device.channel.GenericChannel)
	 */
	@Override
	public DeviceHandshakeResult performHandshake(GenericChannel channel) throws IOException{

		// Seeded with 0xAA as byte 0, so the loop reads only the four remaining bytes, taking the
		// length from 1 up to 5.
		byte[] response = new byte[] {(byte)0xAA};
		channel.getSubChannel(StreamingChannel.class).setReadTimeout(TIMEOUT_1000);
		// Read from channel until 5 bytes are received
		while(response.length < SEQUENCE_NBR_LENGTH) {
			byte[] tmpReadBuffer = channel.getSubChannel(StreamingChannel.class).readBytes(1);
			// Null or empty reads add nothing and the loop tries again, so it ends only once five
			// bytes are held or a read throws.
			if ((tmpReadBuffer != null) && (tmpReadBuffer.length > 0)) {
				// Grows the array by one read's worth: it copies the old bytes and then appends
				// the new ones, so the bytes keep their arrival order.
				byte[] destArr = new byte[response.length + tmpReadBuffer.length];
				System.arraycopy(response, 0, destArr, 0, response.length);
				System.arraycopy(tmpReadBuffer, 0, destArr, response.length, tmpReadBuffer.length);
				response = destArr;
			}
		}

		byte sequenceNbr = response[SEQUENCE_NBR_INDEX];

		// Bytes not set below stay zero, Java's default, for example index 2 and indexes 5 to 9.
		byte[] responseBuf = new byte[12];

		// Send response to device
		responseBuf[0] = (byte)0xAA;
		responseBuf[1] = (byte)0x07;
		responseBuf[3] = (byte)0x01;
		responseBuf[SEQUENCE_NBR_INDEX] = sequenceNbr;
		responseBuf[10] = (byte)0x73;
		responseBuf[11] = (byte)0x88;

		// Send response to channel
		if(!channel.getSubChannel(StreamingChannel.class).writeBytes(responseBuf)) {
			// A false return from writeBytes means the reply was not fully sent, so the handshake
			// fails instead of returning a result.
			throw new IOException("Not all bytes written to device during Z protocol handshake");
		}
		// No exception thrown, the handshake is a success
		return new DeviceHandshakeResult(new IdentificationRunner() {
			@Override
			public String getName() {
				return "A2Identification";
			}
			@Override
			public String getProtocolName() {
				return A2Protocol.class.getSimpleName();
			}
			@Override
			public IdentificationResult runIdentification(
				GenericChannel channel,
				IdentificationDeviceRestarter restarter,
				ProgressMonitor progressMonitor) {
				// Identification does not touch the channel or the restarter; it yields an
				// all-null result, and the platform lookups below return empty values.
				return new IdentificationResult(null, null, null);
			}
			@Override
			public Optional<String> getHWPlatform(String pPlatform) {
				return Optional.empty();
			}
			@Override
			public IdentifiersAndFlags readPlatformSpecificIdentifiers(String pPlatform) {
				return new IdentifiersAndFlags();
			}
		});
	}
}
