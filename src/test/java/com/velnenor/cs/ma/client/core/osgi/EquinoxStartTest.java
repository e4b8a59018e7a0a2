package com.velnenor.cs.ma.client.core.osgi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.Assert;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

/**
 * Starts the program's bundles in Equinox as the README's start command does, with the config.ini
 * that the build writes.
 */
public class EquinoxStartTest {

    @Test
    public void testEveryBundleOfTheBuildBecomesActive() throws Exception {
        File vJars = new File("target/equinox/plugins");
        int vExpected = 0;
        for (String vName : vJars.list()) {
            if (vName.startsWith("emma.")) {
                vExpected++;
            }
        }
        BundleContext vContext = EclipseStarter.startup(new String[] {"-configuration", "target/equinox/configuration"},
            null);
        try {
            List<String> vNotActive = new ArrayList<>();
            int vProjectBundles = 0;
            for (Bundle vBundle : vContext.getBundles()) {
                if (vBundle.getHeaders().get(EmmaBundleStarter.EMMA_START_LEVEL_HEADER) != null) {
                    vProjectBundles++;
                    if (vBundle.getState() != Bundle.ACTIVE) {
                        vNotActive.add(vBundle.getSymbolicName());
                    }
                }
            }
            Assert.assertEquals("[]", vNotActive.toString());
            Assert.assertEquals(vExpected, vProjectBundles);
        } finally {
            // The UI bundles dispose their images on a display thread that only the workbench
            // runs, so their stop would wait for ever: the framework gets a bounded time.
            Bundle vSystemBundle = vContext.getBundle(0);
            vSystemBundle.stop();
            ((Framework) vSystemBundle).waitForStop(10000);
        }
    }
}
