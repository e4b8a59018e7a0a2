package com.velnenor.cs.device.io.gfi.protocol;

import com.velnenor.cs.device.io.gfi.GFIProtocol;
import com.velnenor.cs.device.io.gfi.protocol.utils.GFICommunicationHelper;
import com.velnenor.cs.device.io.gfi.protocol.utils.GFIIdentifierCache;
import com.velnenor.cs.device.io.gfi.protocol.utils.GFIIdentifierParser;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

/**
 * Implementation of the GFI protocol.
 *
 */
class GFIProtocolImpl implements GFIProtocol {

	private GFICommunicationHelper aCommunicationHelper;

	public GFIProtocolImpl() {
		// Version 1 is sent as the first byte of every request, and every ack and response must
		// carry the same byte or the read fails.
		aCommunicationHelper = new GFICommunicationHelper((byte) 1);
	}

	@Override
	public String getDeviceId(GenericChannel channel) throws IOException {
		// Every identifier getter shares one cached identifier string per channel, so only the
		// first call on a channel talks to the device.
		return GFIIdentifierParser.getIdentifier(
				getIdentifierString(channel), "deviceid");
	}

	@Override
	public String getHWId(GenericChannel channel) throws IOException {
		return GFIIdentifierParser.getIdentifier(
				getIdentifierString(channel), "hwid");
	}

	@Override
	public String getModel(GenericChannel channel) throws IOException {
		return GFIIdentifierParser.getIdentifier(
				getIdentifierString(channel), "model");
	}

	@Override
	public String getAppSWId(GenericChannel channel) throws IOException {
		return GFIIdentifierParser.getIdentifier(
				getIdentifierString(channel), "appswid");
	}

	@Override
	public String getAPPSWVersion(GenericChannel channel) throws IOException {
		return GFIIdentifierParser.getIdentifier(
				getIdentifierString(channel), "appswversion");
	}

	/**
	 * Retrieve identifier information for the current channel and device.
	 * Identifiers are fetched automatically the first time a request on
	 * the current channel is made.
	 * @param channel the channel
	 * @return identifier information
	 * @throws IOException if communications failed
	 */
	private String getIdentifierString(GenericChannel channel)
			throws IOException {
		// A null result from the cache means nothing is cached; an empty string from the device is
		// cached and never re-read.
		String idString;

		//Check if we have cached it.
		idString = GFIIdentifierCache.getInstance().getIdentifiers(channel);
		if (idString == null) {
			//Nothing cached, ask the device.
			idString = readIdentifiers(channel);
			GFIIdentifierCache.getInstance().setIdentifiers(channel, idString);
		}
		return idString;
	}

	/**
	 * Retrieve identifier information for the current channel and device.
	 * Reads the information directly from the device without caching it
	 * locally.
	 * @param channel the channel
	 * @return identifier information
	 * @throws IOException if communications failed
	 */
	private String readIdentifiers(GenericChannel channel) throws IOException {
		// The device answers with a fixed 7-byte ack first, then a separate response frame
		// carrying the identifier payload.
		aCommunicationHelper.sendRequest(
				channel,
				GFICommunicationHelper.COMMAND_GET_IDENTIFIERS,
				(byte) 0,
				GFICommunicationHelper.DATA_NONE);
		aCommunicationHelper.verifyAck(
				channel,
				DEFAULT_READ_TIMEOUT);
		byte[] idBytes = aCommunicationHelper.readResponse(
				channel,
				GFICommunicationHelper.COMMAND_GET_IDENTIFIERS,
				DEFAULT_READ_TIMEOUT);
		// Uses the platform default charset. If the response has no payload, the data is null and
		// an empty identifier string is returned.
		if (idBytes == null) {
			return "";
		}
		return new String(idBytes);
	}

	/**
	 * Opens the device flash stream so it writes to flash memory.
	 * @param channel the channel
	 * @param maxBlockSize the flash stream block size
	 * @return flash block size accepted by the device
	 * @throws IOException if communication failed.
	 */
	@Override
	public int openFlashStream(GenericChannel channel, int maxBlockSize) throws IOException {
		// The requested block size is sent as a 4-byte payload, and the device replies with the
		// size it accepts, which callers should use for writes.
		aCommunicationHelper.sendRequest(
				channel,
				GFICommunicationHelper.COMMAND_OPEN_FLASHSTREAM,
				(byte) 0,
				ByteUtils.intToBytes(maxBlockSize, 4, false));
		aCommunicationHelper.verifyAck(
				channel,
				DEFAULT_READ_TIMEOUT);
		byte[] responseBytes = aCommunicationHelper.readResponse(
				channel,
				GFICommunicationHelper.COMMAND_OPEN_FLASHSTREAM,
				DEFAULT_READ_TIMEOUT);

		// The response payload is expected to hold the accepted size as a 4-byte integer in the
		// same byte order as the request.
		return ByteUtils.bytesToInt(responseBytes, false);
	}

	/**
	 * Write a chunk of bytes to the open flash stream.
	 * @param channel the channel
	 * @param data the data to write
	 * @throws IOException if communication failed.
	 */

	@Override
	public void writeFlashStream(GenericChannel channel, byte[] data)
			throws IOException {
		aCommunicationHelper.sendRequest(
				channel,
				GFICommunicationHelper.COMMAND_WRITE_FLASHSTREAM,
				(byte) 0,
				data);
		aCommunicationHelper.verifyAck(
				channel,
				DEFAULT_READ_TIMEOUT);
	}

	/** {@inheritDoc} */

	@Override
	public void closeFlashStream(GenericChannel channel) throws IOException {
		aCommunicationHelper.sendRequest(
				channel,
				GFICommunicationHelper.COMMAND_CLOSE_FLASHSTREAM,
				(byte) 0,
				GFICommunicationHelper.DATA_NONE);
		aCommunicationHelper.verifyAck(
				channel,
				DEFAULT_READ_TIMEOUT);
	}

	/** {@inheritDoc} */

	@Override
	public void eraseUserData(GenericChannel channel) throws IOException {
		aCommunicationHelper.sendRequest(
				channel,
				GFICommunicationHelper.COMMAND_ERASE_USER_DATA,
				(byte) 0,
				GFICommunicationHelper.DATA_NONE);
		aCommunicationHelper.verifyAck(
				channel,
				DEFAULT_READ_TIMEOUT);
	}

	/** {@inheritDoc} */

	@Override
	public int shutdown(GenericChannel channel) throws IOException {
		aCommunicationHelper.sendRequest(
				channel,
				GFICommunicationHelper.COMMAND_SHUTDOWN,
				(byte) 0,
				GFICommunicationHelper.DATA_NONE);
		// Returns the ack status, which verifyAck limits to the range 0 to 100.
		return aCommunicationHelper.verifyAck(
				channel,
				DEFAULT_READ_TIMEOUT);
	}
}
