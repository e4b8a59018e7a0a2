/*
 * Starts the bundle by logging the osgi.arch system property and then loading the
 * S1SLEngineWrapper native library by name; stop releases nothing.
 */
package com.velnenor.cs.s1sl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private static String S1SLENGINE_WRAPPER = "S1SLEngineWrapper";

    @Override
    public void start(final BundleContext pContext) throws Exception {

        aLogger.info("S1SLEngine starting with osgi.arch=" + System.getProperty("osgi.arch"));

        // If the library is not on the library path, System.loadLibrary throws
        // UnsatisfiedLinkError and start fails.
        System.loadLibrary(S1SLENGINE_WRAPPER);
    }

    @Override
    public void stop(final BundleContext pContext) throws Exception {
    }
}
