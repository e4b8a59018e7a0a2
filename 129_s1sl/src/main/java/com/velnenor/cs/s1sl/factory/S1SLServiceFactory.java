package com.velnenor.cs.s1sl.factory;

import com.velnenor.cs.s1sl.api.NativeLayerInterface;
import com.velnenor.cs.s1sl.api.S1SLServiceInterface;
import com.velnenor.cs.s1sl.impl.S1SLServiceImpl;

/**
 * Factory to get the service.
 * 
 */
public class S1SLServiceFactory {

    private static S1SLServiceInterface aS1SLService = null;

    /**
     * Creates a S1SLService instance with a default (if needed).
     * 
     * @return the service interface
     */
    public static S1SLServiceInterface getS1SLService() {
        // The lock makes concurrent first callers share one instance instead of each creating its
        // own.
        synchronized (SYNCH_OBJECT) {
            if (aS1SLService == null) {
                aS1SLService = new S1SLServiceImpl(null);
            }
            return aS1SLService;
        }
    }
    
    /**
    * Creates a new S1SLService using the provided interface.
    * 
    * @param pS1SL
    *            the native layer to use
    * @return the service impl
    */

    public static S1SLServiceInterface getS1SLService(NativeLayerInterface pS1SL) {
        // Unlike the no-argument getter, this returns a fresh instance on every call and never
        // touches the shared one.
        return new S1SLServiceImpl(pS1SL);
    }

    /**
     * Declared after the method but still initialised when the class loads, so it is set before
     * any synchronized use.
     */
    private static final Object SYNCH_OBJECT = new Object();


}
