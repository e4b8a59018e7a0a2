package com.velnenor.cs.s1sl.factory;

import com.velnenor.cs.s1sl.api.NativeLayerInterface;
import com.velnenor.cs.s1sl.api.S1SLServiceInterface;
import com.velnenor.cs.s1sl.impl.S1SLServiceImpl;

/**
 * Factory class for getting an implementation of S1SLServiceInterface.
 */
public class S1SLServiceFactory {

    private static S1SLServiceInterface aS1SLService = null; // Instance of
                                                             // service
    private static final java.lang.Object SYNCH_OBJECT = new java.lang.Object();

    /**
     * Default method for getting an implementation of S1SLServiceInterface.
     * 
     * @return the service, will never return null
     */
    public static S1SLServiceInterface getS1SLService() {
        // The lock makes the null check and the assignment happen together, so concurrent first
        // callers share one instance.
        synchronized (SYNCH_OBJECT) {
            if (aS1SLService == null) {
                // Passing null makes the service build its default native layer.
                aS1SLService = new S1SLServiceImpl(null);
            }
        }
        // Reading outside the lock is fine because the field is only ever set once, from null to
        // an instance.
        return aS1SLService;
    }

    /**
     * Method for getting a new instance of the service with the specified
     * layer.
     * 
     * @param nativeLayer
     *            - the layer above the native c library to use
     * @return the service, will never return null
     */
    public static S1SLServiceInterface getS1SLService(NativeLayerInterface nativeLayer) {
        // Not cached, so each call gets a fresh service and the shared default instance is left
        // untouched.
        return new S1SLServiceImpl(nativeLayer);
    }
}
