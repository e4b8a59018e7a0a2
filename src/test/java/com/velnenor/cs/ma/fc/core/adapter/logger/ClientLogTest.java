package com.velnenor.cs.ma.fc.core.adapter.logger;

import com.velnenor.cs.ma3.client.emma.ui.preferences.EmmaUIPreferences;
import com.velnenor.cs.osgi.util.FrameworkRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Guards the client's log with the log4j configuration that the program ships: the program's bundles run in Equinox
 * with the build's configuration (FrameworkRunner, up to the libraries), where the login moves the log to the file
 * of the user, which Collect Log Files takes, and the lines of a device session are the session's log that
 * its tracking carries.
 */
public class ClientLogTest {

    @ClassRule
    public static TemporaryFolder aTmp = new TemporaryFolder();

    private static File aLogFolder;
    private static FrameworkRunner aFramework;

    @BeforeClass
    public static void setUp() throws Exception {
        aLogFolder = aTmp.newFolder("log");
        System.setProperty("logFolder", aLogFolder.getPath());
        // The date in the files' names is the one of the program's configuration, not the tests' outside Equinox.
        System.clearProperty("logFileDatePattern");
        aFramework = new FrameworkRunner(aTmp.newFolder("configuration"), 5);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        aFramework.close();
    }

    @Test
    public void testCollectLogFilesTakesTheLogOfTheUser() throws Exception {
        aFramework.run("com.velnenor.cs.ma.fc.core.adapter", UserLogin.class, "operator");

        Pattern vCollected = Pattern.compile(EmmaUIPreferences.COLLECT_LOGS_REGEX.getDefault());
        File[] vFiles = aLogFolder.listFiles(pFile -> {
            Matcher vMatcher = vCollected.matcher(pFile.getName());
            return vMatcher.matches() && "operator".equals(vMatcher.group(1));
        });
        Assert.assertEquals(1, vFiles.length);
        Assert.assertFalse(new File(aLogFolder, "emma_operator.log").exists());
        String vLog = Files.readString(vFiles[0].toPath());
        Assert.assertTrue(vLog, vLog.contains("before login") && vLog.contains("after login"));
    }

    @Test
    public void testTheSessionLogHoldsTheLinesOfTheSession() throws Exception {
        String vLog = aFramework.run("com.velnenor.cs.ma.fc.core.adapter", SessionLog.class, "session-1");

        Assert.assertTrue(vLog, vLog.contains("flashing session-1"));
        Assert.assertFalse(vLog, vLog.contains("flashing session-2"));
    }
}
