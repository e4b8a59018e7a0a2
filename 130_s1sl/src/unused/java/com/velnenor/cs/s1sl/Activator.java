package com.velnenor.cs.s1sl;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The Bundle Activator class. Loads the native S1SL wrapper library when the
 * bundle is started.
 */
public class Activator implements BundleActivator {
    /**
     * The name has no prefix or suffix, so System.loadLibrary maps it to the platform's file name,
     * such as libS1SLEngineWrapper.so on Linux.
     */
    private static String S1SLENGINE_WRAPPER = "S1SLEngineWrapper"; // S1SL
                                                                    // library

    public Activator() {
        // Nothing to init, activator must be default constructor
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext
     * )
     */
    public void start(BundleContext context) throws Exception {
        // Loads the library once per class loader when the bundle starts, so native calls made
        // before start fail with UnsatisfiedLinkError.
        System.loadLibrary(S1SLENGINE_WRAPPER);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext
     * )
     */
    public void stop(BundleContext context) throws Exception {
    }

}
