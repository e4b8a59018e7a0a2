/*
 * Builds the executor for a service. On each call the user permissions are looked up as an OSGi
 * service, then a ServiceExecutorImpl is created for a local-software or remote-product service.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute;

import com.velnenor.cs.ma.fc.core.user.UserPermissions;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteProductEssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceExecutor;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;
import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionTracking;
import com.velnenor.cs.ma3.serviceclient.core.service.context.ServiceContext;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

/**
 * Default implementation of {@code ServiceExecutorFactory}.
 */
public class ServiceExecutorFactoryImpl implements ServiceExecutorFactory {

    @Override
    public ServiceExecutor createServiceExecutor(EssService service, ServiceContext serviceContext,
            CollectedDeviceUnitSessionTracking tracking) {
        // The lookup runs before the type check, so it also runs for a service that is then
        // rejected. If it yields null, the executor treats file overrides as not allowed.
        final UserPermissions userPermissions = getUserPermissions();
        // The local-software check comes first, so a service that is of both types takes this
        // branch.
        if (service instanceof LocalSoftwareEssService) {
            LocalSoftwareEssService essService = (LocalSoftwareEssService) service;
            return new ServiceExecutorImpl(essService, serviceContext, tracking, userPermissions);
        } else if (service instanceof RemoteProductEssService) {
            RemoteProductEssService essService = (RemoteProductEssService) service;
            return new ServiceExecutorImpl(essService, serviceContext, tracking, userPermissions);
        } else {
            // Any other EssService subtype is rejected here with an unchecked exception, not the
            // declared ServiceCorruptException.
            throw new IllegalStateException(
                    "Attempting to create a service executor for an unsupported service: "
                            + service);
        }
    }

    /**
     * A new lookup utility is created on every call, so no permissions object is cached between
     * executors.
     */
    private UserPermissions getUserPermissions() {
        return new OSGiServiceLookUpUtil(getClass()).getService(UserPermissions.class);
    }
}
