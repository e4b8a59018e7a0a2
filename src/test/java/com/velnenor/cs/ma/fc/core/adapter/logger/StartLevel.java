package com.velnenor.cs.ma.fc.core.adapter.logger;

import com.sonyericsson.cs.logging.LoggingHandler;

import java.util.function.Function;

import org.apache.logging.log4j.Level;

/**
 * Runs in the program's bundles (FrameworkRunner): the log starts at the given level, as at the level of its
 * configuration, and the core's start makes its log controller. Gives the level of the log then.
 */
public class StartLevel implements Function<String, String> {

    @Override
    public String apply(String pLevelOfTheConfiguration) {
        LoggingHandler.setLoggingLevel(Level.toLevel(pLevelOfTheConfiguration));
        new LogController(true);
        return LoggingHandler.getLoggingLevel().name();
    }
}
