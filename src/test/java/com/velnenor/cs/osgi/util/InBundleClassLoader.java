package com.velnenor.cs.osgi.util;

import java.io.IOException;
import java.io.InputStream;

import org.osgi.framework.Bundle;

/**
 * Defines one test class (and its nested classes) itself and takes the program's own classes from
 * a bundle of a running framework, so that the test's code calls the bundles' classes as the
 * program does, with their services and platform at hand. Other classes (JUnit, EasyMock, the JDK,
 * the framework's API) come from the parent.
 */
public class InBundleClassLoader extends ClassLoader {
    private final String aOwnClass;
    private final Bundle aBundle;

    /**
     * @param pOwn the test class to define, built into the test classes folder
     * @param pBundle the bundle whose class space gives the program's classes
     */
    public InBundleClassLoader(Class<?> pOwn, Bundle pBundle) {
        super(pOwn.getClassLoader());
        aOwnClass = pOwn.getName();
        aBundle = pBundle;
    }

    @Override
    protected Class<?> loadClass(String pName, boolean pResolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(pName)) {
            Class<?> vClass = findLoadedClass(pName);
            if (vClass == null && (pName.equals(aOwnClass) || pName.startsWith(aOwnClass + "$"))) {
                try (InputStream vIn = getParent().getResourceAsStream(pName.replace('.', '/') + ".class")) {
                    byte[] vBytes = vIn.readAllBytes();
                    vClass = defineClass(pName, vBytes, 0, vBytes.length);
                } catch (IOException pEx) {
                    throw new ClassNotFoundException(pName, pEx);
                }
            } else if (vClass == null && (pName.startsWith("com.velnenor.") || pName.startsWith("com.sonyericsson."))) {
                vClass = aBundle.loadClass(pName);
            }
            return vClass != null ? vClass : super.loadClass(pName, pResolve);
        }
    }
}
