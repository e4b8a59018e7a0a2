/*
 * Streaming channel that carries data and DFU requests to one USB device through a native
 * interface obtained from the factory at construction. Opening asks the native side for a channel
 * index, which each later read, write, DFU call and close passes back. Opens and closes are
 * serialized across all instances by one shared lock, while reads, writes and DFU calls run
 * without it. The channel is marked valid as soon as it is constructed, before any open.
 */
package com.velnenor.cs.usbflashnative.api;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.ChannelReadException;
import com.velnenor.cs.ma.fc.device.channel.StreamingChannelImpl;
import com.velnenor.cs.osdeviceservice.api.DeviceNode;
import com.velnenor.cs.usbflashnative.factory.USBFlashNativeFactory;

import java.io.IOException;

public class USBChannel extends StreamingChannelImpl implements DFUChannel {

	protected USBFlashNative aUsbFlashNative;
	private static final int DEFAULT_WRITE_TIMEOUT = 30000;
	private static final int DEFAULT_PACKAGE_SIZE = 64 * 1024;
	private static final int MAX_PACKAGE_SIZE = 512 * 1024;
	private static final int MIN_PACKAGE_SIZE = 4 * 1024;
	/**
	 * Stays -1 until internalOpen succeeds, so calls made before that pass -1 to the native side.
	 */
	private int aNativeIndex = -1;
	private int aPackageSize = DEFAULT_PACKAGE_SIZE;

	private static LoggerInterface aLogger = LoggingHandler.createLogger();

	/**
	 * Static, so opens and closes of every channel in the JVM run one at a time.
	 */
	private static Object aSynchObject = new Object();

	public USBChannel(final DeviceNode pDeviceNode) {
		super(pDeviceNode);
		aUsbFlashNative = USBFlashNativeFactory.getUSBFlashNative();
		setValid(true);
	}
	
	/**
	 * Clamps into 4 KiB to 512 KiB, with 0 selecting the 64 KiB default; for example 1000 or any
	 * negative value becomes 4096, and 600000 becomes 524288.
	 */
	public void setMaxBufferSize(int pPackageSize){
		if(pPackageSize > MAX_PACKAGE_SIZE){
			aPackageSize = MAX_PACKAGE_SIZE;
		}else if(pPackageSize == 0){
			aPackageSize = DEFAULT_PACKAGE_SIZE;
		}else if(pPackageSize < MIN_PACKAGE_SIZE){
			aPackageSize = MIN_PACKAGE_SIZE;
		}else{
			aPackageSize = pPackageSize;
		}
	}

	protected void internalOpen() throws IOException {
		try {
			synchronized (aSynchObject) {
				aNativeIndex = aUsbFlashNative.openChannel(getUniqueDeviceId().getUniqueDeviceId(), false);
			}
		} catch (IOException pEx) {
			final String vMessage = "Got IOException during open on USB com: " + pEx.getMessage();
			aLogger.info(vMessage);
			aLogger.trace(pEx);
			// The native IOException is logged with its stack trace and replaced by a
			// ChannelException carrying the same message.
			throw new ChannelException(vMessage);
		}
	}

	protected boolean internalClose() {
		synchronized (aSynchObject) {
			aUsbFlashNative.close(aNativeIndex);
			aLogger.debug("USB channel closed");
		}
		return true;
	}

	protected int getMaxBufferSize() {
		return aPackageSize;
	}

	protected boolean internalWriteBytes(final byte[] pData) throws IOException {
		// Every write uses the fixed 30-second timeout, independent of the timeout callers give
		// for reads.
		return aUsbFlashNative.writeBytes(aNativeIndex, pData, DEFAULT_WRITE_TIMEOUT);
	}

	protected byte[] internalReadBytes(final int pTimeout) throws IOException {
		boolean vFirstTry = true;
		final long vStartTime = System.currentTimeMillis();
		byte[] vData;
		// Null or empty results count as no data and the read is repeated, each attempt with the
		// full pTimeout, until data arrives or total elapsed time reaches pTimeout.
		for (vData = aUsbFlashNative.readBytes(aNativeIndex, pTimeout); vData == null || vData.length == 0; vData = aUsbFlashNative
				.readBytes(aNativeIndex, pTimeout)) {
			final long vTimeSpent = System.currentTimeMillis() - vStartTime;
			// Checked only after a read returns; with pTimeout 1000, an empty read at 400 ms
			// retries, and a second empty one ending at 1000 ms throws.
			if (vTimeSpent >= pTimeout) {
				throw new ChannelReadException("Timeout during read (" + pTimeout
						+ "). One or several \"No data\" was delivered when data was expected.");
			}
			// Only the first empty result is logged, so a fast retry loop does not flood the log.
			if (vFirstTry) {
				aLogger.debug("Got no data from native read after " + vTimeSpent + " ms. Timeout is " + pTimeout
						+ " ms. Trying again util data is received or timeout is reached...");
				vFirstTry = false;
			}
		}

		return vData;
	}

	/**
	 * Get channel index
	 *
	 * @return the index
	 */
	public int getChannelIndex() {
		return aNativeIndex;
	}

	/**
	 * Each DFU method forwards directly to the native side with this channel's index, outside the
	 * shared lock.
	 */
	@Override
	public boolean switchToDFU() throws IOException {
		return aUsbFlashNative.switchToDFU(aNativeIndex);
	}

	@Override
	public byte[] getStatusDFU() throws IOException {
		return aUsbFlashNative.getStatusDFU(aNativeIndex);
	}

	@Override
	public boolean downloadDFU(byte[] pData) throws IOException {
		return aUsbFlashNative.downloadDFU(aNativeIndex, pData);
	}

	@Override
	public boolean clearStatusDFU() throws IOException {
		return aUsbFlashNative.clearStatusDFU(aNativeIndex);
	}

	@Override
	public int getStateDFU() throws IOException {
		return aUsbFlashNative.getStateDFU(aNativeIndex);
	}
	
	@Override
	public boolean abortDFU() throws IOException {
		return aUsbFlashNative.abortDFU(aNativeIndex);
	}

	@Override
	public String toString() {
		return "USBCommunicationChannel" + "; index=" + aNativeIndex;
	}

}
