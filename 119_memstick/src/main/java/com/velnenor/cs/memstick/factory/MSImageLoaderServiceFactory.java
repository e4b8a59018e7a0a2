package com.velnenor.cs.memstick.factory;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.memstick.api.MSImageLoader;
import com.velnenor.cs.memstick.api.MemstickNative;
import com.velnenor.cs.memstick.api.MemstickNativeFactory;
import com.velnenor.cs.memstick.impl.MSImageLoaderImpl;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Lazily builds and caches one shared MSImageLoader on top of the native layer service.
 */
public class MSImageLoaderServiceFactory {

  private static LoggerInterface aLogger = LoggingHandler.createLogger();
  private static MSImageLoader aMSImageLoader = null;

  private MSImageLoaderServiceFactory() {
  }

  /**
   * Returns a service to flash memory stick. If called to early the
   * class MemstickNative might not be ready.
   * 
   * @return service to flash memory stick.
   */
  public static MSImageLoader getMSImageLoader() {
    // The check and assignment are not synchronized, so concurrent first calls may each build a
    // loader.
    if (aMSImageLoader == null) {
      // Look up the native layer (MemstickNative) through its OSGi factory service.

      aLogger.debug("Creating new MSImageLoaderImpl with a NativeLayerImpl");

      // The bundle context is taken from the bundle that holds this class, so the bundle must be
      // active.
      BundleContext context = FrameworkUtil
          .getBundle(MSImageLoaderServiceFactory.class)
          .getBundleContext();

      OSGiServiceLookUpUtil lookup = new OSGiServiceLookUpUtil(context);

      MemstickNativeFactory memstickNativeFactory = 
          lookup.getService(MemstickNativeFactory.class);
      if (memstickNativeFactory == null) {
        // Nothing is cached on failure, so a later call retries the lookup.
        throw new IllegalStateException("Could not get native layer factory for memstick");
      }
      
      MemstickNative nativeLayer = memstickNativeFactory.getMemstickNative();
      if (nativeLayer == null) {
        throw new IllegalStateException("Could not get native layer for memstick");
      }
      
      // Cached only after both lookups succeeded; the same instance is returned afterwards.
      aMSImageLoader = new MSImageLoaderImpl(nativeLayer);
    }
    return aMSImageLoader;

  }

}
