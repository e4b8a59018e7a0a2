package com.velnenor.cs.osgi.util;

import java.net.URL;
import java.net.URLClassLoader;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleReference;

/**
 * Defines the classes of one package itself, as the bundle's class loader would, and names the
 * bundle they belong to: FrameworkUtil.getBundle(...) of such a class gives that bundle, so code
 * that looks its services up through its own bundle runs outside OSGi. Other classes come from the
 * parent.
 */
public class BundleClassLoader extends URLClassLoader implements BundleReference {
    private final String aPackage;
    private final Bundle aBundle;

    /**
     * @param pInPackage a class of the package to define, built into the main classes folder
     * @param pBundle the bundle that the package's classes report
     */
    public BundleClassLoader(Class<?> pInPackage, Bundle pBundle) {
        super(new URL[] {pInPackage.getProtectionDomain().getCodeSource().getLocation()},
            pInPackage.getClassLoader());
        aPackage = pInPackage.getPackage().getName() + ".";
        aBundle = pBundle;
    }

    @Override
    protected Class<?> loadClass(String pName, boolean pResolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(pName)) {
            Class<?> vClass = findLoadedClass(pName);
            boolean vOwn = pName.startsWith(aPackage) && pName.indexOf('.', aPackage.length()) < 0;
            return vClass != null ? vClass : vOwn ? findClass(pName) : super.loadClass(pName, pResolve);
        }
    }

    @Override
    public Bundle getBundle() {
        return aBundle;
    }
}
