package com.velnenor.cs.serialio;

import com.velnenor.cs.serialcommunication.api.SerialCommunicationFactory;
import com.velnenor.cs.serialio.impl.SerialCommunicationFactoryImpl;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * An OSGi Bundle Activator that implements the {@link BundleActivator} interface.
 * The Activator is responsible for the registration of the {@link SerialCommunicationFactoryImpl} service.
 * It also loads the 'serialio' shared library into memory.
 *
 */
public class Activator implements BundleActivator {

    public Activator() {
    }

    @Override
    public void start(final BundleContext pContext) throws Exception {
        // The native library is loaded before the service is registered, so no client can obtain a
        // factory whose ports would call into code that is not yet loaded. A load failure throws
        // and the service is never registered.
        System.loadLibrary(SERIALIO_SHARED_LIBRARY);
        // Registered under the interface name with no properties; the framework unregisters it
        // automatically when the bundle stops.
        pContext.registerService(SerialCommunicationFactory.class.getName(), new SerialCommunicationFactoryImpl(), null);
    }

    @Override
    public void stop(final BundleContext pContext) throws Exception {
    }

    private static final String SERIALIO_SHARED_LIBRARY = "serialio"; //$NON-NLS-1$
}
