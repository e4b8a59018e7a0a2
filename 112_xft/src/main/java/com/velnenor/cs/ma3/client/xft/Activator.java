/*
 * OSGi bundle activator that stores its started instance in a static field so code in this package
 * can reach it through getDefault.
 */
package com.velnenor.cs.ma3.client.xft;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    public static final String PLUGIN_ID = "cs.ma3.client.xft";

	private static Activator aPlugin;

    @Override
    public void start(BundleContext pContext) throws Exception {
        aPlugin = this;
    }

    @Override
    public void stop(BundleContext pContext) throws Exception {
    }

    /**
     * Returns null until start has run, since start is the only place that sets the field.
     */
    static Activator getDefault() {
        return aPlugin;
    }
}
