package com.velnenor.cs.device.io.servicelogic.mgmnt.impl;

import com.velnenor.cs.osgi.util.BundleClassLoader;

import java.io.File;

import org.easymock.EasyMock;
import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

/**
 * Guards the service-logic management on the OSGi console: the CommandProvider the servicelogic
 * mgmnt Activator registers lists only the service logic bundles of the framework (lslogic), stops the one
 * named by id (stoplogic) and removes those of a name whatever their state (rmbundle). The impl classes are
 * loaded by a bundle-like class loader so that their FrameworkUtil lookup finds a mocked BundleContext;
 * commands are called by name as the Equinox console does.
 */
public class CommandLineTest {

    @Rule
    public TemporaryFolder vTemp = new TemporaryFolder();

    @Test
    public void testLslogicListsServiceLogicBundlesAndStoplogicStopsById() throws Exception {
        Bundle vLogic = bundle(7, "com.velnenor.s1.servicelogic.flash", Bundle.ACTIVE);
        Bundle vOther = bundle(3, "org.eclipse.osgi", Bundle.ACTIVE);
        vLogic.stop(); // expected once, from "stoplogic 7"; vOther is no service logic and must stay running
        BundleContext vContext = EasyMock.createMock(BundleContext.class);
        EasyMock.expect(vContext.getBundles()).andReturn(new Bundle[] {vOther, vLogic}).anyTimes();
        Bundle vSelf = bundle(1, "com.velnenor.cs.device.io.servicelogic.mgmnt", Bundle.ACTIVE);
        EasyMock.expect(vSelf.getBundleContext()).andReturn(vContext).anyTimes();
        EasyMock.replay(vLogic, vOther, vContext, vSelf);
        CommandProvider vProvider = commandLine(vSelf);

        StringBuilder vOut = new StringBuilder();
        run(vProvider, "lslogic", vOut);
        Assert.assertEquals("[7] - com.velnenor.s1.servicelogic.flash:1.2.3 - [ACTIVE]\n\n", vOut.toString());

        run(vProvider, "stoplogic", vOut, "7");
        run(vProvider, "stoplogic", vOut, "3");
        vOut.setLength(0);
        run(vProvider, "stoplogic", vOut, "x7");
        Assert.assertEquals("x7 does not seem to be a valid bundle id.\n", vOut.toString());
        EasyMock.verify(vLogic, vOther);
    }

    @Test(timeout = 10000)
    public void testRmbundleRemovesALazilyActivatedBundle() throws Exception {
        File vJar = vTemp.newFile("com.velnenor.s1.servicelogic.flash_1.2.3.jar");
        Bundle vLogic = bundle(7, "com.velnenor.s1.servicelogic.flash", Bundle.STARTING);
        EasyMock.expect(vLogic.adapt(File.class)).andReturn(vJar).anyTimes();
        EasyMock.expect(vLogic.getLocation()).andReturn(vJar.toURI().toString()).anyTimes();
        boolean[] vUninstalled = new boolean[1];
        vLogic.uninstall(); // expected once; a bundle left STARTING must not be found again and again
        EasyMock.expectLastCall().andAnswer(() -> vUninstalled[0] = true);
        BundleContext vContext = EasyMock.createMock(BundleContext.class);
        EasyMock.expect(vContext.getBundles())
            .andAnswer(() -> vUninstalled[0] ? new Bundle[0] : new Bundle[] {vLogic}).anyTimes();
        Bundle vSelf = bundle(1, "com.velnenor.cs.device.io.servicelogic.mgmnt", Bundle.ACTIVE);
        EasyMock.expect(vSelf.getBundleContext()).andReturn(vContext).anyTimes();
        EasyMock.replay(vLogic, vContext, vSelf);

        run(commandLine(vSelf), "rmbundle", new StringBuilder(), "com.velnenor.s1.servicelogic.flash");
        EasyMock.verify(vLogic);
        Assert.assertFalse(vJar.exists());
    }

    private static Bundle bundle(long pId, String pName, int pState) {
        Bundle vBundle = EasyMock.createMock(Bundle.class);
        EasyMock.expect(vBundle.getBundleId()).andReturn(pId).anyTimes();
        EasyMock.expect(vBundle.getSymbolicName()).andReturn(pName).anyTimes();
        EasyMock.expect(vBundle.getVersion()).andReturn(new Version(1, 2, 3)).anyTimes();
        EasyMock.expect(vBundle.getState()).andReturn(pState).anyTimes();
        return vBundle;
    }

    private CommandProvider commandLine(Bundle pSelf) throws Exception {
        String vPackage = CommandLine.class.getPackage().getName() + ".";
        ClassLoader vLoader = new BundleClassLoader(CommandLine.class, pSelf);
        Class<?> vManager = vLoader.loadClass(vPackage + "ServiceLogicManager");
        Class<?> vUpdater = vLoader.loadClass(vPackage + "ServiceLogicUpdater");
        Class<?> vDownloader = vLoader.loadClass(vPackage + "ServiceLogicDownloader");
        return (CommandProvider) vLoader.loadClass(vPackage + "CommandLine")
            .getConstructor(vManager, vUpdater, vDownloader).newInstance(vManager.getConstructor().newInstance(),
                vUpdater.getConstructor().newInstance(),
                vDownloader.getConstructor(File.class).newInstance(vTemp.newFolder("sl")));
    }

    private static void run(CommandProvider pProvider, String pCommand, StringBuilder pOut, String... pArgs)
        throws Exception {
        CommandInterpreter vCi = EasyMock.createNiceMock(CommandInterpreter.class);
        EasyMock.expect(vCi.nextArgument()).andReturn(pArgs.length > 0 ? pArgs[0] : null);
        vCi.println(EasyMock.anyObject());
        EasyMock.expectLastCall().andAnswer(() -> pOut.append(EasyMock.getCurrentArguments()[0]).append('\n'))
            .anyTimes();
        EasyMock.replay(vCi);
        pProvider.getClass().getMethod("_" + pCommand, CommandInterpreter.class).invoke(pProvider, vCi);
    }
}
