package com.velnenor.cs.osgi.util;

import com.velnenor.cs.ma.client.core.osgi.ServicesFramework;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.function.Function;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.wiring.BundleWiring;

/**
 * Runs a piece of test code inside the program's bundles: starts Equinox with the build's configuration up to a start
 * level, and defines the classes of the test tree in a class loader below a bundle's.
 * The code then uses the classes that the bundles use, as the program joins them; it gets and gives plain Java
 * types only.
 */
public class FrameworkRunner implements AutoCloseable {
    private final BundleContext aContext;

    /**
     * @param pFolder an empty folder for the framework's configuration and customization
     * @param pStartLevel the framework's start level: Emma-StartLevel + 4 of the last bundles to start (10 starts all,
     *        9 all but the client, its UI and the core)
     */
    public FrameworkRunner(File pFolder, int pStartLevel) throws Exception {
        this(pFolder, "", pStartLevel);
    }

    /**
     * @param pFolder an empty folder for the framework's configuration and customization
     * @param pCustomization the customization file's lines ("qualifier/key=value")
     * @param pStartLevel the framework's start level, as above
     */
    public FrameworkRunner(File pFolder, String pCustomization, int pStartLevel) throws Exception {
        aContext = ServicesFramework.start(pFolder, pCustomization, pStartLevel);
    }

    /**
     * @param pSymbolicName the symbolic name of an installed bundle
     * @return the bundle, or null
     */
    private Bundle getBundle(String pSymbolicName) {
        for (Bundle vBundle : aContext.getBundles()) {
            if (pSymbolicName.equals(vBundle.getSymbolicName())) {
                return vBundle;
            }
        }
        return null;
    }

    /**
     * Runs the code with the classes that the bundle sees (the project's bundles import every package).
     *
     * @param pBundle the symbolic name of the bundle below whose class loader the code runs
     * @param pCode the code, a class of the test tree with a public no-argument constructor
     * @param pArgument the argument that the code gets
     * @return what the code gives
     */
    @SuppressWarnings("unchecked")
    public <T> T run(String pBundle, Class<? extends Function<String, T>> pCode, String pArgument) throws Exception {
        ClassLoader vBundleLoader = getBundle(pBundle).adapt(BundleWiring.class).getClassLoader();
        try (URLClassLoader vLoader = new URLClassLoader(
            new URL[] {pCode.getProtectionDomain().getCodeSource().getLocation()}, vBundleLoader) {
            @Override
            protected Class<?> loadClass(String pClass, boolean pResolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(pClass)) {
                    Class<?> vClass = findLoadedClass(pClass);
                    boolean vOwn = findResource(pClass.replace('.', '/') + ".class") != null;
                    return vClass != null ? vClass : vOwn ? findClass(pClass) : super.loadClass(pClass, pResolve);
                }
            }
        }) {
            return ((Function<String, T>) vLoader.loadClass(pCode.getName()).getConstructor().newInstance())
                .apply(pArgument);
        }
    }

    @Override
    public void close() throws Exception {
        ServicesFramework.stop(aContext);
    }
}
