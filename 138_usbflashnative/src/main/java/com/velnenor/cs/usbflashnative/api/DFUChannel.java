package com.velnenor.cs.usbflashnative.api;

import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

/**
 * A channel that runs the class requests of the USB DFU 1.1 specification on a device in DFU
 * (device firmware upgrade) mode.
 */
public interface DFUChannel extends GenericChannel {

	/**
	 * Asks the device to switch from run-time mode to DFU mode.
	 *
	 * @return true if the request was accepted
	 * @throws IOException on error
	 */
	boolean switchToDFU() throws IOException;

	/**
	 * Sends DFU_GETSTATUS.
	 *
	 * @return the status payload of the device (bStatus, bwPollTimeout, bState, iString)
	 * @throws IOException on error
	 */
	byte[] getStatusDFU() throws IOException;

	/**
	 * Sends DFU_DNLOAD with the given data. A zero length block starts the manifestation.
	 *
	 * @param pData the block to download
	 * @return true if the block was sent
	 * @throws IOException on error
	 */
	boolean downloadDFU(byte[] pData) throws IOException;

	/**
	 * Sends DFU_CLRSTATUS.
	 *
	 * @return true if the request was sent
	 * @throws IOException on error
	 */
	boolean clearStatusDFU() throws IOException;

	/**
	 * Sends DFU_GETSTATE.
	 *
	 * @return the state of the device
	 * @throws IOException on error
	 */
	int getStateDFU() throws IOException;

	/**
	 * Sends DFU_ABORT.
	 *
	 * @return true if the request was sent
	 * @throws IOException on error
	 */
	boolean abortDFU() throws IOException;

}
