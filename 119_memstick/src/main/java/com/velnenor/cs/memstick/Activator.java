/*
 * Bundle activator whose start and stop callbacks are empty, so starting or stopping the bundle
 * does no setup or cleanup.
 */
package com.velnenor.cs.memstick;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator for the Memstick bundle.
 */
public class Activator implements BundleActivator {

  @Override
  public void start(final BundleContext context) throws Exception {}

  @Override
  public void stop(final BundleContext context) throws Exception {}

}
