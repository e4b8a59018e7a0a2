package com.velnenor.cs.usbflashnative.impl;

import com.velnenor.cs.usbflashnative.api.USBFlashNative;

import java.io.IOException;

/**
 * All methods are backed by the USBFlash native library, which the bundle activator loads when the
 * bundle starts.
 */
public class USBFlashNativeImpl implements USBFlashNative {

	@Override
	public native int openChannel(String pUniqueDeviceId, boolean pFlag) throws IOException;

	@Override
	public native void close(int pIndex);

	@Override
	public native boolean writeBytes(int pIndex, byte[] pData, int pTimeout) throws IOException;

	@Override
	public native byte[] readBytes(int pIndex, int pTimeout) throws IOException;

	@Override
	public native boolean switchToDFU(int pIndex) throws IOException;

	@Override
	public native byte[] getStatusDFU(int pIndex) throws IOException;

	@Override
	public native boolean downloadDFU(int pIndex, byte[] pData) throws IOException;

	@Override
	public native boolean clearStatusDFU(int pIndex) throws IOException;

	@Override
	public native int getStateDFU(int pIndex) throws IOException;

	@Override
	public native boolean abortDFU(int pIndex) throws IOException;

}
