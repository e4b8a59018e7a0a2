/*
 * Gives the UI static access to core services. Each typed getter delegates to getService, which
 * asks LookupServices for an implementation of the requested type under one fixed symbolic name.
 * Every lookup in the class therefore resolves through the same bundle context. The private
 * constructor leaves the static methods as the only way in.
 */
package com.velnenor.cs.ma3.client.emma.ui.internal;

import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.product.ProductRepository;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSessionRepo;
import com.velnenor.cs.ma.fc.core.login.CoreUserRegistrator;
import com.velnenor.cs.ma.fc.core.service.LocalServiceRepo;
import com.velnenor.cs.ma.fc.core.service.RemoteServiceRepo;

/**
 * Static access to CORE services.
 *
 */
public class CoreAccess {

    /**
     * @return the UserRegistrator
     */
    public static CoreUserRegistrator getUserRegistrator() {
        return getService(CoreUserRegistrator.class);
    }

    /**
     * @return the Product Repository
     */
    public static ProductRepository getProductRepository() {
        return getService(ProductRepository.class);
    }

    /**
     * @return the Remote Service Repo
     */
    public static RemoteServiceRepo getRemoteServiceRepo() {
        return getService(RemoteServiceRepo.class);
    }

    /**
     * @return the Local Service Repo
     */
    public static LocalServiceRepo getLocalServiceRepo() {
       return getService(LocalServiceRepo.class);
    }

    /**
     * @return the Device Unit Session Repo
     */
    public static DeviceUnitSessionRepo getDeviceUnitSessionRepo() {
        return getService(DeviceUnitSessionRepo.class);
     }

    public static <T> T getService(Class<T> pType) {
        // All five typed getters funnel through this call. Changing the symbolic name changes
        // where every one of them is resolved.
        return LookupServices.getServiceFromSymbolicName("com.velnenor.cs.ma3.client.emma.ui", pType);
    }

    private CoreAccess() { }
}
