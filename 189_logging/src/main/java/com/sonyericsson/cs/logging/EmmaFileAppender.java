package com.sonyericsson.cs.logging;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Optional;

import org.apache.logging.log4j.core.appender.AbstractOutputStreamAppender;
import org.apache.logging.log4j.core.appender.OutputStreamManager;
import org.apache.logging.log4j.core.appender.rolling.RollingFileManager;
import org.apache.logging.log4j.core.config.Configuration;

/**
 * A file appender whose file name can be changed once the user is known. The logging handler
 * replaces each such appender of the configuration in {@link LoggingHandler#setUsername(Optional)}.
 */
public interface EmmaFileAppender {

    /**
     * Makes the appender that writes to the file of the user.
     *
     * @param pUsername The user name for the file name, or empty for the file of no user.
     * @param pConfiguration The log4j configuration in force.
     * @return The new appender, started.
     */
    EmmaFileAppender replaceWithUsernameAppender(Optional<String> pUsername, Configuration pConfiguration)
        throws ReflectiveOperationException, GeneralSecurityException, IOException;

    /**
     * @return This appender as a log4j appender.
     */
    AbstractOutputStreamAppender<? extends OutputStreamManager> getOutputStreamAppender();

    /**
     * @return The manager of the file that the appender writes.
     */
    RollingFileManager getRollingFileManager();
}
