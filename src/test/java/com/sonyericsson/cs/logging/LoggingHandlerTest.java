package com.sonyericsson.cs.logging;

import java.io.File;
import java.nio.file.Files;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.message.SimpleMessage;
import org.junit.Assert;
import org.junit.Test;

/**
 * Writes through log4j with the appenders of the log4j adapter, as configured in log4j2-test.xml.
 */
public class LoggingHandlerTest {

    private enum TestErrorCodes implements ErrorCode {
        EC_T0_001
    }

    private final LoggerInterface aLogger = LoggingHandler.createLogger();

    @Test
    public void testSessionLogHoldsEntriesOfItsSession() {
        aLogger.bindToSession("session-1");
        aLogger.error(TestErrorCodes.EC_T0_001, "flash failed");
        aLogger.bindToSession("session-2");
        aLogger.info("other device");
        aLogger.bindToAllSessions();
        aLogger.info("system info");
        aLogger.removeSessionBindings();
        aLogger.info("unbound");

        String vLog = TrackingLogHandler.getInstance().getLogsForSession("session-1");
        Assert.assertTrue(vLog, vLog.contains(LoggingHandlerTest.class.getName() + " EC_T0_001: flash failed"));
        Assert.assertTrue(vLog, vLog.contains("system info"));
        Assert.assertFalse(vLog, vLog.contains("other device"));
        Assert.assertFalse(vLog, vLog.contains("unbound"));
        Assert.assertEquals(Optional.empty(), aLogger.getSession());
    }

    @Test
    public void testUsernameMovesLogToTheUsersFile() throws Exception {
        aLogger.info("before login");
        Appender vStartupAppender = ((LoggerContext) LogManager.getContext(false)).getConfiguration()
            .getAppender("file");
        LoggingHandler.setUsername(Optional.of("operator"));
        aLogger.info("after login");
        // A line that another thread was logging to the start-up file's appender as it was replaced
        vStartupAppender.append(Log4jLogEvent.newBuilder().setMessage(new SimpleMessage("during the move")).build());

        File[] vFiles = new File("target/test-logs").listFiles((pDir, pName) -> pName.startsWith("emma_operator_"));
        Assert.assertEquals(1, vFiles.length);
        String vLog = Files.readString(vFiles[0].toPath());
        Assert.assertTrue(vLog, vLog.contains("before login"));
        Assert.assertTrue(vLog, vLog.contains("after login"));
        Assert.assertTrue(vLog, vLog.contains("during the move"));
    }
}
