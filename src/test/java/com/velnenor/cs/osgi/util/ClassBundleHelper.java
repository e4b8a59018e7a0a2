package com.velnenor.cs.osgi.util;

import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;

/**
 * Names the bundle that FrameworkUtil.getBundle(...) gives for the program's classes outside OSGi
 * while a test has set one, so that code which looks its services up through its own bundle runs in
 * the test's class loader. It is found as a service of FrameworkUtil (META-INF/services); classes
 * of a BundleClassLoader keep their own bundle, and libraries (which check for OSGi so) get none.
 */
public class ClassBundleHelper implements FrameworkUtilHelper {

    private static volatile Bundle aBundle;

    /**
     * @param pBundle the bundle of every class of the program without one, or null for none
     */
    public static void setBundle(Bundle pBundle) {
        aBundle = pBundle;
    }

    @Override
    public Optional<Bundle> getBundle(Class<?> pClass) {
        return pClass.getName().startsWith("com.velnenor.") ? Optional.ofNullable(aBundle) : Optional.empty();
    }
}
