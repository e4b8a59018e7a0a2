package com.velnenor.cs.ma.fc.core.adapter.logger;

import com.velnenor.cs.osgi.util.FrameworkRunner;

import java.io.File;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Guards the System Log page: the level chosen there is kept in the configuration area, and the core's
 * next start, which begins at the level of the log4j configuration, takes it. The program's bundles run in Equinox
 * with the build's configuration (FrameworkRunner, up to the libraries).
 */
public class SystemLogLevelTest {

    @Rule
    public TemporaryFolder aTmp = new TemporaryFolder();

    @Test
    public void testTheChosenLevelIsTheLevelOfTheNextStart() throws Exception {
        System.setProperty("logFolder", aTmp.newFolder("log").getPath());
        File vFolder = aTmp.newFolder("framework");
        try (FrameworkRunner vFramework = new FrameworkRunner(vFolder, 5)) {
            vFramework.run("com.velnenor.cs.ma3.client.emma.ui", SystemLogChoice.class, "Trace");
            String vKept = Files.readString(new File(vFolder, "configuration/.settings/logging.prefs").toPath());
            Assert.assertTrue(vKept, vKept.contains("LOG_LEVEL_AT_STARTUP=TRACE"));

            Assert.assertEquals("TRACE", vFramework.run("com.velnenor.cs.ma.fc.core.adapter", StartLevel.class, "DEBUG"));
        }
    }
}
