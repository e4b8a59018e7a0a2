package com.velnenor.cs.ma.client.core.osgi;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.junit.Test;

/**
 * Runs the headless driver installer as the README's command does. Here no driver package stands
 * under setup/drivers and the installer tools are Windows programs, so the install ends with the
 * error exit code 1 (0 is success, 2 a needed restart).
 */
public class DriverInstallerStartTest {

    @Test
    public void testTheInstallerApplicationEndsWithItsExitCode() throws Exception {
        File vEquinox = new File("target/equinox").getAbsoluteFile();
        File vPlugins = new File(vEquinox, "plugins");
        File vFramework = vPlugins.listFiles((pDir, pName) -> pName.startsWith("org.eclipse.osgi-"))[0];
        File vLauncher = vPlugins.listFiles((pDir, pName) -> pName.startsWith("org.eclipse.equinox.launcher-"))[0];
        Process vInstaller = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Dosgi.framework=" + vFramework.toURI(), "-DlogFolder=" + System.getProperty("logFolder"), "-jar",
            vLauncher.getPath(), "-install", vEquinox.getPath(),
            "-configuration", vEquinox + "/configuration-driverinstaller", "-installDriver", "default")
            .redirectErrorStream(true).redirectOutput(new File("target/driverinstaller.log")).start();

        Assert.assertTrue(vInstaller.waitFor(120, TimeUnit.SECONDS));
        Assert.assertEquals(1, vInstaller.exitValue());
    }
}
