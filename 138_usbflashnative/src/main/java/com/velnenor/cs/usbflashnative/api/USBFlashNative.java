package com.velnenor.cs.usbflashnative.api;

import java.io.IOException;

/**
 * The native interface to the USBFlash library. A channel is opened by the unique device id of
 * the device and addressed by the index that open returns.
 */
public interface USBFlashNative {

	/**
	 * Opens a USB channel to the device.
	 *
	 * @param pUniqueDeviceId the unique device id of the device
	 * @param pFlag passed to the native library unchanged
	 * @return the index of the opened channel
	 * @throws IOException if the channel could not be opened
	 */
	int openChannel(String pUniqueDeviceId, boolean pFlag) throws IOException;

	/**
	 * Closes the channel.
	 *
	 * @param pIndex the channel index
	 */
	void close(int pIndex);

	/**
	 * Writes bytes on the channel.
	 *
	 * @param pIndex the channel index
	 * @param pData the bytes to write
	 * @param pTimeout the timeout in milliseconds
	 * @return true if the bytes were written
	 * @throws IOException on error
	 */
	boolean writeBytes(int pIndex, byte[] pData, int pTimeout) throws IOException;

	/**
	 * Reads the bytes that the device delivers on the channel.
	 *
	 * @param pIndex the channel index
	 * @param pTimeout the timeout in milliseconds
	 * @return the bytes read; null or empty if no data was delivered
	 * @throws IOException on error
	 */
	byte[] readBytes(int pIndex, int pTimeout) throws IOException;

	/**
	 * Asks the device to switch from run-time mode to DFU mode.
	 *
	 * @param pIndex the channel index
	 * @return true if the request was accepted
	 * @throws IOException on error
	 */
	boolean switchToDFU(int pIndex) throws IOException;

	/**
	 * Sends DFU_GETSTATUS.
	 *
	 * @param pIndex the channel index
	 * @return the status payload of the device
	 * @throws IOException on error
	 */
	byte[] getStatusDFU(int pIndex) throws IOException;

	/**
	 * Sends DFU_DNLOAD with the given data.
	 *
	 * @param pIndex the channel index
	 * @param pData the block to download
	 * @return true if the block was sent
	 * @throws IOException on error
	 */
	boolean downloadDFU(int pIndex, byte[] pData) throws IOException;

	/**
	 * Sends DFU_CLRSTATUS.
	 *
	 * @param pIndex the channel index
	 * @return true if the request was sent
	 * @throws IOException on error
	 */
	boolean clearStatusDFU(int pIndex) throws IOException;

	/**
	 * Sends DFU_GETSTATE.
	 *
	 * @param pIndex the channel index
	 * @return the state of the device
	 * @throws IOException on error
	 */
	int getStateDFU(int pIndex) throws IOException;

	/**
	 * Sends DFU_ABORT.
	 *
	 * @param pIndex the channel index
	 * @return true if the request was sent
	 * @throws IOException on error
	 */
	boolean abortDFU(int pIndex) throws IOException;

}
