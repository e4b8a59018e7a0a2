package com.velnenor.cs.ma.fc.core.adapter.logger;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.util.function.Function;

/**
 * Runs in the program's bundles (FrameworkRunner): writes to the log before and after the login of a user, whose log
 * the core's start after the login sets up (LogController). Gives nothing.
 */
public class UserLogin implements Function<String, String> {

    @Override
    public String apply(String pUserName) {
        LoggerInterface vLogger = LoggingHandler.createLogger();
        vLogger.info("before login");
        try {
            new LogController(true).setUpLogging(pUserName);
        } catch (InitLoggerException pEx) {
            throw new IllegalStateException(pEx);
        }
        vLogger.info("after login");
        return null;
    }
}
