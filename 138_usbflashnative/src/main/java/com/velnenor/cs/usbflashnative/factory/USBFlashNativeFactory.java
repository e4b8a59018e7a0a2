package com.velnenor.cs.usbflashnative.factory;

import com.velnenor.cs.usbflashnative.api.USBFlashNative;
import com.velnenor.cs.usbflashnative.impl.USBFlashNativeImpl;

public final class USBFlashNativeFactory {
	private USBFlashNativeFactory() {
		// Internal constructor
	}

	/**
	 * Create the USBFlash interface
	 *
	 * @return the USBFlash interface
	 */
	public static USBFlashNative getUSBFlashNative() {
		// Returns a new instance on every call, so each channel holds its own native wrapper.
		return new USBFlashNativeImpl();
	}
}
