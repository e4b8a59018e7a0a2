/*
 * Publishes one ProductMetadataService for the bundle and keeps its product storage in step with
 * the ProductStorage services in the OSGi registry. start builds the service, opens a tracker
 * whose callbacks pass storages into it, and then registers it; stop closes the tracker and
 * withdraws the registration.
 */
package com.velnenor.swup.ma.client.product.metadata.service;

import com.velnenor.cs.ma.client.api.ProductMetadataService;
import com.velnenor.cs.ma.client.api.product.ProductStorage;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The Activator starts and stops the service for the bundle.
 */
public class Activator implements BundleActivator {
    private ServiceRegistration<ProductMetadataService> aProductMetadataService;
    private ServiceTracker<ProductStorage, ProductStorage> aProductStorageTracker;

    @Override
    public void start(BundleContext context) throws Exception {
        // A second start without a stop in between would otherwise leave the earlier registration
        // published beside the new one.
        if (aProductMetadataService != null) {
            aProductMetadataService.unregister();
        }

        final ProductMetadataServiceImpl vService = new ProductMetadataServiceImpl(context);
        // The lookups read the product storage that each login registers; the service follows it.
        aProductStorageTracker = new ServiceTracker<ProductStorage, ProductStorage>(context, ProductStorage.class,
                null) {
            @Override
            public ProductStorage addingService(ServiceReference<ProductStorage> pReference) {
                // Each newly tracked storage replaces the one the service held, so when several
                // are registered the latest one wins.
                ProductStorage vStorage = super.addingService(pReference);
                vService.setProductStorage(vStorage);
                return vStorage;
            }

            @Override
            public void removedService(ServiceReference<ProductStorage> pReference, ProductStorage pStorage) {
                // The tracker has already dropped the removed reference here, so getService
                // returns another tracked storage or null when none remains.
                vService.setProductStorage(getService());
                super.removedService(pReference, pStorage);
            }
        };
        aProductStorageTracker.open();

        // Registering after open means any storage already in the registry reaches the service
        // before clients can obtain it.
        aProductMetadataService = context.registerService(ProductMetadataService.class, vService, null);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        aProductStorageTracker.close();
        if (aProductMetadataService != null) {
            aProductMetadataService.unregister();
        }
        aProductMetadataService = null;
    }
}
