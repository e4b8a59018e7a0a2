package com.velnenor.cs.ma.fc.core.adapter.logger;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;

/**
 * Util class for printing session properties to the logger
 */
public final class PrintPropertiesUtil
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** PrintPropertiesUtil constructor */
    private PrintPropertiesUtil() {}

    /**
     * Logs local properties.
     *
     * @param pIsOnline If the server is online.
     */
    public static void logProperties(boolean pIsOnline)
    {
        aLogger.info("### Printining local properties ###");
        // Read from the session at call time, so before login this can print "null".
        aLogger.info("User name - " + SessionProperties.getInstance().getUserName());
        aLogger.info("Server online - " + pIsOnline);
        aLogger.info("### done printining local properties ###");
    }
}
