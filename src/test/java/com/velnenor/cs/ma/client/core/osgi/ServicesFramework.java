package com.velnenor.cs.ma.client.core.osgi;

import java.io.File;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

/**
 * Runs the program's bundles in Equinox with the configuration the build writes, started up to the services (level
 * 10 holds the client and its UI), with the preferences a user gives a run in a plug-in customization file.
 */
public final class ServicesFramework {

    private ServicesFramework() {
    }

    /**
     * @param pFolder an empty folder for the configuration and the customization file
     * @param pCustomization the customization file's lines ("qualifier/key=value")
     * @return the system bundle's context
     */
    public static BundleContext start(File pFolder, String pCustomization) throws Exception {
        return start(pFolder, pCustomization, 9);
    }

    /**
     * @param pFolder an empty folder for the configuration and the customization file
     * @param pCustomization the customization file's lines ("qualifier/key=value")
     * @param pStartLevel the framework's start level: Emma-StartLevel + 4 of the last bundles to start (10 starts all,
     *        9 all but the client, its UI and the core)
     * @return the system bundle's context
     */
    public static BundleContext start(File pFolder, String pCustomization, int pStartLevel) throws Exception {
        File vCustomization = new File(pFolder, "customization.ini");
        Files.write(vCustomization.toPath(), pCustomization.getBytes(StandardCharsets.UTF_8));
        File vConfiguration = new File(pFolder, "configuration");
        vConfiguration.mkdirs();
        String vIni = new String(Files.readAllBytes(Paths.get("target/equinox/configuration/config.ini")),
            StandardCharsets.UTF_8).replace("osgi.startLevel=10", "osgi.startLevel=" + pStartLevel);
        Files.write(new File(vConfiguration, "config.ini").toPath(), vIni.getBytes(StandardCharsets.UTF_8));
        System.setProperty("eclipse.pluginCustomization", vCustomization.getPath());
        return EclipseStarter.startup(new String[] {"-configuration", vConfiguration.getPath()}, null);
    }

    /**
     * @param pLoader the class loader of a bundle that sees the client API
     * @param pVersion the client's version
     * @return the client info of Emma, as the core's start-up gives it, in the bundles' classes
     */
    public static Object createClientInfo(ClassLoader pLoader, String pVersion) throws Exception {
        Class<?> vClientInfo = pLoader.loadClass("com.velnenor.cs.ma.client.api.client.ClientInfo");
        Class<?> vVersion = pLoader.loadClass("com.velnenor.cs.ma.client.api.client.ClientVersion");
        Class<?> vFunction = pLoader.loadClass("com.velnenor.cs.ma.client.api.client.OptionalFunction");
        return vClientInfo.getConstructors()[0].newInstance("cs.ma3.client.emma",
            vVersion.getConstructor(String.class).newInstance(pVersion), true, false, "Emma", "emma", "emma", "emma",
            null, null, null, Array.newInstance(vFunction, 0));
    }

    /**
     * @param pContext the context that {@link #start(File, String)} gave
     */
    public static void stop(BundleContext pContext) throws Exception {
        System.clearProperty("eclipse.pluginCustomization");
        // The UI bundles dispose their images on a display thread that only the workbench runs, so their stop
        // could wait for ever: the framework gets a bounded time.
        pContext.getBundle(0).stop();
        ((Framework) pContext.getBundle(0)).waitForStop(10000);
    }
}
