/*
 * Starts this bundle by building a DownloadConfigurerImpl on an OSGiServiceLookUpUtil for the
 * bundle context and registering it as the DownloadConfigurator service, while stop does nothing.
 */
package com.velnenor.cs.ma.download.internal;

import com.velnenor.cs.ma.download.DownloadConfigurerImpl;
import com.velnenor.cs.ma.fc.core.network.DownloadConfigurator;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    public static final String PLUGIN_ID = "com.velnenor.cs.ma.download";

    @Override
    public void start(BundleContext context) throws Exception {

        // A single lookup utility is shared: the configurer is built on it, and it also performs
        // the registration.
        OSGiServiceLookUpUtil serviceLookupUtil = new OSGiServiceLookUpUtil(context);
        DownloadConfigurerImpl configurer = new DownloadConfigurerImpl(serviceLookupUtil);
        serviceLookupUtil.registerService(configurer, DownloadConfigurator.class);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
    }
}
