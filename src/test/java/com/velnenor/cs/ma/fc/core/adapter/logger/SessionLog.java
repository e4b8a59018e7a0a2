package com.velnenor.cs.ma.fc.core.adapter.logger;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.logging.TrackingLogHandler;

import java.util.function.Function;

/**
 * Runs in the program's bundles (FrameworkRunner): the threads of two device sessions write to the log, as a device
 * session's thread does once bound to its session. Gives the log of the given session, as its tracking gets it.
 */
public class SessionLog implements Function<String, String> {

    @Override
    public String apply(String pSessionId) {
        LoggerInterface vLogger = LoggingHandler.createLogger();
        for (String vSession : new String[] {"session-1", "session-2"}) {
            vLogger.bindToSession(vSession);
            vLogger.info("flashing " + vSession);
        }
        vLogger.removeSessionBindings();
        return TrackingLogHandler.getInstance().getLogsForSession(pSessionId);
    }
}
