package com.velnenor.cs.osgi.util;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleReference;

/**
 * Defines the classes of one package itself, as the bundle's class loader would, and names the
 * bundle they belong to: FrameworkUtil.getBundle(...) of such a class gives that bundle, so code
 * that looks its services up through its own bundle runs outside OSGi. Single classes of other
 * packages that look services up may be defined with them. Other classes come from the parent.
 */
public class BundleClassLoader extends URLClassLoader implements BundleReference {
    private final String aPackage;
    private final Bundle aBundle;
    private final Set<String> aAlsoDefined;

    /**
     * @param pInPackage a class of the package to define, built into the main classes folder
     * @param pBundle the bundle that the package's classes report
     * @param pAlsoDefined classes of other packages to define too, built into the same folder
     */
    public BundleClassLoader(Class<?> pInPackage, Bundle pBundle, Class<?>... pAlsoDefined) {
        super(new URL[] {pInPackage.getProtectionDomain().getCodeSource().getLocation()},
            pInPackage.getClassLoader());
        aPackage = pInPackage.getPackage().getName() + ".";
        aBundle = pBundle;
        aAlsoDefined = Stream.of(pAlsoDefined).map(Class::getName).collect(Collectors.toSet());
    }

    @Override
    protected Class<?> loadClass(String pName, boolean pResolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(pName)) {
            Class<?> vClass = findLoadedClass(pName);
            boolean vOwn = pName.startsWith(aPackage) && pName.indexOf('.', aPackage.length()) < 0
                || aAlsoDefined.contains(pName);
            return vClass != null ? vClass : vOwn ? findClass(pName) : super.loadClass(pName, pResolve);
        }
    }

    @Override
    public Bundle getBundle() {
        return aBundle;
    }
}
