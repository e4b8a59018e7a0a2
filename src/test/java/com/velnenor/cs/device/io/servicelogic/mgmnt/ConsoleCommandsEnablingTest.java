package com.velnenor.cs.device.io.servicelogic.mgmnt;

import com.velnenor.cs.ma.client.core.osgi.ServicesFramework;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Guards the OSGi console commands: the service-logic commands (servicelogic.mgmnt) and the bundle commands
 * (bundle.update) are offered on the console only when the user turns them on with their preference,
 * servicelogic/enable.cmd and bundle.update/enable.cmd, both off by default. The program's bundles run in Equinox
 * with the build's configuration, the preference set as a user sets it for a run.
 */
public class ConsoleCommandsEnablingTest {

    @Rule
    public TemporaryFolder vTemp = new TemporaryFolder();

    @Test
    public void testOnlyTheCommandsTurnedOnAreOffered() throws Exception {
        BundleContext vContext = ServicesFramework.start(vTemp.newFolder(), "servicelogic/enable.cmd=true\n");
        try {
            List<String> vOffering = new ArrayList<>();
            for (ServiceReference<?> vReference : vContext.getAllServiceReferences(
                "org.eclipse.osgi.framework.console.CommandProvider", null)) {
                if (vReference.getBundle().getHeaders().get("Emma-StartLevel") != null) {
                    vOffering.add(vReference.getBundle().getSymbolicName());
                }
            }
            Assert.assertEquals("[com.velnenor.cs.device.io.servicelogic.mgmnt]", vOffering.toString());
        } finally {
            ServicesFramework.stop(vContext);
        }
    }
}
