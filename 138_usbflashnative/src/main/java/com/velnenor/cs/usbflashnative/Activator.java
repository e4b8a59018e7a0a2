/*
 * Bundle activator that, on start, logs the osgi.arch system property and loads the USBFlash
 * native library; stop does nothing.
 */
package com.velnenor.cs.usbflashnative;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	private static LoggerInterface aLogger = LoggingHandler.createLogger();

	private static final String USB_FLASH_SHARED_LIBRARY = "USBFlash";

	public void start(BundleContext pContext) throws Exception {
		aLogger.info("USBFlash starting with osgi.arch=" + System.getProperty("osgi.arch"));
		// The JVM maps the name per platform and throws UnsatisfiedLinkError if the library is not
		// found.
		System.loadLibrary(USB_FLASH_SHARED_LIBRARY);
	}

	public void stop(BundleContext pContext) throws Exception {
		// IGNORE
	}

}
