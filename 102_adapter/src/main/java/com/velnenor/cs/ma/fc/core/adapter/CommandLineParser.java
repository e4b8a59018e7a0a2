package com.velnenor.cs.ma.fc.core.adapter;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

/**
 * Parser for parsing command line arguments.
 */
class CommandLineParser {

    /** Logger for this class. */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** Flag indicating desire to do an update */
    private boolean aIsPerformUpdate = false;

    /**
     * Handle a command line argument.
     *
     * @param pArgument the argument to handle
     */
    private void handleArgument(String pArgument) {
        // Matched case-insensitively, so "-PerformUpdate" also sets the flag; other arguments are
        // ignored.
        if (pArgument.equalsIgnoreCase("-performupdate")) {
            aIsPerformUpdate = true;
        }
    }

    /**
     * Check if the update should be performed automatically.
     *
     * @return {@code true} if update should be performed automatically, otherwise {@code false}
     */
    public boolean isPerformUpdate() {
        return aIsPerformUpdate;
    }

    /**
     * Parse the input command line arguments.
     *
     * @param pArgs the command line arguments
     */
    public void parse(String[] pArgs) {
        aLogger.info("Client starting...");
        // Arguments are logged with one-based positions; an empty array only logs the start
        // message.
        for (int vI = 0; vI < pArgs.length; vI++) {
            aLogger.debug("Startup argument (" + (vI + 1) + "): " + pArgs[vI]);
            handleArgument(pArgs[vI]);
        }
    }

}
