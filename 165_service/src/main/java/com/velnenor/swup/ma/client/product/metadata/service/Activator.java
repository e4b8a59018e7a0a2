package com.velnenor.swup.ma.client.product.metadata.service;

import com.velnenor.cs.ma.client.api.ProductMetadataService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * The Activator starts and stops the service for the bundle.
 */
public class Activator implements BundleActivator {
    private ServiceRegistration<ProductMetadataService> aProductMetadataService;

    @Override
    public void start(BundleContext context) throws Exception {
        // Unregisters any earlier registration first, so a repeated start never leaves two
        // services published from this bundle.
        if (aProductMetadataService != null) {
            aProductMetadataService.unregister();
        }

        // Registered with no service properties, so consumers find it by interface alone.
        aProductMetadataService = context.registerService(ProductMetadataService.class,
                new ProductMetadataServiceImpl(context), null);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        if (aProductMetadataService != null) {
            aProductMetadataService.unregister();
        }
        // Cleared so a later start does not unregister a registration that is already gone.
        aProductMetadataService = null;
    }
}
