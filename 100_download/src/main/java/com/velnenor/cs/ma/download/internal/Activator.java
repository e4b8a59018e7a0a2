/*
 * Bundle startup builds a download configurer on an OSGi service lookup helper bound to this
 * bundle's context, then publishes it through that same helper as the DownloadConfigurator
 * service; stopping the bundle does nothing.
 */
package com.velnenor.cs.ma.download.internal;

import com.velnenor.cs.ma.download.DownloadConfigurerImpl;
import com.velnenor.cs.ma.fc.core.network.DownloadConfigurator;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator for the download module. Registers services for the module.
 */
public class Activator implements BundleActivator {

	/**
	 * The plugin ID for this bundle
	 */
	public static final String PLUGIN_ID = "com.velnenor.cs.ma.download";
	
	/** {@inheritDoc} */
	@Override
	public void start(BundleContext pBundleContext) throws Exception {
		OSGiServiceLookUpUtil vOsGiServiceLookUpUtil = new OSGiServiceLookUpUtil(pBundleContext);
		DownloadConfigurerImpl vRemoteRepoFactoryImpl = new DownloadConfigurerImpl(vOsGiServiceLookUpUtil);
		// The implementation is published under the DownloadConfigurator interface type given as
		// the second argument.
		vOsGiServiceLookUpUtil.registerService(vRemoteRepoFactoryImpl, DownloadConfigurator.class);
	}

	/** {@inheritDoc} */
	@Override
	public void stop(BundleContext bundleContext) throws Exception {
	}

}
