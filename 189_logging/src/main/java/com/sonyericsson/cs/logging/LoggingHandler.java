package com.sonyericsson.cs.logging;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.LoggerConfig;

/**
 * Creates the loggers of the program and controls the log4j configuration behind them: the log
 * level and the file that the log is written to.
 */
public final class LoggingHandler {

    private LoggingHandler() {
    }

    /**
     * Creates a logger named after the calling class.
     *
     * @return The logger.
     */
    public static LoggerInterface createLogger() {
        Class<?> vCaller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
        return createLogger(vCaller);
    }

    /**
     * Creates a logger named after a class.
     *
     * @param pClass The class.
     * @return The logger.
     */
    public static LoggerInterface createLogger(Class<?> pClass) {
        return createLogger(pClass.getName());
    }

    /**
     * Creates a logger with a name.
     *
     * @param pName The name of the logger.
     * @return The logger.
     */
    public static LoggerInterface createLogger(String pName) {
        return new Log4jLogger(LogManager.getLogger(pName));
    }

    /**
     * Sets the level of all loggers.
     *
     * @param pLevel The level.
     */
    public static void setLoggingLevel(Level pLevel) {
        Configurator.setAllLevels(LogManager.ROOT_LOGGER_NAME, pLevel);
    }

    /**
     * @return The level of the root logger.
     */
    public static Level getLoggingLevel() {
        return LogManager.getRootLogger().getLevel();
    }

    /**
     * Moves the log from the start-up file to the file of no user.
     */
    public static void initDestinationFile() throws ReflectiveOperationException, GeneralSecurityException,
        IOException {
        setUsername(Optional.empty());
    }

    /**
     * Moves the log from the start-up file to the file of a user: each {@link EmmaFileAppender}
     * of the configuration is replaced by the one for the user.
     *
     * @param pUsername The user name for the file name, or empty for the file of no user.
     */
    public static synchronized void setUsername(Optional<String> pUsername) throws ReflectiveOperationException,
        GeneralSecurityException, IOException {
        LoggerContext vContext = (LoggerContext) LogManager.getContext(false);
        Configuration vConfiguration = vContext.getConfiguration();
        List<LoggerConfig> vLoggerConfigs = new ArrayList<>(vConfiguration.getLoggers().values());
        vLoggerConfigs.add(vConfiguration.getRootLogger());
        for (Appender vAppender : new ArrayList<>(vConfiguration.getAppenders().values())) {
            if (vAppender instanceof EmmaFileAppender) {
                Appender vReplacement = ((EmmaFileAppender) vAppender)
                    .replaceWithUsernameAppender(pUsername, vConfiguration).getOutputStreamAppender();
                List<LoggerConfig> vUsers = new ArrayList<>();
                for (LoggerConfig vLoggerConfig : vLoggerConfigs) {
                    if (vLoggerConfig.getAppenders().containsKey(vAppender.getName())) {
                        vUsers.add(vLoggerConfig);
                    }
                }
                // Each logger takes the replacement in the old appender's place before the old one
                // is stopped, so that what other threads log meanwhile still reaches a file.
                for (LoggerConfig vLoggerConfig : vUsers) {
                    vLoggerConfig.removeAppender(vAppender.getName());
                    vLoggerConfig.addAppender(vReplacement, null, null);
                }
                vConfiguration.getAppenders().put(vAppender.getName(), vReplacement);
                vAppender.stop();
            }
        }
        vContext.updateLoggers();
    }

    /**
     * Stops logging: flushes and closes the files.
     */
    public static void shutdown() {
        LogManager.shutdown();
    }
}
