/*
 * Lazily looks up one OSDeviceService from the service bundle on the first call and returns that
 * same instance on later calls, with the lookup serialized by the class lock.
 */
package com.velnenor.cs.osdeviceservice.factory;

import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.osdeviceservice.api.OSDeviceService;

public class OSDeviceServiceFactory
{
    private static OSDeviceService aOSDeviceService;
    
    private OSDeviceServiceFactory()
    {
    }
    
    public static synchronized OSDeviceService getDeviceManagement()
    {
        if(aOSDeviceService == null)
        {
            aOSDeviceService = LookupServices.getServiceFromBundle(OSDeviceServiceFactory.class, OSDeviceService.class);
        }
        return aOSDeviceService;
    }
}
